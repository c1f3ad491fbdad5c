/*
 * Provides a small triangular marker to the right of a table line, centered on its height, that
 * acts as a button, plus a properties tab whose four actions add or remove lines in the parent
 * table and cells in the line. The marker box comes from the line's right edge plus the pixel
 * constants converted by pixelsToMM, and painting, highlighting and hit distance all reuse it.
 * Line actions keep the table's 1-based loop range (PARAM_LOOP_POS, PARAM_LOOP_COUNT) pointing at
 * the same lines, then force layout and activate the table.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtMethodProc;
import qline.qtenberg.QtPlugButtonClient;
import qline.qtenberg.QtPlugHighlightpaintClient;
import qline.qtenberg.QtPlugOverpaintClient;
import qline.qtenberg.QtPlugPropertiesClient;
import qline.qtenberg.QtPlugin;
import qline.qwindows.engine.Window;
import qline.scm.Graphics;

public class QtPlugTablelineButton extends QtPlugin implements QtPlugButtonClient, QtPlugOverpaintClient, QtPlugPropertiesClient, QtPlugHighlightpaintClient {

  /**
   * These sizes are in screen pixels and are converted to layout units through pixelsToMM.
   */
  public static final int DISTANCE_FROM_TABLE = 3;
  public static final int MARKER_WIDTH = 5;
  public static final int MARKER_HEIGHT = 9;

  public static final String TAB_NAME = "QT_PROPS_TABLE_LINE";
  public static final String ACTION_ADD_CELL = "actionAddCell";
  public static final String ACTION_REMOVE_CELL = "actionRemoveCell";
  public static final String ACTION_ADD_LINE = "actionAddLine";
  public static final String ACTION_REMOVE_LINE = "actionRemoveLine";

  public int getCursor(QtElement e) {
    return 12;
  }

  /**
   * Zero inside the marker box, otherwise the straight distance to its nearest edge or corner; a
   * point 3 right and 4 below the box gives 5.
   */
  public double getDistance(QtElement e, double x, double y) {
    double distx = 0, disty = 0;
    double x1 = getStartX(e), y1 = getStartY(e), x2 = getStopX(e), y2 = getStopY(e);
    if (x < x1) distx = x1 - x;
    if (x > x2) distx = x - x2;
    if (y < y1) disty = y1 - y;
    if (y > y2) disty = y - y2;
    return Math.sqrt(distx * distx + disty * disty);
  }

  public void push(QtElement e, double x, double y) {
  }

  public void release(QtElement e) {
  }

  /**
   * Repaints the marker rectangle whatever the flag's value, since the highlighted and plain looks
   * differ only in color.
   */
  public void setHighlight(QtElement e, boolean highlight) {
    paintS.needPaint(e, getStartX(e), getStartY(e), getStopX(e), getStopY(e));
  }

  public void mouseDrag(QtElement e, double startx, double starty, double posx, double posy) {
  }

  public void highlightpaint(QtElement e, Graphics g) {
    g.setColor(QtConst.COLOR_BUTTON_HIGHLIGHT);
    doPaint(e, g);
  }

  public void overpaint(QtElement e, Graphics g) {
    g.setColor(QtConst.COLOR_BUTTON);
    doPaint(e, g);
  }

  /**
   * A triangle whose tip sits at the left, halfway down, and whose vertical side is on the right.
   */
  public void doPaint(QtElement e, Graphics g) {
    int x1 = paintS.scalePosX(getStartX(e)), x2 = paintS.scalePosX(getStopX(e)), y1 = paintS.scalePosY(getStartY(e)), y2 = paintS.scalePosY(getStopY(e));
    g.drawLine(x1, (y1 + y2) / 2, x2, y1);
    g.drawLine(x1, (y1 + y2) / 2, x2, y2);
    g.drawLine(x2, y1, x2, y2);
  }

  protected double getStartX(QtElement e) {
    return e.getParamDouble(PARAM_ABSOLUTE_X) + e.getParamDouble(PARAM_WIDTH) + paintS.pixelsToMM(DISTANCE_FROM_TABLE);
  }

  protected double getStopX(QtElement e) {
    return getStartX(e) + paintS.pixelsToMM(MARKER_WIDTH);
  }

  protected double getStartY(QtElement e) {
    // MARKER_HEIGHT / 2 is integer division, so 9 gives 4 pixels above and below the line's
    // middle.
    return e.getParamDouble(PARAM_ABSOLUTE_Y) + e.getParamDouble(PARAM_HEIGHT) / 2 - paintS.pixelsToMM(MARKER_HEIGHT / 2);
  }

  protected double getStopY(QtElement e) {
    return e.getParamDouble(PARAM_ABSOLUTE_Y) + e.getParamDouble(PARAM_HEIGHT) / 2 + paintS.pixelsToMM(MARKER_HEIGHT / 2);
  }

  /**
   * Only tab 0 has a window; ids and runnables are parallel lists, so an action at index n runs
   * the n-th method.
   */
  public Window getWindowTab(QtElement e, int t, Runnable r) {
    if (t != 0) return null;
    Array ids = new Array();
    Array runnables = new Array();
    ids.add(ACTION_ADD_LINE);
    ids.add(ACTION_REMOVE_LINE);
    ids.add(ACTION_ADD_CELL);
    ids.add(ACTION_REMOVE_CELL);
    runnables.add(new QtMethodProc(this, "_addLine", e));
    runnables.add(new QtMethodProc(this, "_removeLine", e));
    runnables.add(new QtMethodProc(this, "_addCell", e));
    runnables.add(new QtMethodProc(this, "_removeCell", e));
    return new QtRecEditParamsWindow(paintS, paramsS, e, TAB_NAME, runnables, ids, r);
  }

  public void _addLine(QtElement e) {
    QtElement tab = e.getFather();
    // The kids list is copied, changed and set back as a whole rather than edited in place.
    Array kids = new Array(tab.getParamArray(PARAM_KIDS));
    int pos = kids.find(e);
    // The copy of e is inserted at e's own index, so it comes before e and e moves down one place.
    QtElement n = (QtElement) tab.deepCreateFromRecord(e.toRecord());
    kids.insert(pos, n);
    tab.setParam(PARAM_KIDS, kids);

//zawijanie, w zaleznosci: jesli przed zawijaniem, to przesun o 1 je, jesli wewnatrz, to dodaj 1, jesli po to nic
    int isLooped = tab.getParamInt(PARAM_IS_LOOPED);
    if (isLooped == 1) {
      pos++;
      int loopPos = tab.getParamInt(PARAM_LOOP_POS);
      int loopCount = tab.getParamInt(PARAM_LOOP_COUNT);
      if (loopPos > pos) {
        loopPos++;
        tab.setParam(PARAM_LOOP_POS, loopPos);
      } else if (loopPos + loopCount - 1 >= pos) {
        loopCount ++;
        tab.setParam(PARAM_LOOP_COUNT, loopCount);
      }
    }

    // Layout runs before the table is activated, so the activated table has the new line
    // positions.
    layoutS.forceLayout(tab);
    engine.activate(tab);


  }

  public void _removeLine(QtElement e) {
    QtElement tab = e.getFather();
    Array kids = new Array(tab.getParamArray(PARAM_KIDS));
    // The 1-based number of the line being removed, worked out before it leaves the list.
    int pos = kids.find(e) + 1;
    int isLooped = tab.getParamInt(PARAM_IS_LOOPED);
    if (isLooped == 1) {
      int loopPos = tab.getParamInt(PARAM_LOOP_POS);
      int loopCount = tab.getParamInt(PARAM_LOOP_COUNT);
      if (loopPos > pos) {
        loopPos--;
        tab.setParam(PARAM_LOOP_POS, loopPos);
      } else if (loopPos + loopCount - 1 >= pos) {
        loopCount --;
        tab.setParam(PARAM_LOOP_COUNT, loopCount);
        // Removing the only looped line leaves a count of 0, so looping is switched off rather
        // than kept on an empty range.
        if (loopCount == 0) {
          tab.setParam(PARAM_IS_LOOPED, 0);
        }
      }
    }
    kids.remove(e);
    tab.setParam(PARAM_KIDS, kids);
    layoutS.forceLayout(tab);
    engine.activate(tab);


  }

  public void _addCell(QtElement e) {
    // When the element has real owners, each owner gets the cell and this element is left
    // unchanged.
    ReadOnlyArray a = e.getParamArray(QtConst.PARAM_FAKE_ELEMENT_REAL_OWNERS);
    if (a.getSize() > 0) {
      for (int i=0; i<a.getSize(); i++) _addCell((QtElement)a.get(i));
      return;
    }

    // The new cell starts at width 0 with the line's height and one Text child of the same size,
    // and is appended after the existing cells.
    Array kids = new Array(e.getParamArray(PARAM_KIDS));
    Record r = new Record();
    r.put(QtConst.PARAM_NAME, "Cell");
    r.put(QtConst.PARAM_WIDTH, 0);
    r.put(QtConst.PARAM_HEIGHT, e.getParamDouble(PARAM_HEIGHT));
    Record rtext = new Record();
    rtext.put(QtConst.PARAM_NAME, "Text");
    rtext.put(QtConst.PARAM_WIDTH, 0);
    rtext.put(QtConst.PARAM_HEIGHT, e.getParamDouble(PARAM_HEIGHT));
    r.put(QtConst.PARAM_KIDS, Array.createOneElementArray(rtext));
    QtElement cell = new QtElement(e, r, engine);
    kids.add(cell);
    e.setParam(PARAM_KIDS, kids);
    layoutS.setClosestWidth(cell, 5);
  }

  public void _removeCell(QtElement e) {
    ReadOnlyArray a = e.getParamArray(QtConst.PARAM_FAKE_ELEMENT_REAL_OWNERS);
    if (a.getSize() > 0) {
      for (int i=0; i<a.getSize(); i++) _removeCell((QtElement)a.get(i));
      return;
    }
    Array kids = new Array(e.getParamArray(PARAM_KIDS));
    // With no cells there is nothing to remove; otherwise the last cell goes.
    if (kids.getSize() == 0) return;
    kids.remove(kids.getSize() - 1);
    e.setParam(PARAM_KIDS, kids);
    layoutS.forceLayout(e);
  }

}
