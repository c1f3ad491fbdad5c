package qline.browser.action.standard.recordcounter;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.Money;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.TableSource;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldVIS;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.qwindows.ModalInfoWindow;
import qline.scm.ModalParent;

/**
 * Counts number of all, selected records,
 * and summarizes selected records' money fields
 *
 */
public class Counter {

	private boolean counted=false;
	
	private boolean canceled=false;
	
	// holds sums of money fields
	
	private Record sumRec;
	
	private TableSource ts;
	
	private long selected;
	
	private long all;
	
	private boolean addHiddenFields;
	
	private ReadOnlyArray moneyFields;
	
	/**
	 * The counter works on a raw copy of the source, so the source it switches to selected mode
	 * and disposes is not the caller's own.
	 */
	public Counter(TableSource ts, boolean addHiddenFields) {
		this.sumRec=new Record();
		this.selected=0;
		this.all=0;
		this.ts=ts.createRawCopy();
		this.addHiddenFields=addHiddenFields;
	}
	
	public Counter(TableSource ts) {
		this(ts,false);
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	/**
	 * Every reader calls this check. Values are readable only after count(), and also after a
	 * canceled run, because counted is set either way.
	 */
	private void checkIfCountingFinished() {
		if (!counted) Basic.error("" +
				"Trying to read Counter value without counting!" +
				" Call count() first!");
	}
	
	public long getNumOfSelected() {
		checkIfCountingFinished();
		return selected;
	}
	
	public long getNumOfAll() {
		checkIfCountingFinished();
		return all;
	}
	
	public FinalArray getMoneyFieldIds() {
		checkIfCountingFinished();
		return moneyFields.makeFinal();
	}
	
	public Money getSumValue(String fieldId) {
		checkIfCountingFinished();
		// A field that never received a value reads as Money.ZERO.
		return (Money)sumRec.get(fieldId, Money.ZERO);
	}
	
	private boolean shouldBeAdded(ConfigTableLine line) {
		ConfigTableFieldMASK mask = (ConfigTableFieldMASK)line.getColumn("MASK");
		ConfigTableFieldVIS vis = (ConfigTableFieldVIS)line.getColumn("VIS");
		// A field qualifies when its MASK is MASK_MONEY. A hidden field (VIS false) is added only with
		// addHiddenFields, and a missing VIS column counts as visible.
		boolean moneyField = (mask!=null) && (mask.getMask() == ConfigTableFieldMASK.MASK_MONEY);
		boolean visible = (vis==null) || vis.isVisible();
		if (moneyField && (addHiddenFields || visible)) {
			return true;
		} else {
			return false;
		}
	}
	
	private ReadOnlyArray getMoneyFieldIds(TabDefinitionBlock tabDef) {
		Array result = new Array();
		ReadOnlyArray allFields = tabDef.getAllTableFields();
		for (int i=0; i<allFields.getSize(); i++) {			
			String fieldId = allFields.getString(i);
			ConfigTableLine line = tabDef.getTableLine(fieldId);
			if (shouldBeAdded(line)) result.add(fieldId);
		}
		return result;
	}
	
	private void addField(String fieldId, Money val) {
		// Keeps a running sum per field id in sumRec, starting from Money.ZERO.
		Money curAmount = (Money)sumRec.get(fieldId, Money.ZERO);
		Money newAmount = val.addTo(curAmount);
		sumRec.put(fieldId, newAmount);
	}
	
	/**
	 * Adds money fields from given record r
	 * 
	 * @param r
	 * @param fieldsToAdd
	 */
	private void addFieldsFromRecord(ReadOnlyRecord r, ReadOnlyArray fieldsToAdd) {
		for (int i=0; i<fieldsToAdd.getSize(); i++) {
			// A missing value in a record adds Money.ZERO.
			addField(fieldsToAdd.getString(i), 
					r.getMoneyFromDouble(fieldsToAdd.getString(i), Money.ZERO));
		}
	}
	
	/**
	 * Runs in a loop, displays a SimpleProgressBar
	 * and sums money fields
	 * 
	 * @param mp
	 * @param t
	 * @param maxValue
	 */
	private void sumFields(ModalParent mp, Table t, long maxValue) {
		moneyFields = getMoneyFieldIds(ts.getTabDefinitionBlock());
		if (moneyFields.getSize() == 0) {
			// no money fields, no need to enter the loop,
			// there won't be anything to sum up
			return;
		}
		SimpleProgressBar spb = new SimpleProgressBar(
				mp,
				Application.app.translate("QLINE", "Trwa sumowanie pól z kwotami"),
				maxValue, true);
		spb.run();
		// Walks from the current row to the end of the table. maxValue is the selected count, so
		// the bar fills at the last row. A cancel leaves partial sums behind.
		while (t.isCurrent() && !spb.isCanceled()) {
			addFieldsFromRecord(t.get(),moneyFields);
			t.next();
			spb.inc();
		}
		spb.stop();
		if (spb.isCanceled()) {
			canceled = true;
		}
	}
	
	/**
	 * Counts number of selected, all, sums money fields
	 * runs a progress bar window, can be canceled
	 * 
	 * @param mp
	 */
	public void count(ModalParent mp) {
		ModalInfoWindow miw = Application.app.showModalInfo(mp, 
				Application.app.translate("QLINE", "Proszę czekać!"),
				Application.app.translate("QLINE", "Trwa zliczanie pozycji!"));
		ts.openTable();
		Table t = ts.getTable();

		// all must be read before switching to selected mode, because the table fetched afterwards
		// holds only the selected rows.
		all = t.getRecordCount();
		ts.setSelectedMode(true);
		Table selTable = ts.getTable();
		selected = selTable.getRecordCount();
		selTable.setFirst();
		// The info window closes before summing because sumFields shows its own progress bar,
		// which can be canceled.
		Application.app.hideModalInfo(miw);

		sumFields(mp,selTable,selected);	
		// This is set even after a cancel, and the result window checks isCanceled itself.
		counted = true;
		ts.disposeTable();
	}

}
