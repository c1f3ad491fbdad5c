/*
 * Forwards each SRReport call unchanged to the wrapped report. Subclasses override only the calls
 * they change, so a chain of wrappers otherwise behaves like the innermost report.
 */
package qline.simplereport;

import qline.config.ConfigTableLine;
import qline.simplereport.settings.SRReportSettings;

public class SRTunnelReport implements SRReport {
	protected SRReport report;

	public SRTunnelReport(SRReport report){
		this.report = report;
	}

	public void open() {
		report.open();

	}

	public void dispose() {
		report.dispose();
	}

	public void setFirst() {
		report.setFirst();

	}

	public SRReportSettings getSettings() {		
		return report.getSettings();
	}

	public SRReportLine getLine() {		
		return report.getLine();
	}

	public ConfigTableLine getCTL(String id) {
		return report.getCTL(id);
	}

	public boolean isCurrent() {
		return report.isCurrent();
	}

	public void next() {
		report.next();

	}

	public String getName() {
		return report.getName();
	}

}
