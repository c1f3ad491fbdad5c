/*
 * Carries the state of one level of relation processing: its transaction, relation Context,
 * record-edit block, field control manager, an optional additional record and a link to the parent
 * level. Field access has two modes. When a result record was given, values are read from it and
 * written to it. Otherwise they go through the field control manager's params manager.
 */
package qline.relations;

import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.database.Transaction;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditTabDefBlock;

public class ParentRelationData
{
    private FieldControlManager fldmgr;
    private Context relContext;
    private ParentRelationData parent;
    private Transaction tr;
    private RecordEditTabDefBlock retdb;
    private Record resultRec;
    private Record additionalRecord = null;

    public ParentRelationData()
    {
    }

    public ParentRelationData(ParentRelationData parent, Transaction tr, Context relContext,
            RecordEditTabDefBlock retdb, FieldControlManager fldmgr)
    {
        this(parent, tr, relContext, null, retdb, fldmgr);
    }

    public ParentRelationData(ParentRelationData parent, Transaction tr, Context relContext,
            Record resultRec, RecordEditTabDefBlock retdb, FieldControlManager fldmgr)
    {
        this.parent = parent;
        this.tr = tr;
        this.relContext = relContext;
        this.retdb = retdb;
        this.fldmgr = fldmgr;
        this.resultRec = resultRec;
    }
    public void setAdditionalInfo(Record rec)
    {
        this.additionalRecord = rec;
    }
    public FieldControlManager getFieldControlManager()
    {
        return fldmgr;
    }
    public Context getContext()
    {
        return relContext;
    }
    public Record getResultRec()
    {
        return resultRec;
    }
    public ParentRelationData getParent()
    {
        return parent;
    }
    public Transaction getTransaction()
    {
        return tr;
    }

    public RecordEditTabDefBlock getRecordEditTabDefBlock()
    {
        return retdb;
    }

    public TabDefinitionBlock getTabDefinitionBlock()
    {
        // Needs a non-null record-edit block; the no-argument constructor leaves every field null.
        return retdb.getTabDefinitionBlock();
    }

    public void setFieldValue(String fieldId, Object obj)
    {
        if (resultRec != null)
            resultRec.put(fieldId, obj);
        else
        {
            fldmgr.getRecordEditParamsManager().setField(fieldId, obj);
        }
    }

    public Object getFieldValue(String fieldId)
    {
        if (resultRec != null)
            return resultRec.get(fieldId);
        // Reading in manager mode creates the control param for the field if it does not exist
        // yet.
        return fldmgr.getRecordEditParamsManager().getOrCreateControlParam(fieldId).get();
    }

    public int getIntValue(String fieldId)
    {
        // The numeric getters cast to Number, so a null or non-numeric value throws.
        return ((Number) getFieldValue(fieldId)).intValue();
    }

    public long getLongValue(String fieldId)
    {
        return ((Number) getFieldValue(fieldId)).longValue();
    }

    public double getDoubleValue(String fieldId)
    {
        return ((Number) getFieldValue(fieldId)).doubleValue();
    }

    public void setIntValue(String fieldId, int val)
    {
        // Integers are stored as Long, so a later getFieldValue returns a Long rather than an
        // Integer; getIntValue narrows it back.
        setFieldValue(fieldId, new Long(val));
    }

    public void setLongValue(String fieldId, long val)
    {
        setFieldValue(fieldId, new Long(val));
    }

    public void setDoubleValue(String fieldId, double val)
    {
        // Doubles are stored as Double, so getLongValue on them truncates; e.g. 2.9 gives 2.
        setFieldValue(fieldId, new Double(val));
    }
    public Record getAdditionalInfo()
    {
        return this.additionalRecord;
    }
}
