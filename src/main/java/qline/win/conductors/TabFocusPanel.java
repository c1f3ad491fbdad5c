package qline.win.conductors;

import qline.scm.BasicKeyPanel;
import qline.scm.FocusServer;

public class TabFocusPanel extends qline.scm.BasicKeyPanel {

  public static final int TAB        = 0;
  public static final int UP_DOWN    = 1;
  public static final int LEFT_RIGHT = 2;

  private FocusServer basicFocusPanel;
  private int         focusKey;

  public TabFocusPanel(FocusServer basicFocusPanel, int focusKey) {
    this.basicFocusPanel = basicFocusPanel;
    this.focusKey        = focusKey;
  }

  public TabFocusPanel(FocusServer basicFocusPanel) {
    this(basicFocusPanel, TAB);
  }

  /**
   * In TAB mode, key 10 moves forward with no modifiers and backward with modifier 1. The arrow
   * modes use their key pair with no modifiers. All other keys pass on.
   */
  public void keyPress(int keyCode) {
    int m = getKeyModifiers();
    if ((focusKey == TAB && keyCode == 10 && m == 0)
        || (focusKey == UP_DOWN && keyCode == 41 && m == 0)
        || (focusKey == LEFT_RIGHT && keyCode == 40 && m == 0)) {
      basicFocusPanel.traversFocusForward();
    }
    else if ((focusKey == TAB && keyCode == 10 && m == 1)
             || (focusKey == UP_DOWN && keyCode == 39 && m == 0)
             || (focusKey == LEFT_RIGHT && keyCode == 38 && m == 0)){
      basicFocusPanel.traversFocusBackward();
    }
    else super.keyPress(keyCode);
  }

}
