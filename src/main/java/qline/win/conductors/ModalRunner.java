/*
 * Conductor that runs its child modally: runModal blocks in a nested executor on the root's
 * process queue until stopModal stops it. Its body chains a shortcut panel, a plain key panel and
 * then the child. Escape stores false and the accept key stores true, and each then stops the
 * loop, so the caller reads getResult after runModal returns.
 */
package qline.win.conductors;

import qline.basics.MethodProc;
import qline.scm.BasicKeyPanel;
import qline.scm.ConductorWithChild;
import qline.scm.Executor;
import qline.scm.ModalObject;
import qline.scm.ModalParent;
import qline.scm.Input;

public class ModalRunner extends ConductorWithChild implements ModalObject {

  private boolean             result;
  private Executor            modalExecutor;
  private KeyShortcutPanel    keys = new KeyShortcutPanel();
  BasicKeyPanel               keyPanel;

  public ModalRunner(int acceptKey) {
    // Key code Input.VK_ESCAPE gives a false result and acceptKey a true one; the default acceptKey is Input.VK_ENTER.
    keys.add(new KeyShortcut(0, Input.VK_ESCAPE), new MethodProc(this, "doEscape"));
    keys.add(new KeyShortcut(0, acceptKey), new MethodProc(this, "doEnter"));
    keyPanel = new BasicKeyPanel();
  }

  public ModalRunner() {
    this(Input.VK_ENTER);
  }

  public void doChildSet() {
    keys.setChild(keyPanel);
    keyPanel.setChild(getChild());
    setConductorBody(keys);
  }

  public void doChildRemove() {
    removeConductorBody();
  }

  public void runModal(ModalParent mp) {
    // A root is needed for its process queue, and each instance allows one modal run at a time.
    if (!hasRoot()) throw new Error("Cannot run modally without Root!");
    if (modalExecutor != null) throw new Error("Frame already run modally!");

    if (mp != null) mp.doChildModalEnter();
    // Key focus goes to the shortcut panel so that Escape and the accept key reach it.
    keys.needKeyFocus();
    modalExecutor = new Executor(getRoot().getProcQueue());
    modalExecutor.run();
    // Cleared so the same runner can be run modally again.
    modalExecutor = null;
    if (mp != null) mp.doChildModalExit();
  }

  public void stopModal() {
    if (modalExecutor == null) throw new Error("ModalRunner is not run modally!");
    modalExecutor.stop();
  }

  public void doChildModalEnter() {
  }

  public void doChildModalExit() {
  }

  public void doEscape() {
    result = false;
    stopModal();
  }

  public void doEnter() {
    result = true;
    stopModal();
  }

  public boolean getResult() {
    return result;
  }

}
