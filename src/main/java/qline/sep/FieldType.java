/*
 * Converts a field's Java value to and from its bytes in a record buffer.
 */
package qline.sep;

public abstract class FieldType {
	abstract void put(byte[]buf, int ofs, int size, Object value);
	abstract Object get(byte[]buf, int ofs, int size);
	void addClientData(String tableName, String fieldName) { }
}
