/*
 * Holds a column's visibility and edit mode, parsed from an identifier. It answers whether the
 * column is shown and whether it may be edited. Both answers can depend on the application-wide
 * supervisor flag read through Application.app, so one definition can give different results for
 * supervisors and ordinary users. getDefault supplies a shared EDIT instance for lines that leave
 * this column out.
 */
package qline.config;

import qline.application.Application;

/**
 * Reprezentacja widocznosci kolumny
 */
public class ConfigTableFieldVIS extends ConfigTableObject {
    public final static int MODE_HIDDEN = 1;
    public final static int MODE_VISIBLE = 2;
    public final static int MODE_EDITABLE = 3;
    public final static int MODE_EDIT_INS = 4;
    public final static int MODE_EDIT_MOD = 5;
    public final static int MODE_ADMIN_SHOW = 6;
    public final static int MODE_ADMIN_EDIT = 7;

    public final static String STR_MODE_HIDDEN = "HIDE";
    public final static String STR_MODE_VISIBLE = "SHOW";
    public final static String STR_MODE_EDITABLE = "EDIT";
    public final static String STR_MODE_EDIT_INS = "EDIT_INS";
    public final static String STR_MODE_EDIT_MOD = "EDIT_MOD";
    public final static String STR_MODE_ADMIN_SHOW = "ADMIN_SHOW";
    public final static String STR_MODE_ADMIN_EDIT = "ADMIN_EDIT";

    /**
     * Shared default returned by the static getDefault, which ConfigTableLine.getColumnOrDefault
     * calls by reflection; every caller receives this same instance.
     */
    private static final ConfigTableFieldVIS def = new ConfigTableFieldVIS(MODE_EDITABLE);
    private int mode;

    public ConfigTableFieldVIS() {

    }
    public ConfigTableFieldVIS(int mode) {
        this.mode = mode;
    }


    public void readDefinition(Tokenizer leks) {
        String ident = leks.testIdent();
        if (ident.equals(STR_MODE_HIDDEN)) mode = MODE_HIDDEN;
        else if (ident.equals(STR_MODE_VISIBLE)) mode = MODE_VISIBLE;
        else if (ident.equals(STR_MODE_EDITABLE)) mode = MODE_EDITABLE;
        else if (ident.equals(STR_MODE_EDIT_INS)) mode = MODE_EDIT_INS;
        else if (ident.equals(STR_MODE_EDIT_MOD)) mode = MODE_EDIT_MOD;
        else if (ident.equals(STR_MODE_ADMIN_SHOW)) mode = MODE_ADMIN_SHOW;
        else if (ident.equals(STR_MODE_ADMIN_EDIT)) mode = MODE_ADMIN_EDIT;
        else {
            // If syntaxError returns, mode keeps its earlier value, 0 for a new instance.
            // isVisible treats 0 as visible, and isEditable treats it as not editable.
            leks.syntaxError("Nieznany VIS pola:"+ident);
        }
    }
    public static ConfigTableObject getDefault() {
        return def;
    }

    private boolean isAdmin() {
        return Application.app.isSuperVisor();
    }

    public boolean isVisible() {
        // Ordinary users see neither HIDE nor either ADMIN mode; supervisors see every mode except
        // HIDE.
        if (!isAdmin()) {
            if (mode == MODE_HIDDEN || mode == MODE_ADMIN_EDIT || mode == MODE_ADMIN_SHOW) return false;
            else return true;
        } else {
            if (mode != MODE_HIDDEN) return true;
            else return false;
        }
    }

    /**
     * An edimode of 2 means insert and 3 means modification. EDIT_INS is editable only on insert,
     * EDIT_MOD only on modification, and ADMIN_EDIT only for a supervisor; for example EDIT_MOD
     * with edimode 2 gives false.
     */
    public boolean isEditable(int edimode) {
        switch (mode) {
            case MODE_HIDDEN: return false;
            case MODE_VISIBLE: return false;
            case MODE_EDITABLE: return true;
            // edimode 2 - wstawianie, 3 - modyfikacja
            case MODE_EDIT_INS: if (edimode == 2) return true; else return false;
            case MODE_EDIT_MOD: if (edimode == 3) return true; else return false;
            case MODE_ADMIN_SHOW: return false;
            case MODE_ADMIN_EDIT: return isAdmin();
        }
        // Mode 0 or any value outside the constants is never editable.
        return false;
    }
}
