/*
 * A font editor window that writes every edit straight into the caller's font Param, and
 * optionally a color Param, so changes show live. Name, size and style are held in fields. Each
 * button or edit handler adjusts one of them and calls doParams, which clamps the size to 1..99,
 * builds a new Font, stores it in the Param and updates the preview through fontSet. _ok closes
 * and keeps the result. _runClose and _runCancel put back the font and color captured at
 * construction, and _runCancel also sets the cancelled flag.
 */
package qline.qdraw;

import java.awt.GraphicsEnvironment;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.VertIconWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.IntegerEdit;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
 * Allows the user to select a font.
 */
public class FontSelectionWindow extends ClosableWindow {
  private Param myParam;             // font parameter linked to this one
  private Font selectedFont;  // currently edited font
  private int size, style;   // currently edited properties
  private Label viewLabel;   // large representation of the font

  private String name;
  private Param sizeParam;
  private Param fontName;
  private Param color;

  private Runnable sizeProc = new MethodProc(this, "_doSize");
  private Runnable styl1Proc = new MethodProc(this, "_doStyl1");
  private Runnable styl2Proc = new MethodProc(this, "_doStyl2");
  private Runnable plusProc = new MethodProc(this, "_doPlus");
  private Runnable minusProc = new MethodProc(this, "_doMinus");

  /**
   * Values captured at construction and written back by _runClose, so closing without OK undoes
   * the live edits.
   */
  private Font initfont;
  private Color initcolor;
  /**
   * Set only by _runCancel; _ok and a plain _runClose leave it false.
   */
  private boolean cancelled;

  public FontSelectionWindow(Window parentW, Param font, Param color, boolean okcancelbuttons) {
    super("FontSelect");
    setTitle(Application.app.translate("LARRANGER", "Wybierz czcionk\u0119"));

    cancelled = false;
    
    myParam = font;
    // The size, style and name fields start from the font in the Param, and doParams later
    // rebuilds the Font from these fields.
    selectedFont = (Font)font.get();
    size   = selectedFont.getSize();
    style  = selectedFont.getStyle();
    name = selectedFont.getName();
    fontName = new Param(name);
    // Picking a name in the list changes fontName, which reruns doParams to apply it.
    fontName.addChangeProc(new MethodProc(this, "doParams"));
    sizeParam = new Param(new Integer(size));
    SerialPanel sPanel = new SerialPanel(SerialPanel.HORIZ);
    sPanel.setGap(new Dimension(5,5));
    sPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    // available fonts
    Array fontList = new Array();
    fontList.add(Win.SERIF_FONT);
    fontList.add(Win.SANS_SERIF_FONT);
    fontList.add(Win.MONOSPACED_FONT);
    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    java.awt.Font[] fonts = env.getAllFonts();
    for (int i = 0; i < fonts.length; i++) {
      // The three generic names come first, followed by the name of every font in the local
      // graphics environment.
      fontList.add(fonts[i].getName());
    }
    // font size
    SerialPanel sizePanel = new SerialPanel(SerialPanel.VERT);
    sizePanel.setGap(new Dimension(5,0));
    sizePanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    sizePanel.add(new Label(Application.app.translate("LARRANGER","Wielko\u015b\u0107:")));
    sizeParam.addChangeProc(sizeProc);
    sizePanel.add(new Panel3d(
        new IntegerEdit(sizeParam, 2),
        Graph3d.LOWERED_TOOLBAR));
    // font preview and style buttons
    SerialPanel f1Panel = new SerialPanel(SerialPanel.HORIZ);
    f1Panel.setGap(new Dimension(0,0));
    f1Panel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    // font preview
    PrefSizePanel pfPanel = new PrefSizePanel();
    SerialPanel viewPanel = new SerialPanel(SerialPanel.VERT);
    viewPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    viewLabel = new Label(
        Application.app.translate("LARRANGER","Wybrana czcionka."));
    viewPanel.add(viewLabel);
    viewLabel.setFont(selectedFont);
    pfPanel.defineHeight(65);
    pfPanel.defineWidth(300);
    pfPanel.setChild(viewPanel);
    f1Panel.add(new Panel3d(pfPanel, Graph3d.LOWERED_TOOLBAR));
    // buttons
    VertIconWindow viPanel = new VertIconWindow();
    Action action = new Action(styl1Proc, true, Application.app.translate(
        "LARRANGER", "Czcionka pogrubiona"));
    viPanel.addButton(action, "icon/font_bold.gif");
    action = new Action(styl2Proc, true, Application.app.translate(
        "LARRANGER", "Czcionka pochy\u0142a"));
    viPanel.addButton(action, "icon/font_italic.gif");
    action = new Action(plusProc, true, Application.app.translate(
        "LARRANGER", "Zwi\u0119ksz czcionk\u0119"));
    viPanel.addButton(action, "icon/font_bigger.gif");
    action = new Action(minusProc, true, Application.app.translate(
        "LARRANGER", "Zmniejsz czcionk\u0119"));
    viPanel.addButton(action, "icon/font_smaller.gif");
    SerialPanel sfl = new SerialPanel(SerialPanel.VERT);
    sfl.setGap(new Dimension(5,5));
    sfl.add(new OneLineSelection(parentW, fontName, fontList), SerialPanel.RESIZABLE);
    sfl.add(sizePanel);
    // The color editor appears only when a color Param is given. Its start value is saved for
    // restoring, and the color field stays null otherwise, which _runClose checks.
    if (color != null){
      sfl.add(new Label(Application.app.translate(
          "LARRANGER", "Kolor:")));
      sfl.add(new ColorEdit(parentW, color));
      initcolor = (Color) color.get();
      this.color = color;
    }
    initfont = (Font) font.get();
    f1Panel.add(viPanel);
    sPanel.add(sfl);
    sPanel.add(f1Panel);
    if (okcancelbuttons) {
      SerialPanel sb = new SerialPanel(SerialPanel.VERT);
      sb.add(new Button(new Action(new MethodProc(this,"_ok"), true,Application.app.translate("LARRANGER", "OK"))));
      // The empty resizable label pushes Cancel to the bottom, away from OK.
      sb.add(new Label(""), SerialPanel.RESIZABLE);
      sb.add(new Button(new Action(new MethodProc(this,"_runCancel"), true,
          Application.app.translate("LARRANGER", "Anuluj"))));
      sPanel.add(new Line3d(Graph3d.LOWERED_TOOLBAR));
      sPanel.add(sb);
    }
    frame.setChild(sPanel);
  }

