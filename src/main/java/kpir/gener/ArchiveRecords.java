/*
 * Works on archived declaration rows in VAT7_10 inside one transaction opened by the constructor.
 * It finds the previous period's declaration to read its POZ62 surplus, and stores generated data
 * as a new or corrected row for the current period. It can also copy archived amounts into a
 * ReportInstance. Period keys come from the GPPeriodData print period when it is set, otherwise
 * from GManager.periodParam. corectionNo is shared state: copyToArch raises it when a row with the
 * current number exists, setCorrectionNo and copyFromArch set it directly, and lookups and writes
 * use it. Work ends with accept to commit or with dispose.
 */
package kpir.gener;

import kpir.Period;
import kpir.PeriodManager;

import qline.application.Application;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.Money;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;

public class ArchiveRecords
{
    /**
     * One transaction for every read and write; nothing is committed before accept.
     */
    private Transaction tr;
    private String pcode;
    private GPPeriodData gpperiod;
    private ReadOnlyRecord generatedData;
    /**
     * Stays zero unless a previous declaration is found.
     */
    private Money surplus = Money.ZERO;
    private int corectionNo = 0;
    /**
     * Set by checkPeriod when the current period has no predecessor.
     */
    private boolean firstPeriod  = false;
    private String title;
    
    public ArchiveRecords(String pcode, GPPeriodData gpperiod)
    {
        this.tr = Application.app.getDefaultBaseNode().createTransaction();
        this.pcode = pcode;
        this.gpperiod = gpperiod;
    }
    
    public boolean checkForPreviousDeclaration()
    {
        FinalRecord fr;
        Table archDec  = tr.openTable("VAT7_10","PERIODID");
        try
        {
            // With no previous-period row, the result is true only for an empty table or the first
            // period. firstPeriod is meaningful here only because getDeclaration has just run
            // checkPeriod.
            if((fr = getDeclaration(archDec, false)) != null)
               return getSurplusFromLastDeclaration(fr);
            else
            {
                if(archDec.isNull() || firstPeriod)
                    return true;
                else
                    return false;
            }
        }
        finally
        {
            archDec.dispose();
        }
    }
    
    private boolean getSurplusFromLastDeclaration(FinalRecord fr)
    {
        Table archPos = tr.openTable("VAT7_10", "PERIODID");
        try
        {
            boolean result = false;
            archPos.setFirst();
            while(archPos.isCurrent())
            {
                Record r = new Record(archPos.get());
                // Takes the first row with the same PERIODID, whatever its correction number, and
                // uses its POZ62 as the carried-over surplus.
                if(r.get("PERIODID").equals(fr.get("PERIODID")))
                {
                    surplus = r.getMoneyFromDouble("POZ62");
                    result = true;
                    break;
                }
                archPos.next();
            }
            return result;
        }	
        finally	
        {
            archPos.dispose();
        }
    }

    public Money getSurplus()
    {
        return surplus;
    }
    
    public void copyToArch(ReadOnlyRecord generatedData)
    {
        FinalRecord archRec;

        this.generatedData = generatedData;
        Table archTab = tr.openTable("VAT7_10", "PERIODID");
        try
        {
            // A row for this period with the current correction number means this write is the
            // next correction. For example, an existing correction 0 makes this row correction 1.
            if((archRec = getDeclaration(archTab, true)) != null)
                corectionNo = archRec.getInt("CORRECTIONNO") + 1;
            updateArchival(archTab, archRec);
        }
        finally
        {
            archTab.dispose();
        }
    }

    private FinalRecord getDeclaration(Table archTab, boolean isActual)
    {
        String period;
		
        // An empty key means the first period with nothing before it, so no row is searched.
        if(!(period = checkPeriod(isActual)).equals(""))
        {
            archTab.setFirst();
            while(archTab.isCurrent())
            {
                Record r= new Record(archTab.get());
                if(period.equals(r.get("PERIODID")))
                {
                    // For the previous period any correction matches; for the current period only
                    // the row whose CORRECTIONNO equals corectionNo matches.
                    if(!isActual)
                        return r.makeFinal();
                    if(corectionNo == r.getInt("CORRECTIONNO"))
                        return r.makeFinal();
                }
                archTab.next();
            }
            return null;
        }
        else
            return null;
    }

    private String checkPeriod(boolean isActual)
    {
        String period = "";

        int number = new Integer(GManager.periodParam.getInt("PERIODID")).intValue();
        // Current period: the print period key when set, otherwise PERIODID from the parameters.
        if(isActual)
        {
            if(gpperiod.getPrintPeriod() == null)
                period = new Integer(GManager.periodParam.getInt("PERIODID")).toString();
            else
                period = gpperiod.getPrintPeriod().getPeriodKey();
        }
        else
        {
            if(gpperiod.getPrintPeriod() != null)
            {
                if(gpperiod.getPrintPeriod() == null)
                    period = new Integer(GManager.periodParam.getInt("PERIODID")).toString();
                else
                    period = gpperiod.getPrintPeriod().getPeriodKey();
                // Key "1" marks the first period and returns an empty key after setting
                // firstPeriod.
                if(period.equals("1"))
                {
                    firstPeriod = true;
                    return new String("");
                }
				
                Period b = gpperiod.getPrintPeriod().getPeriod();
                PeriodManager pm = KpirConsts.getPeriodManager();
                Period previousPeriod = pm.getPreviousPeriod(b);
                // Prefers PeriodManager's predecessor of the print period. Failing that, it falls
                // back to PERIODID minus one, e.g. 5 gives "4".
                if(previousPeriod != null)
                    period = previousPeriod.getKey();
                else if(number != 1)
                    period = new Integer(number - 1).toString();
            }
            else if(number != 1)
                period = new Integer(number - 1).toString();
            else
                firstPeriod = true;
        }
        return period;
    }
    
