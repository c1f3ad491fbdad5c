package qline.win.conductors;

import qline.basics.HashTable;
import qline.scm.BasicKeyPanel;
import qline.scm.Input;

public class KeyShortcutPanel extends qline.scm.BasicKeyPanel {

  private HashTable ht = new HashTable();
  private HashTable release = new HashTable();

  public void add(KeyShortcut sc, Runnable proc) {
    ht.put(sc, proc);
  }

  public void remove(KeyShortcut sc) {
    ht.remove(sc);
  }

  public void addRelease(KeyShortcut sc, Runnable proc) {
    release.put(sc, proc);
  }

  public void removeRelease(KeyShortcut sc) {
    release.remove(sc);
  }

  /**
   * A matching shortcut runs first. Key code Input.VK_F2 with modifier bit Input.CTRL_MASK stops there, and key code Input.VK_ESCAPE
   * is also kept from the base class. Any other key goes on to it.
   */
  public void keyPress(int keyCode) {
    KeyShortcut sc = new KeyShortcut(getKeyModifiers(), keyCode);
    Runnable proc = (Runnable) ht.get(sc);
    if (proc != null) {
      boolean finish = keyCode == Input.VK_F2 && (getKeyModifiers() & Input.CTRL_MASK) > 0;
      proc.run();
      if (finish) return;
      if (keyCode != Input.VK_ESCAPE) super.keyPress(keyCode);
    }
    else super.keyPress(keyCode);
  }

  public Runnable get(KeyShortcut sc) {
    return (Runnable) ht.get(sc);
  }

}
