/*
 * Holds a help text read as one string literal or passed to the constructor. The text stays null
 * until one of the two sets it.
 */
package qline.config;

public class ConfigTableFieldHELP extends ConfigTableObject {
    private String text = null;

    public ConfigTableFieldHELP() {
    }

    public ConfigTableFieldHELP(String text) {
        this.text = text;
    }

    public void readDefinition(Tokenizer leks) {
        text = leks.testString();
    }

    public String getText() {
        return text;
    }

}
