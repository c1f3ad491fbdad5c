/*
 * Draws a group box around one child, with the caption centered over the top edge of the frame.
 * The child is wrapped in a FocusChangePanel whose gain and lost procs switch the frame to
 * highlight colors while focus is inside. The title is a Param watched by doUpdate, which measures
 * its width again and recomputes the preferred size. Title and color listeners are detached on
 * root removal and attached again on root set. Layout reserves hgap on each side and vgap above
 * and below, plus the title height at the top.
 */
package qline.win.graph_conductors;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Rectangle;
import qline.scm.SimplePanel;
import qline.win.ColorScheme3d;
import qline.win.Win;
import qline.win.conductors.FocusChangePanel;

public class GroupPanel extends SimplePanel {
  public GroupPanel(Component child, Param title) {
    this(child, title, 4, 4);
  }
  public GroupPanel(Component child, String title) {
    this(child, new Param(title), 4, 4);
  }
  public GroupPanel(Component child, String title, int hgap, int vgap) {
    this(child, new Param(title), hgap, vgap);
  }
  /**
   * Both gaps default to 4 in the shorter constructors.
   */
  public GroupPanel(Component child, Param title, int hgap, int vgap) {
    this.hgap = hgap;
    this.vgap = vgap;
    setTitleParam(title);
    focusedColor = new ColorScheme3d(Win.MARK_AREA_COLOR);
    defaultColor = Win.DEFAULT_COLOR_3D;
    setBackgroundColor(defaultColor.getArea());
    FocusChangePanel focus = new FocusChangePanel();
    focus.setChild(child);
    focus.setFocusGainProc(new MethodProc(this, "doFocusGain"));
    focus.setFocusLostProc(new MethodProc(this, "doFocusLost"));
    setChild(focus);
  }
  /**
   * Toggles rather than sets, so it only stays in step if it is called once per change; the
   * constructor wires doFocusGain and doFocusLost instead.
   */
  public void doFocusChange() {
    hasfocus = !hasfocus;
    needPaint();
  }
  public void doFocusLost() {
    hasfocus = false;
    needPaint();
  }
  public void doFocusGain() {
    hasfocus = true;
    needPaint();
  }

  protected Param colorParam = null;
  protected Runnable colorChangeProc = new MethodProc(this, "_doColorChange");
  /**
   * Moves the listener from the old color Param to the new one and applies the new one at once;
   * passing null only detaches.
   */
  public void setColor(Param c) {
    if (colorParam != null) colorParam.removeChangeProc(colorChangeProc);
    colorParam = c;
    if (colorParam != null) colorParam.addChangeProc(colorChangeProc);
    _doColorChange();
  }
  public void _doColorChange() {
    // A Param holding null leaves the current background; any other value is cast to Color.
    if (colorParam != null && colorParam.get() != null)
      setBackgroundColor((Color)colorParam.get());
  }

