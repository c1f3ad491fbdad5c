/*
 * Keeps a bounded, oldest-first history of editor snapshots and shows them as clickable rows. Each
 * UndoPoint compresses the whole main element tree and stores the buffer id of the element being
 * edited. On restore it loads that tree and reselects the element by buffer id. actualUndoPoint is
 * -1 while the live state is shown, otherwise the index of the restored point. Declaring a point
 * drops any points after the current one. While the history window is on screen, a timer adds an
 * "autoSave" point every minute, but only in the live state.
 */
package qline.qtenberg;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Time;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.win.Win;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

public class QtUndoManager implements QtPlugUndoServer
{

/**
 * When the list already holds this many points, the oldest is removed before a new one is added,
 * so the size stays at 30.
 */
public static int MAX_UNDO_LEVELS=30;

 String startTitle,startTime;
 QtEngine engine;

 private Array undoPoints;

 HistoryWindow historyWindow;

 /** aktualny punkt historii. -1 = stan ostatni,
     n = patrz undoPoints[n] */
 int actualUndoPoint;

 private String lastBufferName;



 /**
  * historyWindow must exist before clearUndoQueue runs, because that method calls
  * historyWindow.rebuild().
  */
 public QtUndoManager(QtEngine e)
 {

  engine=e;

  historyWindow=new HistoryWindow(this);
  clearUndoQueue(QtConst.translate("Początek pracy"));
 }



 boolean timeractive=false;
 /**
  * tickPending stops a second tick chain from starting. If stopTimer and then startTimer run while
  * a tick is queued, no new tick starts. The queued tick fires, sees the timer active again, and
  * re-arms.
  */
 boolean tickPending=false;
 public void startTimer()
 {
  timeractive=true;
  if(!tickPending) tick();
 }

 public void stopTimer()
 {
  timeractive=false;
 }

 /** autozapis co minute, dopoki okno historii jest widoczne */
 public void tick()
 {
  tickPending=false;
  if(!timeractive) return;
  // Autosave is skipped after a point has been restored, because declareUndoPoint would cut off
  // the later points.
  if(actualUndoPoint==-1)
   declareUndoPoint("autoSave",(QtElement)engine.getMainElementParam().get());
  tickPending=true;
  // Schedules the next tick 60000 ms later on the application queue.
  Application.app.getProcQueue().postProc(new MethodProc(this,"tick"),60000L);
 }



 public void clearUndoQueue(String operationName)
 {

  undoPoints=new Array();
  actualUndoPoint=-1;
  startTitle=operationName;
  // Only the hour and minute are recorded.
  startTime=Time.getCurrent().toString("hh:mm");
  //przetwarz okno
  historyWindow.rebuild();

 }

 /** declare: operation+element */
 public void declareUndoPoint(String operationName,QtElement modifiedElement)
 {


  //jesli aktualny punkt nie jest ostani (cofano sie) to
  //skonczyc kolejne undoPointy
  if(actualUndoPoint!=-1&&actualUndoPoint!=undoPoints.getSize()-1)
   undoPoints.setSize(actualUndoPoint+1);

  // After the cut above, with 5 points and actualUndoPoint 2, only indexes 0 to 2 remain, and the
  // new snapshot becomes index 3.
  UndoPoint n=new UndoPoint(operationName,modifiedElement,(QtElement)engine.getElementParam().get());

  //jesli o(kolejka) jest za dluga, to zmniejsz
  if(undoPoints.getSize()==MAX_UNDO_LEVELS)
   undoPoints.remove(0);//usun 1. element

  undoPoints.add(n);
  // Repaints all rows so the blue highlight of a previously restored point disappears.
  deactivateUndoPoint();
  actualUndoPoint=-1;

  //pzetworz okno
  historyWindow.rebuild();
 }

 /**
  * Only repaints. Each row decides its highlight in paint() from actualUndoPoint.
  */
 public void deactivateUndoPoint()
 {
  for(int i=0;i<undoPoints.getSize();i++)
   ((UndoPoint)undoPoints.get(i)).repaint();
 }


 /**
  * Snapshot kept outside undoPoints, so it never shows in the history. Its goTo finds no index and
  * leaves the list as it is.
  */
 public Object getPrivateUndoPoint
 (String operationName,QtElement modifiedElement)
 {
  return new UndoPoint(operationName,modifiedElement,
    (QtElement)engine.getElementParam().get());
 }

 public void goToPrivateUndoPoint(Object o)
 {
  ((UndoPoint)o).goTo();
 }


 /**
  * nr == -1 only marks the live state and restores nothing.
  */
 public void goToUndoPoint(int nr)
 {
  actualUndoPoint=nr;
  if(nr!=-1)
  {
   UndoPoint up=(UndoPoint)undoPoints.get(nr);
   up.goTo();
  }
  deactivateUndoPoint();
 }

 /**
  * One object is both the snapshot and its row in the history window.
  */
 public class UndoPoint extends Canvas
 {


  String elemName=null;
  String operName;
  String time;
  Object image;
  String editedBufferName;

