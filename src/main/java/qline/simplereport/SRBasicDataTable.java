/*
 * Serves report rows from a raw copy of a browser's table source, limited to selected records when
 * asked. Rows are read through a deep lookup table built over the requested field ids, with '.' as
 * the path separator. open must run before the cursor calls and getCTL, because the lookup table
 * exists only after it.
 */
package qline.simplereport;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.browser.TableSource;
import qline.config.ConfigTableLine;
import qline.database.DeepLookupTable;

public class SRBasicDataTable implements SRDataTable{
	
	private TableSource ts;
	private DeepLookupTable dlt;
	
	public SRBasicDataTable(TableSource ts,boolean selectedOnly){
		this.ts = ts.createRawCopy();
		this.ts.setSelectedMode(selectedOnly);
	}
	
	public ConfigTableLine getCTL(String column){
		return dlt.getConfigTableLine(column);
	}
	
	public void open(ReadOnlyArray sortFields,ReadOnlyArray fieldIds){
		ts.setCurrentOrder(sortFields);
		ts.openTable();
		dlt = new DeepLookupTable(DeepLookupTable.prepareFields(fieldIds,"."),".",ts);
	}
	
	public void dispose(){
		ts.disposeTable();
		dlt.dispose();
	}
	
	public boolean isCurrent(){
		return dlt.isCurrent();
	}
	
	public ReadOnlyRecord get(){
		return dlt.get();
	}
	
	public void next(){
		dlt.next();
	}
	
	public void setFirst(){
		dlt.setFirst();
	}

}
