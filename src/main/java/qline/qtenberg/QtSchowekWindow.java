/*
 * Shows a fixed-height strip summarising the engine's schowek param as one label per element name
 * with its entry count, next to paste and copy buttons. The strip refreshes whenever that param
 * changes, and paste is enabled only while there is at least one entry.
 */
package qline.qtenberg;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.BasicConductor;
import qline.scm.Dimension;
import qline.scm.Point;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.ImageButton;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class QtSchowekWindow extends ClosableWindow
{ BasicConductor listCond;
  QtEngine engine;
  Action wklej,kopiuj;
  
  public QtSchowekWindow(QtEngine engine)
  { super("codeWindow");
    this.engine=engine;
    
    // Paste calls pasteSelections on the selections manager. Copy reuses that manager's own
    // action, so its enabled state is managed there.
    wklej=new Action(new MethodProc(engine.getSelectionsMan(),"pasteSelections"),true,"Wklej");
    kopiuj=engine.getSelectionsMan().getCopyAction();
    
    PrefSizePanel psp=new PrefSizePanel();  
    SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
    
    Label l=new Label(QtConst.translate("SCHOWEK:"));
    l.setFont(QtConst.SMALL_FONT);
    l.setAlign(new Point(50,50));
    s.add(l);
    s.add(new Line3d(Graph3d.RAISED_TOOLBAR));
    
    listCond=new BasicConductor();
    s.add(new ScrollPanel(listCond,3),SerialPanel.RESIZABLE);
    
    SerialPanel s2=new SerialPanel(SerialPanel.VERT);
    s2.add(new BubbleHelp(new ImageButton(wklej,"qtenberg/icon/paste.gif",new Dimension(74,27)),QtConst.translate("Wklejenie element\u00f3w ze schowka\ndo edytowanej sekcji lub fragmentu.")),SerialPanel.RESIZABLE);     
    s2.add(new BubbleHelp(new ImageButton(kopiuj,"qtenberg/icon/copy.gif",new Dimension(74,27)),QtConst.translate("Skopiowanie zaznaczonych element\u00f3w do schowka.\nUwaga: nie b\u0119d\u0105 elementy wewn\u0119trzne,\nnp. linie tabeli, kom\u00f3rki etc.")),SerialPanel.RESIZABLE);   
    
    s.add(s2);
    frame.setChild(psp);
    psp.setChild(s);
    // The strip's height stays at 120 whatever the content.
    psp.defineHeight(120);
    hideTitle();
    
    // Registered for every change of the param, and also run once now so the first view matches
    // the current content.
    addParamProc(engine.getSchowekParam(),new MethodProc(this,"_refresh"));
    _refresh();
  }
  
  public void _refresh()
  { Record r=new Record();
    ReadOnlyArray a=engine.getSchowekParam().getArray();
    for (int i=0;i<a.getSize();i++)
    { ReadOnlyRecord rr=(ReadOnlyRecord)a.get(i);
      String name=rr.getString(QtConst.PARAM_NAME);
      
      // Counts entries per name. For example, entries named A, B, A give A=2 and B=1, which appear
      // as the labels "A :2" and "B :1".
      r.put(name,r.getInt(name,0)+1);
    }
    
    SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
    
    ReadOnlyArray fields=r.getFields();
    for (int i=0;i<fields.getSize();i++)
    { String name=fields.getString(i);
      Label l=new Label(name+" :"+r.getInt(name));
      l.setFont(QtConst.SMALL_FONT);
      s.add(l);    
    }
    
    // The previous row of labels is removed before the new one is set.
    if (listCond.hasChild())
      listCond.removeChild();
    
    listCond.setChild(s);
    
    wklej.setEnabled(fields.getSize()>0);
  }
}
