/*
 * Holds a converter name for a field. The name is read as one identifier or passed to the
 * constructor, and getDefault builds an instance from the application's default converter name.
 */
package qline.config;

import qline.application.Application;

public class ConfigTableFieldCONVERTER extends ConfigTableObject {
    private String convName;

    public ConfigTableFieldCONVERTER() {
    }

    public ConfigTableFieldCONVERTER(String convName) {
        this.convName = convName;
    }

    public void readDefinition(Tokenizer leks) {
        convName = leks.testIdent();
    }

    static public ConfigTableObject getDefault() {
        return new ConfigTableFieldCONVERTER(Application.app.getDefaultConverterName());
    }

    public String getName() {
        return convName;
    }

}
