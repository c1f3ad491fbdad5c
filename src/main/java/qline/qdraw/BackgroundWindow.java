/*
 * Builds a title-less panel that chooses whether an interior is transparent (isUsed 0) or filled
 * with colour (isUsed 1), next to a ColorEdit bound to color. A change proc on isUsed calls
 * _typeChange, which reruns _setUp, so the colour label dims and the editor is disabled whenever
 * isUsed is not 1.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;

//================================================================
public class BackgroundWindow extends Window
{private Param color,isUsed;
 private SerialPanel s;
 private ColorEdit ce;
 private Label cl;

/**
 * parentW is not passed to super; it is only handed to ColorEdit, which centres its colour dialog
 * over it.
 */
public BackgroundWindow(Window parentW,Param isUsed,Param color)
 {super("background");
 this.color=color; this.isUsed=isUsed;
 hideTitle();
 s=new SerialPanel(SerialPanel.HORIZ);
 s.setGap(new Dimension(5,5));
 RadioPanel rp=new RadioPanel(isUsed,SerialPanel.HORIZ);
 addParamProc(isUsed,new MethodProc(this,"_typeChange"));
 rp.addRadio(Application.app.translate("QM_LABELS","wnętrze przezroczyste"),0);
 rp.addRadio(Application.app.translate("QM_LABELS","wnętrze wypełnione kolorem"),1);
 s.add(rp);
 frame.setChild(s);
 ce=new ColorEdit(parentW,color);
 cl=new Label(Application.app.translate("QM_LABELS","kolor wnętrza:"));
 SerialPanel ss=new SerialPanel(SerialPanel.VERT);
 ss.setGap(new Dimension(5,5));
 // _setUp is called once here so the controls match the current isUsed before any change is made.
 ss.add(cl); ss.add(ce); s.add(ss); _setUp();
 }

/**
 * Any value other than 1 counts as not filled: the label gets a brighter text colour and the
 * colour editor is disabled.
 */
public void _setUp()
 {if (isUsed.getInt()==1) 
   {cl.setTextColor(Win.CONTROL_TEXT_COLOR);
	ce.setEnabled(true);
   }
  else
   {cl.setTextColor(Win.CONTROL_TEXT_COLOR.brighter());
    ce.setEnabled(false);
   }
 }

public void _typeChange()
 { _setUp(); }

}
