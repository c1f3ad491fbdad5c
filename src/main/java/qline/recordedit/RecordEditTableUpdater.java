/*
 * Keeps running totals in a parent's data up to date as child records are added, removed or
 * changed. The parent data is either a Record or a RecordEditParamsManager, and the private get
 * and set helpers switch on that type. Each change goes through calculateRecord with a direction
 * of +1 or -1. For every registered updater field, that method evaluates the child record against
 * the parent's current values, combines the result with the parent's stored value and writes it
 * back. reset puts each updater field back to the value its table line gives for null, and it
 * decides whether sums must be recounted on start. Both calculateRecord and reset read
 * childTabdef, so setChildTabdef must be called first.
 */
package qline.recordedit;

import qline.basics.Array;
import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableFieldBASEFUN;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.database.TableUpdater;
import qline.relations.ParentRelationData;

/**
*   To jest Table Updater, ktory przelicza sumy w danych rodzica
*   przy dodawaniu, usuwaniu i modyfikacji rekordow.
*  
**/
public class RecordEditTableUpdater implements TableUpdater 
{
    /**
    *   Table Field z UpdaterField w tabdef. Trzymane w Array.
    **/
    private Array updaterFields = new Array();
    /** Dane rodzica: Record albo RecordEditParamsManager. **/
    private Object pardata;
    
    /** definicja rodzica. **/
    private TabDefinitionBlock parentTabdef;
    
    /** definicja siebie. **/
    private TabDefinitionBlock childTabdef;
    
    /**
    *   Czy zawsze przeliczac sumy.
    **/
    private boolean recountAlways;
    
    /**
     * Same as the three-argument form with recountAlways false.
     */
    public RecordEditTableUpdater(Object pardata, TabDefinitionBlock parentTabdef) 
    {
        this(pardata, parentTabdef, false);
    }
    public RecordEditTableUpdater(Object pardata, TabDefinitionBlock parentTabdef, boolean recountAlways) 
    {
        this.pardata = pardata;
        this.parentTabdef = parentTabdef;
        this.recountAlways = recountAlways;
    }
    
    /**
     * The field's name must also name a table line in parentTabdef, because calculateRecord and
     * reset look that line up by name and use it directly.
     */
    public void addUpdaterField(ConfigTableFieldBASEFUN ctfb)
    {
        updaterFields.add(ctfb);
    }
    
    public void setChildTabdef(TabDefinitionBlock td)
    {
        childTabdef = td;
    }
    
    public void addRecord(ReadOnlyRecord rec)
    {
        calculateRecord(rec, 1);
    }
    
    public void removeRecord(ReadOnlyRecord rec)
    {
        calculateRecord(rec, -1);
    }
    
    /**
     * Removing the old record before adding the new one makes the net change new minus old. For
     * example, parent 10, old 3 and new 5 gives 10 - 3 = 7, then 7 + 5 = 12.
     */
    public void modifyRecord(ReadOnlyRecord oldrec, ReadOnlyRecord newrec)
    {
        calculateRecord(oldrec, -1);
        calculateRecord(newrec, 1);
    }
    
    /**
     * dir is compared only against -1, so any other value takes the adding path.
     */
    void calculateRecord(ReadOnlyRecord rec, int dir) 
    {
        // pobierz tabela child
        RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(childTabdef);
        // The evaluator sees the parent as it stands before this loop writes any field.
        ParentRelationData parrel = new ParentRelationData(null, null, null, 
            new Record(getParentObjectAsRecord()), new RecordEditTabDefBlock( parentTabdef ), null);
        retdb.setParentRelationData( parrel );
        
        AutFunEvaluator eval = new AutFunEvaluator(retdb, rec, -1);
        
        for (int i = 0; i < updaterFields.getSize(); i++) {
            ConfigTableFieldBASEFUN ctfb = (ConfigTableFieldBASEFUN)updaterFields.get(i);
            
            Object obj = getSourceObject(ctfb.getName());
            
            ConfigTableLine line = parentTabdef.getTableLine(ctfb.getName());
            // Current parent value as an AutFunObject, with null handling decided by the field's
            // doNullConvert flag.
            AutFunObject resobj = line.getAutFunObject(obj, ctfb.doNullConvert());
            AutFunObject autobj;
            // Removal negates the child's value and adds it to the parent's value. For example,
            // parent 10 and child 4 gives -4 + 10 = 6.
            if (dir == -1) {
                ctfb.getRecordValue(eval);
                autobj = ctfb.getRecordValue(eval).negate().add(resobj);
            } else {
                // Adding is left to the field itself, given the evaluator and the parent's current
                // value.
                autobj = ctfb.getAddDirRecordSum(eval, resobj);
            }
            // The new total is written straight back, so a later field in the same loop reads the
            // parent with this field already updated.
            setSourceObject(ctfb.getName(), autobj.getObjectForParam());
        }
        getParentObjectAsRecord();
    }
    
