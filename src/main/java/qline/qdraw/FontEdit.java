/*
 * A one-row font control: labels show the name and size of the Font held in a Param, and a button
 * opens FontSelectionWindow on that same Param. _fontChange copies the name and size into the
 * label Params. It runs once in the constructor and again on each change of the font Param,
 * through a listener added when the control gets a root and removed when it loses it.
 */
package qline.qdraw;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Font;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.bricks.SignButton;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
 * Small one-line font selection control.
 */
public class FontEdit extends BasicConductor {
  private Window parent;
  private Param font;    // font parameter
  private Param fontName;
  private Param fontSize;
  private Label fontLabel;
  private SerialPanel innerPanel;
  private Action expandAction;

  /**
   * Kept in a field so that the same Runnable is both added and removed as the listener.
   */
  private Runnable fontChange = new MethodProc(this, "_fontChange");

  public FontEdit(Window parentWindow, Param font) {
    parent = parentWindow;
    this.font = font;
    fontName = new Param();
    fontSize = new Param();
    // a single-line panel with all the fields
    SerialPanel panel = new SerialPanel(SerialPanel.VERT);
    PrefSizePanel psp = new PrefSizePanel();
    fontLabel = new Label(fontName);
    fontLabel.setBackgroundColor(Color.WHITE);
    psp.setChild(fontLabel);
    panel.add(psp);
    psp.defineWidth(100);
    Label l2 = new Label(fontSize);
    l2.setBackgroundColor(Color.WHITE);
    panel.add(l2);
    expandAction = new Action(new MethodProc(this, "_expand"), true);
    panel.add(new SignButton(expandAction, 0));

    setChild(new Panel3d(panel, Graph3d.LOWERED_TOOLBAR));
    // do the obligatory first fill
    _fontChange();
  }

  @Override
  protected void doRootSet() {
    super.doRootSet();
    font.addChangeProc(fontChange);
  }
  
  public void setEnabled(boolean state) {
    expandAction.setEnabled(state);
    // Re-enabling restores the white field and re-reads the current font into the labels.
    if (state) {
      fontLabel.setBackgroundColor(Color.WHITE);
      _fontChange();
    }
    else {
      fontLabel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
      if (innerPanel != null)
        innerPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    }
  }

  @Override
  protected void doRootRemove() {
    super.doRootRemove();
    font.removeChangeProc(fontChange);
  }

  /** Odświeża nazwę i rozmiar po zmianie czcionki. */
  public void _fontChange(){
    Font f = (Font)font.get();
    fontSize.set(f.getJavaFont().getSize());
    fontName.set(f.getJavaFont().getName());
    // The name is drawn in the chosen face and style but at the default UI size, so even a
    // 72-point font fits the row.
    fontLabel.setFont(new Font(f.getJavaFont().getName(),f.getJavaFont().getStyle(),qline.win.Win.DEFAULT_FONT_SIZE));
  }

  /** Pokazuje okno wyboru czcionki. */
  public void _expand(){
    // The window edits this control's Param directly and has OK and Cancel buttons but no color
    // editor.
    FontSelectionWindow selectWindow = new FontSelectionWindow(parent, font, null, true);
    selectWindow.runCenter(parent);
  }

}
