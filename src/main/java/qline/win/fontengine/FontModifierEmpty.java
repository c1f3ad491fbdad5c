/*
 * Modifier that returns the font unchanged, usable as the end of a chain.
 */
package qline.win.fontengine;

import qline.scm.Font;

public class FontModifierEmpty extends FontModifier {

  protected Font applyModification(Font source) {
    return source;
  }

}
