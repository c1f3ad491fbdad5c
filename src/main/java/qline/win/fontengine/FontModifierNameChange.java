/*
 * Builds a copy of a font that takes the name given at construction and keeps the source font's
 * style and size. The second constructor also hands a sub-modifier to the FontModifier base.
 */
package qline.win.fontengine;

import qline.scm.Font;

public class FontModifierNameChange extends FontModifier {
    private String newName;

    public FontModifierNameChange(String newName) {
        this.newName = newName;
    }

    public FontModifierNameChange(String newName, FontModifier subMod) {
        super(subMod);
        this.newName = newName;
    }

    protected Font applyModification(Font source) {
        return new Font(newName, source.getStyle(), source.getSize());
    }
}
