/*
 * Holds a column's data type as an int code, parsed from a configuration identifier and reported
 * as a syntax error when unknown. getAutFunObject turns a raw parameter value into the AutFun
 * wrapper that matches the code. getStrType and getIntType map between codes and identifiers, so
 * the two tables of constants must stay in step.
 */
package qline.config;

import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;

/**
 * Reprezentacja typu kolumny
 */
public class ConfigTableFieldTYPE extends ConfigTableObject {
    public static final int TYPE_STRING = 1;
    public static final int TYPE_INT = 2;
    public static final int TYPE_DOUBLE = 3;
    public static final int TYPE_BLOB = 4;
    /**
     * BINARY is negative unlike the other codes; -1 must stay unused because getIntType returns it
     * for an unrecognised identifier.
     */
    public static final int TYPE_BINARY = -2;

    public final static String STR_TYPE_INT = "INT";
    public final static String STR_TYPE_STRING = "STRING";
    public final static String STR_TYPE_DOUBLE = "DOUBLE";
    public final static String STR_TYPE_BLOB = "BLOB";
    public final static String STR_TYPE_BINARY = "BINARY";

    private int type;

    public ConfigTableFieldTYPE() {

    }
    public ConfigTableFieldTYPE(int type) {
        this.type = type;
    }

    public void readDefinition(Tokenizer leks) {
        String ident = leks.testIdent();
        // getIntType gives -1 for any unknown identifier; syntaxError is then called with that
        // identifier, and type is left at -1.
        type = getIntType(ident);
        if (type == -1) {
            leks.syntaxError("Nieznany typ pola:"+ident);
        }
    }

    public int getType() {
        return type;
    }

    public AutFunObject getAutFunObject(Object paramValue, boolean nullconvert) {
        // A null value with nullconvert set becomes an empty or zero value of the column's type;
        // for example an INT column gives AutFunLong(0) and a STRING column gives
        // AutFunString(""). A null value without nullconvert gives AUTFUN_NULL for every type.
        boolean setZero = paramValue == null && nullconvert; //czy wypelnic zerami
        if (paramValue == null && !nullconvert) return AutFunNull.AUTFUN_NULL;
        switch (type) {
            case TYPE_STRING:
            if (setZero) return new AutFunString("");
            return new AutFunString((String) paramValue);
            case TYPE_INT:
            if (setZero) return new AutFunLong(0);
            // Any Number subclass is accepted here; a value of another class throws
            // ClassCastException.
            return new AutFunLong((Number) paramValue);
            case TYPE_DOUBLE:
            if (setZero) return new AutFunDouble(0.0d);
            // Only a Double is accepted; an Integer or Float value throws ClassCastException.
            return new AutFunDouble((Double) paramValue);
        }
        // BLOB, BINARY and any other code reach this line and give null, unless the value was null
        // with nullconvert off.
        return null;
    }

    public static String getStrType(int type) {
        switch (type) {
            case TYPE_STRING: return STR_TYPE_STRING;
            case TYPE_INT: return STR_TYPE_INT;
            case TYPE_DOUBLE: return STR_TYPE_DOUBLE;
            case TYPE_BLOB: return STR_TYPE_BLOB;
            case TYPE_BINARY: return STR_TYPE_BINARY;
        }
        return null;
    }
    /**
     * The comparison is case-sensitive, so "int" gives -1; a null ident throws
     * NullPointerException.
     */
    public static int getIntType(String ident) {
        if (ident.equals(STR_TYPE_INT)) return TYPE_INT;
        else if (ident.equals(STR_TYPE_DOUBLE)) return TYPE_DOUBLE;
        else if (ident.equals(STR_TYPE_STRING)) return TYPE_STRING;
        else if (ident.equals(STR_TYPE_BLOB)) return TYPE_BLOB;
        else if (ident.equals(STR_TYPE_BINARY)) return TYPE_BINARY;
        else return -1;
    }
}
