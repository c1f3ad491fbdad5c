/*
 * Fills a desktop element page by page with records formatted as strings. beginFill has the inner
 * DbaseInterface build a table pipeline. Fields containing ':' are system parameters; the rest are
 * database fields, possibly '.'-separated lookup paths. These go into a DeepLookupTable that is
 * then narrowed, restricted by selection mode and multiplied. getNumberOfPages and fillPage move a
 * cursor over that pipeline, and endFill disposes it. The shared fieldTabDefinitions record exists
 * only between beginFill and endFill, so the calls must follow that order.
 */
package qline.qdraw.desktop;

import qline.application.Application;
import qline.application.WindowDataAction;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.browser.narrower.Narrower;
import qline.config.TabDefinitionBlock;
import qline.database.DeepLookupTable;
import qline.database.MultipliedTable;
import qline.database.NarrowTable;
import qline.database.Selection;
import qline.database.SelectionReadOnlyTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.qdraw.Qdraw;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.ModalInfoWindow;
import qline.scm.ModalParent;

public class DataFiller
{
    private DbaseInterface dbi;
    private DesktopElement element;
    
    /**
     * Maps each field name to the TabDefinitionBlock used to format its value; set in beginSEP,
     * nulled in endSEP.
     */
    private Record fieldTabDefinitions = null;
    
    public static final char LOOKUPFIELDS_SEPARATOR = '.';
    public static final char SYSPARFIELD_SEPARATOR = ':';
    
    public DataFiller(DesktopElement element)
    {
        this.dbi=new DbaseInterface();
        this.element = element;
    }
    
    private DesktopElement getElement()
    {
        return element;
    }
    
    private Array getFieldsArray ()
    {
        return getElement().getFieldsArray();
    }
    
    private int getRecordsPerPage()
    {
        return getElement().getNumberOfRecordsNeeded();
    }
    
    private TabDefinitionBlock getTabDef()
    {
        return Qdraw.getTabDef();
    }
    
    private Table getTable()
    {
        return Qdraw.getTable();
    }

    
    /**
     * True when the separator occurs anywhere, e.g. "T:F" with ':' is a system parameter field.
     */
    private boolean isFieldType (String fullField, char type)
    {
        if (fullField.indexOf(type) != -1)
            return true;
        
        return false;
    }
    
    /**
     * Returns the text before the first '.', without brackets: "A.B.C" gives "A", and a string
     * without '.' is returned whole.
     */
    private String getLookupBaseField (String fullLookupField)
    {
        int pos = fullLookupField.indexOf(LOOKUPFIELDS_SEPARATOR);
        if (pos == -1)
            return fullLookupField;
        
        return cutFromBrackets(fullLookupField.substring(0,pos));
    }
    
    /**
     * "(T):F" gives "T"; a field without ':' gives null.
     */
    private String getSysParTabName (String fullField)
    {
        int pos = fullField.indexOf(SYSPARFIELD_SEPARATOR);
        if (pos == -1)
            return null;
        return cutFromBrackets(fullField.substring(0,pos));
    }
    
    /**
     * Takes the part after the last '.', or else after the first ':': "A.B.C" gives "C", "T:F"
     * gives "F", "X.(F)" gives "F".
     */
    private String getFinalTabField (String fullLookupField)
    {
        int pos = fullLookupField.lastIndexOf(LOOKUPFIELDS_SEPARATOR);
        if (pos == -1)
            pos = fullLookupField.indexOf(SYSPARFIELD_SEPARATOR);
        if (pos == -1)
            return fullLookupField;
        return cutFromBrackets(fullLookupField.substring(pos+1));
    }
       
    public void beginFill()
    {
        dbi.beginSEP();
    }
    
    public void endFill()
    {
        dbi.endSEP();
        getElement().unfill();
    }
    
    /**
     * Rounds up: 25 records at 10 per page give 2, then 20 < 25 raises it to 3. Counting also
     * resets the cursor to the first record.
     */
    public int getNumberOfPages()
    {
        int count = dbi.getSEPRecordsCount();
        int recordsPerPage = getRecordsPerPage();
        int n = count/recordsPerPage;
        if (n * recordsPerPage < count) n++;
        return n;
    }
    
