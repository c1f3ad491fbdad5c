/*
 * Paints the export columns as a row of 3D header buttons and lets the user reorder them by
 * dragging and resize them by dragging an edge. Pressing inside a column makes it active, and
 * moving more than a few pixels turns that into a drag. Pressing within a few pixels of a boundary
 * starts a resize. Releasing the button commits a drag and returns to inactive. Every change is
 * written into the shared ExportPrintParams and announced through its change parameter. This
 * canvas also listens to that parameter while attached, so changes made elsewhere update its size
 * and painting.
 */
package qline.export;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.scm.Canvas;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Region;
import qline.win.Graph3d;
import qline.win.Win;
import qline.scm.Input;

public class ExportHeader
    extends Canvas
 {
  //Internal states
  private static final int STATE_INACTIVE=1;    //Nothing darwn
  private static final int STATE_ACTIVE=2;      //If mouse pressed
  private static final int STATE_DRAG=3;        //Drag column place mode
  private static final int STATE_RESIZE=4;      //Column resize mode

  /**
   * Pixels of horizontal movement before a press becomes a drag, and pixel distance from a column
   * boundary that counts as grabbing the edge.
   */
  private static final int ACTIVE_TO_DRAG_DISTANCE=5;
  private static final int RESIZE_DISTANCE=5;

  private boolean editable = true;

  //State information
  private int state;
  /**
   * dragDx is the offset of the grab point within the column, so the drag image keeps its place
   * under the pointer.
   */
  private int dragX, dragDx;       //Current drag (x)
  /**
   * Insertion slot from 0 to the column count, meaning before that column; it is not a final
   * index.
   */
  private int dragNewPos;         //New position of column (depends on dragX)
  private int dragColumn;         //Currently dragged column

  //Resize
  private int resizeColumn;
  private int resizeX;

  private int style3d = Graph3d.RAISED_TOOLBAR;
  private Font font = Win.DEFAULT_FONT;
  private FontMetrics fontMetrics = Win.DEFAULT_FONT_METRICS;

  private Runnable paramsChangeProc = new MethodProc(this, "doParamsChange");

  private ExportPrintParams lpp; //Holder for parameters
  
  public ExportHeader(ExportPrintParams lpp)
   {
    this.lpp = lpp;
    state=STATE_INACTIVE;
   }

  /**
   * Turning editing off cancels any drag or resize in progress; the mouse handlers also ignore
   * input while editing is off.
   */
  public void setEditable(boolean b)
   {
    editable = b;
    if (!editable && state != STATE_INACTIVE)
     {
      state = STATE_INACTIVE;
      needPaint();
     }
   }

  public boolean isEditable() 
   {
    return editable;
   }

  //Canvas callbacks
  @Override
  protected void doRootSet()
   { super.doRootSet(); 
    // Listener added on attach and removed on detach, so the canvas never hears from params while
    // it is not shown.
    lpp.getParamsChangeParam().addChangeProc(paramsChangeProc); 
    needPrefSize();
   }
  @Override
  protected void doRootRemove() 
   { Application.app.changeMouseCursor(0);
     lpp.getParamsChangeParam().removeChangeProc(paramsChangeProc); 
    super.doRootRemove(); 
   }

  @Override
  protected void doCountPrefSize() 
   {
    super.doCountPrefSize();
    // Width follows the combined column lengths, and height is one line of text with a 2-pixel
    // border above and below.
    setPrefSize(new Dimension(lpp.getTotalLenght()*Win.DEFAULT_UNIT.getW(), fontMetrics.getHeight()-fontMetrics.getLeading()+4));
   }

  private void drawButton(Graphics g, int x, int width, int height, String label)
   {
    Graph3d.draw3dButton(g, x, 0, width, height, style3d, Win.DEFAULT_COLOR_3D);
    g.setColor(Win.CONTROL_TEXT_COLOR);

    Region clip = g.getClip();
    g.intersectClipWith(x+2, 2, width-4, height-4);
    g.drawString(label, x+4, fontMetrics.getAscent()+2);
    g.setClip(clip);
   }

  @Override
  protected void paint(Graphics g)
   {
    g.setFont(font);

    int h = getSize().getH();

    int x=0;

    for (int i=0; i<lpp.getColumnCount(); i++)
     {
      ExportPrintColumn column = lpp.getColumn(i);
      int width = getColumnWidth(i);

      drawButton(g, x, width, h, column.name); 

      if (i == dragColumn && (state == STATE_ACTIVE || state == STATE_DRAG))
       {
        Graph3d.draw3dFrame(g, x, 0, width, h, Graph3d.LOWERED_TOOLBAR, Win.DEFAULT_COLOR_3D);
       }

      x+=width;
     }

    // A filler button runs from the last column to the right edge of the canvas.
    drawButton(g, x, getSize().getW()-x+2, h, "");

    if (state == STATE_DRAG)
     {
      int w = getColumnWidth(dragColumn);

      g.setColor(Win.CAPTION_AREA_COLOR);
      // In a drag, a 3-pixel bar marks the insertion slot and a translucent copy of the dragged
      // button follows the pointer.
      g.fillRect(getColumnPosition(dragNewPos)-1,0,3,h);

      g.setColor(Win.DEFAULT_COLOR_3D.getShadow());
      g.fillTransparentRect(dragX-dragDx,0, w, h);

      g.setColor(Win.DEFAULT_COLOR_3D.getShadow().darker());
      Region clip = g.getClip();
      g.intersectClipWith(dragX-dragDx+2, 2, w-4, h-4);
      g.drawString(lpp.getColumn(dragColumn).name, dragX-dragDx+4, fontMetrics.getAscent()+2);
      g.setClip(clip);
     } 
   }


  public void doParamsChange()
   {
    needPrefSize();
    needPaint();
   }

  @Override
  protected void doMouseOverChange()
   {
    if (!isMouseOver())
     {
      Application.app.changeMouseCursor(0);
     }
   }

  @Override
  protected void doMouseMove()
   {
    int x = getMousePoint().getX();

    int n = getColumnAtPosition(x);
    if (n != -1)
     {

      int pos1 = getColumnPosition(n);
      int pos2 = getColumnPosition(n+1);
      // Same edge test as a press, so the resize cursor appears exactly where a press would start
      // a resize; the left edge of column 0 is excluded.
      if ((x - pos1 < RESIZE_DISTANCE && n > 0) || (pos2 - x < RESIZE_DISTANCE))
       {
        Application.app.changeMouseCursor(11);
        return;
       }
     }
    Application.app.changeMouseCursor(0);
   }

  @Override
  protected void doMouseButtonChange()
   {
    if (!isEditable()) return;

    int x = getMousePoint().getX();

    // A press with the left button can start an action only from the inactive state; a mouse
    // button reading of 0, handled below, is taken as the release.
    if (getMouseButton() == Input.MOUSE_LEFT)
     {
      if (state == STATE_INACTIVE)
       {
        int n = getColumnAtPosition(x);
        if (n != -1)
         {
          //Check position, maybe we resize?
          int pos1 = getColumnPosition(n);
          int pos2 = getColumnPosition(n+1);

          // The left edge of column n is the right edge of column n-1, so grabbing it resizes the
          // previous column.
          if (x - pos1 < RESIZE_DISTANCE && n > 0) 
           {             
            resizeColumn = n-1;
            resizeX = x;
            state = STATE_RESIZE;
            lpp.setActiveColumn(n-1);
           }
          else if (pos2 - x < RESIZE_DISTANCE)
           {             
            resizeColumn = n;
            resizeX = x;
            state = STATE_RESIZE;
            lpp.setActiveColumn(n);
           }
          else    
           {
            //Maybe change column place?     
            dragColumn = n; dragX = x; dragDx = x - getColumnPosition(n);
            state = STATE_ACTIVE;
            lpp.setActiveColumn(n);
           }
          // Even a press with no movement changes the active column, so listeners are told at
          // once.
          lpp.getParamsChangeParam().runChangeProc();
          needPaint(); 
         }
       }
     }
    else if (getMouseButton() == 0)
     {
      if (state == STATE_DRAG)
       {
        // Slots past the dragged column shift down by one once it is taken out, hence minus one
        // when moving right. Example: moving column 0 to slot 3 of 4 calls moveColumn(0, 2);
        // moving column 3 to slot 1 calls moveColumn(3, 1); dropping on its own slot or the next
        // one does nothing.
        if (dragColumn > dragNewPos) lpp.moveColumn(dragColumn, dragNewPos); 
        else if (dragColumn < dragNewPos) lpp.moveColumn(dragColumn, dragNewPos-1); 

        lpp.getParamsChangeParam().runChangeProc();
       }
      state = STATE_INACTIVE; needPaint();
     }

   }

  @Override
  protected void doMouseDrag()
   {
    if (!isEditable()) return;

    int x = getMousePoint().getX();
    if (getMouseButton() != Input.MOUSE_LEFT) return;

    if (state == STATE_ACTIVE)
     {
      if (Math.abs(x - dragX) > ACTIVE_TO_DRAG_DISTANCE)
       {
        state = STATE_DRAG;
       }
     }
    // The active state falls through to this branch on the same event that turns it into a drag.
    if (state == STATE_DRAG)
     {
      dragX = x;
      int p = getColumnAtPosition(dragX);
      if (p != -1)
       {
        dragNewPos = p;
        // Both sides are at most 0, and the test holds when the pointer is past the column's
        // midpoint, which picks the slot after it. Example: a column from 100 to 160 with the
        // pointer at 140 gives -40 < -20, so p+1. Outside all columns the last slot is kept.
        if ((getColumnPosition(p) - dragX) < (dragX - getColumnPosition(p+1)))
         {
          dragNewPos = p+1;
         }
       }
     }
    else if (state == STATE_RESIZE)
     {
      Application.app.changeMouseCursor(11);

      resizeX = x;      
      int pos = getColumnPosition(resizeColumn);
      // The new length is in whole characters, rounded down and at least 1. Example: a unit 7
      // wide, column start 70 and pointer at 100 give 30/7 = 4.
      int len = (resizeX - pos)/Win.DEFAULT_UNIT.getW();

      if (len < 1) len = 1;

      lpp.getColumn(resizeColumn).length = len;
      lpp.getParamsChangeParam().runChangeProc();
     }

    needPaint();
   }

  /**
   * Returns -1 left of 0 or at or beyond the right edge of the last column.
   */
  private int getColumnAtPosition(int xPos)
   {
    int x = 0;
    for (int i=0; i<lpp.getColumnCount(); i++)
     {
      int width = getColumnWidth(i);
      if (x <= xPos && x+width > xPos) return i;

      x+=width;
     }

    return -1;
   }

  /**
   * Left edge of column no; passing the column count gives the right edge of the last column.
   */
  private int getColumnPosition(int no)
   {
    int x = 0;
    for (int i=0; i<no; i++)
     {
      x+=getColumnWidth(i);
     } 
    return x;
   }
 
  private int getColumnWidth(int no)
   {
    return lpp.getColumn(no).length*Win.DEFAULT_UNIT.getW();
   }
  
 }
