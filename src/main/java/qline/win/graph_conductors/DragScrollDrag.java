/*
 * A self-centering thumb control: dragging the thumb sets a shared Value, and any mouse button
 * state other than left sends the value back to the middle. While the value is off center, a
 * repeater posted through the application's proc queue calls moveProc every moveMatic
 * milliseconds. recount derives the thumb geometry (dragy, dragh) from the value and size. The
 * mouse handlers and paint all read that geometry. All geometry is worked out in vertical
 * coordinates, and CoorSwaper maps it for horizontal styles.
 */
package qline.win.graph_conductors;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Value;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.CoorSwaper;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;
import qline.scm.Input;

public class DragScrollDrag extends Canvas {
  /**
   * Default delay in milliseconds between repeated moveProc calls while the value stays off
   * center; it is the delay handed to postProc.
   */
  private static final int DEFAULT_MOVE_MATIC = 2000;

  private int style;
  private CoorSwaper swap;
  private ColorScheme3d color = Win.DEFAULT_COLOR_3D;
  private Runnable moveProc;
  private Runnable valueChangeProc = new MethodProc(this, "doValueChange");
  private int moveMatic = DEFAULT_MOVE_MATIC;
  private long lastMoveProcTime;
  private int state; // 0=nothing pressed, 1=drag is pressed
  private Value value;
  /**
   * Offset from the thumb's top edge to the press point, kept so the thumb does not jump under the
   * pointer when a drag begins.
   */
  private int dragLocY;
  private int startDragValue;
  private int dragy;
  private int dragh;

