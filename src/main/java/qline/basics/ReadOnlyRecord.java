package qline.basics;

/**
 * Rekord tylko do odczytu: pola nazwane, w kolejnosci podawanej przez getFields, z odczytami
 * typowanymi. Odczyt pola nieistniejacego lub o wartosci null daje null, zero, false albo podana
 * wartosc domyslna.
 */
public abstract class ReadOnlyRecord {

    public abstract Object get(String fieldName);

    public abstract FinalArray getFields();

    public abstract FinalRecord makeFinal();

    public boolean hasField(String field) {
        // A field whose value is null still counts as present, because the check looks at the
        // field list, not at the value.
        return getFields().find(field) != -1;
    }

    public Object get(String fieldName, Object defaultValue) {
        Object o = get(fieldName);
        return o == null ? defaultValue : o;
    }

    public String getString(String fieldName) {
        return ReadOnlyArray.toString(get(fieldName));
    }

    public String getString(String fieldName, String defaultValue) {
        Object o = get(fieldName);
        return o == null ? defaultValue : ReadOnlyArray.toString(o);
    }

    public int getInt(String fieldName) {
        // The long is narrowed by a cast, so values outside int range wrap: 4294967297 reads as 1.
        return (int) ReadOnlyArray.toLong(get(fieldName), 0);
    }

    public int getInt(String fieldName, int defaultValue) {
        // The default is used only for a missing or null field; a present string that is not an
        // integer throws.
        return (int) ReadOnlyArray.toLong(get(fieldName), defaultValue);
    }

    public long getLong(String fieldName) {
        return ReadOnlyArray.toLong(get(fieldName), 0);
    }

    public long getLong(String fieldName, long defaultValue) {
        return ReadOnlyArray.toLong(get(fieldName), defaultValue);
    }

    public double getDouble(String fieldName) {
        return ReadOnlyArray.toDouble(get(fieldName), 0);
    }

    public double getDouble(String fieldName, double defaultValue) {
        return ReadOnlyArray.toDouble(get(fieldName), defaultValue);
    }

    public boolean getBoolean(String fieldName) {
        return getBoolean(fieldName, false);
    }

    /**
     * Boolean jak jest, liczba rozna od zera, napis "true" albo "YES" daja true.
     */
    public boolean getBoolean(String fieldName, boolean defaultValue) {
        Object o = get(fieldName);
        // Any other string, such as "1" or "no", gives false rather than the default; " Yes "
        // matches after trimming.
        if (o == null) return defaultValue;
        if (o instanceof Boolean) return ((Boolean) o).booleanValue();
        if (o instanceof Number) return ((Number) o).longValue() != 0;
        String s = o.toString().trim();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("YES");
    }

    public ReadOnlyRecord getRecord(String fieldName) {
        return (ReadOnlyRecord) get(fieldName);
    }

    public FinalRecord getFinalRecord(String fieldName) {
        ReadOnlyRecord r = getRecord(fieldName);
        return r == null ? null : r.makeFinal();
    }

    public ReadOnlyArray getArray(String fieldName) {
        return (ReadOnlyArray) get(fieldName);
    }

    public FinalArray getFinalArray(String fieldName) {
        return FinalArray.makeFinal(getArray(fieldName));
    }

    /**
     * Data zapisana jako liczba dni (jak w tabelach) albo jako obiekt Date.
     */
    public Date getDate(String fieldName) {
        Object o = get(fieldName);
        // A stored Number goes through longValue into the Date constructor; any other non-Date
        // value throws ClassCastException.
        if (o == null || o instanceof Date) return (Date) o;
        return new Date(((Number) o).longValue());
    }

    public Money getMoneyFromDouble(String fieldName) {
        return new Money(getDouble(fieldName));
    }

    public Money getMoneyFromDouble(String fieldName, Money defaultValue) {
        // The null check must come first, because the one-argument form turns a missing field into
        // Money built from 0.0.
        if (get(fieldName) == null) return defaultValue;
        return getMoneyFromDouble(fieldName);
    }

    /**
      Wartosci pol w kolejnosci getFields.
     */
    public FinalArray getValues() {
        FinalArray fields = getFields();
        Array a = new Array();
        // Fields with a null value still contribute a null entry, so the result has exactly as
        // many entries as getFields.
        for (int i = 0; i < fields.getSize(); i++)
            a.add(get(fields.getString(i)));
        return a.makeFinal();
    }

    /**
      Dopisuje (lub nadpisuje) wszystkie pola tego rekordu w rekordzie dst.
     */
    public void copyTo(Record dst) {
        // The same list names source and destination fields, so every field keeps its name in dst.
        copyTo(getFields(), dst, getFields());
    }

    /**
      Pole srcFields[i] tego rekordu trafia do pola dstFields[i] rekordu dst.
     */
    public void copyTo(ReadOnlyArray srcFields, Record dst, ReadOnlyArray dstFields) {
        // The loop follows srcFields' size, so dstFields needs at least as many names; Record.put
        // appends names dst lacks and overwrites the rest.
        for (int i = 0; i < srcFields.getSize(); i++)
            dst.put(dstFields.getString(i), get(srcFields.getString(i)));
    }

    /**
      Rekordy sa rowne, gdy maja te same pola o rownych wartosciach, w dowolnej kolejnosci.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ReadOnlyRecord)) return false;
        ReadOnlyRecord r = (ReadOnlyRecord) obj;
        ReadOnlyArray fields = getFields();
        // Given distinct field names, equal counts plus every field of this being found in r means
        // both records have the same set of fields.
        if (fields.getSize() != r.getFields().getSize()) return false;
        for (int i = 0; i < fields.getSize(); i++) {
            String f = fields.getString(i);
            // hasField is needed because r.get returns null both for a missing field and for a
            // field holding null.
            if (!r.hasField(f) || !Compare.isEqual(get(f), r.get(f))) return false;
        }
        return true;
    }

    public int hashCode() {
        ReadOnlyArray fields = getFields();
        int hc = 0;
        for (int i = 0; i < fields.getSize(); i++) {
            Object v = get(fields.getString(i));
            // Adding per-field terms makes the hash independent of field order, as equals
            // requires.
            hc += fields.get(i).hashCode() ^ (v == null ? 0 : v.hashCode());
        }
        return hc;
    }

    public String toString() {
        ReadOnlyArray fields = getFields();
        StringBuffer sb = new StringBuffer("{");
        // Output looks like "{ A = 1; B = null; }".
        for (int i = 0; i < fields.getSize(); i++)
            sb.append(' ').append(fields.get(i)).append(" = ").append(get(fields.getString(i))).append(';');
        return sb.append(" }").toString();
    }
}