  /** operation+element */
  public UndoPoint(String operationName,QtElement e,QtElement editedElement)
  {
   super();
   setPrefSize(new qline.scm.Dimension(100,20));
   // editedElement must be non-null. The operation element e may be null.
   editedBufferName=editedElement.getParamString(QtConst.PARAM_BUFFER_ID);

   operName=operationName;
   if(e!=null) elemName="("+e.getName()+")";
   time=Time.getCurrent().toString("hh:mm");

   QtElement main=
    (QtElement)engine.getMainElementParam().get();
   // Snapshots the main tree, not only the modified element.
   image=engine.getIO().compressRecord(main.toRecord(),0);

  }


  public void repaint()
  {
   needPaint();
  }


  public void goTo()
  {

   ReadOnlyRecord r=engine.getIO().decompressRecord(image);

   engine.setElementRecord(r);

   // Searches the restored tree for the element with the saved buffer id and makes it active.
   activateElement(
    (QtElement)engine.getElementParam().get(),
    editedBufferName);

   //w ostatnim undoPoincie nastepuje zamieszni: historia usuwa "przyszle redo"

   boolean
   found=(undoPoints.find(this)!=-1) &
   (undoPoints.find(this)==undoPoints.getSize()-1);
   // Restoring the newest point, such as the "[stan ostatni]" snapshot added on click, returns to
   // the live state and removes that point. For example, with 4 points, clicking index 3 leaves 3.
   if(found)
   {
    actualUndoPoint=-1;
    deactivateUndoPoint();
    undoPoints.remove(this);
    historyWindow.rebuild();
   }
  }


  /**
   * Depth-first, the parent before its kids, and the first match wins. If nothing matches it
   * returns false and leaves the element param unchanged.
   */
  public boolean activateElement(QtElement e,String bufferName)
  {
   if(bufferName.equals(e.getParamString
    (QtConst.PARAM_BUFFER_ID)))
   {
    engine.getElementParam().set(e);
    return true;
   }
   ReadOnlyArray kids=e.getRealKidsArray();
   for(int i=0;i<kids.getSize();i++)
   {
    QtElement kid=(QtElement)kids.get(i);
    if(activateElement(kid,bufferName))
    {
     return true;
    }
   }

   return false;
  }


  public void paint(Graphics g)
  {
   Dimension size=getSize();

   Color c=Win.CONTROL_AREA_COLOR;
   // The blue tint and the darker mouse-over tint can both apply.
   if(actualUndoPoint==undoPoints.find(this))
    c=c.mixWith(Color.BLUE,30);
   if(isMouseOver()) c=c.mixWith(Color.BLACK,20);

   g.setColor(c);
   g.fillRect(0,0,size.getW(),size.getH());

   String l=time+": "+operName;
   if(elemName!=null) l+=" "+elemName;

   g.setFont(Win.DEFAULT_FONT);
   g.setColor(Color.BLACK);
   // Text baseline is the font ascent plus 3 px from the top.
   g.drawString(l,
    5,g.getFontMetrics(Win.DEFAULT_FONT).getAscent()+3);

  }

  public void doMouseOverChange()
  {
   deactivateUndoPoint();
  }

  public void doMouseButtonChange()
  {
   //zrob po autozapisie, jesli jeszcze nie
   //dodawane zmiany
   if(getMouseButton()==Input.MOUSE_LEFT)
   {
    // Before leaving the live state, it is saved as the newest point so the user can click back to
    // it.
    if(actualUndoPoint==-1)
     declareUndoPoint("[stan ostatni]",null);

    QtElement lastElement=(QtElement)engine.getActiveParam().get();
    lastBufferName=lastElement.getParamString
    (QtConst.PARAM_BUFFER_ID);
    goToUndoPoint(undoPoints.find(this));
   }

   needPaint();
  }
 }

 public Window getHistoryWindow()
 {
  return historyWindow;
 }


 /**
  * The root set and remove procedures tie the autosave timer to whether this window is shown.
  */
 public class HistoryWindow extends Window
 {

  BasicConductor bc=new BasicConductor();


  public HistoryWindow(QtUndoManager owner)
  {
   super("history");

   ScrollPanel sp=new ScrollPanel(3,4);
   sp.setChild(bc);

   PrefSizePanel psp=new PrefSizePanel(sp);
   new SerialPanel(SerialPanel.HORIZ);
   psp.defineHeight(100);
   frame.setChild(psp);

   hideTitle();

   addRootSetProc(new MethodProc(owner,"startTimer"));
   addRootRemoveProc(new MethodProc(owner,"stopTimer"));

  }

  /**
   * The same UndoPoint canvases are reused, so each one is detached from its old panel before
   * being added to the new row.
   */
  public void rebuild()
  {

   if(bc.hasChild()) bc.removeChild();
   SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
   for(int i=0;i<undoPoints.getSize();i++)
   {

    UndoPoint up=(UndoPoint)undoPoints.get(i);
    if(up.hasParent()) up.removeParent();
    s.add(up);
   }
   bc.setChild(s);
  }

 }

}