    /**
     * Database fields are kept only if they have a definition and that definition lists the final
     * field; others are left out. System parameter fields are then read from the system record for
     * their table, using an empty Record when none exists.
     */
    private Record translateToStrings(FinalRecord r) 
    {
        Record n = new Record();
        ReadOnlyArray a = r.getFields();
        
        for (int i = 0; i< a.getSize(); i++)
        {
            String field = a.getString(i);
            
            TabDefinitionBlock tabdef = (TabDefinitionBlock)fieldTabDefinitions.get(field);
            if (tabdef!=null)
            {
                String tabField = getFinalTabField(field);                
                if (tabdef.getTableFields().get(tabField)!=null)
                {
                    String value = tabdef.getStringRepresentation(r.get(field),tabField);
                    n.put(field,value);
                }
            }
        }
        a = getElement().getFieldsArray();
        for (int i = 0; i< a.getSize(); i++)
        {
            String field = a.getString(i);
            if (isFieldType(field, SYSPARFIELD_SEPARATOR))
            {
                TabDefinitionBlock tabdef = (TabDefinitionBlock)fieldTabDefinitions.get(field);
                String tabField = getFinalTabField(field);
                String tabIdent = getSysParTabName(field);

                ReadOnlyRecord rr = Application.app.getParamsEngine().getSystemRecord (tabIdent, Application.app.getTabDefinitionBlock(tabIdent).isLocalSystemParams());
                Record sysrec = rr == null ? new Record() : new Record(rr);
                String value = tabdef.getStringRepresentation(sysrec.get(tabField), tabField);
                n.put(field, value);
            }
        }
        return n;
    }
    
    /**
     * Pages start at 1: page 3 at 10 per page searches to position 20. Near the end fewer records
     * come back, so the array can be shorter than a page.
     */
    public void fillPage(int pageNumber)
    {
        Array a = new Array();
        int rpp = getRecordsPerPage();
        dbi.search(rpp*(pageNumber-1));
        for (int i=0; i< rpp; i++)
        {
            FinalRecord r = dbi.getNextSEPRecord();
            if (r!=null)
            {
                a.add(translateToStrings(r).makeFinal());
            }
        }
        getElement().fill(a);
    }
    

    /**
     * "(ABC)" gives "ABC" and "x(ab)y" gives "ab"; without a '(' before a ')', the string is
     * returned unchanged.
     */
    private String cutFromBrackets(String s)
    {
        int pos1 = s.indexOf('(');
        int pos2 = s.indexOf(')');
        if (pos1 >= 0 && pos2 > pos1)
            return s.substring(pos1 + 1, pos2);
        return s;
    }
    
    public class DbaseInterface
    {             
        private Transaction trans;
        
        private FinalRecord r = null;

        private Table t;
        
        /**
         * Number of records moved past since the first one; search uses it to move relatively.
         */
        private int actualPos;
 
