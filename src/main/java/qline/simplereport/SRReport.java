/*
 * Cursor over report lines, together with the settings, name and column configuration behind them:
 * open it, walk it with setFirst, isCurrent, getLine and next, then dispose it.
 */
package qline.simplereport;

import qline.config.ConfigTableLine;
import qline.simplereport.settings.SRReportSettings;

public interface SRReport{
	
	public SRReportSettings getSettings();
	
	public SRReportLine getLine();
	
	public ConfigTableLine getCTL(String column);
		
	public boolean isCurrent();	
	
	public void next();
	
	public String getName();
	
	public void open();
	
	public void dispose();
	
	public void setFirst();

}
