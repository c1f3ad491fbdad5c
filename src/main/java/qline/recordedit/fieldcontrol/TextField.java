/*
 * Edits text stored as bytes in a parameter through a DescStringEdit bound to a string parameter.
 * Two change procedures keep the parameters in step: edits are encoded with the default converter
 * and written back, and byte changes are decoded into the edit. Each side compares before setting,
 * so an unchanged value is not set again and the procedures do not keep firing each other. Both
 * procedures are registered in the constructor rather than on root attach, and this class never
 * removes them.
 */
package qline.recordedit.fieldcontrol;

import java.util.Arrays;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.bricks.DescStringEdit;

public class TextField extends BasicConductor implements FieldControl {
  private static final ByteToCharConverter b2c = ByteToCharConverter.DEFAULT;
  private static final CharToByteConverter c2b = CharToByteConverter.DEFAULT;
  private Runnable editParamChangeProc = new MethodProc(this, "doEditParamChange");
  private Runnable paramChangeProc = new MethodProc(this, "doParamChange");
  private DescStringEdit edit;
  private int prefWidth, prefHeight;
  private Param param;
  private Param editParam;

  public TextField(Param param, String title, int prefWidth, int prefHeight) {
    this.param = param;
    editParam = new Param();
    editParam.addChangeProc(editParamChangeProc);
    param.addChangeProc(paramChangeProc);
    edit = new DescStringEdit(editParam, title, -1, prefWidth, prefHeight);
    setChild(edit);
  }

  public void doEditParamChange() {
    // Skips the write when param already holds equal bytes, e.g. right after doParamChange copied
    // the same text into the edit; a null edit value clears the stored bytes.
    if (editParam.get() != null) {
      byte[] bytes = c2b.getBytes(editParam.getString());
      if (!(param.get() instanceof byte[] && Arrays.equals(bytes, (byte[]) param.get()))) param.set(bytes);
    } else param.set(null);
  }

  public void doParamChange() {
    // A null parameter shows as empty text, so the edit always holds a string.
    if (param.get() != null) {
      String text = b2c.getString((byte[]) param.get());
      if (!text.equals(editParam.get())) editParam.set(text);
    } else editParam.set("");
  }

// Implementation of FieldControl interface

  public void setReadOnly(boolean state) {
    // Appearance and focus calls pass straight to the edit; setPanelColor is the only one with no
    // effect.
    edit.setReadOnly(state);
  }

  public void setBackgroundColor(Color c) {
    edit.setBackgroundColor(c);
  }

  public void setCapital(boolean state) {
    edit.setCapital(state);
  }

  public void setFCapital(boolean state) {
    edit.setFCapital(state);
  }

  public void setTextColor(Color c) {
    edit.setTextColor(c);
  }

  public void setFont(Font font) {
    edit.setFont(font);
  }

  public Rectangle getAbsoluteRectangle() {
    return edit.getAbsoluteRectangle();
  }

  public void needKeyFocus() {
    edit.needKeyFocus();
  }

  public void setPanelColor(Color c) {
  }
}