        public void beginSEP()
        {            
            TabDefinitionBlock tabdef = Qdraw.getTabDef();
            
            ReadOnlyArray fields = DataFiller.this.element.getFieldsArray();
            
            fieldTabDefinitions = new Record();
            Array fromDB=new Array();
            for (int i=0;i<fields.getSize();i++)
            {
            	String field = fields.getString(i);
            	if (isFieldType(field, SYSPARFIELD_SEPARATOR))
                {
            		// System parameter fields take their definition from the tab holder by table
            		// name and are kept out of the database query.
            		fieldTabDefinitions.put(field, Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock (getSysParTabName(field)));
                }
            	else
                {
                    fromDB.add(field);
                }
            }
            // ID is always requested, so current-record mode can order by it and narrow to one ID.
            fromDB.add("ID");
            
            Transaction tr = Qdraw.getTable().getTransaction();
            
            // Lookups start with the base table's own lookup info, followed by any lookups from
            // the browser columns.
            Array lookups = Array.createOneElementArray(Selection.createSelectionLookupInfo(tabdef.getBaseTableName()));

            BrowserTabDefBlock btdf = new BrowserTabDefBlock(tabdef);
			ReadOnlyArray a = btdf.getColumnManager().getBrowserColumner().getLookups(false, null);
			if (a!=null) a.appendTo(lookups);				

            Narrower narr = Qdraw.getNarrower();
            
            Array order;
            // The narrower's internal order comes first, and the table's order is appended after
            // it.
            if (narr != null)
            {
                order = new Array(narr.getInternalOrder());
                Qdraw.getTable().getOrder().appendTo(order);
            }
            else 
                order = new Array(Qdraw.getTable().getOrder());
                
            // Each field is passed as its '.'-split parts; the definitions found for them are
            // merged into fieldTabDefinitions so database values can be formatted.
            DeepLookupTable dt = new DeepLookupTable(tr, tabdef.getBaseTableName(), order , lookups, toArrays(fromDB,LOOKUPFIELDS_SEPARATOR), String.valueOf(LOOKUPFIELDS_SEPARATOR));
            dt.getFieldTabDefinitions().copyTo(fieldTabDefinitions);
            
            t = dt;
            
            if (narr != null)
                t = narr.makeTable(t);

            // 1 = selected records only, 0 = current record only
            int dataMode = Qdraw.getSelectionMode();
            // Mode 1 keeps only selected records. Mode 0 narrows to the main table's current ID,
            // but only when both tables have a current record; otherwise all records stay. Other
            // modes leave the table as is.
            if (dataMode == 1)
                t = new SelectionReadOnlyTable(t, tabdef.getBaseTableName());
            else if (dataMode == 0)
            {
                t.setFirst();
                Table tt = Qdraw.getTable();
                
                if (t.isCurrent() && tt.isCurrent())
                {
                    ReadOnlyRecord actRec = tt.get();
                    
                	t.setOrder(Array.createOneElementArray("ID"));
                    t = new NarrowTable(t, actRec.get("ID"));                    
                }
            }            
            int repeatCount = Qdraw.getRepeatEach();
            
            t = new MultipliedTable(t, repeatCount);
            
            // Starts from the first record with actualPos at 0, so search offsets count from the
            // beginning.
            t.setFirst();
            
            actualPos = 0;
        }        
        
        public void endSEP()
        {            
            // Requires beginSEP to have built the table first.
            t.dispose();
            fieldTabDefinitions=null;
        }
        
        public FinalRecord getNextSEPRecord()
        {        	
            FinalRecord r=null;
            // Before the first record, step onto it so the first call returns it.
            if (t.isBof()) t.next();
            if (t.isCurrent()){                
                r=t.get();
            }else{
                return null;
            }
            
            // The cursor advances after reading, so the next call returns the following record.
            // Any after-action gets TYPE "DATA" and the record on each call.
            t.next();
            actualPos++;
            WindowDataAction afterAction = Qdraw.getAfterAction();
            if (afterAction!=null)
            {
            	Record data = new Record();
                data.put("TYPE", "DATA");
                data.put("RECORD",r);
            	afterAction.setData(data);
            	afterAction.run();
            }
            return r;
        }        
    
        public int getSEPRecordsCount()
        {
            // Counting may walk the whole pipeline, so a wait message is shown for its duration.
            ModalInfoWindow mi = Application.app.showModalInfo((ModalParent) null, Application.app.translate("QM_LABELS", "Prosz\u0119 czeka\u0107"), 
                    									Application.app.translate("QM_LABELS", "Trwa zliczanie rekord\u00f3w..."));
            
            t.setFirst();
            // moving far past the end returns the number of records passed
            int ilosc = t.moveBy(100000000);
            // Returns to the start and resets actualPos, so the following search moves from the
            // first record.
            t.setFirst();
            actualPos = 0;
            Application.app.hideModalInfo(mi);
            return ilosc;            
        }
        
        public void search(int pos)
        {
            // Moves only the difference: from 10 to 30 it calls moveBy(20), and it adds the
            // distance actually moved, so a short move near the end keeps actualPos accurate.
            actualPos += t.moveBy(pos-actualPos);
        }
        
        /**
         * Splits each string at every separator: "A.B" gives [A, B], "A" gives [A], "A..B" gives
         * [A, "", B], "A." gives [A, ""].
         */
        public ReadOnlyArray toArrays(ReadOnlyArray arr, char separator)
        {
	        Array res = new Array();
	        for (int i = 0; i< arr.getSize(); i++)
	        {
	            String s = arr.getString(i);
	            Array cur = new Array();
	            int to=0, from=0;
	            while (to!=-1)
	            {
	                to = s.indexOf(separator, from);
	                if (to != -1)
	                {
	                    cur.add(s.substring(from, to));
	                    from = to+1;
	                }
	                else cur.add(s.substring(from));
	            }
	            res.add(cur);
	        }
	        return res;
        }


    }  

}
