package qline.basics;

import qline.config.BasicTokenizer;
import qline.config.Config;

/**
 * Record. Dodaje do <code>ReadOnlyRecord</code> metody modyfikujace. Pola zachowuja kolejnosc
 * dodania; pole moze miec wartosc null.
 */
public final class Record extends ReadOnlyRecord {

    private Array fields = new Array();
    private HashTable ht = new HashTable();

    /**
      Zapamietana kopia listy pol, kasowana przy zmianie zestawu pol.
     */
    private FinalArray finalFields;

    public Record() {}

    /**
      Kopia pol i wartosci rec (plytka).
     */
    public Record(ReadOnlyRecord rec) {
        rec.copyTo(this);
    }

    /**
      Rekord z tekstu pol w skladni konfiguracji, np. <code>name="x"; width=0.0;</code>.
     */
    public Record(String fields) {
        Config.readRecord(this, new BasicTokenizer("{" + fields + "}"));
    }

    public static Record createOneElementRecord(String fieldName, Object value) {
        Record r = new Record();
        r.put(fieldName, value);
        return r;
    }

    public Object get(String fieldName) {
        return ht.get(fieldName);
    }

    public FinalArray getFields() {
        if (finalFields == null) finalFields = fields.makeFinal();
        return finalFields;
    }

    public boolean hasField(String field) {
        return fields.find(field) != -1;
    }

    public FinalRecord makeFinal() {
        return new FinalRecord(this);
    }

    /**
      Ustawia wartosc pola, dodajac je na koncu, gdy go nie ma.
     */
    public void put(String fieldName, Object value) {
        addField(fieldName);
        ht.put(fieldName, value);
    }

    public void put(String fieldName, int value) {
        put(fieldName, new Integer(value));
    }

    public void put(String fieldName, long value) {
        put(fieldName, new Long(value));
    }

    public void put(String fieldName, double value) {
        put(fieldName, new Double(value));
    }

    public void put(String fieldName, boolean value) {
        put(fieldName, new Boolean(value));
    }

    /**
      Dodaje pole o wartosci null; istniejace pole zostaje bez zmian.
     */
    public void addField(String fieldName) {
        if (fields.find(fieldName) == -1) {
            fields.add(fieldName);
            finalFields = null;
        }
    }

    public void removeField(String fieldName) {
        int i = fields.find(fieldName);
        if (i == -1) return;
        fields.remove(i);
        ht.remove(fieldName);
        finalFields = null;
    }

    public void clear() {
        fields.setSize(0);
        ht.clear();
        finalFields = null;
    }
}
