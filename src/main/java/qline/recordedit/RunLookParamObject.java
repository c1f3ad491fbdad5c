/*
 * Binds one param to one record field: runChange copies the param's current value into that field
 * through the record manager's externalSetField.
 */
package qline.recordedit;

import qline.basics.Param;

/**
*   Obiekt pomocniczy. Przekazuje wartosc parametru do pola rekordu.
**/
public class RunLookParamObject 
{
    private String fieldId;
    private RecordEditRecordManager recMgr;
    private Param p;
    
    public RunLookParamObject(String fieldId, RecordEditRecordManager recMgr, Param p) {
        this.fieldId = fieldId;
        this.recMgr = recMgr;
        this.p = p;
    }
    
    public void runChange()
    {
        recMgr.externalSetField(fieldId, p.get());
    }
}