    /**
     * For each scheme field row of pcode, either writes its amount to the archive or reads it back
     * into the report, keyed by CODE.
     */
    private void updateArchivalPositions(boolean isToArch, ReportInstance repInst)
    {
        Table archPos = tr.openTable("VAT7_10","PERIODID");
        Table decPos = tr.openTable("ACC_GEN_SCHEME_FIELD", "PCODE");

        try
        {
            // Limits the scan to the scheme fields for pcode.
            decPos = new NarrowTable(decPos, pcode);
            decPos.setFirst();
            while(decPos.isCurrent())
            {
                String code = decPos.get().getString("CODE");
                if(isToArch)
                    putRecord(code, archPos);
                else
                    getRecord(code, archPos, repInst);
                decPos.next();
            }
        }
        finally
        {
            decPos.dispose();
            archPos.dispose();
        }
    }

    private void getRecord(String code, Table archPos ,ReportInstance repInst)
    {
        double amount = Money.ZERO.toDouble();
        Record record = new Record();
		
        record.put("YEAR", gpperiod.getDateTo().getYear());
        record.put("PERIODID", gpperiod.getPrintPeriod().getPeriodKey());
        record.put("CORRECTIONNO", corectionNo);
        // Matches year, period key and correction number on the first three key fields. With no
        // match the position is set to 0. A print period must be set, since its key is read here
        // without a null check.
        if(archPos.search(record, 3))
        {
            FinalRecord rec = archPos.get();
            amount = rec.getDouble(code);
        }
        repInst.setRecordPosition(code, amount);
    }
	

    /**
     * Builds the archive row from generatedData, stamped with year, period key, dates, title and
     * correction number. It then adds the row or overwrites the one that search finds.
     */
    private void updateArchival(Table archTab, FinalRecord archRec)
    {
        Record rec = archTab.newRecord(generatedData);
        rec.put("YEAR", gpperiod.getDateTo().getYear());
        if(gpperiod.getPrintPeriod() != null )

            rec.put("PERIODID", gpperiod.getPrintPeriod().getPeriodKey());
        else
            rec.put("PERIODID", GManager.periodParam.get("PERIODID").toString());
		
        Date from = gpperiod.getDateFrom();
        Date to = gpperiod.getDateTo();
        // Dates are stored as day counts from 1 January 1970, so the day after that date is stored
        // as 1.
        long old = Date.daysFromBeginning(1970, 1, 1);
        rec.put("DATE_FROM", (int)Date.daysFromBeginning(
            from.getYear(), from.getMonth(), from.getDay()) - old);
        rec.put("DATE_TO", (int)Date.daysFromBeginning(
            to.getYear(), to.getMonth(), to.getDay()) - old);
        rec.put("NAME", title);
        // Keeps any LOGO field from generatedData out of the archive row.
        rec.removeField("LOGO");
      
        rec.put("CORRECTIONNO", corectionNo);

        // A row with the same key is replaced rather than duplicated.
        if(!archTab.search(rec))
            archTab.add(rec);
        else 
            archTab.modify(rec);
    }

    private void putRecord(String code, Table archPos)
    {
        Record record = new Record();
        record.put("YEAR", gpperiod.getDateTo().getYear());
        // Needs a print period, whose key is read without a null check.
        record.put("PERIODID", gpperiod.getPrintPeriod().getPeriodKey());
        record.put("PCODE", pcode);

        record.put("CODE", code);
        record.put("AMOUNT", generatedData.getDouble(code));
        record.put("CORRECTIONNO", corectionNo);
        Record r = archPos.newRecord(record);
        archPos.add(r);
    }
	
    public void copyFromArch(int correctionNo, ReportInstance repInst)
    {
        // Which archived correction is read depends only on this value.
        this.corectionNo = correctionNo;
        updateArchivalPositions(false, repInst);
        
    }
	
    public void accept()
    {
        // accept disposes the transaction itself, so the object is finished after either accept or
        // dispose.
        tr.acceptTransaction();
        tr.dispose();
    }
	
    public void dispose()
    {
        tr.dispose();
    }
	
    public void setCorrectionNo(int correctionNo)
    {
        this.corectionNo = correctionNo;
    }

    public void setDeclarationTitle(String declarationTitle)
    {
        // Written to NAME by copyToArch, so it must be set beforehand to give the row a name.
        this.title = declarationTitle;
    }

}
