/*
 * Contract the filter window and formula use to reach a table: field ids and display names in
 * browser order (0) or alphabetical order (1), config lines, parameter managers, value controls,
 * and doFilter, which applies a formula to a source's records by selecting or deselecting them.
 */
package qline.filtersarranger.filter;

import qline.basics.ReadOnlyArray;
import qline.browser.TableSource;
import qline.config.ConfigTableLine;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldInfoServer;
import qline.recordedit.RecordEditParamsManager;
import qline.scm.Component;

public interface TabFieldsManager {
	static final int ORDER_BROWSER=0;
	static final int ORDER_ALPHA=1;

	public ReadOnlyArray getFieldIds(int order);
	public ReadOnlyArray getFieldNames(int order);
	public ConfigTableLine getTableLine(String fieldId);
	public RecordEditParamsManager getRecordEditParamsManager(Component parent);
	public Component createFieldControl(String fieldID,FieldInfoServer fieldInfoServer);
	public void doFilter(boolean selected, SimpleFilterFormula sff, TableSource source,Window parentWindow);
}