  public void setColor(Color color) {
    setColor(new ColorScheme3d(color));
  }
  public void setColor(ColorScheme3d color) {
    // This scheme drives the unfocused frame, the title text color and the background.
    defaultColor = color;
    setBackgroundColor(defaultColor.getArea());
    needPaint();
  }
  public ColorScheme3d getColor() {
    return defaultColor;
  }
  protected void doRootSet() {
    super.doRootSet();
    // Passing the same title again attaches the listener that doRootRemove dropped; setTitleParam
    // removes it first, so it is never added twice.
    setTitleParam(title);
    if (colorParam != null) colorParam.addChangeProc(colorChangeProc);
  }
  public void doRootRemove() {
    super.doRootRemove();
    // Drops the title listener; the title itself is kept and attached again in doRootSet.
    if (title != null) title.removeChangeProc(updateProc);
    if (colorParam != null) colorParam.removeChangeProc(colorChangeProc);
  }
  public void setTitleParam(Param title) {
    if (this.title != null) this.title.removeChangeProc(updateProc);
    this.title = title;
    // Metrics are measured here with the default font. Later text changes reach doUpdate,
    // which measures the width again.
    titleW = 0;
    titleH = 0;
    titleBase = 0;
    if (this.title != null) {
      title.addChangeProc(updateProc);
      titleW = Win.DEFAULT_FONT_METRICS.getWidth(title.getString());
      titleH = Win.DEFAULT_FONT_METRICS.getHeight();
      // Baseline offset from the top of the title band.
      titleBase = titleH - Win.DEFAULT_FONT_METRICS.getDescent();
    }
    needPaint();
  }
  public Param getTitleParam() {
    return title;
  }
  public void doUpdate() {
    if (title != null) titleW = Win.DEFAULT_FONT_METRICS.getWidth(title.getString());
    // Before a root exists, only the width is stored.
    if (hasRoot()) {
      doCountPrefSize();
      needPaint();
    }
  }
  protected void doCountPrefSize() {
    Dimension cps = getChildPrefSize();
    // Example: child 100x40, gaps 4, title 120x14 gives width max(108,120)=120 and height
    // 40+8+14=62.
    int w = Math.max(cps.getW() + 2 * hgap, titleW);
    int h = cps.getH() + 2 * vgap + titleH;
    setPrefSize(new Dimension(w, h));
  }
  protected void doCountLayout() {
    Dimension sz = getSize();
    int w = Math.max(0, sz.getW() - 2 * hgap);
    int h = Math.max(0, sz.getH() - 2 * vgap - titleH);
    // The child goes below the title band, with its size clamped at zero when the panel is smaller
    // than the insets.
    setChildBounds(new Rectangle(hgap, vgap + titleH, w, h));
  }
  public Dimension getPrefSizeForSize(Dimension size) {
    int w = Math.max(0, size.getW() - 2 * hgap);
    int h = Math.max(0, size.getH() - 2 * vgap - titleH);
    // Removes the insets, asks the base for the child's answer, and then adds the insets back.
    Dimension s = super.getPrefSizeForSize(new Dimension(w, h));
    return s.enlarge(2 * hgap, 2 * vgap + titleH);
  }
  protected void paintUnder(Graphics g) {
    super.paintUnder(g);
    Rectangle bounds = getBounds();
    int x = bounds.getX();
    int y = bounds.getY();
    int w = bounds.getW();
    int h = bounds.getH();
    g.setColor(getBackgroundColor());
    g.fillRect(bounds);
    // Moves the frame's top down by half the title height, so the caption line crosses its middle.
    y += titleH >> 1;
    h -= titleH >> 1;
    // Focus draws a two-line highlight plus a shadow; otherwise there is a single highlight and
    // shadow pair for an etched look.
    if (hasfocus) {
      ColorScheme3d c = focusedColor;
      g.setColor(c.getHighlight());
      g.drawRect(x + 1, y + 1, w - 2, h - 2);
      g.setColor(c.getLtHighlight());
      g.drawRect(x + 2, y + 2, w - 4, h - 4);
      g.setColor(c.getShadow());
      g.drawRect(x, y, w - 2, h - 2);
    } else {
      ColorScheme3d c = defaultColor;
      g.setColor(c.getLtHighlight());
      g.drawRect(x + 1, y + 1, w - 2, h - 2);
      g.setColor(c.getShadow());
      g.drawRect(x, y, w - 2, h - 2);
    }
    if (title != null && !title.getString().equals("")) {
      y -= titleH >> 1;
      int xx = (w - titleW) >> 1;
      g.setColor(getBackgroundColor());
      // Centers the title and first erases the frame line behind it, 2 pixels wider on each side;
      // w=200 and titleW=60 give xx=70 and erase 68 to 132.
      g.fillRect(xx - 2, y, titleW + 4 ,titleH);
      g.setColor(defaultColor.getDkShadow());
      g.setFont(Win.DEFAULT_FONT);
      g.drawString(title.getString(), xx, y + titleBase);
    }
  }
  private int hgap;
  private int vgap;
  private ColorScheme3d defaultColor;
  private ColorScheme3d focusedColor;
  private Param title;
  private int titleW;
  private int titleH;
  private boolean hasfocus;
  private int titleBase;
  private Runnable updateProc = new MethodProc(this, "doUpdate");
}
