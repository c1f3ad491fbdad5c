/*
 * Mutable holder of the inputs the evaluators read: parent record, current record, parent field id
 * and positional params. The fields are package-visible and start null.
 */
package qline.relations;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;

public class Context
{
    ReadOnlyRecord parent = null;
    ReadOnlyRecord current = null;
    String fieldId = null;
    ReadOnlyArray params = null;

    public Context()
    {
    }

    public void setParentRecord(ReadOnlyRecord r)
    {
        parent = r;
    }

    public void setParams(ReadOnlyArray a)
    {
        params = a;
    }

    public void setCurrentRecord(ReadOnlyRecord r)
    {
        current = r;
    }

    public void setFieldId(String id)
    {
        fieldId = id;
    }

    public ReadOnlyRecord getParentRecord()
    {
        return parent;
    }

    public ReadOnlyRecord getCurrentRecord()
    {
        return current;
    }

    public String getFieldId()
    {
        return fieldId;
    }

    public ReadOnlyArray getParams()
    {
        return params;
    }

    /**
     * The copy keeps only the parent record and field id; its current record and params start
     * null.
     */
    public Context copyContext()
    {
        Context ctx = new Context();
        ctx.setParentRecord(parent);
        ctx.setFieldId(fieldId);
        return ctx;
    }
}
