/*
 * Sums VAT register amounts for the book entries of one month and accumulates them in amount.
 * searchBookRecord narrows BOOK to the month of the period start. It keeps rows with DOC_TYPE 0
 * and the given TYPE whose country, benefit, tax-payer and month flags fit the current settings.
 * Each such row leads to a scan of the sale or buy register for rows with that entry number and a
 * matching tax code. The setters must be called before searching, and repeated searches keep
 * adding to amount. getSurplusFromLastPeriod instead replaces amount with the previous
 * declaration's surplus.
 */
package kpir.gener;

import qline.basics.Money;
import qline.basics.Record;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;

public class BookCache
{	
    /**
     * Rows without DOC_TYPE are treated as this type.
     */
    public static final int VAT_FACTURE = 0;
	
    public GPPeriodData gpperiod;
    private Transaction tr;
    private String position;
    private Money amount;
    private String taxCode;
    private boolean delivererPays = true;
    /**
     * 2 accepts every FLG_TU value; any other value must equal FLG_TU.
     */
    private int kindOfAction = 2;
    /**
     * Starts at 0, so only expense rows with FLG_ST 0 pass until it is set; 2 accepts all.
     */
    private int isPermament;
	
    public BookCache(Transaction tr, GPPeriodData gpperiod, 
        String position, String taxCode)
    {	
        this.tr = tr;
        this.gpperiod = gpperiod;
        this.position = position;
        this.taxCode = taxCode;
        amount = Money.ZERO;
    }
	
    public void searchBookRecord(
        String transactionType, int contractorCountryType, boolean isTax)
    {
        Table t = tr.openTable("BOOK", "MONTH_DATE");
        Record narrowRec = new Record();
        // BOOK months are 0-based: a period starting in month 3 narrows to MONTH 2.
        narrowRec.put("MONTH",gpperiod.getDateFrom().getMonth() -1);
        t = new NarrowTable(t,narrowRec.makeFinal(),1);
        try
        {
            t.setFirst();
            while(t.isCurrent())
            {
                Record result = new Record(t.get());
                if(result.getInt("DOC_TYPE", VAT_FACTURE) == VAT_FACTURE
                    && result.getString("TYPE").equals(transactionType)
                    && checkForCountry(
                       contractorCountryType, result.getInt("FLG_GD"))
                    && checkKindOfBenefit(result.getInt("FLG_TU"))
                    && checkWhoPaysTax(result.getInt("FLG_POD"))
                    && checkBookMonth(result.getInt("MONTH")))
                    chooseVatReg(transactionType, result, isTax);
                t.next();
            }
        }
        finally
        {
            t.dispose();
        }
       }

    public void setReciverToPay()
    {
        this.delivererPays = false;
    }

    public Money getAmount()
    {
        return amount;
    }

    public void setKindOfAction(int action)
    {
        this.kindOfAction = action;
    }

    public boolean getSurplusFromLastPeriod(String pcode) 
    {
        boolean lastDeclarationFound = true;

        // ArchiveRecords opens its own transaction, separate from tr.
        ArchiveRecords arch = new ArchiveRecords(pcode, gpperiod);
        if(arch.checkForPreviousDeclaration())
        {
            // Replaces the running amount instead of adding to it.
            this.amount = arch.getSurplus();
        }
        else
            lastDeclarationFound = false;
        return lastDeclarationFound;
    }

    public void setIsPermanentArticle(int action)
    {
        isPermament = action;
    }

    public void dispose()
    {
        tr.dispose();
    }
	
    private boolean checkBookMonth(int month)
    {
        if(gpperiod.getDateFrom().getMonth()
            == month + 1)
            return true;
        return false;
    }

    private boolean checkKindOfBenefit(int action)
    {	
        if(kindOfAction != 2)
        {
            if(this.kindOfAction == action)
                return true;
            else
                return false;
        }
        return true;
    }

    private void chooseVatReg(
        String transactionType, Record result, boolean isTax)
    {
        // Income rows search the sale register. Expense rows must also pass the FLG_ST check and
        // search the buy register. Any other type adds nothing.
        if(transactionType.equals("PRZYCH\u00d3D"))
            searchInVatReg(result.getInt("ID"),true,isTax);
        else if (transactionType.equals("ROZCH\u00d3D"))
        {
            if(checkPermamentOperation(result))
                searchInVatReg(result.getInt("ID"),false,isTax);
        }
    }

    private boolean checkPermamentOperation(Record result)
    {
        if(isPermament == 2)
            return true;
        else if(isPermament == result.getInt("FLG_ST"))
            return true;
        else
            return false;
    }

    private boolean checkWhoPaysTax(int taxPayer)
    {
        // The default deliverer-pays mode needs FLG_POD 0; after setReciverToPay it needs FLG_POD
        // 1.
        if(delivererPays && taxPayer == 0)
            return true;
        else if(!delivererPays && taxPayer == 1)
        {
            return true;
        } 
        return false;
    }

    private boolean checkForCountry(
        int contractorCountryType, int countryFromDatabase)
    {
        // Type 3 accepts database values 0 and 2, type 4 accepts every value, and other types need
        // an exact match. For example, type 3 with FLG_GD 1 fails.
        if(contractorCountryType == 3 && (countryFromDatabase == 0 || countryFromDatabase == 2))
        {
            return true;
        }
        if(countryFromDatabase == contractorCountryType || contractorCountryType == 4)
        {
            return true;
        }
        return false;
    }

    private void searchInVatReg(int posId, boolean income, boolean isTax)
    {
        Table vatReg;
        if(income)
            vatReg = tr.openTable("VAT_REG_SALE","EN");
        else
            vatReg = tr.openTable("VAT_REG_BUY","EN");

        // The whole register is scanned for each book row that passes the filters.
        vatReg.setFirst();
        while(vatReg.isCurrent())
        {
            Record rec = new Record(vatReg.get());
            if(rec.getInt("ENTRY_NO") == posId && checkTaxCode(rec))
            {
                if(isTax)
                    addToMem(rec.getMoneyFromDouble("VVAT"));
                else
                    addToMem(rec.getMoneyFromDouble("VNETTO"));
            }
            vatReg.next();
        }
        vatReg.dispose();
    }
	
    private boolean checkTaxCode(Record recordTaxCode)
    {
        // POZ31 takes every code except ZW. Other positions need the given tax code, or take any
        // code when taxCode is null.
        if(position.equals("POZ31") && !recordTaxCode.get("CODE").equals("ZW"))
            return true;
        else if(!position.equals("POZ31") && (
            (taxCode!=null && taxCode.equals(recordTaxCode.get("CODE")))
            || taxCode == null))
            return true;
        else
            return false;
    }
	
    private void addToMem(Money m)
    {
        // Each matching register amount is added to the total, so amounts from every search
        // accumulate.
        amount = m.addTo(amount);
    }
}
