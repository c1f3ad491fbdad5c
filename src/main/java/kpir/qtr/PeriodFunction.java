/*
 * Converts each record passed through the qtr conversion into a copy with PERIOD set to 1. It
 * keeps every converted record in one static map keyed by table name, which all instances share.
 * Callers can later ask which tables were seen and fetch their records.
 */
package kpir.qtr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyIntArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qtr.QtrRecordConversionFunction;

public class PeriodFunction extends QtrRecordConversionFunction {
	
	/**
	 * A table's list is created when its first record is converted.
	 */
	private static Map<String,List<ReadOnlyRecord>> records = new HashMap<String,List<ReadOnlyRecord>>();
	
	public PeriodFunction(String tableName, FinalRecord record, ReadOnlyArray fields, ReadOnlyIntArray types, ProcessCommunicator pcom) {
		super(tableName, record, fields, types, pcom);
	}
	
	/**
	 * Every converted record gets PERIOD set to 1 on a new Record built from the incoming one, and is
	 * collected under its table.
	 */
	public FinalRecord convert() {
		Record rec = new Record(record);
		rec.put("PERIOD", 1);
		FinalRecord converted = rec.makeFinal();
		records.computeIfAbsent(tableName, t -> new ArrayList<ReadOnlyRecord>()).add(converted);
		return converted;
	}
	
	public static Set<String> tablesCollected() {
		return new HashSet<String>(records.keySet());
	}
	
	/**
	 * Returns null for a table that never had a record converted; otherwise it returns the stored
	 * list itself, not a copy.
	 */
	public static List<ReadOnlyRecord> recordsCollected(String tableName) {
		return records.get(tableName);
	}

}
