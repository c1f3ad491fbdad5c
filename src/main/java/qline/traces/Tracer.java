/*
 * Records audit traces of table edits in the TRACES table, with per-field detail rows in
 * TRACES_SPEC. Construction reads traces.cfg for the Enabled flag and the Bases list, and stores
 * the instance in the static tracer field. A caller reports an operation through logAction. It
 * goes on only when tracing is enabled, match finds a Bases entry and that entry's ACTIONS list
 * names the operation. logRecord then writes one TRACES row, and for inserts and modifications it
 * calls logSpecRec to write TRACES_SPEC rows in the same transaction.
 */
package qline.traces;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Time;
import qline.browser.BrowserWindow;
import qline.config.Config;
import qline.config.TabDefinitionBlock;
import qline.database.BaseAbortException;
import qline.database.Table;
import qline.database.Transaction;
import qline.recordedit.RecordEditTabDefBlock;

public class Tracer {
	public static final String TRACES_DATABASE_FILENAME = "TRACES";
	public static final String TRACES_SPEC_DATABASE_FILENAME = "TRACES_SPEC";

	/**
	 * Selector codes that decide how match compares a Bases entry's NAME with the table
	 * definition: by exact name, by name prefix, or by base table name.
	 */
	public static final int SELECTOR_TYPE_TABDEFNAME = 1;
	public static final int SELECTOR_TYPE_TABDEFPREFIX = 2;
	public static final int SELECTOR_TYPE_BASENAME = 3;

	/**
	 * Operation codes passed to logAction. INSMOD is 3 and is compared by equality as an operation
	 * of its own, not as INSERT combined with MODIFY.
	 */
	public static final int OPERATION_TYPE_INSERT = 1;
	public static final int OPERATION_TYPE_MODIFY = 2;
	public static final int OPERATION_TYPE_DELETE = 4;
	public static final int OPERATION_TYPE_INSMOD = 3;
	
	/**
	 * Text forms of the operation codes, which isRightAction compares case-insensitively with the
	 * entries of a Bases entry's ACTIONS list.
	 */
	public static final String OPERATION_TYPE_DELETE_STR = "DEL";
	public static final String OPERATION_TYPE_INSERT_STR = "INS";
	public static final String OPERATION_TYPE_MODIFY_STR = "MOD";
	public static final String OPERATION_TYPE_INSMOD_STR = "INSMOD";

	/**
	 * Config file name and the keys read from it; NAME, ACTIONS, KEY and FIELDS are read from each
	 * entry of the Bases array.
	 */
	public static final String TRACES_FILENAME_CONFIG = "traces.cfg";
	public static final String TRACES_ENABLED = "Enabled";
	public static final String TRACES_BASES = "Bases";
	public static final String TRACES_NAME = "NAME";
	public static final String TRACES_ACTIONS = "ACTIONS";
	public static final String TRACES_KEY = "KEY";
	public static final String TRACES_FIELDS = "FIELDS";

	public static final Array DEFAULT_FIELDS_MODIFY = 
		Array.createArray("DATAMOD", "OSOBAMOD", "CZASMOD");
	public static final Array DEFAULT_FIELDS_INSERT = 
		Array.createArray("DATAINS", "OSOBAINS", "CZASINS");
	/**
	 * Columns in both TRACES and TRACES_SPEC that receive the current day number, the user name
	 * and the current time, addressed by positions 0, 1 and 2.
	 */
	public static final Array DEFAULT_FIELDS_DEST = 
		Array.createArray("DATA", "QPERSON", "QTIME");

	/**
	 * Length limits for DESC, TABLE_ID and QKEY. A longer value is cut to one character less than
	 * its limit, so a 150-character description is stored as its first 99 characters.
	 */
	public static final int DESC_LEN = 100;
	public static final int TABLE_LEN = 40;
	public static final int KEY_LEN = 40;


	/**
	 * Starts as base-name selection, so match compares each entry's NAME with the definition's
	 * base table name.
	 */
	private int type = SELECTOR_TYPE_BASENAME;
	private boolean enabled = false;
	private ReadOnlyArray bases = null;
	private String destDirectory;


