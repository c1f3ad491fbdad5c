/*
 * Checks report settings against the current table definitions and, with the user's consent,
 * repairs them. validateReport runs the checks in a fixed order: table existence, ordering (only
 * when a table source is given), grouping, then columns. Each check runs only while the
 * communicator holds no errors. A failing check either asks a yes/no question and changes the
 * settings, or adds an error. Ordering is checked before grouping, so a replaced ordering resets
 * grouping to 0 before grouping is checked.
 */
package qline.simplereport.settings;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.browser.TableSource;
import qline.config.ConfigOrderObject;
import qline.config.TabDefinitionBlock;
import qline.simplereport.settings.scmeditor.SROrderManager;

public class SRReportSettingsValidator {

	public static final int RESULT_ERROR = 0;
	public static final int RESULT_OK = 1;
	public static final int RESULT_REPAIRED = 2;
	
	private ProcessCommunicator pcomm;
	private SRReportSettings settings;
	/**
	 * Reset at the start of every validateReport; set by each accepted repair.
	 */
	private boolean repairsDone;
	/**
	 * Null with the two-argument constructor, which skips the ordering check.
	 */
	private TableSource ts;
	
	public SRReportSettingsValidator(ProcessCommunicator pcomm, SRReportSettings settings) {
		this(pcomm, settings, null);
	}

	public SRReportSettingsValidator(ProcessCommunicator pcomm, SRReportSettings settings, TableSource ts) {
		this.pcomm = pcomm;
		this.settings = settings;
		this.ts = ts;
	}
	
	/**
	 * Any errors already in pcomm skip every check and give RESULT_ERROR. Otherwise the result is
	 * RESULT_REPAIRED if any repair was accepted, or RESULT_OK.
	 */
	public int validateReport(boolean allowRepairs) {
		repairsDone = false;
		if (!pcomm.hasErrors()) checkTabExistence();
		if (!pcomm.hasErrors() && ts != null) checkOrdering(allowRepairs);
		if (!pcomm.hasErrors()) checkGrouping(allowRepairs);
		if (!pcomm.hasErrors()) checkColumns(allowRepairs);
		if (pcomm.hasErrors()) return RESULT_ERROR;
		return repairsDone?RESULT_REPAIRED:RESULT_OK;
	}

	/**
	 * Checks each column's table, then its field, and stops at the first recorded error. Removed
	 * columns shift later ones down, so i is stepped back to check the column that moved into slot
	 * i.
	 */
	private void checkColumns(boolean allowRepairs) {
		for (int i=0; i<settings.getColumnCount(); i++) {
			if (pcomm.hasErrors()) break;
			SRColumnSettings column = settings.getColumn(i);
			if (Application.app.getTabDefinitionBlock(column.getTabName()) == null) {
				if (allowRepairs)
					if (pcomm.askYesNoQuestion(Application.app.translate("SIMPLEREPORT", "Tabela używana w kolumnie \""+column.getName()+"\"\nzostała usunięta. Po naciśnięciu 'Tak' kolumna\n"+"zostanie usunięta.\n"+"\n"+"Czy poprawić ten błąd?"), true)) {
						settings.remove(i);
						repairsDone = true;
						i--;
					} else {
						pcomm.addError(Application.app.translate("SIMPLEREPORT", "Tabela użyta w kolumnie \""+column.getName()+"\" została usunięta."));
					}
				else
					pcomm.addError(Application.app.translate("SIMPLEREPORT", "Tabela użyta w kolumnie \""+column.getName()+"\" została usunięta."));
			}
			TabDefinitionBlock tabDef = Application.app.getTabDefinitionBlock(column.getTabName());
			// the column's table is gone; it has already been removed or reported above
			if (tabDef == null) continue;
			// The field id is the text after the last dot: "ORDERS.TOTAL" gives "TOTAL", and an id
			// with no dot is used whole.
			String fieldId = column.getId().substring(column.getId().lastIndexOf(".")+1);
			if (tabDef.getTableFields().get(fieldId) == null) {
				if (allowRepairs)
					if (pcomm.askYesNoQuestion(Application.app.translate("SIMPLEREPORT", "Pole używane w kolumnie \""+column.getName()+"\"\nzostało usunięte. Po naciśnięciu 'Tak' kolumna\n"+"zostanie usunięta.\n"+"\n"+"Czy poprawić ten błąd?"), true)) {
						settings.remove(i);
						repairsDone = true;
						i--;
					} else {
						pcomm.addError(Application.app.translate("SIMPLEREPORT", "Pole użyte w kolumnie \""+column.getName()+"\" zostało usunięte."));
					}
				else
					pcomm.addError(Application.app.translate("SIMPLEREPORT", "Pole użyte w kolumnie \""+column.getName()+"\" zostało usunięte."));
			}
		}
	}
	
