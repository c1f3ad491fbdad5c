/*
 * Receives the field that has just gained key focus, or null when that field loses it.
 */
package qline.recordedit;

public interface FieldInfoServer {

	public void setCurrentFieldInfo(FieldInfo fieldInfo);
}
