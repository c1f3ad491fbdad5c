/*
 * Displays an HTML document stored as bytes in a parameter, in an HtmlView with a vertical scroll
 * bar beside it. The bytes are decoded with the default converter, broken into tokens and parsed
 * into an element tree that the view shows; a null parameter clears the view. The document is
 * parsed again on every parameter change while the control is attached to a root. The read-only
 * and colour setters do nothing, while focus and rectangle calls go to the view.
 */
package qline.recordedit.fieldcontrol;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.html.HtmlBreaker;
import qline.html.HtmlView;
import qline.html.RootParser;
import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;
import qline.io.File;
import qline.io.Reader;
import qline.io.StringReader;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollBar;
import qline.win.layout.SerialPanel;

public class HTMLField extends BasicConductor implements FieldControl {
  private static final ByteToCharConverter b2c = ByteToCharConverter.DEFAULT;
  private static final CharToByteConverter c2b = CharToByteConverter.DEFAULT;
  private Runnable paramChangeProc = new MethodProc(this, "doParamChange");
  private HtmlView view;
  /**
   * Preferred size in default units, turned into pixels on attach.
   */
  private int prefWidth, prefHeight;
  private Param param;
  private PrefSizePanel psp;

  public HTMLField(Param param, String title, int prefWidth, int prefHeight) {
    this.param = param;
    this.prefWidth = prefWidth;
    this.prefHeight = prefHeight;
    SerialPanel spV = new SerialPanel(SerialPanel.VERT);
    spV.add(psp = new PrefSizePanel(view = new HtmlView(null)));
    spV.add(new ScrollBar(view.getYValue(), ScrollBar.VERT));
    setChild(spV);
  }

  protected void doRootSet() {
    super.doRootSet();
    Dimension unit = Win.DEFAULT_UNIT;
    // Multiplies unit counts by the default unit's size, e.g. 40 units wide at a unit width of 7
    // pixels gives 280 pixels.
    psp.defineWidth(prefWidth * unit.getW());
    psp.defineHeight(prefHeight * unit.getH());
    param.addChangeProc(paramChangeProc);
    doParamChange();
  }

  protected void doRootRemove() {
    param.removeChangeProc(paramChangeProc);
    super.doRootRemove();
  }

  public void doParamChange() {
    if (param.get() != null) {
      String text = b2c.getString((byte[]) param.get());
      Reader r = new StringReader(text);
      HtmlBreaker hb = new HtmlBreaker(r);
      // The parser is handed the current directory as its file argument.
      RootParser rp = new RootParser(new File("."), hb);
      view.setElement(rp.getElement());
      // The reader is disposed only after parsing, since the breaker reads from it.
      r.dispose();
    } else {
      view.setElement(null);
    }
  }

// Implementation of FieldControl interface

  public void setReadOnly(boolean state) {
  }

  public void setBackgroundColor(Color c) {
  }

  public void setCapital(boolean state) {
  }

  public void setFCapital(boolean state) {
  }

  public void setTextColor(Color c) {
  }

  public void setFont(Font font) {
  }

  public Rectangle getAbsoluteRectangle() {
    return view.getAbsoluteRectangle();
  }

  public void needKeyFocus() {
    view.needKeyFocus();
  }

  public void setPanelColor(Color c) {
  }
}