  public FontSelectionWindow(Window parentW, Param font) {
    this(parentW, font, null, false);
  }

  /** Ogranicza rozmiar do 1..99 i stosuje bieżące ustawienia czcionki. */
  public void doParams(){
    // Example: pressing minus at size 1 gives 0, which is clamped back to 1. Because sizeParam
    // already holds 1, no further change fires.
    if (size < 1)   size = 1;
    if (size > 99) size = 99;
    // Writing sizeParam only when it differs ends the feedback through _doSize. For example,
    // typing 150 gives size 150, which is clamped to 99. Setting sizeParam to 99 runs _doSize and
    // a nested doParams. That inner pass finds 99 equal and applies the font, and then the outer
    // pass applies it again.
    if (sizeParam.getInt(1) != size) sizeParam.set(size);
    name = fontName.getString();
    selectedFont = new Font(name, style, size);
    // The caller's Param is updated on every change, not only on OK.
    myParam.set(selectedFont);
    // fontSet re-reads name, size and style from the new Font, so the fields match what was
    // stored.
    fontSet(selectedFont);
  }

  /** Ustaw czcionkę. */
  public void fontSet(Font font){
    selectedFont = font;
    name   = font.getName();
    size   = font.getSize();
    style  = font.getStyle();
    viewLabel.setFont(selectedFont);
  }

  /** Zmienia wielkość fontu */
  public void _doSize() {
    size = sizeParam.getInt(1);
    doParams();
  }

  /** Przełącza pogrubienie fontu */
  public void _doStyl1() {
    // Style uses the java.awt.Font values: plain 0, bold 1, italic 2, both 3. From 0 or 2, adding
    // 1 sets bold; otherwise subtracting 1 clears it, so 3 becomes 2.
    if ((style == 0) || (style == 2))
      style = style+1;
    else
      style = style-1;
    doParams();
  }

  /** Przełącza kursywę fontu */
  public void _doStyl2() {
    // The same toggle for italic with a step of 2; for example, 1 (bold) becomes 3 (bold italic).
    if ((style == 0) || (style == 1))
      style = style+2;
    else
      style = style-2;
    doParams();
  }

  /** Zwiększa wielkość fontu */
  public void _doPlus() {
    // There is no upper check here, because doParams clamps 100 back to 99.
    size = size+1;
    doParams();
  }

  /** Zmniejsza wielkość fontu */
  public void _doMinus() {
    size = size-1;
    doParams();
  }

  /** Oznacza anulowanie i zamyka okno */
  public void _runCancel(){
    cancelled = true;
    _runClose();
  }

  public boolean isCancelled(){
    return cancelled;
  }

  /**
   * Zamyka okno, przywracając czcionkę i kolor sprzed edycji.
   */
  @Override
  public void _runClose(){
    // Restores the font captured at construction, discarding any edits made since.
    myParam.set(initfont);
    if (color != null)
      color.set(initcolor);
    super._runClose();
  }

  /** Zamyka okno, zachowując wybraną czcionkę. */
  public void _ok(){
    // Calls the base close directly, skipping this class's _runClose, so the last font set by
    // doParams stays in the Param.
    super._runClose();
  }

  /** Zwraca bieżącą postać czcionki. */
  public Font getFont() {
    // Returns the last applied font even after a cancel, when the Param itself has been reverted.
    return selectedFont;
  }


}