	/**
	 * Without the report's own table nothing else can be checked, so this runs first.
	 */
	private void checkTabExistence() {
		if (Application.app.getTabDefinitionBlock(settings.getTabName()) == null)
			pcomm.addError(Application.app.translate("SIMPLEREPORT", "Tabela, dla której zdefiniowano ten raport, została usunięta"));
	}
	
	/**
	 * Expects order fields to be set. Example: with 2 order fields and a grouping length of 3, an
	 * accepted repair cuts grouping to 2.
	 */
	private void checkGrouping(boolean allowRepairs) {
		if (settings.getOrderFields().getSize() < settings.getGroupingLength()) {
			if (allowRepairs)
				if (pcomm.askYesNoQuestion(Application.app.translate("SIMPLEREPORT", "Uporządkowanie, którym posługuje się raport, ma mniej pól,\nniż wskazane grupowanie. Po naciśnięciu 'Tak' grupowanie\nzostanie obcięte do maksymalnej dopuszczalnej ilości pól.\n\nCzy poprawić ten błąd?"), true)) {
					settings.setGroupingLength(settings.getOrderFields().getSize());
					repairsDone = true;					
					return;
				} else
					pcomm.addError(Application.app.translate("SIMPLEREPORT", "Uporządkowanie, którym posługuje się raport, ma mniej pól, niż wskazane grupowanie."));
			else
				pcomm.addError(Application.app.translate("SIMPLEREPORT", "Uporządkowanie, którym posługuje się raport, ma mniej pól, niż wskazane grupowanie."));
		}
	}
	
	/**
	 * An order number of -1 means the stored field list matches none of the orders built from the
	 * table definition and narrower. An accepted repair turns grouping off and picks the first
	 * order.
	 */
	private void checkOrdering(boolean allowRepairs) {
		SROrderManager orderManager = new SROrderManager(ts.getTabDefinitionBlock(), ts.getNarrower()); 
		if (orderManager.getOrderNo(settings.getOrderFields()) != -1) return;
		if (allowRepairs)
			if (pcomm.askYesNoQuestion(Application.app.translate("SIMPLEREPORT", "Uporządkowanie, którym posługuje się raport, zostało usunięte.\nPo naciśnięciu 'Tak' wybrane zostanie inne uporządkowanie,\n"+"a grupowanie zostanie wyłączone.\n"+"\n"+"Czy poprawić ten błąd?"), true)) {
				settings.setGroupingLength(0);
				settings.setOrderFields(getFirstOrder());
				repairsDone = true;
				return;
			} else {
				pcomm.addError(Application.app.translate("SIMPLEREPORT", "Uporządkowanie, którym posługuje się raport, zostało usunięte."));
			}
		else
			pcomm.addError(Application.app.translate("SIMPLEREPORT", "Uporządkowanie, którym posługuje się raport, zostało usunięte."));
	}
	
	/**
	 * With a table source, returns its first order. Otherwise it returns the fields of the first
	 * shown configured order, or an array holding "ID" when none is shown.
	 */
	private ReadOnlyArray getFirstOrder() {
		if (ts != null)
			return ts.getOrderManager().getOrders().getArray(0);
		ReadOnlyArray coos = Application.app.getTabDefinitionBlock(settings.getTabName()).getTableOrders();
		for (int i=0; i<coos.getSize(); i++)
			if (((ConfigOrderObject)coos.get(i)).isShown())
				return new Array(((ConfigOrderObject)coos.get(i)).getFields());
		return Array.createArray("ID");
	}


	
}
