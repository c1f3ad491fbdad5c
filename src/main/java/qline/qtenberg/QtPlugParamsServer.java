/*
 * Lists an element's parameter names and loads an element from a definition record.
 */
package qline.qtenberg;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;

public interface QtPlugParamsServer
{
	ReadOnlyArray getNamesOfParams(QtElement e);
	
	void load(QtElement e,ReadOnlyRecord definition);
}