	/**
	 * Stores this instance as the shared Tracer.tracer before loading configuration.
	 */
	public Tracer() {
		tracer = this;
		readConfigRecord();
	}

	/**
	 * Loads traces.cfg. bases stays null when the Bases array is absent, and then match rejects
	 * every operation. Enabled defaults to false, and the method always returns null.
	 */
	private FinalRecord readConfigRecord() {
		FinalRecord globalConfig = (FinalRecord) Config.read(TRACES_FILENAME_CONFIG);

		if (globalConfig.getArray(TRACES_BASES) != null) {
			bases = globalConfig.getArray(TRACES_BASES);			
		}
		
		enabled = globalConfig.getBoolean(TRACES_ENABLED, false);
		return null;
	}
	
	/**
	 * Takes the transaction from the browser's table and the definition block from its browser tab
	 * definition.
	 */
	public boolean logAction(int oper, BrowserWindow bw,
			ReadOnlyRecord recbef, ReadOnlyRecord recaft){
		return logAction(oper, bw.getTable().getTransaction(), 
				bw.getBrowserTabDefBlock().getTabDefinitionBlock(), recbef, recaft);
	}


	/**
	 * zapis logu
	 * @param oper
	 * @param tr
	 * @param tdb
	 * @param recbef
	 * @param recaft
	 * @return czy log zostal zapisany
	 */
	public boolean logAction(int oper, Transaction tr, 
			TabDefinitionBlock tdb, ReadOnlyRecord recbef,
			ReadOnlyRecord recaft) {

		// Returns false without touching any table when tracing is disabled, no Bases entry
		// matches, or the operation is not listed in the entry's ACTIONS.
		if(!enabled){return false;}
		FinalRecord confRec = match(oper, tdb, recbef, recaft);
		if (confRec == null) {
			return false;
		}
		if (!isRightAction(confRec, oper)) {
			return false;
		}

		return logRecord(confRec, oper, tdb, tr, recbef, recaft);
	}
	
