/*
 * Contract for a report calculator: init once, then for each position switchPosition followed by
 * addToRecord, then read results with getRecords and addExtraData, and finally dispose.
 * ReportVat7Instance depends on this order.
 */
package kpir.gener;

import qline.basics.Record;
import qline.database.Transaction;

public interface ReportInstance {
    public void init(GPPeriodData gpperiod, String pcode);

    public void switchPosition(String code, Transaction tr);

    public void addToRecord();

    public void setRecordPosition(String code, double value);

    public boolean checkLastDeclaration();

    public Record getRecords(int correctionNo);

    public Record addExtraData(Record rec, int correctionNo);

    public void dispose();
}
