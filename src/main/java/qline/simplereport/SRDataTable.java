/*
 * Cursor-style row source for reports: open it with order and field ids, walk it with setFirst,
 * isCurrent, get and next, then dispose it.
 */
package qline.simplereport;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigTableLine;

public interface SRDataTable{
	
	public ConfigTableLine getCTL(String column);
		
	public void open(ReadOnlyArray orderFields,ReadOnlyArray fieldIds);
	
	public void dispose();
	
	public boolean isCurrent();
	
	public ReadOnlyRecord get();
	
	public void next();
	
	public void setFirst();

}