	/**
	 * Writes one TRACES_SPEC row for each reported table field, linked to the trace through
	 * iLinkID, and skips fields named in FIELDS. With both records present, a field is reported
	 * when its values differ, and missing values compare as empty strings. With only recaft
	 * present, a field is reported when its value is non-null. With recaft null, nothing is
	 * reported.
	 */
	private void logSpecRec(FinalRecord confRec, ReadOnlyRecord recbef,
				ReadOnlyRecord recaft, TabDefinitionBlock tdb, Transaction tr,
				long iLinkID){
		
		// retdb gives the TRACES_SPEC column lengths used for truncation, and retdbR gives the
		// field labels of the traced table.
		RecordEditTabDefBlock retdb = new RecordEditTabDefBlock("TRACES_SPEC");
		RecordEditTabDefBlock retdbR = new RecordEditTabDefBlock(tdb);
		
		FinalArray faFields = confRec.getArray(TRACES_FIELDS) == null ? null
				: confRec.getArray(TRACES_FIELDS).makeFinal();
		Table tTS = tr.openTable("TRACES_SPEC", Array.createArray("ID"));
		FinalArray faF = tdb.getAllTableFields().makeFinal();
		
		for (int n = 0; n < faF.getSize(); n++) {
			String cPole = faF.getString(n);
			if (faFields != null && faFields.find(cPole) != -1 && faFields.getSize() != 0) {
				continue;
			}
			
			boolean lRaportuj = false;
			if (recbef!= null && recaft != null){
				lRaportuj = !recbef.get(faF.getString(n), "").equals(recaft.get(faF.getString(n), ""));
			} else if (recbef== null && recaft != null){
				lRaportuj = recaft.get(faF.getString(n)) != null;
			}
			
			if (lRaportuj) {
				Record rTS = tTS.newRecord();
				rTS.put("LINKID", iLinkID);
				// QACTION is 1 on every detail row, whether it comes from an insert or a
				// modification.
				rTS.put("QACTION", 1);
				rTS.put("QKEY", tdb.getStringRepresentation(
						recaft.get(confRec.getString(TRACES_KEY)), confRec
								.getString(TRACES_KEY)));
				rTS.put(DEFAULT_FIELDS_DEST.getString(0), Date.getCurrent()
						.getDayNumber());
				rTS.put(DEFAULT_FIELDS_DEST.getString(1), Application.app
						.getUserName());
				rTS.put(DEFAULT_FIELDS_DEST.getString(2), Time.getCurrentDST()
						.toLong());

				if (confRec.getString(TRACES_NAME).length() > TABLE_LEN) {
					rTS.put("TABLE_ID", confRec.getString(TRACES_NAME)
							.substring(0, TABLE_LEN - 1));
				} else {
					rTS.put("TABLE_ID", confRec.getString(TRACES_NAME));
				}
				if (rTS.getString("QKEY").length() > KEY_LEN) {
					rTS.put("QKEY", rTS.getString("QKEY").substring(0,
							KEY_LEN - 1));
				}
				
				// The table title is the header's TITLE, trimmed and cut to the length of the
				// TABLE_NAME column.
				String cTableName = tdb.getHeaderRec().getString("TITLE", "").trim();
				if(cTableName.length() > retdb.getLength("TABLE_NAME")){					
					cTableName = cTableName.substring(0, new Long(retdb.getLength("TABLE_NAME")).intValue());
				}
				
				rTS.put("TABLE_NAME", cTableName);
				rTS.put("QFIELD_ID", faF.getString(n));
				rTS.put("QFIELD_NAME", retdbR.getLabel(faF.getString(n)));

				// Without a before record the before value is the literal text "null", which the
				// check below uses to recognise inserted fields.
				String cBefValue = "null";
				if (recbef != null) {
					cBefValue = recbef.get(faF.getString(n),"null").toString();	
				}

				long iLenB = retdb.getLength("BEFVALUE");
				if(cBefValue.length() > iLenB){					
					cBefValue = cBefValue.substring(0, new Long(iLenB).intValue());
				}
				String cAftValue = recaft.get(faF.getString(n),"").toString();
				
				long iLenA = retdb.getLength("AFTVALUE");
				if(cAftValue.length() > iLenA){					
					cAftValue = cAftValue.substring(0, new Long(iLenA).intValue());
				}

				rTS.put("BEFVALUE", cBefValue);
				rTS.put("AFTVALUE", cAftValue);
				
				// Skips a row whose after value is blank while its before value is "null", such as
				// an inserted field holding only spaces.
				boolean lAdd = true;
				if(cAftValue.trim().equals("") && cBefValue.trim().equals("null")){
					lAdd= false;
				}

				if (lAdd) {
					try {
						// A failed add is printed and the loop goes on with the next field; the
						// table is disposed after the loop.
						tTS.add(rTS.makeFinal());
					} catch (BaseAbortException e) {
						System.out.println("Nie udalo sie dodac specyfikacji logu:"+rTS);
					}
				}
			}
		}
		tTS.dispose();
	}	

