/*
 * Loads, reconciles and saves named filter definitions for one table through the application's
 * parameter engine. The key is the prefix plus "." plus the base table name. Definitions are
 * stored without the trailing true flag, while the name order and settings are stored with it.
 * loadAll must run before the accessors, because defs, userNames and settings stay null until
 * loadGlobal and loadLocal fill them. _update, _delete and _save reload from storage, edit in
 * memory and write everything back through saveAll.
 */
package qline.filtersarranger;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.TableSource;
import qline.filtersarranger.filter.SingleTableFieldManager;
import qline.filtersarranger.filter.TabFieldsManager;

public class FiltersArrangerEngine {
	/**
	 * Keys take the form prefix.baseTable, e.g. FiltersArranger.ORDERS for a table whose base name
	 * is ORDERS.
	 */
	public static String DEFS_PARAMETER_PREFIX = "FiltersArranger";
	/**
	 * Alternative layout keys read only by loadGlobal, which converts them into a
	 * PARAM_DEFINITIONS array.
	 */
	public static String FIELD_NAMES = "Names";
	public static String FIELD_DESCRIPTIONS = "Records";

	public static String PARAM_SETTINGS = "Settings";
	public static String PARAM_NAME_ORDER = "NameOrder";
	public static String PARAM_DEFINITIONS = "Definitions";

	private Array defs;

	private Array userNames;

	private Record settings;

	private TableSource source;
	private TabFieldsManager tfMan;

	private String defsParamPrefix;

	public FiltersArrangerEngine(TableSource source, TabFieldsManager tfMan, String defsParamPrefix) {
		this.tfMan = tfMan;
		this.source = source;
		this.defsParamPrefix = defsParamPrefix;
	}

	public FiltersArrangerEngine(TableSource source, TabFieldsManager tfMan) {
		this(source, tfMan, DEFS_PARAMETER_PREFIX);
	}

	/**
	 * Without a supplied manager, one is built from the source's own definition block.
	 */
	public FiltersArrangerEngine(TableSource source) {
		this(source, null, DEFS_PARAMETER_PREFIX);
		tfMan = new SingleTableFieldManager(source.getTabDefinitionBlock());
	}

	
	public void loadAll() {
		loadGlobal();
		loadLocal();
	}
	
	public void saveAll() {
		// Puts an empty record at the bare prefix in both stores before the per-table keys are
		// written under it.
		Application.app.getParamsEngine().tryPut(defsParamPrefix, FinalRecord.ZERO);
		Application.app.getParamsEngine().tryPut(defsParamPrefix, FinalRecord.ZERO, true);
		Record globalRec = new Record();
		globalRec.put(PARAM_DEFINITIONS, defs);
		Application.app.getParamsEngine().put(defsParamPrefix + "." + source.getTabDefinitionBlock().getBaseTableName(), globalRec);
		Record userRec = new Record();
		userRec.put(PARAM_NAME_ORDER, userNames);
		userRec.put(PARAM_SETTINGS, settings);
		Application.app.getParamsEngine().put(defsParamPrefix + "." + source.getTabDefinitionBlock().getBaseTableName(), userRec, true);
	}

	/**
	 * Writes only the order array, at prefix.table.NameOrder in the true-flag store, after placing
	 * empty records at both parent levels.
	 */
	public void saveNameOrder(ReadOnlyArray arr) {
		Application.app.getParamsEngine().tryPut(defsParamPrefix, FinalRecord.ZERO, true);
		Application.app.getParamsEngine().tryPut(defsParamPrefix + "." + source.getTabDefinitionBlock().getBaseTableName(), FinalRecord.ZERO, true);
		Application.app.getParamsEngine()
			.put(defsParamPrefix + "." + source.getTabDefinitionBlock().getBaseTableName() + "." + PARAM_NAME_ORDER, arr, true);
	}
	
