/*
 * Caches, per tab name, a map from font numbers to font names, built from the MASK column of a
 * tab's table line. getNameFromList serves lookups from the cache and builds the missing table on
 * first use. addFontTable fills the cache by reading the mask array pairwise. The cache is static
 * and keyed by tab name alone, so the table built for a tab's first requested field serves every
 * later lookup on that tab.
 */
package qline.menutree;

import qline.application.Application;
import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableFieldMASK;
import qline.config.TabDefinitionBlock;

public class FontManager {
    private static HashTable fontTables = new HashTable();

    /**
     * Returns null when the table exists but has no entry for the number. After a miss the
     * recursive call finds the table that addFontTable has just stored, so the recursion goes at
     * most one level deep.
     */
    public static String getNameFromList(
            String tabName,
            String fieldId,
            int no) {
        HashTable fontNames = (HashTable) fontTables.get(tabName);
        if (fontNames != null) {
            return (String) fontNames.get(new Integer(no));
        }
        addFontTable(tabName, fieldId);
        return getNameFromList(tabName, fieldId, no);
    }

    private static void addFontTable(
            String tabName,
            String fieldId) {
        TabDefinitionBlock tab = Application.app.getTabDefinitionBlock(tabName);
        tab.getTableLine(fieldId);
        ConfigTableFieldMASK ctfm =
                (ConfigTableFieldMASK) tab.getTableLine(fieldId).getColumnOrDefault("MASK");
        HashTable fontTable = new HashTable();
        ReadOnlyArray arr = ctfm.getArray();
        // The mask array holds pairs: name followed by its number
        for (int i = 0; i < arr.getSize(); i += 2) {
            String val = arr.getString(i);
            Integer key = new Integer(arr.getInt(i + 1));
            fontTable.put(key, val);
        }
        fontTables.put(tabName, fontTable);
    }

}
