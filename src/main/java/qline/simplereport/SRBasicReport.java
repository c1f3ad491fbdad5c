/*
 * Plain report that takes rows straight from its data source's table and wraps each one as a data
 * line. open gathers the ids of all columns and order fields into one record, then opens the table
 * sorted by the order fields. The cursor calls delegate to that table.
 */
package qline.simplereport;

import qline.basics.Record;
import qline.config.ConfigTableLine;
import qline.simplereport.settings.SRReportSettings;

public class SRBasicReport implements SRReport{
	
	private SRDataSource dataSource;
	private SRReportSettings settings;
	private SRDataTable table;
	
	public SRBasicReport(SRDataSource dataSource,SRReportSettings settings){
		this.dataSource = dataSource;
		this.settings = settings;
		this.table = dataSource.getDataTable();
	}
	
	public void open(){
		Record fieldIds = new Record();
		for(int i=0;i<settings.getColumnCount();i++){
			fieldIds.put(settings.getColumn(i).getId(),null);
		}
		for(int i=0;i<settings.getOrderFields().getSize();i++){
			fieldIds.put(settings.getOrderFields().getString(i),null);
		}
		table.open(settings.getOrderFields(),fieldIds.getFields());
	}
	
	public void setFirst(){
		table.setFirst();
	}
	
	public void dispose(){
		table.dispose();
	}
	
	public ConfigTableLine getCTL(String column){
		return dataSource.getDataTable().getCTL(column);
	}
	
	public SRReportLine getLine(){
		return new SRReportDataLine(table.get(),this);
	}
	
	/**
	 * Bracketed parameter names in the stored report name are filled in through insertParams.
	 */
	public String getName(){
		return dataSource.insertParams(settings.getName());
	}
	
	public SRReportSettings getSettings(){
		return settings;
	}
	
	public boolean isCurrent(){
		return table.isCurrent();
	}
	
	public void next(){
		table.next();
	}
	

}