	/**
	 * When a Names array exists, each Records entry takes its name from the same index of Names
	 * (e.g. Records[0] plus Names[0].name becomes definition 0). The result is written straight
	 * back under Definitions, so later loads take the else branch.
	 */
	public void loadGlobal() {
		ReadOnlyRecord r = Application.app.getParamsEngine().getParam(defsParamPrefix + "." + source.getTabDefinitionBlock().getBaseTableName());
		ReadOnlyArray oldDefs=null;
		if(r == null) {
			userNames = new Array();
			defs = new Array();
		} else {
			oldDefs = r.getArray(FIELD_NAMES);
			if(oldDefs != null) {
				defs=new Array(r.getArray(FIELD_DESCRIPTIONS));
				for(int i=0; i<defs.getSize();i++){
					Record rr = new Record(defs.getRecord(i));
					rr.put("name", oldDefs.get(i, "name"));
					defs.put(i, rr);
				}
				Application.app.getParamsEngine().put(defsParamPrefix + "." + source.getTabDefinitionBlock().getBaseTableName(),
						Record.createOneElementRecord(PARAM_DEFINITIONS, defs));
			}else
				defs = new Array(r.getArray(PARAM_DEFINITIONS));
		}
	}
	
	public TableSource getSource() {
		return source;
	}

	public Array getElementsNames() {
		return userNames;
	}

	/**
	 * Linear search that returns the first definition whose name matches, or null if none does.
	 */
	public ReadOnlyRecord getElementRecord(String name) {
		for(int i = 0; i < defs.getSize(); i++) {
			ReadOnlyRecord rec = defs.getRecord(i);
			if(rec.getString("name").equals(name)) return rec;
		}
		return null;
	}
	
	/**
	 * settings is null until loadLocal has run.
	 */
	public Object getSetting(String name) {
		return settings.get(name);
	}

	public void setSetting(String name, Object o) {
		settings.put(name, o);
	}

	/**
	 * Reloads before editing so the change applies to the stored state. It returns without saving
	 * when the name is missing from the order list.
	 */
	public void _delete(ReadOnlyRecord p) {
		String actualName = p.getString("name");
		loadAll();
		int k = userNames.find(actualName);
		if(userNames.find(actualName) == -1) return;

		userNames.remove(k);
		for(int i = 0; i < defs.getSize(); i++)
			if(defs.getRecord(i).getString("name").equals(actualName)) 
				defs.remove(i);
		saveAll();
	}

	/**
	 * A known oldName is renamed in place and its definition replaced by rec. An unknown oldName
	 * appends both the name and the record, and either path ends in saveAll.
	 */
	public void _update(ReadOnlyRecord rec, String oldName) {
		loadAll();
		String newName = rec.getString("name");
		int i = userNames.find(oldName);
		if(i != -1) { // rename existing
			userNames.put(i, newName);
			for(int k = 0; k < userNames.getSize(); k++)
				if(defs.getRecord(k).getString("name").equals(oldName)) 
					defs.put(k, rec);
		} else { // add it
			userNames.add(newName);
			defs.add(rec);
		}
		saveAll();
	}

	/**
	 * Uses the record's own name as oldName, so it overwrites a same-named definition or appends a
	 * new one.
	 */
	public void _save(Record r) {
		_update(r, r.getString("name"));
	}

	private void loadLocal() {
		ReadOnlyRecord userRec = Application.app.getParamsEngine().getParam(
				defsParamPrefix + "." + source.getTabDefinitionBlock().getBaseTableName(), true);
		if(userRec == null) {
			// No stored record means default settings with fieldOrder 0 and an empty order list.
			settings = Record.createOneElementRecord("fieldOrder", new Integer(0));
			userNames = new Array();
		} else {
			settings = new Record(userRec.getRecord(PARAM_SETTINGS));
			userNames = new Array(userRec.getArray(PARAM_NAME_ORDER));
		}

		// scalanie elementów [userName != global]
		Array globalNames = new Array();
		for(int i = 0; i < defs.getSize(); i++) {
			globalNames.add(defs.getRecord(i).get("name"));
		}
		// Drops user names that have no definition (i-- revisits the slot that shifted down), then
		// appends missing definition names; user [B, X] with global [A, B] becomes [B, A].
		for(int i = 0; i < userNames.getSize(); i++)
			if(globalNames.find(userNames.getString(i)) == -1) {
				userNames.remove(i);
				i--;
			}
		for(int i = 0; i < globalNames.getSize(); i++) {
			String name = globalNames.getString(i);
			if(userNames.find(name) == -1) {
				userNames.add(name);
			}
		}
	}

	public TabFieldsManager getTabFieldsManager() {
		return tfMan;
	}
}
