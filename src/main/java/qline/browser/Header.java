/*
 * Draws the browser's column header as a row of 3D buttons, one per visible layout column, and
 * lets the user reorder or resize columns with the mouse. Column geometry is not cached: every x
 * position and width is recomputed from the properties manager's layout on each call. Mouse
 * handling is a small state machine. A left press in INACTIVE goes to RESIZE near a column border,
 * or to ACTIVE elsewhere. Moving more than the threshold turns ACTIVE into DRAG, and release
 * returns to INACTIVE, committing a drag as a column move. Layout change notifications are
 * subscribed on root set and dropped on root remove, each triggering a new preferred size and
 * repaint.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.browser.properties.BrowserPropertiesManager;
import qline.browser.properties.ColumnInfo;
import qline.scm.Canvas;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Region;
import qline.win.Graph3d;
import qline.win.Win;
import qline.scm.Input;

public class Header extends Canvas
{
  private static final int STATE_INACTIVE=1;   //mysz nie jest w hederku lub nie jest nacisnieta
  private static final int STATE_ACTIVE=2;     //mysz wcisnieta na kolumnie, nie porusza sie
  private static final int STATE_DRAG=3;       //mysz przesunieta od momentu wcisniecia
  private static final int STATE_RESIZE=4;     //resize kolumny
  /**
   * The test is a strict greater-than, so with 5 the drag starts only after the mouse has moved 6
   * or more pixels from the press point.
   */
  private static final int ACTIVE_TO_DRAG_DISTANCE=5;//odleglosc (w pikselach) od ktorej nastepuje przelaczenie z active na drag
  /**
   * Compared with a strict less-than, so pixel offsets 0 to 4 from a column border count as the
   * resize zone.
   */
  private static final int RESIZE_DISTANCE=5;// odleglosc (w pikselach) od granicy kolumn, w ktorej zaczyna sie zmiana szerokosci

  /**
   * setEditable is private and called only from the constructor, so this value is fixed for the
   * life of the header.
   */
  private boolean editable=false; //czy hederek moze byc edytowany - zalezy od konfiguracji (definicji)
  private int state;           //aktualny stan hederka
  private int dragX;           //x przeciagniecia myszy
  /**
   * Keeps the grab offset inside the column, so the dragged ghost stays under the same point of
   * the title that was pressed.
   */
  private int dragDx;          //dragX - pozycja przesuwanej kolumny
  /**
   * A boundary index from 0 to the visible column count, where boundary k is the left edge of
   * column k; it is not a column index.
   */
  private int dragNewPos;      //nowa pozycja kolumny
  private int dragColumn;      //index przesuwanej kolumny
  /**
   * Index of the column whose right border is being moved; a press on the left border of column n
   * stores n-1 here.
   */
  private int resizeColumn;
  private int resizeX;
  private int style3d=Graph3d.RAISED_TOOLBAR;
  private Font font = Win.DEFAULT_FONT;
  private FontMetrics fontMetrics=Win.DEFAULT_FONT_METRICS;
  /**
   * Bound to doColumnsChange by its name string, so that method must stay public and keep this
   * name; the same instance is used for both registering and removing the listener.
   */
  private Runnable columnsChangeProc=new MethodProc(this,"doColumnsChange");  
  private BrowserPropertiesManager propertiesManager;

  public Header(BrowserPropertiesManager propman){
    propertiesManager=propman;
    state=STATE_INACTIVE;
    // Requires the manager's tab definition block to exist at construction time; the state is set
    // to INACTIVE first, so setEditable never repaints here.
    setEditable(propman.getBrowserTabDefBlock().isHeaderEditable());
  }
  ////////////////////////////////////////////////////////////////////////////////////////////
  private void setEditable(boolean editable){
    this.editable=editable;
    // Turning editing off mid-gesture drops any pending drag or resize without committing it, and
    // repaints to remove the pressed look.
    if (!editable && state!=STATE_INACTIVE){
      state=STATE_INACTIVE;
      needPaint();
    }
  }
  public boolean isEditable(){
    return editable;
  }
  ////////////////////////////////////////////////////////////////////////////////////////////
  protected void doRootSet(){
    super.doRootSet();
    //rejestracja powiadamiania o zmianach kolumn
    propertiesManager.getLayout().getColumnsChangeParam().addChangeProc(columnsChangeProc);
    // The header height depends on the font, and the column set may have changed while detached,
    // so the preferred size is recomputed on every attach.
    needPrefSize();
  }
  
  protected void doRootRemove(){
    // Resets to cursor 0 so a resize cursor set by doMouseMove does not remain after the header
    // leaves the window.
    Application.app.changeMouseCursor(0);
    //usuniecie powiadamiania o zmianach kolumn
    propertiesManager.getLayout().getColumnsChangeParam().removeChangeProc(columnsChangeProc);
    super.doRootRemove();
  }
  
  protected void doCountPrefSize(){
    super.doCountPrefSize();
    // Height is the font line height without leading, plus 2 px padding at the top and bottom; for
    // example, height 16 with leading 2 gives 18. Width is left at 0.
    setPrefSize(new Dimension(0,fontMetrics.getHeight()-fontMetrics.getLeading()+2*2));
  }

  private void drawButton(Graphics grap,int x,int w,int h,String title){
    Graph3d.draw3dButton(grap,x,0,w,h,style3d,Win.DEFAULT_COLOR_3D);
    grap.setColor(Win.CONTROL_TEXT_COLOR);
    Region oldclip=grap.getClip();
    // Clips to the button inset by 2 px on every side, so long titles are cut at the button edge;
    // the old clip is restored so later drawing is not limited to this button.
    grap.intersectClipWith(x+2,2,w-2*2,h-2*2);//zmniejszenie obszaru rysowania
    grap.drawString(title,x+2,fontMetrics.getAscent()+2);
    grap.setClip(oldclip);    
  }

  protected void paint(Graphics grap){
    grap.setFont(font);
    int h=getSize().getH();
    int x=0;
    int w;
    for (int i=0;i<propertiesManager.getLayout().getVisibleColumnsCount();i++){
      ColumnInfo col=propertiesManager.getLayout().getVisibleColumnInfo(i);
      w=getColumnWidth(i);
      drawButton(grap,x,w,h,col.getName());
      // dragColumn keeps its last value after a gesture ends, so the state check is what limits
      // the lowered frame to an active press or drag.
      if (i==dragColumn&&(state==STATE_ACTIVE||state==STATE_DRAG))
        Graph3d.draw3dFrame(grap,x,0,w,h,Graph3d.LOWERED_TOOLBAR,Win.DEFAULT_COLOR_3D);
      x+=w;
    }
    // A filler button covers the space right of the last column; its width is the remaining width
    // plus 2 px, so its right border falls outside the canvas.
    drawButton(grap,x,getSize().getW()-x+2/*zaklad*/,h,"");
    if (state==STATE_DRAG){
     w=getColumnWidth(dragColumn);
     //kursor przesuwania
     grap.setColor(Win.CAPTION_AREA_COLOR);
     // The insertion bar is 3 px wide, centred on the boundary the column would be dropped at.
     grap.fillRect(getColumnPosition(dragNewPos)-1,0,3,h);
     //calosc ramki 3D
     grap.setColor(Win.DEFAULT_COLOR_3D.getShadow());
     // The ghost's left edge is mouse x minus the grab offset; for a column starting at 100
     // pressed at 130, dragDx is 30, and with the mouse at 200 the ghost starts at 170.
     grap.fillTransparentRect(dragX-dragDx,0,w,h);
     //tytul przesuwanej kolumny
     grap.setColor(Win.DEFAULT_COLOR_3D.getShadow().darker());
       Region oldclip=grap.getClip();
       grap.intersectClipWith(dragX-dragDx+2,2,w-2*2,h-2*2);//zmniejszenie obszaru rysowania
       grap.drawString(propertiesManager.getLayout().getVisibleColumnInfo(dragColumn).getName(),dragX-dragDx+2+2,fontMetrics.getAscent()+2);
       grap.setClip(oldclip);    
    }
    
  }

  /**
   * Public because it is reached through the MethodProc listener whenever the layout's columns
   * change.
   */
  public void doColumnsChange(){
    //przeliczanie wymiaru
    needPrefSize();
    needPaint();
  }
  
  protected void doMouseOverChange(){
    if (!isMouseOver())
      Application.app.changeMouseCursor(0);
  }
  
  /**
   * Shows cursor 11 when the mouse is near a column border and editing is allowed, otherwise
   * cursor 0. For example, with 50 px columns from 0, x=52 lies in column 1 and 52-50=2 is below
   * 5, so cursor 11 is shown. Any x past the last column gives -1 and cursor 0.
   */
  protected void doMouseMove(){
    int newX=getMousePoint().getX();
    int nr=getColumnAtPosition(newX);
    if (nr!=-1&&isEditable()){ //mysz nad kolumna
      int ln1=getColumnPosition(nr),ln2=getColumnPosition(nr+1);
      // nr>0 excludes the left edge of the first column, which has no column to its left to
      // resize; the right edge of the last column is allowed.
      if ((newX-ln1<RESIZE_DISTANCE&&nr>0)||(ln2-newX<RESIZE_DISTANCE)){
        Application.app.changeMouseCursor(11);
        return;
      }
    }
    Application.app.changeMouseCursor(0);
  }
  
  /**
   * Acts only on a left press in INACTIVE, or on release (button 0). A press while a gesture is
   * already running is ignored.
   */
  protected void doMouseButtonChange(){
   if (!isEditable())
     return;
   int newX=getMousePoint().getX();
   if (getMouseButton()==Input.MOUSE_LEFT){
     if (state==STATE_INACTIVE){
       int nr=getColumnAtPosition(newX);
       if (nr!=-1){
         int ln1=getColumnPosition(nr),ln2=getColumnPosition(nr+1);
         // The left-border test runs first, so in a column narrower than about 10 px, where both
         // tests hold, the left neighbour is resized.
         if (newX-ln1<RESIZE_DISTANCE&&nr>0){
           //resize miedzy tym i poprzednim polem
           resizeColumn=nr-1;
           resizeX=newX;
           state=STATE_RESIZE;
         }else if (ln2-newX<RESIZE_DISTANCE){
           //resize miedzy tym i nastepnym polem
           resizeColumn=nr;
           resizeX=newX;
           state=STATE_RESIZE;
         }else{
           //przeciaganie
           dragColumn=nr;
           dragNewPos=nr;
           dragX=newX;
           dragDx=newX-getColumnPosition(nr);
           state=STATE_ACTIVE;
         }
         // The repaint is needed even for a plain press, because ACTIVE draws the pressed column
         // lowered.
         needPaint();
       }
     }
   }else if (getMouseButton()==0){
     //przycisk myszy puszczony
     if (state==STATE_DRAG){
       // dragNewPos counts boundaries including the dragged column's own, so a move to the right
       // uses dragNewPos-1. Dragging column 0 of A B C D to boundary 3 (between C and D) calls
       // moveColumn(0,2). Equal positions call nothing.
       if (dragColumn>dragNewPos)
         propertiesManager.getLayout().moveColumn(dragColumn,dragNewPos);
       else if (dragColumn<dragNewPos)
         propertiesManager.getLayout().moveColumn(dragColumn,dragNewPos-1);
     }
     // Every release ends the gesture, including a resize and a click that never became a drag.
     state=STATE_INACTIVE;
     needPaint();
   }
  }
  
  protected void doMouseDrag(){
    if (!isEditable())
      return;
    int newX=getMousePoint().getX();
    // Only a left-button drag continues a gesture; other buttons leave the state untouched.
    if (getMouseButton()!=Input.MOUSE_LEFT)
     return;
    if (state==STATE_ACTIVE){
      //sprawdzenie, czy zaczyna sie przeciaganie
      if (Math.abs(newX-dragX)>ACTIVE_TO_DRAG_DISTANCE)
        state=STATE_DRAG;
    }
    if (state==STATE_DRAG){
      //przesuwanie
      //zmiana polozenia
      dragX=newX;
      //znajdywanie polozenia 
      int nr=getColumnAtPosition(newX);
      // Outside every column, whether past the last one or at a negative x, dragNewPos keeps its
      // previous value.
      if (nr!=-1){ //mysz nad kolumna
        dragNewPos=nr;
        // Both differences are non-positive. The test reduces to x lying past the column's
        // midpoint, which selects the right boundary. For a column at 100..160 and x=140, -40 <
        // -20 holds, so nr+1 is chosen.
        if (getColumnPosition(nr)-newX<newX-getColumnPosition(nr+1))
          dragNewPos=nr+1;
      }
    }else if (state==STATE_RESIZE){
      Application.app.changeMouseCursor(11);
      resizeX=newX;
      //zmiana szerokosci pola
      int startPos=getColumnPosition(resizeColumn);
      // Integer division truncates, so the width snaps to whole units; for startPos 100, x 157 and
      // unit width 8, 57/8 gives 7. Dragging left of the column start gives 0 or less, which is
      // clamped to 1.
      int len=(resizeX-startPos)/Win.DEFAULT_UNIT.getW();
      if (len<1)
        len=1;
      propertiesManager.getLayout().resizeColumn(resizeColumn,len);
    }
    // Repaints on every drag event, including in ACTIVE below the threshold.
    needPaint();
  }

  /**
   * Columns are half-open ranges [x, x+w), so a border pixel belongs to the column on its right;
   * -1 is returned for a negative x or one past the last column.
   */
  private int getColumnAtPosition(int xPos){//zwraca indeks kolumny na ktorej jest xPos
   int x=0;
    for (int i=0;i<propertiesManager.getLayout().getVisibleColumnsCount();i++){
      int w=getColumnWidth(i);
      if (x<=xPos&&x+w>xPos)
        return i;
      x+=w;
    }
    return -1;
  }
  
  /**
   * The sum of the widths of columns 0 to no-1; passing the visible count gives the right edge of
   * the last column, as used for boundary and resize lookups.
   */
  private int getColumnPosition(int no){//zwraca pozycje kolumny
    int xPos=0;
    for (int i=0;i<no;i++){
      xPos+=getColumnWidth(i);
    }
    return xPos;
  }
  
  private int getColumnWidth(int no){//szerokosc kolumny
    // Each column is 3 px plus its visible length in units of the default unit width; with length
    // 10 and unit 8, that gives 83 px.
    return 3+propertiesManager.getLayout().getVisibleColumnInfo(no).getVisibleLength()*Win.DEFAULT_UNIT.getW();
  }  
}
