/*
 * Describes a lookup into another table: the table id, the key pairs used to search it, and
 * parallel lists of foreign source fields and local destination fields. Both constructors resolve
 * the given id through the application's base table definition and store the id that block
 * returns.
 */
package qline.database;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;

public class LookupInfo {
    
    private String tableid;
    private ReadOnlyArray searchArray; // <LookupKeyField>
    private ReadOnlyArray fieldSrcArray; // <String> Fremdwerte
    private ReadOnlyArray fieldDstArray; // <String> lokale Zielfelder
    
    
    public LookupInfo(String tableid, ReadOnlyArray searchArray,ReadOnlyArray fieldSrcArray, ReadOnlyArray fieldDstArray) {
        
        this.tableid = Application.app.getBaseTabDefBlock(tableid).getTableId();
        
        this.searchArray = searchArray;
        this.fieldSrcArray = fieldSrcArray;
        this.fieldDstArray = fieldDstArray;
    }

    public LookupInfo(String tableid, String parentkeyField, String foreignKeyField, String srcField, String dstField) {
        
        this.tableid = Application.app.getBaseTabDefBlock(tableid).getTableId();
        
        // Single-key form: one LookupKeyField with a null value pairs the parent field with the
        // foreign key field, and one source field maps to one destination field.
        LookupKeyField searchPair = new LookupKeyField(parentkeyField, foreignKeyField, null);
        this.searchArray = Array.createOneElementArray(searchPair);
        this.fieldSrcArray = Array.createOneElementArray(srcField);
        this.fieldDstArray = Array.createOneElementArray(dstField);
    }

    
    public ReadOnlyArray getSearchArray() {
        return this.searchArray;
    }

    public ReadOnlyArray getSrcArray() {
        return fieldSrcArray;
    }
    
    public ReadOnlyArray getDstArray() {
        return fieldDstArray;
    }

    public String getTableId() {
        return tableid;
    }
    
    
    
}