	/**
	 * Writes one TRACES row and returns whether it was added. A modification that changes no field
	 * outside FIELDS writes nothing and returns false, as does a null transaction. QACTION is 1
	 * for modify, 2 for insert, 0 for delete and 3 for INSMOD, matching the label array in
	 * TracesManager.
	 */
	public boolean logRecord(FinalRecord confRec, int oper, TabDefinitionBlock tdb, Transaction tr,
			ReadOnlyRecord recbef, ReadOnlyRecord recaft) {

		String msg = "";
		int iModFields = 0;
		// Counts the changed fields outside FIELDS. For example, if only a field listed in FIELDS
		// changed, iModFields stays 0 and nothing is logged.
		if (oper == OPERATION_TYPE_MODIFY) {
			ReadOnlyArray fields = confRec.getArray(TRACES_FIELDS);
			boolean changed = false;
			FinalArray faF = tdb.getAllTableFields().makeFinal();
			for (int n = 0; n < faF.getSize(); n++) {
				String cPole = faF.getString(n);
				if(fields != null && fields.find(cPole) != -1){
					continue;
				}
				if(!recbef.get(faF.getString(n), "").equals(recaft.get(faF.getString(n), ""))){
					changed = true;
					iModFields++;
				}
			}
			if (!changed) {
				return false;
			}
		}

		if (tr == null) {
			System.out.println("Brak transakcji - logowanie wylaczone");
			return false;
		}

		Table traceTab = tr.openTable("TRACES", Array.createArray("ID"));		
		Record logRec = traceTab.newRecord();
		
		
		// Detail rows are written before the main row is added, linked by the ID read from the new
		// record at this point.
		if (oper == OPERATION_TYPE_MODIFY) {
			logRec.put("QACTION", 1);
			logRec.put("QKEY", tdb.getStringRepresentation(
					recaft.get(confRec.getString(TRACES_KEY),""), confRec
							.getString(TRACES_KEY,"")));
			
			msg = "ilość zmian: "+iModFields;
			logSpecRec(confRec, recbef, recaft, tdb, tr, 
					logRec.getLong("ID", 0L));
			
		} else if (oper == OPERATION_TYPE_INSERT) {
			logRec.put("QKEY", tdb.getStringRepresentation(
					recaft.get(confRec.getString(TRACES_KEY),""), confRec
							.getString(TRACES_KEY,"")));
			logRec.put("QACTION", 2);
			// For inserts, the count covers fields outside FIELDS whose after value is non-null
			// and not empty; the count goes into DESC.
			ReadOnlyArray fields = confRec.getArray(TRACES_FIELDS);
			FinalArray faF = tdb.getAllTableFields().makeFinal();
			for (int n = 0; n < faF.getSize(); n++) {
				String cPole = faF.getString(n);
				if (fields != null && fields.find(cPole) != -1){
					continue;
				}
				if (recaft.get(faF.getString(n))!= null &&
							!recaft.get(faF.getString(n), "").equals("")) {
					iModFields++;
				}
			}
			msg = "ilość zmian: "+iModFields;
			logSpecRec(confRec, null, recaft, tdb, tr, 
					logRec.getLong("ID", 0L));
			
		} else if (oper == OPERATION_TYPE_DELETE) {
			// Deletes take the key from recbef, because there is no after record. They write no
			// detail rows and leave DESC empty.
			logRec.put("QACTION", 0);
			logRec.put("QKEY", tdb.getStringRepresentation(
					recbef.get(confRec.getString(TRACES_KEY),""), confRec
							.getString(TRACES_KEY,"")));
			msg = "";
		} else if (oper == OPERATION_TYPE_INSMOD) {
			System.out.println("recbef="+recbef+" recaft="+recaft);

			logRec.put("QKEY", tdb.getStringRepresentation(
					recaft.get(confRec.getString(TRACES_KEY),""), confRec
							.getString(TRACES_KEY,"")));
			// For INSMOD, FIELDS acts as the list of fields to show. DESC holds the before
			// record's listed values, then "->", then the after record's values.
			logRec.put("QACTION", 3);
			msg = prepareMessage(tdb, recbef, confRec.getArray(TRACES_FIELDS));
			msg = msg+"->"+prepareMessage(tdb, recaft, confRec.getArray(TRACES_FIELDS));
		}

		logRec.put(DEFAULT_FIELDS_DEST.getString(0), Date.getCurrent()
				.getDayNumber());
		logRec.put(DEFAULT_FIELDS_DEST.getString(1), Application.app
				.getUserName());
		logRec
				.put(DEFAULT_FIELDS_DEST.getString(2), Time.getCurrentDST()
						.toLong());


		if (msg.length() > DESC_LEN) {
			msg = msg.substring(0, DESC_LEN - 1);
		}
		logRec.put("DESC", msg);

		// TABLE_ID holds the configured NAME of the matching Bases entry, not the definition's
		// name.
		if (confRec.getString(TRACES_NAME).length() > TABLE_LEN) {
			logRec.put("TABLE_ID", confRec.getString(TRACES_NAME).substring(0,
					TABLE_LEN - 1));
		} else {
			logRec.put("TABLE_ID", confRec.getString(TRACES_NAME));
		}
		if (logRec.getString("QKEY").length() > KEY_LEN) {
			logRec.put("QKEY", logRec.getString("QKEY").substring(0,
					KEY_LEN - 1));
		}


		boolean added = true;
		try {
			traceTab.add(logRec.makeFinal());
		} catch (BaseAbortException e) {
			// A failed add is printed and the method returns false.
			System.out.println("Nie udalo sie dodac logu:"+logRec);
			added = false;
		} 

		traceTab.dispose();
		return added;
	}

