/*
 * Builds a copy of a font that takes the style given at construction and keeps the source font's
 * name and size. The second constructor also passes a sub-modifier to the base.
 */
package qline.win.fontengine;

import qline.scm.Font;

public class FontModifierStyleChange extends FontModifier {
    private int newStyle;

    public FontModifierStyleChange(int newStyle) {
        this.newStyle = newStyle;
    }

    public FontModifierStyleChange(int newStyle, FontModifier subMod) {
        super(subMod);
        this.newStyle = newStyle;
    }

    protected Font applyModification(Font source) {
        return new Font(source.getName(), newStyle, source.getSize());
    }
}
