/*
 * Callback that TableIterator calls once for each table record.
 */
package qline.tools;

import qline.basics.FinalRecord;

public interface TableIteratorStepper{
	
	public void processRecord(FinalRecord rec);
}