  public DragScrollDrag(Runnable moveProc, Value value, int style) {
    this.moveProc = moveProc;
    this.value = value;
    this.style = style;
    // Only VERT leaves coordinates as they are; any other style swaps axes, so the code below
    // always reasons about a vertical track.
    if (style == DragScrollBar.VERT) swap = CoorSwaper.NO_SWAP;
    else swap = CoorSwaper.SWAP;
    value.addParamChangeProc(this.valueChangeProc);
    // Runs once here to set the preferred size and thumb geometry and to start the first repeater.
    doValueChange();
  }
  public void setMoveMatic(int newMoveMatic) {
    moveMatic = newMoveMatic;
  }
  // Keeps calling moveProc while the value is off center; a newer repeater supersedes older ones
  private class DragScrollMoveRepeater implements Runnable {
    private DragScrollDrag scrollDrag;
    private Runnable proc;
    private long myTime;
    public DragScrollMoveRepeater(DragScrollDrag scrollDrag) {
      this.scrollDrag = scrollDrag;
      proc = scrollDrag.moveProc;
      // The stamp is kept strictly above the previous one even within one millisecond, so the
      // newest repeater always holds the greatest stamp.
      myTime = Math.max(System.currentTimeMillis(), scrollDrag.lastMoveProcTime + 1);
      scrollDrag.lastMoveProcTime = myTime;
    }
    public void run() {
        if (value.getValue() != value.getAdjustableAmount() / 2) {
          // A newer repeater has been created since this one, so this one stops without
          // rescheduling itself.
          if (myTime != scrollDrag.lastMoveProcTime) return;
          moveProc.run();
          Application.app.getProcQueue().postProc(this, moveMatic);
        }
    }
  }
  private void recount() {
    int h = swap.get(getSize()).getH();
    value.getVisibleAmount();

    // The thumb is a third of the track, at least 5 pixels but never longer than the track; for
    // example h=90 gives dragh=30.
    dragh = h / 3;
    if (dragh < 5) dragh = 5;
    if (dragh > h) dragh = h;

    int v = value.getValue();
    int dz1 = value.getAdjustableAmount() - 1;
    // Maps values 0..adjustable-1 onto thumb positions 0..h-dragh; with h=90, dragh=30, adjustable
    // 101 and value 50 this gives 60*50/100=30, a centered thumb.
    dragy = (h - dragh) * v / dz1;

  }
  protected void doResize() {
    super.doResize();
    recount();
    needPaint();
  }
  public void doValueChange() {
    setPrefSize(swap.get(new Dimension(ScrollBar.DEF_SIZE, 0)));
    recount();
    needPaint();
    
    DragScrollMoveRepeater drag = new DragScrollMoveRepeater(this);
    drag.run();
  }
  public void doMouseButtonChange() {
    super.doMouseButtonChange();
    if (getMouseButton() != Input.MOUSE_LEFT) {
      if (state == 1) state = 0;
      // Any button state other than Input.MOUSE_LEFT sends the value back to center.
      value.setValue(value.getAdjustableAmount() / 2);
    }
    if (getMouseButton() == Input.MOUSE_LEFT && state == 0) { // down-button pressed
      int my = swap.get(getMousePoint()).getY();
      int h = swap.get(getSize()).getH();

      // Only a press inside the thumb starts a drag; the press offset and the value at that moment
      // are kept for doMouseDrag.
      if (my >= dragy && my < dragy + dragh) {
        dragLocY = my - dragy;
        state = 1;
        startDragValue = value.getValue();
        int delta = h > dragh ? dragh * value.getAdjustableAmount() / (h - dragh) : 0;
        if (my < dragy) {
          value.setValue(value.getValue() - delta);
        }
        if (my > dragy + dragh) {
          value.setValue(value.getValue() + delta);
        }
      }
      needPaint();
    }
  }
  public void doMouseDrag() {
    super.doMouseDrag();
    System.out.println(System.currentTimeMillis() + ": doMouseDrag()");
    if (state == 1) {
      Point p = swap.get(getMousePoint());
      Dimension size = swap.get(getSize());
      // Moving ACCEPTABLE pixels or more outside the bounds on either axis cancels the drag's
      // effect.
      if (p.getX() < -ScrollBar.ACCEPTABLE || p.getX() >= size.getW() + ScrollBar.ACCEPTABLE
          || p.getY() < -ScrollBar.ACCEPTABLE || p.getY() >= size.getH() + ScrollBar.ACCEPTABLE) {
        value.setValue(startDragValue); // pointer left the area: restore the start value
        return;
      }
      int locY = p.getY();
      int h = size.getH();
      locY -= dragLocY;
      int v = h - dragh;
      v++;
      if (locY < 0) locY = 0;
      // Clamps the thumb top to 0..h-dragh; the v++ and v-- pair only makes that upper bound
      // inclusive.
      if (locY >= v) locY = v - 1;
      v--;
      if (v == 0) return;
      // Inverse of recount with rounding: h=90, dragh=30, locY=30 and adjustable 101 give
      // (100*30+30)/60=50.
      int value = (((this.value.getAdjustableAmount() - 1) * locY + v / 2) / v);
      this.value.setValue(value);
    }
  }
  public void paint(Graphics g) {
    super.paint(g);
    Dimension sz = swap.get(getSize());
    int w = sz.getW();
    int h = sz.getH();
    // The track reaches one pixel past the component at each end.
    Rectangle r = new Rectangle(0, -1, w, h + 2);
    Graph3d.draw3dButton(g, swap.get(r), Graph3d.LOWERED_TOOLBAR, color);
    r = new Rectangle(0, dragy, w, dragh);
    Graph3d.draw3dButton(g, swap.get(r), Graph3d.RAISED_TOOLBAR, color);
    // Grip: a vertical line inset a quarter of the thumb length from each end, with 3-pixel cross
    // bars just inside its ends.
    int delt = dragh / 4;
    g.setColor(Color.BLACK);
    g.drawLine(w / 2, dragy + delt, w / 2, dragy + dragh - delt);
    g.drawLine(w / 2 - 1, dragy + delt + 1, w / 2 + 1, dragy + delt + 1);
    g.drawLine(w / 2 - 1, dragy + dragh - delt - 1, w / 2 + 1, dragy + dragh - delt - 1);
  }
}