    public void dispose()
    {
    }
    
    public boolean doRecountAlways()
    {
        return recountAlways;
    }
    
  /**
   * Starts true and stays true until reset clears it; enableRecount turns it back on.
   */
  private boolean dorecount = true;
  public void reset() {

      dorecount = true;
      // A missing FLUSHSELECTION header counts as "FALSE", so recount on start stays on only when
      // the header holds some other value.
      if (childTabdef.getHeaderStringEntry("FLUSHSELECTION", "FALSE").equals("FALSE")) {
        dorecount = false;
      }

        
        // wartosci zeruja sie
        
        for (int i = 0; i < updaterFields.getSize(); i++) {
            ConfigTableFieldBASEFUN ctfb = (ConfigTableFieldBASEFUN)updaterFields.get(i);
            ConfigTableLine line = parentTabdef.getTableLine(ctfb.getName());
            // Each total is set to what its table line produces from null, before any child record
            // is counted.
            AutFunObject autobj = line.getAutFunObject(null, ctfb.doNullConvert());
            setSourceObject(ctfb.getName(), autobj.getObjectForParam());
        }
    }
    
    /**
    *   Zwraca true jesli trzeba przeprowadzic calkowite
    *   przeliczanie sum przy starcie.
    **/
    public boolean doRecountSumsOnStart() 
    {
        return dorecount;
    }
    
    public void enableRecount() 
    {
        dorecount = true;
    }
    
       
    /**
     * A parameter manager is read through the control param for the field, creating that param if
     * needed. Any other parent type is reported through Basic.error and gives null.
     */
    private Object getSourceObject(String fieldId) 
    { 
        if (pardata instanceof RecordEditParamsManager) {
            return ((RecordEditParamsManager)pardata).getOrCreateControlParam(fieldId).get();
        } else if (pardata instanceof Record) {
            return ((Record)pardata).get(fieldId);
        } else {
            Basic.error("Unknown parent Data:" + pardata.getClass());
            return null;
        }
    }      
     
    /**
     * Mirrors getSourceObject, so a value written here is the one read back on the next change.
     */
    private void setSourceObject(String fieldId, Object obj) 
    {
        if (pardata instanceof RecordEditParamsManager) {
          ((RecordEditParamsManager)pardata).getOrCreateControlParam(fieldId).set(obj);
        } else if (pardata instanceof Record) {
          ((Record)pardata).put(fieldId, obj);
        } else {
            Basic.error("Unknown parent Data:" + pardata.getClass());
        }
    }      
    
    /**
     * A params manager has no record of its own, so its params are written into a fresh Record,
     * which is then made final.
     */
    private FinalRecord getParentObjectAsRecord() 
    {
        if (pardata instanceof Record) {
            return ((Record) pardata).makeFinal();
        }
        if (pardata instanceof RecordEditParamsManager) {
            Record rc = new Record();
            ((RecordEditParamsManager) pardata).writeRecord(rc);
            return rc.makeFinal();
        }
        Basic.error("Unknown parent Data:" + pardata.getClass());
        return null;
    }
    
    /**
     * Switches the target of later reads and writes to this record.
     */
    void setParentData(Record rec)
    {
      pardata = rec;
    }
        
    public TabDefinitionBlock getParentTabDef()
    {
        return parentTabdef;
    }
    
   /**
    * Returns the given record unchanged.
    */
   public Record newRecord(Record rec)
   {
     return rec;
   }
   
    void setRecountAlways(boolean recountAlways)
    {
        this.recountAlways = recountAlways;
    }

    
}
