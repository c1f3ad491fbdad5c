/*
 * Walks an element tree recursively and detaches every element whose width or height is 0 from its
 * father's kids list. Each removal adds one line to the log.
 */
package qline.qtenberg;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;

public class QtRepairToolZeroSizesRemover extends QtRepairTool
{
 public void process(QtElement e)
  { 
    // The counters restart on each call, while the log keeps growing across calls.
    pcount=0;
    fcount=0;
    
    work(e);
  }

  public void work(QtElement e)
  { double w=e.getParamDouble(QtConst.PARAM_WIDTH);
    double h=e.getParamDouble(QtConst.PARAM_HEIGHT);
    
    if (w==0 || h==0)
    { Array kids=new Array(e.getFather().getParamArray(QtConst.PARAM_KIDS));
      if (kids.find(e)!=-1)
      { kids.remove(e);
        e.getFather().setParam(QtConst.PARAM_KIDS,kids);
        log+="Usuni\u0119to:"+e.getName()+" od ojca:"+e.getFather().getName()+" [bufor:"+e.getParamString(QtConst.PARAM_BUFFER_ID)+"]\n";
        fcount++;
        return;    
      }
    }   
    
    ReadOnlyArray rkids=e.getRealKidsArray();
    for (int i=0;i<rkids.getSize();i++)
    { QtElement kid=(QtElement)rkids.get(i);
      work(kid);
    }
    
    pcount++;
  }



 public String getName()
 { return QtConst.translate("ZeroRemover"); }
 
 public String getDescription()
 { return QtConst.translate("Usuwa wszystkie elementy o zerowych rozmiarach."); }
   
 public String getIconName()
 { return "qtenberg/icon/narzedzia2-big.gif"; } 
}
