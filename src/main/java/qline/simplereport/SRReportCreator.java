/*
 * Builds report pipelines and report settings. getReport starts from a basic report over the data
 * source. It adds a group-sum layer when the grouping length is positive, and a whole-report sum
 * layer when some column has a function and sums were requested. It always adds a rights-checking
 * wrapper last, so that wrapper is the outermost object the caller gets. createReportFromBrowser
 * derives settings from a browser window's visible layout, current order and table definition,
 * with grouping switched off.
 */
package qline.simplereport;

import qline.application.Application;
import qline.browser.BrowserWindow;
import qline.browser.properties.ColumnInfo;
import qline.config.TabDefinitionBlock;
import qline.simplereport.settings.SRAlignmentManager;
import qline.simplereport.settings.SRColumnFunction;
import qline.simplereport.settings.SRColumnSettings;
import qline.simplereport.settings.SRReportSettings;

public class SRReportCreator {

	public static SRReport getReport(SRDataSource source,
			SRReportSettings settings) {
		// Defaults to including the report-wide sum line.
		return getReport(source, settings, true);
	}

	/**
	 * tworzy raport: dane podstawowe, opcjonalnie sumy grup i sumę całego raportu,
	 * całość opakowana raportem sprawdzającym uprawnienia
	 * @param source
	 * @param settings
	 * @param withReportSum
	 * @return
	 */
	public static SRReport getReport(SRDataSource source, SRReportSettings settings, boolean withReportSum) {
		SRReport result = new SRBasicReport(source, settings);
		// The order of wrapping matters: the report-sum layer sits above the group-sum layer and
		// sees its group sum lines too. SRReportSumReport collects only normal lines, so group
		// sums are not counted twice.
		if(settings.getGroupingLength() > 0)
			result = new SRGroupSumReport(result);
		if(hasFunctions(settings) && withReportSum)
			result = new SRReportSumReport(result);
		result = new SRAdmRightsSafeReport(result);
		return result;
	}

	private static boolean hasFunctions(SRReportSettings settings) {
		boolean result = false;
		// Stops at the first column whose function is not NONE; with zero columns the result stays
		// false.
		for(int i = 0; i < settings.getColumnCount() && !result; i++)
			result = result || settings.getColumn(i).getFunction() != SRColumnFunction.NONE;
		return result;
	}

	public static SRReportSettings createReportFromBrowser(String id, String name, BrowserWindow bw) {
		SRReportSettings settings = new SRReportSettings(id, name);
		String recEd = bw.getBrowserTabDefBlock().getRecordEditName();

		TabDefinitionBlock baseTabDef = Application.app.getTabDefinitionBlock(bw
				.getBrowserTabDefBlock().getBaseTableName());

		settings.setTabName(bw.getTableSource().getTabDefinitionBlock().getName());
		//rozbijanie na grupy wyłączone
		settings.setGroupingLength(0);

		settings.setOrderFields(bw.getTableSource().getOrderManager().getCurrentOrder());

		int colcnt = bw.getPropertiesManager().getLayout().getVisibleColumnsCount();
		for (int i = 0; i < colcnt; i++) {
			ColumnInfo ci = bw.getPropertiesManager().getLayout()
					.getVisibleColumnInfo(i);

			// Only visible columns whose id the base table definition knows become report columns,
			// and the others are skipped. The default alignment, though, is looked up in the table
			// source's own definition.
			if (baseTabDef.tryGetTableLine(ci.getId()) != null)
				settings
						.addColumnSettings(new SRColumnSettings(
								ci.getId(),
								recEd,
								ci.getName(),
								ci.getVisibleLength(),
								SRAlignmentManager
										.get()
										.getDefaultAlligment(
												bw
														.getTableSource()
														.getTabDefinitionBlock()
														.getTableLine(
																ci.getId()))
								,SRColumnFunction.NONE
								,true//wysylanie do htmla domyslnie true
								,ci.getFont()));
		}
		// Page dimensions are set last, on the settings once all columns are added.
		PageSize.setDefaultDimensions(settings);

		return settings;
	}
}
