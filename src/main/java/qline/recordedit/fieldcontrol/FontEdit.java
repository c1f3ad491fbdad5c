/*
 * Shows the font held in a parameter as a name label and a size label, with a button that opens
 * the font selection window on that same parameter. _fontChange copies the font into the two text
 * parameters the labels show. It is hooked to the font parameter only while the control is
 * attached to a root, and also runs on construction, attach and re-enable.
 */
package qline.recordedit.fieldcontrol;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qdraw.FontSelectionWindow;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Font;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.bricks.SignButton;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;

public class FontEdit extends BasicConductor {
  private Window mp;
  private Param font, fontName, fontSize;
  private Label nameLabel, sizeLabel;
  private Action expandAction;
  /**
   * Held in a field so the same instance is both added and removed as change procedure.
   */
  private Runnable fontChange = new MethodProc(this, "_fontChange");

  public FontEdit(Window parentWindow, Param font) {
    mp = parentWindow;
    this.font = font;
    fontName = new Param();
    fontSize = new Param();
    SerialPanel panel = new SerialPanel(SerialPanel.VERT);
    PrefSizePanel psp = new PrefSizePanel();
    nameLabel = new Label(fontName);
    nameLabel.setBackgroundColor(Color.WHITE);
    psp.setChild(nameLabel);
    panel.add(psp);
    psp.defineWidth(100);
    sizeLabel = new Label(fontSize);
    sizeLabel.setBackgroundColor(Color.WHITE);
    panel.add(sizeLabel);
    expandAction = new Action(new MethodProc(this, "_expand"), true);
    panel.add(new SignButton(expandAction, 0));
    setChild(panel);
    // Fills the labels at once, so they show the initial font before any root is attached.
    _fontChange();
  }

  protected void doRootSet() {
    super.doRootSet();
    font.addChangeProc(fontChange);
    _fontChange();
  }

  public void setEnabled(boolean state) {
    expandAction.setEnabled(state);
    // Enabling restores white backgrounds and refreshes the labels; disabling only greys them and
    // blocks the button.
    if (state) {
      nameLabel.setBackgroundColor(Color.WHITE);
      sizeLabel.setBackgroundColor(Color.WHITE);
      _fontChange();
    } else {
      nameLabel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
      sizeLabel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    }
  }

  protected void doRootRemove() {
    font.removeChangeProc(fontChange);
    super.doRootRemove();
  }

  public void _fontChange() {
    Font curFont = (Font) font.get();
    if (curFont == null) {
      fontSize.set("");
      fontName.set("");
    } else {
      fontSize.set("" + curFont.getSize());
      fontName.set(curFont.getName());
      // The name label uses the chosen face and style at the default size, so a large font doesn't
      // stretch it; a null font leaves the last face set.
      nameLabel.setFont(new Font(curFont.getName(), curFont.getStyle(), Win.DEFAULT_FONT_SIZE));
    }
  }

  public void _expand() {
    // With no font set, the parameter is changed to the default font before the dialog opens.
    if (font.get() == null) font.set(Win.DEFAULT_FONT);
    FontSelectionWindow dialog = new FontSelectionWindow(mp, font, null, true);
    dialog.runCenter(mp);
  }

}
