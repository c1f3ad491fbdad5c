/*
 * Runs a table creation wizard for a newly created table element: a params window offers a fixed
 * grid or a list layout, and the chosen handler opens a record edit form for the sizes, then
 * builds line and cell records and deep-creates them as the element's kids. The result field
 * starts false, is set true by either underscore handler and reset to false if its form returns no
 * record, and is passed to creationFinished once the params window's runCenter returns. Both
 * builders share buildLineRec and adjustOutline and wrap element creation between startCreation
 * and stopProgress.
 */
package qline.qtenberg.plugin;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtMethodProc;
import qline.qtenberg.QtPlugCreationClient;
import qline.qtenberg.QtPlugin;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;

public class QtPlugTableCreator extends QtPlugin implements QtPlugCreationClient {
	QtRecEditParamsWindow paramsWindow;
	RecordEditWindow editWindow;
	int res = 0;
	boolean result = false;

	@Override
	public void create(QtElement e) {
		result = false;
		Array runnables = new Array();
		Array ids = new Array();
		// Runnables and ids are paired by index; the strings name the public _tableFixed and
		// _tableList methods below.
		runnables.add(new QtMethodProc(this, "_tableFixed", e));
		runnables.add(new QtMethodProc(this, "_tableList", e));
		ids.add("actionFixed");
		ids.add("actionList");
		paramsWindow = new QtRecEditParamsWindow(paintS, paramsS, e, "QT_WIZARD_TABLE_CREATION", runnables, ids, null);
		paramsWindow.runCenter(setupS.getMainWindow());
		// result is read here after runCenter returns; it stays false unless a handler set it.
		creationS.creationFinished(e, this, result);
	}

	public void _tableFixed(QtElement e) {
		result = true;
		tableFixed(e);
	}
	