	/**
	 * Joins the string representations of the listed fields that exist in the table, separated by
	 * ";". For example, fields [A, B] with values 5 and x give "5;x".
	 */
	private String prepareMessage(TabDefinitionBlock tdb, ReadOnlyRecord rec,
			ReadOnlyArray fields) {
		String ret = "";
		FinalArray faF = tdb.getAllTableFields().makeFinal();
		for (int n = 0; n < fields.getSize(); n++) {
			String cField = fields.getString(n);
			if (faF.find(cField) > -1) {
				if (n > 0) {
					ret += ";";
				}
				ret += tdb.getStringRepresentation(
						rec.get(fields.getString(n), ""), fields.getString(n));
			}
		}
		return ret;
	}

	/**
	 * Copies the n-th listed field into the n-th DEFAULT_FIELDS_DEST column, pairing list
	 * positions with DATA, QPERSON and QTIME.
	 */
	private void copyFields(ReadOnlyRecord rec, Record destRec,
			ReadOnlyArray fields) {
		for (int n = 0; n < fields.getSize(); n++) {
			destRec.put(DEFAULT_FIELDS_DEST.getString(n), rec.get(fields
					.getString(n)));
		}
	}


	/**
	 * Returns true when any ACTIONS entry names the operation, ignoring case. For example, ACTIONS
	 * ["mod","del"] accepts operations 2 and 4 and rejects 1. A missing ACTIONS list rejects every
	 * operation.
	 */
	private boolean isRightAction(FinalRecord confRec, int oper) {
		ReadOnlyArray actions = confRec.getArray(TRACES_ACTIONS);

		if (actions == null) {
			return false;
		}

		for (int n = 0; n < actions.getSize(); n++) {
			if (oper == OPERATION_TYPE_MODIFY && actions.getString(n).equalsIgnoreCase(
							OPERATION_TYPE_MODIFY_STR)) {
				return true;
			}

			if (oper == OPERATION_TYPE_INSERT && actions.getString(n).equalsIgnoreCase(
							OPERATION_TYPE_INSERT_STR)) {
				return true;
			}

			if (oper == OPERATION_TYPE_DELETE && actions.getString(n).equalsIgnoreCase(
							OPERATION_TYPE_DELETE_STR)) {
				return true;
			}

			if (oper == OPERATION_TYPE_INSMOD && actions.getString(n).equalsIgnoreCase(
							OPERATION_TYPE_INSMOD_STR)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the first Bases entry whose NAME fits the definition under the current selector
	 * type, or null if none does. Null entries and entries with an empty NAME are skipped.
	 * Operation 0, a modification without an after record, two null records or a missing Bases
	 * list return null at once.
	 */
	private FinalRecord match(int oper, TabDefinitionBlock tdf,
			ReadOnlyRecord rbef, ReadOnlyRecord raft) {

		if (rbef == null && raft == null) {
			return null;
		}

		if (oper == OPERATION_TYPE_MODIFY && raft == null) {
			return null;
		}

		if (oper == 0) {
			return null;
		}

		if (bases == null) {
			return null;
		}

		for (int n = 0; n < bases.getSize(); n++) {
			FinalRecord r = bases.getFinalRecord(n);

			if (r == null || r.getString(TRACES_NAME, "").equalsIgnoreCase("")){
				continue;
			}
			
			if (type == SELECTOR_TYPE_TABDEFNAME
					&& tdf.getName().equals(r.getString(TRACES_NAME))) {
				return r;
			}
			if (type == SELECTOR_TYPE_TABDEFPREFIX
					&& tdf.getName().startsWith(r.getString(TRACES_NAME,""))) {
				return r;
			}
			if (type == SELECTOR_TYPE_BASENAME) {
				String base = tdf.getBaseTableName();
				if (base != null && base.equals(r.getString(TRACES_NAME,"")))
					return r;
			}
		}
		return null;
	}
	

	/**
	 * Set by the constructor to the most recently constructed instance.
	 */
	public static Tracer tracer;
}
