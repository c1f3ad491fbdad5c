/*
 * Snapshots a ReadOnlyRecord: the field-name array is taken as returned, and each field's value is
 * copied into a private HashTable keyed by name.
 */
package qline.basics;

public final class FinalRecord extends ReadOnlyRecord {

    /**
      Pusty rekord.
     */
    public static final FinalRecord ZERO = new FinalRecord();

    private FinalArray fields;
    private HashTable ht = new HashTable();

    public FinalRecord() {
        this.fields = FinalArray.ZERO;
    }

    public FinalRecord(ReadOnlyRecord rec) {
        fields = rec.getFields();
        for(int i = 0; i < fields.getSize(); i++) {
            String field = (String) fields.get(i);
            // HashTable.put removes on a null value, so null fields are absent here and get
            // returns null for them.
            ht.put(field, rec.get(field));
        }
    }

    public Object get(String fieldName) {
        return ht.get(fieldName);
    }

    public FinalArray getFields() {
        return fields;
    }

    public FinalRecord makeFinal() {
        return this;
    }

    public boolean hasField(String field) {
        if(fields.find(field) >= 0) return true;
        return false;
    }
}
