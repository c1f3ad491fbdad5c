package qline.browser;

import qline.scm.BasicMouseConductor;
import qline.scm.Component;
import qline.scm.Input;

public class GridMouseController extends BasicMouseConductor {
  private Grid grid;
  public GridMouseController(Grid grid,Component child) {    
    setChild(child);
    this.grid = grid;
  }
  public void mousePress(int button) {
    super.mousePress(button);
    if(button==Input.MOUSE_LEFT) {
      // The first click on an unfocused grid only requests focus. checkAfterFocusGain then moves
      // to the point if Input.MOUSE_LEFT is still down.
      if(grid.getKeyController().hasFocus()) {
        goToMouse();
      } else {
        grid.getKeyController().needFocus();
      }
    }
  }
  /**
   Move to current point
   */
  public void goToMouse() {
    grid.getGridLayout().goToMousePoint(getMousePoint());
  }
  public void mouseClick(int button, int count) {
    super.mouseClick(button, count);
    if(button==Input.MOUSE_LEFT && count==2) {
      grid.runEnterProc();
    }
  }
  public void mouseWheel(int units) {
    super.mouseWheel(units);
    if(units>0) {
      // One cursor step per wheel unit; positive units move down.
      for(int i=0;i<units;i++) grid.getGridLayout().goDown();
    } else {
      for(int i=0;i>units;i--) grid.getGridLayout().goUp();      
    }
  }
  /**
   Should be called after the gain of focus
   */
  public void checkAfterFocusGain() {
    if(getMouseButton() == Input.MOUSE_LEFT) goToMouse();
  }
}
