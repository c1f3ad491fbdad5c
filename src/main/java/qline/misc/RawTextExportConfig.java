/*
 * Reads an export configuration record: an Exports array of entries, each with a Name and a Tables
 * array whose entries carry a Table id. The constructor caches the export names in order. The
 * other lookups scan the arrays again on each call and hand a matched export and table, together
 * with the global record, to RawTextExportTableConfig.
 */
package qline.misc;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;

public class RawTextExportConfig {
	
	private final FinalRecord fGlobalConfig;
	
	private final FinalArray fExportNames;

	public RawTextExportConfig(FinalRecord aConfigRecord) {
		fGlobalConfig = aConfigRecord;
		FinalArray es = fGlobalConfig.getFinalArray(PN_EXPORTS);
		Array ens = new Array();
		// A duplicated name is listed as often as it occurs, while the lookups below return only
		// the first match.
		for(int i=0;i<es.getSize();++i) {
			FinalRecord ec = es.getFinalRecord(i);
			ens.add(ec.getString(PN_NAME));
		}
		fExportNames = ens.makeFinal();
	}
	
	public FinalArray getExportNames() {
		return fExportNames;
	}
	
	public FinalArray getTables(String anExportName) {
		FinalRecord ec = getExportConfig(anExportName);
		FinalArray tcs = ec.getFinalArray(PN_TABLES);
		Array tns = new Array();
		for(int i=0;i<tcs.getSize();++i) {
			FinalRecord tc = tcs.getFinalRecord(i);
			tns.add(tc.getString(PN_TABLE));
		}
		return tns.makeFinal();
	}
	
	public RawTextExportTableConfig getRawTextExportTableConfig(String anExportName, String aTableId) {
		FinalRecord ec = getExportConfig(anExportName);
		// Both the export lookup and the table lookup throw Error when the name or id is absent.
		return new RawTextExportTableConfig(anExportName, aTableId, fGlobalConfig, ec, getTableConfig(aTableId, ec));
	}
	
	private FinalRecord getExportConfig(String anExportName) {
		FinalArray es = fGlobalConfig.getFinalArray(PN_EXPORTS);
		for(int i=0;i<es.getSize();++i) {
			FinalRecord ec = es.getFinalRecord(i);
			if (ec.getString(PN_NAME).equals(anExportName))
				return ec;
		}
		// Throws Error rather than an Exception, so catch (Exception) blocks do not intercept an
		// unknown export name.
		throw new Error("Export '"+anExportName+"' doesn't exist.");
	}

	private FinalRecord getTableConfig(String anExportName, String aTableId) {
		return getTableConfig(aTableId, getExportConfig(anExportName));
	}

	private FinalRecord getTableConfig(String aTableId, FinalRecord aExportConfig) {
		FinalRecord ec = aExportConfig;
		FinalArray tcs = ec.getFinalArray(PN_TABLES);
		for(int i=0;i<tcs.getSize();++i) {
			FinalRecord tc = tcs.getFinalRecord(i);
			if (tc.getString(PN_TABLE).equals(aTableId))
				return tc;
		}
		// The message names both the missing table id and the export that was searched.
		throw new Error("Table '"+aTableId+"' doesn't exist"+ " in export '"+aExportConfig.getString(PN_NAME)+"'.");
	}

	private static final String PN_EXPORTS = "Exports";
	private static final String PN_NAME = "Name";
	private static final String PN_TABLES = "Tables";
	private static final String PN_TABLE = "Table";
	
}
