/*
 * Builds a properties dialog whose tabs come from the plugins that serve the properties protocol
 * for an element. One constructor edits a single element directly. The other edits a selection
 * through a stand-alone element that holds the values all selected elements share, and pushes each
 * edit from it to every element. OK just closes, Anuluj rolls the undo manager back to a private
 * point taken when the window was built, and closing asks for confirmation before doing the same
 * rollback.
 */
package qline.qtenberg;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.recordedit.TabPanel;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.layout.SerialPanel;

public class QtPropsWindow extends ClosableWindow
{
  /**
   * Undo point taken at the end of construction, and the target of every rollback.
   */
  private Object startPoint;
  /**
   * Set only by the selection constructor, and it carries the shared values the tabs edit.
   */
  private QtElement fakeElement;
  private Array elems;
  private QtEngine engine;
  
  /**
   * Parallel arrays: parvalues at index i is the last known shared value of the param named at
   * index i in parnames.
   */
  private Array parnames,parvalues;
  
  public QtPropsWindow(QtElement e, QtEngine eng, int type)
  { super("qtProps");
    
    engine=eng;
    
    setTitle("W\u0142a\u015bciwo\u015bci");
    
    SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
    s.setGap(new Dimension(5,5));
    TabPanel t=new TabPanel();
    
    // Buttons appear only if at least one plugin supplied a tab, otherwise a placeholder label.
    if (addTabs(e,t,eng,type,new QtMethodProc(this,"repaint",e)))
    { s.add(t);      
      SerialPanel q=new SerialPanel(SerialPanel.VERT);
      q.setGap(new Dimension(5,5));
      q.add(new Button(new Action(new MethodProc(this,"_ok"),true,"OK"))); 
      q.add(new Button(new Action(new MethodProc(this,"_anuluj"),true,"Anuluj"))); 
      s.add(q);       
    } else
      s.add(new Label("- brak -"));     

    frame.setChild(s); 
    // Taken after the tabs exist, so changes they make while being built are not rolled back.
    startPoint=engine.getUndoManager().getPrivateUndoPoint("properties",null);
  }
  
  public QtPropsWindow(QtElement e, QtEngine eng)  
  { this(e,eng,0); }
  
  public void _ok()
  { super._runClose(); }
  
  public void _anuluj()
  { engine.getUndoManager().goToPrivateUndoPoint(startPoint);
    super._runClose();
  }
  
  public void kill()
  { super._runClose(); }
  
  public void _runClose()
  {
   // Only the answer MessageWindow.YES discards changes and closes; any other answer leaves the window open.
   int idx=Application.app.messageBox(frame,"Uwaga","Na pewno porzuci\u0107 zmiany?",MessageWindow.STYLE_YES_NO,MessageWindow.NO);
   if (idx!=MessageWindow.YES) return;
   _anuluj();
  }
  
  private boolean addTabs(QtElement e, TabPanel t, QtEngine eng, int type, Runnable refreshProc)
  { boolean res=false;
    ReadOnlyArray plugs=eng.getPluginManager().getPlugins(e,QtConst.PROTOCOL_PROPERTIES);
    for (int i=0;i<plugs.getSize();i++)
    { Window w=((QtPlugPropertiesClient)plugs.get(i)).getWindowTab(e,type,refreshProc);     
      // Plugins that return null for this element and type add no tab.
      if (w!=null)
      { w._setParent(this);
        w.hideTitle();
        t.add(new Window3d(w),w.getTitle());
        res=true;
      } 
    }
    
   return res;
  }
  
  public void repaint(QtElement e)
  { engine.getDesktop().needPaint(e,false); }
  
