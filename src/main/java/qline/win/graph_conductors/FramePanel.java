/*
 * Builds a framed window body in which key events pass down a chain of wrappers: MyKeyConductor,
 * InputPanel, KeyShortcutPanel, TabFocusPanel and a focus panel. That chain surrounds a raised
 * Panel3d whose horizontal SerialPanel holds a lowered caption label followed by a resizable
 * ScrollPanel that wraps the child. The caption switches between caption and control colors as the
 * key conductor gains or loses key focus. Setting or removing the child rebuilds or tears down the
 * scroll panel. runModal runs a nested Executor on the root's proc queue until stopModal is
 * called, and disables a ModalParent owner in the meantime.
 */
package qline.win.graph_conductors;

import qline.basics.Basic;
import qline.basics.Param;
import qline.scm.BasicConductor;
import qline.scm.BasicFocusConductorPanel;
import qline.scm.BasicKeyConductor;
import qline.scm.Color;
import qline.scm.ConductorWithChild;
import qline.scm.Executor;
import qline.scm.ModalParent;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.conductors.InputPanel;
import qline.win.conductors.KeyShortcut;
import qline.win.conductors.KeyShortcutPanel;
import qline.win.conductors.TabFocusPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class FramePanel extends ConductorWithChild implements ModalParent {
  private Param title = new Param("");
  private boolean scrollable;

  public FramePanel() {
    // tabPanel and focusPanel come from field initializers, which run before this body; each
    // wrapper below takes the previous one as its child, building the chain from the inside out.
    tabPanel.setChild(focusPanel);
    shortcutPanel = new KeyShortcutPanel();
    shortcutPanel.setChild(tabPanel);
    inputPanel = new InputPanel();
    inputPanel.setChild(shortcutPanel);
    myKeyConductor = new MyKeyConductor();
    myKeyConductor.setChild(inputPanel);
    setConductorBody(myKeyConductor);
    
    serialPanel = new SerialPanel(SerialPanel.HORIZ);
    titleLabel = new Label(title);
    titleLabel.setFont(Win.CAPTION_FONT);
    label3d = new Panel3d(titleLabel, Graph3d.LOWERED_TOOLBAR, 3, 1);
    serialPanel.add(label3d);
    // The caption is added first, so the scroll panel that refresh adds always comes after it.
    focusPanel.setChild(new Panel3d(serialPanel, Graph3d.RAISED_TOOLBAR, 4));
  }
  private void destroyScroll() {
    if (scrollPanel != null) {
      // The child is detached from the old scroll panel before a new one adopts it.
      serialPanel.remove(scrollPanel);
      scrollPanel.removeChild();
      scrollPanel = null;
    }
  }
  private void refresh() {
    destroyScroll();
    // Runs on each child set and each scrollable change and always builds a new ScrollPanel,
    // choosing its argument from scrollable.
    if (scrollable) scrollPanel = new ScrollPanel(3);
    else scrollPanel = new ScrollPanel(1);
    scrollPanel.setChild(getChild());
    serialPanel.add(scrollPanel, SerialPanel.RESIZABLE);
  }
  protected void doChildSet() {
    super.doChildSet();
    refresh();
  }
  protected void doChildRemove() {
    super.doChildRemove();
    destroyScroll();
  }
  public void setScrollable(boolean scrollable) {
    // Without a child the flag is only stored, and doChildSet applies it later.
    if (this.scrollable == scrollable) return;
    this.scrollable = scrollable;
    if (hasChild()) refresh();
  }
  public Param getTitleParam() {
    return title;
  }
  public void needKeyFocus() {
    tabPanel.needKeyFocus();
  }
  public void traversFocusToFirst() {
    focusPanel.traversFocusToFirst();
  }
  public void traversFocusToLast() {
    focusPanel.traversFocusToLast();
  }
  public void traversFocusForward() {
    focusPanel.traversFocusForward();
  }
  public void traversFocusBackward() {
    focusPanel.traversFocusBackward();
  }
  public void addKeyShortcut(KeyShortcut shortcut, Runnable proc) {
    shortcutPanel.add(shortcut, proc);
  }
  public void removeKeyShortcut(KeyShortcut shortcut) {
    shortcutPanel.remove(shortcut);
  }
  public void doChildModalEnter() {
    // Disabling inputPanel is how the whole frame gets disabled; isEnabled reads the same panel.
    setEnabled(false);
  }
  public void doChildModalExit() {
    setEnabled(true);
    // After the modal child exits, key focus comes back to this frame.
    needKeyFocus();
  }
  public boolean isEnabled() {
    return inputPanel.isEnabled();
  }
  public void setEnabled(boolean newState) {
    inputPanel.setEnabled(newState);
  }
  private void changeLabelColor() {
    Color textBg;
    Color textFg;
    if (myKeyConductor.hasKeyFocus()) {
      textBg = Win.CAPTION_AREA_COLOR;
      textFg = Win.CAPTION_TEXT_COLOR;
    } else {
      textBg = Win.CONTROL_AREA_COLOR;
      textFg = Win.CONTROL_TEXT_COLOR;
    }
    titleLabel.setBackgroundColor(textBg);
    titleLabel.setTextColor(textFg);
    label3d.setBackgroundColor(textBg);
  }
  
  private class MyKeyConductor extends BasicKeyConductor {
    public void keyFocusGain(int flags) {
      super.keyFocusGain(flags);
      changeLabelColor();
    }
    public void keyFocusLost() {
      super.keyFocusLost();
      changeLabelColor();
    }
  }
  private MyKeyConductor myKeyConductor;
  private BasicConductor childOwner;
  private BasicFocusConductorPanel focusPanel = new BasicFocusConductorPanel();
  private TabFocusPanel tabPanel = new TabFocusPanel(focusPanel);
  private KeyShortcutPanel shortcutPanel;
  private InputPanel inputPanel;
  private Label titleLabel;
  private Panel3d label3d;
  private SerialPanel serialPanel;
  private ScrollPanel scrollPanel;
  
  /**
   * Requires a root and no modal run in progress; otherwise Basic.error is called. The owner is
   * disabled and focus moved to the first field before the nested executor runs. Once run returns,
   * modalExecutor is cleared so the frame can run modally again, and the owner is re-enabled.
   */
  public void runModal(ModalParent owner) {
    if (!hasRoot()) Basic.error("Cannot run modally without Root!");
    if (modalExecutor != null) Basic.error("Frame already run modally!");
    if (owner != null) owner.doChildModalEnter();
    needKeyFocus();
    traversFocusToFirst();
    modalExecutor = new Executor(getRoot().getProcQueue());
    modalExecutor.run();
    modalExecutor = null;
    if (owner != null) owner.doChildModalExit();
  }

  public void stopModal() {
    // Valid only while runModal is in progress.
    if (modalExecutor == null) Basic.error("Frame is not run modally!");
    modalExecutor.stop();
  }
  public boolean isFocusTraversable() {
    return focusPanel.isFocusTraversable();
  }
  public void setFocusTraversable(boolean traversable) {
    focusPanel.setFocusTraversable(traversable);
  }
  private Executor modalExecutor;
}
