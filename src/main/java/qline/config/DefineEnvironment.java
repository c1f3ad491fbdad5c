/*
 * Maps #define identifiers to their token arrays in a Record, which starts empty or is built from
 * another environment's defines; putDefine stores an array and getDefine fetches it by identifier.
 */
package qline.config;

import qline.basics.FinalArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

/**
 * Srodowisko instrukcji #define
 */
public class DefineEnvironment {
    private Record defines;

    public DefineEnvironment() {
        defines = new Record();
    }

    public DefineEnvironment(DefineEnvironment environment) {
        defines = new Record(environment.getDefines());
    }

    public FinalArray getDefine(String ident) {
        return defines.getFinalArray(ident);
    }

    public ReadOnlyRecord getDefines() {
        return defines;
    }

    public void putDefine(String ident, FinalArray tokens) {
        defines.put(ident,tokens);
    }
}