	public void tableFixed(QtElement e) {
		RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock("QT_WIZARD_TABLE_FIXED_CREATION"));
		editWindow = new RecordEditWindow(retdb, false, RecordEditWindow.EDIT_STATUS_INSERT);
		// The form starts from an empty record of its tab definition; a null result ends the
		// handler and reports creation as failed.
		editWindow.setRecord(retdb.getTabDefinitionBlock().createEmptyRec());
		editWindow.runCenter(setupS.getMainWindow());
		ReadOnlyRecord res = editWindow.getResult();
		if (res == null) {
			result = false;
			return;
		}
		// Defaults passed to the getters are 3 rows, 3 columns and a row height of 7.
		int rows = res.getInt("ROWS", 3); //NOI18N
		int columns = res.getInt("COLUMNS", 3); //NOI18N
		double rheight = res.getDouble("ROWHEIGHT", 7); //NOI18N
		e.getParamDouble(QtConst.PARAM_WIDTH);
		double height = e.getParamDouble(QtConst.PARAM_HEIGHT);
		// When the rows do not fit, the element grows to rheight times rows and rows is recomputed
		// from the new height; e.g. 3 rows of 7 in a height of 15 grow it to 21, giving 21 / 7 = 3
		// rows.
		if (rheight * rows > height) {
			e.setParam(QtConst.PARAM_HEIGHT, rheight * rows);
			height = e.getParamDouble(QtConst.PARAM_HEIGHT);
			rows = (int) (height / rheight);
		}
		Array kids = new Array();
		// rheight is truncated to int for the line record, so 7.5 becomes 7; the same line record
		// is then added once per row.
		Record line = buildLineRec(e, columns, (int) rheight, false);
		for (int y = 0; y < rows; y++)
			kids.add(line);
		// Step count passed to startCreation is 2 * (rows + 1) * columns, e.g. 24 for a 3 by 3
		// table.
		engine.getSetupMan().startCreation(2 * (rows + 1) * columns, QtConst.translate("Tworzenie:Tabela")); // NOI18N
		Object o = e.deepCreateFromRecord(kids);
		e.setParam(QtConst.PARAM_KIDS, o);
		adjustOutline(e);
		engine.getSetupMan().stopProgress();
	}

	public void _tableList(QtElement e) {
		result = true;
		tableList(e);
	}

	public void tableList(QtElement e) {
		RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock("QT_WIZARD_TABLE_LIST_CREATION"));
		editWindow = new RecordEditWindow(new RecordEditTabDefBlock(Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock("QT_WIZARD_TABLE_LIST_CREATION")), false, RecordEditWindow.EDIT_STATUS_INSERT);
		editWindow.setRecord(retdb.getTabDefinitionBlock().createEmptyRec());
		editWindow.runCenter(setupS.getMainWindow());
		ReadOnlyRecord res = editWindow.getResult();
		if (res == null) {
			result = false;
			return;
		}
		int isFoot = res.getInt("ISFOOT", 0); //NOI18N
		int isHead = res.getInt("ISHEAD", 0); //NOI18N
		int footRows = res.getInt("FOOTROWS", 1); //NOI18N
		int headRows = res.getInt("HEADROWS", 1); //NOI18N
		int bodyRows = res.getInt("BODYROWS", 1); //NOI18N
		int cols = res.getInt("COLUMNS", 1); //NOI18N
		int rh = res.getInt("ROWHEIGHT", 10); //NOI18N
		Array lines = new Array();
		Record headerline = buildLineRec(e, cols, rh, true);
		// Header lines come first, isHead times headRows of them, so isHead and isFoot act as 0 or
		// 1 multipliers.
		int lc = isHead * headRows;
		for (int i = 0; i < lc; i++)
			lines.add(headerline);
		Record line = buildLineRec(e, cols, rh, false);
		// Footer and body lines use the same non-header record and are all appended after the
		// header lines.
		lc = isFoot * footRows + bodyRows;
		for (int i = 0; i < lc; i++)
			lines.add(line);
		// Same step formula as the fixed table; e.g. one header row, no footer, 3 body rows and 4
		// columns give 2 * (1 + 3 + 1) * 4 = 40.
		engine.getSetupMan().startCreation(2 * (isHead * headRows + lc + 1) * cols, QtConst.translate("Tworzenie:Lista")); // NOI18N
		Object o = e.deepCreateFromRecord(lines);
		e.setParam(QtConst.PARAM_KIDS, o);
		e.setParam(QtConst.PARAM_LOOP_COUNT, bodyRows);
		// Loop position is 1 plus the number of header lines, the 1-based index of the first line
		// after them; with 2 header lines it is 3.
		e.setParam(QtConst.PARAM_LOOP_POS, 1 + isHead * headRows);
		e.setParam(QtConst.PARAM_IS_LOOPED, 1);
		adjustOutline(e);
		engine.getSetupMan().stopProgress();
	}

	/**
	 * Builds one line record of cols cells, each holding a single Text record of the given height;
	 * header cells also get alignment and background fill values.
	 */
	public Record buildLineRec(QtElement tab, int cols, int rh, boolean header) {
		double width = tab.getParamDouble(QtConst.PARAM_WIDTH);
		Record lineRec = new Record();
		lineRec.put(QtConst.PARAM_NAME, "TableLine");
		Array cellsArray = new Array();
		for (int x = 0; x < cols; x++) {
			Record cellRec = new Record();
			Record textRec = new Record();
			cellRec.put(QtConst.PARAM_NAME, "Cell");
			Array cellKids = new Array();
			cellKids.add(textRec);
			cellRec.put(QtConst.PARAM_KIDS, cellKids);
			textRec.put(QtConst.PARAM_NAME, "Text");
			// The expression reduces to width / cols truncated to int; e.g. width 100 and 3
			// columns give 33 for every cell, so the cells may sum to less than the line width of
			// 100.
			cellRec.put(QtConst.PARAM_WIDTH, (int) ((width / cols) * x - (width / cols) * (x - 1)));
			textRec.put(QtConst.PARAM_WIDTH, (int) ((width / cols) * x - (width / cols) * (x - 1)));
			textRec.put(QtConst.PARAM_HEIGHT, rh);
			cellRec.put(QtConst.PARAM_HEIGHT, rh);
			textRec.put(QtConst.PARAM_TEXT_FONT, "SansSerif;;9");
			textRec.put(QtConst.PARAM_TEXT_VALIGN, 1);
			if (header) {
				textRec.put(QtConst.PARAM_TEXT_ALIGN, 2);
				textRec.put(QtConst.PARAM_BG_FILL_TYPE, 1);
				textRec.put(QtConst.PARAM_BG_FILL_COLOR, "ffff00");
			}
			cellsArray.add(cellRec);
		}
		lineRec.put(QtConst.PARAM_KIDS, cellsArray);
		lineRec.put(QtConst.PARAM_HEIGHT, rh);
		lineRec.put(QtConst.PARAM_WIDTH, width);
		return lineRec;
	}
	
	private void adjustOutline(QtElement e) {
		if (e.hasCellFather())
			e.setParam(QtConst.PARAM_TABLE_OUTLINE_TYPE, 2);
		else
			e.setParam(QtConst.PARAM_TABLE_OUTLINE_TYPE, 4);
	}
}
