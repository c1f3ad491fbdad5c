/*
 * Tracks which button plugin the mouse hovers over or has pressed, and routes mouse events to it.
 * Hit testing walks the element tree from the engine's root element and prunes subtrees whose box,
 * widened by a tolerance, misses the point. It collects each element's button plugins in two
 * parallel arrays, and the plugin closest by its own distance wins if it lies within the click
 * tolerance. A press with no button under the mouse activates the innermost active ancestor that
 * contains the point, and Ctrl turns drags into moving the selection.
 */
package qline.qtenberg;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.scm.Input;

public class QtButtonsManager implements QtPlugButtonServer {
  /**
   * Hover and press state are pairs of a plugin and the element it was found on; they are set and
   * cleared together, except in setNoHighlight.
   */
  private QtPlugButtonClient overButton = null;
  private QtPlugButtonClient pushedButton = null;
  private QtElement overElement = null;
  private QtElement pushedElement = null;
  private QtEngine engine;
  private QtDesktop desktop;

  public QtButtonsManager(QtEngine engine) {
    this.engine = engine;
    this.desktop = engine.getDesktop();
  }

  public void findCloseButtons(double tolerance, double px, double py, QtElement e, Array plugs, Array elems, boolean recursive) {
    // szybkie odrzucanie gdy jestesmy za daleko.

    double y = e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y) - tolerance;
    if (py < y) return;
    // The box is grown by the tolerance on every side, so width and height each gain 2*tolerance.
    double h = e.getParamDouble(QtConst.PARAM_HEIGHT) + 2.0 * tolerance;
    if (py > y + h) return;
    double x = e.getParamDouble(QtConst.PARAM_ABSOLUTE_X) - tolerance;
    if (px < x) return;
    double w = e.getParamDouble(QtConst.PARAM_WIDTH) + 2.0 * tolerance;
    if (px > x + w) return;

    // skan dla swojego elementu
    ReadOnlyArray p = engine.getPluginManager().getPlugins(e, QtConst.PROTOCOL_BUTTON);

    for (int i = 0; i < p.getSize(); i++) {
      plugs.add(p.get(i));
      elems.add(e);
    }

    // let's go inside if there's something
    if (recursive == false) return;

