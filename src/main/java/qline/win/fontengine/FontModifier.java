/*
 * Base of a chain of font transformations: modify first passes the font through the inner
 * modifier, if there is one, then applies this modifier's own change to the result.
 */
package qline.win.fontengine;

import qline.scm.Font;

public abstract class FontModifier {

  // chain of responsibility framework
  private FontModifier subMod;

  public FontModifier(FontModifier subMod) {
    this.subMod = subMod;
  }

  public FontModifier() {
    subMod = null;
  }

  public Font modify(Font f) {
    if (subMod == null) 
      return applyModification(f);
    else 
      return applyModification(subMod.modify(f));
  }

  protected abstract Font applyModification(Font source);

}
