/*
 * Holds a length read as one long number from the definition.
 */
package qline.config;

public class ConfigTableFieldEDILEN extends ConfigTableObject {
    private long len;

    public void readDefinition(Tokenizer leks) {
        len = leks.testLong();
    }

    public long getValue() {
        return len;
    }
}