    // Kids are skipped when the element does not paint them; the bonus kid is tested but not
    // searched inside.
    if (e.getParamInt(QtConst.PARAM_PAINT_KIDS) == 0) return;
    ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);

    for (int k = 0; k < kids.getSize(); k++) {
      QtElement kid = (QtElement) kids.get(k);
      findCloseButtons(tolerance, px, py, kid, plugs, elems, true);
    }

    if (e.getParamString(QtConst.PARAM_BONUS_KID) != null) {
      QtElement k = (QtElement) e.getParamValue(QtConst.getConstParamName(e.getParamString(QtConst.PARAM_BONUS_KID)));
      findCloseButtons(tolerance, px, py, k, plugs, elems, false);
    }
  }

  public void findButtons(double px, double py) {
    overButton = null;
    overElement = null;

    if (engine.getPluginManager().isCreation()) return;

    QtElement e = (QtElement) engine.getElementParam().get();
    if (e.getParamInt(QtConst.PARAM_IS_PRINTED) == 1) return;
    Array tablica = new Array();
    Array elems = new Array();
    // Candidates are gathered with twice the tolerance but accepted only within one tolerance.
    // Example: with a tolerance of 4, a plugin at distance 6 is collected but rejected.
    findCloseButtons(getClickTolerance() * 2, px, py, e, tablica, elems, true);

    // Sentinel value; a candidate must be strictly nearer than this to be chosen.
    double min = 99999;
    QtPlugButtonClient found = null;
    QtElement founde = null;
    for (int i = 0; i < tablica.getSize(); i++) {
      QtPlugButtonClient vb = (QtPlugButtonClient) tablica.get(i);
      QtElement ee = (QtElement) elems.get(i);
      double dist = vb.getDistance(ee, px, py);
      if (dist < min) {
        found = vb;
        founde = ee;
        min = dist;
      }
    }
    if (min <= getClickTolerance()) {
      overButton = found;
      overElement = founde;
    }
  }

  public double getClickTolerance() {
    // 4 units passed through the desktop's scaleBackSize.
    return desktop.scaleBackSize(4);
  }

  public void mousePress(int nr, double x, double y) {
    // When modifiers equal Input.CTRL_MASK, presses are ignored here; drags then move the selection.
    if (engine.getDesktop().getModifiers() == Input.CTRL_MASK) return;

    if (nr == Input.MOUSE_LEFT) {
      pushedButton = overButton;
      pushedElement = overElement;

      if (pushedButton != null) {
        pushedButton.push(pushedElement, x, y);
        activate(pushedElement);
      }
      else {
        // With no button under the mouse, an element is activated by position instead.
        activateClosestFather(x, y);
      }
    }

    if (nr == Input.MOUSE_RIGHT) {
      engine.rightClick(x, y);
    }
  }

  public void activateClosestFather(double px, double py) {
    QtElement e = (QtElement) engine.getActiveParam().get();
    // Walks from the active element up through its fathers to the first whose box contains the
    // point; if none does, the root element is activated.
    while (e != null) {
      double x = e.getParamDouble(QtConst.PARAM_ABSOLUTE_X);
      double y = e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y);
      double w = e.getParamDouble(QtConst.PARAM_WIDTH);
      double h = e.getParamDouble(QtConst.PARAM_HEIGHT);
      if (x <= px && px <= x + w && y <= py && py <= y + h) break;
      else
        e = e.getFather();
    }

    if (e != null) activate(e);
    else {
      e = (QtElement) engine.getElementParam().get();
      activate(e);
    }
  }

  public void mouseRelease(double x, double y) {
    if (pushedButton != null) {
      pushedButton.release(pushedElement);
    }
    pushedButton = null;
    pushedElement = null;
  }

  public void mouseMove(double x, double y) {
    if (engine.getDesktop().getModifiers() != Input.CTRL_MASK) engine.getSelectionsMan().noDragging();
    // While a button is held, hover state is frozen so the pressed button keeps receiving drags.
    if (pushedButton != null) return;

    QtPlugButtonClient old = overButton;
    QtElement olde = overElement;
    findButtons(x, y);

    if (overButton != null) {
      desktop.changeCursor(overButton.getCursor(overElement));
      // The new highlight is switched on before the old one is switched off; nothing changes while
      // the same plugin and element are still hovered.
      if (!overButton.equals(old) || overElement != olde) {
        overButton.setHighlight(overElement, true);
        if (old != null) old.setHighlight(olde, false);
      }
    }
    else {
      if (old != null) old.setHighlight(olde, false);
      // With no button under the mouse, the cursor is reset to style 1 and the previous highlight
      // is cleared.
      desktop.changeCursor(1);
    }
  }

  public void mouseDrag(double sx, double sy, double posx, double posy) {
    if (engine.getDesktop().getModifiers() == Input.CTRL_MASK) {
      dragSelected(sx, sy, posx, posy);
      return;
    }

    if (pushedButton != null) pushedButton.mouseDrag(pushedElement, sx, sy, posx, posy);
  }

  public ReadOnlyArray getHighlightPlugs() {
    // A pressed button takes priority over a hovered one; either is returned only if it can paint
    // a highlight.
    if (pushedButton != null && pushedButton instanceof QtPlugHighlightpaintClient) {
      return Array.createOneElementArray(pushedButton);
    }

    if (overButton != null && overButton instanceof QtPlugHighlightpaintClient) {
      return Array.createOneElementArray(overButton);
    }

    return FinalArray.ZERO;
  }

  public QtElement getHighlightElem() {
    if (pushedButton != null) return pushedElement;
    if (overButton != null) return overElement;
    return null;
  }

  public void setNoHighlight() {
    // The elements are left in place, but getHighlightElem and getHighlightPlugs key on the
    // buttons, so both report nothing.
    pushedButton = null;
    overButton = null;
  }

  public void activate(QtElement e) {
    // With Shift held, shiftClickOnSelected is applied to the element before it is activated.
    if (engine.getDesktop().getModifiers() == Input.SHIFT_MASK) {
      engine.getSelectionsMan().shiftClickOnSelected(e);
    }

    engine.activate(e);
  }

  public void dragSelected(double sx, double sy, double posx, double posy) {
    engine.getSelectionsMan().dragSelected(sx, sy, posx, posy);
  }
}