  public QtPropsWindow(Array a, QtEngine eng)
  { super("qtProps");
    
    elems=a;
    // Expects a non-empty array, and the stand-alone element takes the first element's name.
    String name=((QtElement)a.get(0)).getName();
    fakeElement=new QtElement(null,name,eng);
    // Records the real owners on the stand-alone element, and valueChanged skips this param.
    fakeElement.setParam(QtConst.PARAM_FAKE_ELEMENT_REAL_OWNERS,a);

    
    engine=eng;
    
    // Runs before addTabs so the tabs start from the shared values.
    retrieveSharedValues();
     
    SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
    s.setGap(new Dimension(5,5));
    
    TabPanel t=new TabPanel();
    frame.setChild(s);
    
    if (addTabs(fakeElement,t,eng,0,new MethodProc(this,"valueChanged")))
    { s.add(t);      
      SerialPanel q=new SerialPanel(SerialPanel.VERT);
      q.setGap(new Dimension(5,5));
      q.add(new Button(new Action(new MethodProc(this,"_ok"),true,"OK"))); 
      q.add(new Button(new Action(new MethodProc(this,"_anuluj"),true,"Anuluj"))); 
      s.add(q);       
    } else
      s.add(new Label("- brak -"));
 
    startPoint=engine.getUndoManager().getPrivateUndoPoint("properties",null);
    setTitle("W\u0142a\u015bciwo\u015bci zaznaczonych");
  }
  
  /**
   * Collects the union of param names over all elements, keeping each name only once. A value is
   * kept only if every element has an equal one, otherwise null. For example, widths 10, 10, 12
   * give null, and 10, 10 give 10.
   */
  public void retrieveSharedValues()
  { Array a=elems;
  
    Array names=new Array();
    for (int i=0;i<a.getSize();i++)
    { QtElement e=(QtElement)a.get(i);
      ReadOnlyArray n=engine.getParamsMan().getNamesOfParams(e);
      for (int j=0;j<n.getSize();j++)
      { String s=n.getString(j);
        if (names.find(s)==-1)
          names.add(s);
      }     
    }
    
    parnames=new Array();
    parvalues=new Array();
    for (int i=0;i<names.getSize();i++)
    { String n=names.getString(i);
      Object val=((QtElement)a.get(0)).getParamValue(n);
      for (int j=1;j<elems.getSize();j++)
      { QtElement o=(QtElement)elems.get(j);
        if (!Basic.equals(o.getParamValue(n),val))
        { val=null; break; }
      }
      fakeElement.setParam(n,val);
      parnames.add(n);     
      parvalues.add(val);     
    }
  }
  
  public void valueChanged()
  { ReadOnlyArray newnames=fakeElement.getNamesOfParams();
    
    for (int i=0;i<newnames.getSize();i++)
    { String newname=newnames.getString(i);
      // Params that a tab added to the stand-alone element are tracked too, and the marker makes
      // them differ from any real value.
      if (!newname.equalsIgnoreCase(QtConst.PARAM_FAKE_ELEMENT_REAL_OWNERS))
        if (parnames.find(newname)==-1) 
       { parnames.add(newname);
         // marker value, so that a newly added param is always seen as changed
         parvalues.add("Zm4_ia*n^a!");
       }
    }   
    
   for (int i=0;i<parnames.getSize();i++)
   { String name=parnames.getString(i);
     
     if (name.equalsIgnoreCase(QtConst.PARAM_FAKE_ELEMENT_REAL_OWNERS)) 
       continue;
     
     Object oldval=parvalues.get(i);
     Object newval=fakeElement.getParamValue(name);
     
     // A change is pushed only for a non-null new value. Where the old value was null, meaning the
     // elements differed, a new "" or 0 is not pushed, since it may only be the blank shown for
     // mixed values.
     if (!Basic.equals(newval,oldval))
      if (newval!=null)
       if (!(oldval==null && newval.equals("")))
        if (!(oldval==null && newval.equals(new Integer(0))))
        {
         set(name,newval);
         // set has already rebuilt parnames and parvalues, so the index is looked up again in the
         // new arrays, and the loop carries on over them.
         int idx=parnames.find(name);
         if (idx!=-1)
           parvalues.put(idx,newval);        
        }
   }
  }
  
  /**
   * Writes the value to every selected element, repaints each one, and then takes a new snapshot
   * of the shared values.
   */
  public void set(String paramname, Object newval)
  { for (int i=0; i<elems.getSize();i++)
    {
      QtElement e=(QtElement)elems.get(i);
      
      e.setParam(paramname,newval);
      engine.getDesktop().needPaint(e,false);
    }
    
    retrieveSharedValues();
  }
}
