/*
 * Holds the name of a comparison function for a field. The name is read as one identifier by
 * readDefinition or passed to the constructor, and getDefault builds an instance from the
 * application's default string comparison function.
 */
package qline.config;

import qline.application.Application;

public class ConfigTableFieldCOMPFUN extends ConfigTableObject {

    private String funName;

    public ConfigTableFieldCOMPFUN() {
    }

    public ConfigTableFieldCOMPFUN(String funName) {
        this.funName = funName;
    }

    public void readDefinition(Tokenizer leks) {
        funName = leks.testIdent();
    }

    static public ConfigTableObject getDefault() {
        return new ConfigTableFieldCOMPFUN(Application.app.getDefaultStringCompFun());
    }

    public String getFunName() {
        return funName;
    }
}
