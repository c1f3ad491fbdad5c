/*
 * Holds a field length read as a long from the definition. The constructor takes an int, which is
 * widened to long.
 */
package qline.config;

public class ConfigTableFieldLEN extends ConfigTableObject {
    private long len;

    public ConfigTableFieldLEN() {
    }

    public ConfigTableFieldLEN(int len) {
        this.len = len;
    }

    public void readDefinition(Tokenizer leks) {
        len = leks.testLong();
    }

    public long getValue() {
        return len;
    }
}
