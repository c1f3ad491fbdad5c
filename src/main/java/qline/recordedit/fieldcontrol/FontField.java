/*
 * Binds a string parameter to a FontEdit through a private font parameter kept in step with it.
 * String changes are parsed with Font.create, and font changes are written back as the font's
 * toString text; a null font stores null. Both change procedures are attached only while the
 * control has a root, and attaching re-reads the string so changes made while detached show up.
 */
package qline.recordedit.fieldcontrol;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;

// UWAGA: param bedzie zawieral String sformatowany wlasciwie!!!

public class FontField extends BasicConductor implements FieldControl {
  private final Runnable paramChangeProc = new MethodProc(this, "doParamChange");
  private final Runnable fontParamChangeProc = new MethodProc(this, "doFontParamChange");
  private Param fParam;
  private Param fFontParam;
  private FontEdit fFontEdit;

  public FontField(Param aParam, int aPrefWidth, Window aParentWindow) {
    fParam = aParam;
    fFontParam = new Param(Font.create(aParam.getString()));
    fFontEdit = new FontEdit(aParentWindow, fFontParam);
    setChild(fFontEdit);
  }

  protected void doRootSet() {
    super.doRootSet();
    fParam.addChangeProc(paramChangeProc);
    fFontParam.addChangeProc(fontParamChangeProc);
    doParamChange();
  }

  protected void doRootRemove() {
    fFontParam.removeChangeProc(fontParamChangeProc);
    fParam.removeChangeProc(paramChangeProc);
    super.doRootRemove();
  }

  public void doFontParamChange() {
    Font font = (Font) fFontParam.get();
    // Writing fParam fires doParamChange, which parses the text back into the font parameter.
    if (font == null) fParam.set(null); else fParam.set(font.toString());
  }

  public void doParamChange() {
    fFontParam.set(Font.create(fParam.getString()));
  }

// Implementation of FieldControl interface

  public void setReadOnly(boolean state) {
    // Read-only disables the font editor; the other FieldControl setters below have no effect, and
    // no rectangle is reported.
    fFontEdit.setEnabled(!state);
  }

  public void setBackgroundColor(Color c) {
  }

  public void setTextColor(Color c) {
  }

  public void setFont(Font font) {
  }

  public void setCapital(boolean state) {
  }

  public void setFCapital(boolean state) {
  }

  public void setPanelColor(Color c) {
  }

  public Rectangle getAbsoluteRectangle() {
    return null;
  }

  public void needKeyFocus() {
  }

}
