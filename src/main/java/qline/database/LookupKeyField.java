/*
 * Pairs a field of the parent record with the field to search in the child table, plus an optional
 * fixed value; the single-pair LookupInfo constructor leaves that value null.
 */
package qline.database;

/**
 * Mittels einem berechneten Query auf eine Child-Tabelle suchen.
 */

public class LookupKeyField {

    private Object value;
    private String parentField;
    private String searchField;
    
    public LookupKeyField(String parentField, String searchField, Object value) {
        this.value = value;
        this.searchField = searchField;
        this.parentField = parentField;
    }

    public String getSearchFieldId() {
        return searchField;
    }

    public Object getValue() {
        return value;
    }
    
    public String getParentField() {
        return parentField;
    }
    
}
