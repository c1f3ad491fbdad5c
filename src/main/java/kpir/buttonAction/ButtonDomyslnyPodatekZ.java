/*
 * Button action that reads a parameter record through ReadParamRecordManager under the edit
 * window's modal parent. It writes that record's CODE into the DOMYSLNY_PODATEK row with FLAGA 0,
 * modifying an existing row or adding a new one. setParams has to be called first so run has a
 * window. A null parameter record leaves the table untouched.
 */
package kpir.buttonAction;

import kpir.params.ReadParamRecordManager;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.database.Table;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.action.ButtonFieldAction;

public class ButtonDomyslnyPodatekZ implements ButtonFieldAction
{
    private Window parentWindow;
    /**
     * Separates this row from the FLAGA 1 row kept by ButtonDomyslnyPodatekS.
     */
    private final int FLAGA = 0;
    
    public void run()
    {
        ReadParamRecordManager rpar = new ReadParamRecordManager();
        FinalRecord frPar = rpar.wczytajParamRekord(Window.
                getModalParentFromWindow(parentWindow),"DOMYSLNY_PODATEK_PARAM_1");
        
        if(frPar != null)
        {
            Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
            Table t = tr.openTable("DOMYSLNY_PODATEK", 
                Array.createArray("FLAGA","ID"));
            
            t.setFirst();
           
            Record rS = new Record();
            rS.put("FLAGA", FLAGA);
			
            // Matches on FLAGA alone, the first index field, so the same row is updated on every
            // later click.
            if(t.search(rS, 1))
            {
                Record r = new Record(t.get());
                r.put("CODE", frPar.getString("CODE", ""));
                t.modify(r.makeFinal());
            }
            else
            {
                Record rNew = t.newRecord();
                rNew.put("FLAGA", FLAGA);
                rNew.put("CODE", frPar.getString("CODE", ""));
                t.add(rNew.makeFinal());
            }
            
            // The table is freed first, then the change is accepted, then the transaction is
            // released.
            t.dispose(); 
            tr.acceptTransaction(); 
            tr.dispose();
        }
    }
    
    public void setParams(RecordEditWindow recEdit, FinalRecord params) 
    { 
        // Stored so run can find the modal parent window.
        parentWindow = recEdit; 
    } 
}
