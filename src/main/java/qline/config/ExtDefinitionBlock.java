/*
 * Holds one named block of table fields read from a tokenizer and lets it take in fields from
 * parent blocks. readConfigTableObject fills the local record, and setExtensionsArray names the
 * parents. doExtentions, also reached through reverifyBlock, later copies in each parent field the
 * block lacks. It finds parents through an ExtBlockHolder and extends each parent first, so
 * inherited fields pass down chains of parents.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class ExtDefinitionBlock implements Extendable, DefinitionBlock {

    private String name;

    private Record fields;

    /**
     * Parent block names, or null when the block extends nothing.
     */
    private Array extentions = null;

    /**
     * Set before any parent is processed, so each block is extended once and a cycle of parents
     * stops instead of recursing.
     */
    private boolean extentionsMade = false;

    public ExtDefinitionBlock(String name) {
        this.name = name;
        fields = new Record();
    }

    public void error(String s) {
        Basic.error(s + " - w Ext " + name);
    }

    public String getUniqueKey() {
        return Config.createUniqueKey(name, null);
    }

    public void readConfigTableObject(Tokenizer leks) {
        String name = leks.testIdent();
        leks.test(4);
        ConfigTableObject cto = TabDefinitionBlock.readTableField(leks, name);
        if (cto != null) {
            fields.put(name, cto);
        }
    }

    public ReadOnlyRecord getFieldsRecord() {
        return fields;
    }

    public void reverifyBlock(
            ConfigHolder holder,
            qline.config.ExtBlockHolder exth) {
        doExtentions(exth);
    }

    public void doExtentions(qline.config.ExtBlockHolder exth) {
        if (extentionsMade) {
            return;
        }
        extentionsMade = true;
        if (extentions == null) {
            return;
        }
        // Parents are walked from last to first and only empty slots are filled, so local fields
        // win, and for a name two parents share, the later-listed parent's value is kept.
        for (int i = extentions.getSize() - 1; i >= 0; i--) {
            String key = (String) extentions.get(i);
            key = Config.createUniqueKey(key, null);
            ExtDefinitionBlock ext = exth.getExtDefinitionBlock(key);
            if (ext == null) {
                error("Parent Ext key not found:" + key);
            }
            if (!ext.isExtended()) {
                ext.doExtentions(exth);
            }
            ReadOnlyRecord extRec = ext.getFieldsRecord();
            ReadOnlyArray ro = extRec.getFields();
            for (int j = 0; j < ro.getSize(); j++) {
                String column = ro.getString(j);
                if ((fields.get(column)) == null) {
                    fields.put(column, extRec.get(column));
                }
            }
        }
    }

    public boolean isExtended() {
        return extentionsMade;
    }

    public void setExtensionsArray(Array arr) {
        extentions = arr;
    }

}
