/*
 * Builds a copy of a font that takes the size given at construction and keeps the source font's
 * name and style. The second constructor also hands a sub-modifier to the base.
 */
package qline.win.fontengine;

import qline.scm.Font;

public class FontModifierSizeChange extends FontModifier {
    private int newSize;

    public FontModifierSizeChange(int newSize) {
        this.newSize = newSize;
    }

    public FontModifierSizeChange(int newSize, FontModifier subMod) {
        super(subMod);
        this.newSize = newSize;
    }

    protected Font applyModification(Font source) {
        return new Font(source.getName(), source.getStyle(), newSize);
    }
}
