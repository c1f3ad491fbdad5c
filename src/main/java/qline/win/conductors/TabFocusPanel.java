package qline.win.conductors;

import qline.scm.BasicKeyPanel;
import qline.scm.FocusServer;
import qline.scm.Input;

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
   * In TAB mode, key Input.VK_TAB moves forward with no modifiers and backward with modifier Input.SHIFT_MASK. The arrow
   * modes use their key pair with no modifiers. All other keys pass on.
   */
  public void keyPress(int keyCode) {
    int m = getKeyModifiers();
    if ((focusKey == TAB && keyCode == Input.VK_TAB && m == 0)
        || (focusKey == UP_DOWN && keyCode == Input.VK_DOWN && m == 0)
        || (focusKey == LEFT_RIGHT && keyCode == Input.VK_RIGHT && m == 0)) {
      basicFocusPanel.traversFocusForward();
    }
    else if ((focusKey == TAB && keyCode == Input.VK_TAB && m == Input.SHIFT_MASK)
             || (focusKey == UP_DOWN && keyCode == Input.VK_UP && m == 0)
             || (focusKey == LEFT_RIGHT && keyCode == Input.VK_LEFT && m == 0)){
      basicFocusPanel.traversFocusBackward();
    }
    else super.keyPress(keyCode);
  }

}
