/*
 * Marks blocks that take parent names and report finished inheritance.
 */
package qline.config;

import qline.basics.Array;

public interface Extendable {

	void setExtensionsArray(Array arr);

	boolean isExtended();
}
