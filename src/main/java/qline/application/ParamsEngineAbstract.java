/*
 * Minimal read and write calls shared by the database-backed ParamsEngine and the file-backed
 * ParamsEngineFile.
 */
package qline.application;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;

public interface ParamsEngineAbstract {
	ReadOnlyRecord getParam(String name);
	ReadOnlyArray getArray(String name);
	void put(String name, Object value);
	void putParam(String name, ReadOnlyRecord r);
}
