/*
 * Serves a record edit window as an action data source. Its current record is built from the
 * window's parameter manager. Fields and labels come from the window's edit tab definition, and it
 * offers no selection table.
 */
package qline.application;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.Table;
import qline.recordedit.RecordEditWindow;

/** Diffuzuje dane z edytora rekordowego. */
public class ActionRecEditDataSource implements ActionDataSource
{
    /** RecordEditWindow, z którego się diffuzują dane. */
    protected RecordEditWindow rew;

    /** Konstruktor. */
    public ActionRecEditDataSource(RecordEditWindow rew)
    {
        this.rew = rew;
    }
    public Table openSelectionTable()
    {
        // No selection exists in an editor, so callers get null.
        return null;
    }

    public void disposeSelectionTable()
    {
    }

    public ReadOnlyRecord get()
    {
        // A fresh record is filled on each call, so the result is never null, unlike the
        // interface's note.
        Record r = new Record();
        rew.getParamManager().writeRecord(r);
        return r;
    }

    public String getSaveContext()
    {
        return rew.getFieldControlManager().getRecordEditTabDefBlock().getName();
    }

    public ReadOnlyArray getFields()
    {
        return rew.getFieldControlManager().getRecordEditTabDefBlock().getTabDefinitionBlock().getAllTableFields();
    }

    public ReadOnlyArray getFieldNames()
    {
        Array arr = new Array();
        ReadOnlyArray headers=getFields();
        for (int i=0; i<headers.getSize(); i++)
        {
            // Labels come in the same order as getFields, one for each field id.
            String name = rew.getFieldControlManager().getRecordEditTabDefBlock().getLabel(headers.getString(i));
            arr.add(name);
        }
        return arr;
    }
}
