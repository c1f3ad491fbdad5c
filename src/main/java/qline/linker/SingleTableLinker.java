package qline.linker;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.qtr.cfgexport.ProgressWatcher;
import qline.recordedit.RecordEditTabDefBlock;

/**
 <p>
 Konwerter kodów. Przerabia wg. informacji z parametrów jedną tabelę,
 do której został dopisany obiekt tej klasy.
 
 </p>
 <p>
 Używa obiektów <code>qline.linker.ConversionProcObject</code>
 (definiujących zachowanie
 się procesu konwersji).</p>
 <p>
 Dla podanej bazy korzysta z obiektu klasy {@link ConversionProcObject}.
 Jeżeli nazwa takiego obiektu nie została podana - korzystać
 będzie z domyślnego obiektu {@link DefaultConversionProcObject}.
 </p>
 
 @see ConversionProcObject
 @see DefaultConversionProcObject
 */
public class SingleTableLinker {
    /**
     Nazwa pola zawierającego nazwę bazy
     */
    public static final String FLD_BASE="BASE";
    /**
     Identyfikator pola
     */
    public static final String FLD_FIELD="FIELD";
    /**
     Identyfikator pola
     */
    public static final String FLD_ADDITIONAL_PROC = "ADDITIONAL_PROC";
    /**
     Identyfikator pola
     */
    public static final String FLD_EDIT_TAB = "EDIT_TAB";
    /**
     Identyfikator pola
     */
    public static final String FLD_RUN_FIELD_CHANGE = "RUN_FIELD_CHANGE";
    /**
     zmienna przechowująca nazwę bazy
     */
    private String base;
    /**
     Nazwa pola stanowiącego identyfikator.
     */
    private String fieldId;
    /**
     identyfikator tabeli edycyjnej (nie fizycznej edycyjnej bazy danych)
     */
    private String edit_tab;
    /**
     warunek, czy będzie puszczany proces zmiany po zmianie za pomocą
     edycji tabelarycznej
     */
    private boolean runfldchng;
    /**
     Nazwa klasy obiektu sterującego konwersją ({@link ConversionProcObject})
     */
    private String additional_calssname;
    
    /**
     @param frec rekord z parametrami tabeli (pola BASE, FIELD,
     RUN_FIELD_CHANGE, EDIT_TAB, ADDITIONAL_PROC)
     */
    public SingleTableLinker(FinalRecord frec) {
        base=frec.getString(FLD_BASE);
        fieldId=frec.getString(FLD_FIELD);
        // Only the exact value "YES" turns on lookups; a missing field counts as "NO".
        runfldchng=frec.getString(FLD_RUN_FIELD_CHANGE,"NO").equals("YES");
        edit_tab=frec.getString(FLD_EDIT_TAB);
        // A null value selects DefaultConversionProcObject in runConversion.
        additional_calssname=frec.getString(FLD_ADDITIONAL_PROC);
    }
    
    /**
     Dokonuje konwersji zgodnie z parametrami przekazanymi przy tworzeniu obiektu.
     Przeprowadza operacje w obrębie transakcji, pozwala na zatrzymanie procesu
     przez użytkownika.
     @param tr transakcja, w obrębie której wykonywane są operacje
     @param from_val kod źródłowy (do zastąpienia)
     @param to_val kod docelowy
     @param pw obiekt paska postępu i przycisku przerwania
     @param cVoc nazwa słownika; jeżeli jest to bieżąca baza i kod docelowy
     już w niej istnieje, konwersja jest pomijana
     @param cKod pole słownika służące jako identyfikator
     @return true -> zakończono pomyślnie; false -> anulowano
     */
    public boolean runConversion(Transaction tr,
    Object from_val,Object to_val,ProgressWatcher pw,String cVoc,String cKod) {
        System.out.println("linker: "+base+" "+from_val+" na "+to_val);
        // The order is fieldId then ID, so NarrowTable over from_val reaches exactly the records
        // carrying the source code.
        Table table=tr.openTable(base,Array.createArray(fieldId,"ID"));
        boolean lKonvert=true;
        // The check runs only when cVoc names this base and is not blank. If a record with cKod
        // equal to to_val already exists, the table is skipped, yet progress is still shown and
        // the result is true.
        if((base.equals(cVoc))&&(cVoc.trim().equals(""))==false) {
            Record cVocRecord=new Record();
            cVocRecord.put(cKod,to_val);
            if(table.search(cVocRecord,1)==true) {
                lKonvert=false;
            }
        }
        // The maximum is the record count of the whole table, not of the narrowed set.
        pw.setMaxValue(table.getRecordCount());
        pw.setMessage("Przetwarzam baz\u0119:"+base+" pole:"+fieldId);
        pw.start();
        if(lKonvert) {
            table=new NarrowTable(table,from_val);
            // Writes go through a second table ordered by ID, so a change to fieldId does not
            // disturb the lookup through the narrowed table.
            Table targetTable=tr.openTable(base,"ID");
            ConversionProcObject cpo=new DefaultConversionProcObject();
            if(additional_calssname!=null) {
                // The named class needs an accessible no-argument constructor and must implement
                // ConversionProcObject, or the cast fails.
                cpo=(ConversionProcObject)Basic.getObjectInstance(additional_calssname);
            }
            cpo.setTable(tr,targetTable,base);
            // po zmianie kodu rekord wypada z zawężonej tabeli, więc zawsze bierzemy pierwszy
            for(table.setFirst();table.isCurrent()&&(pw.isCanceled()==false);table.setFirst(),pw.inc()) {
                // The loop only advances when each pass writes to_val into fieldId, which moves
                // the current record out of the narrowed view.
                FinalRecord srcRec=table.get();
                // cpo - proces konwersji
                Record newRec=new Record(cpo.runBeforeConvert(srcRec));
                // The code is set after runBeforeConvert, so the hook cannot override the target
                // code.
                newRec.put(fieldId,to_val);
                if(runfldchng) {
                    RecordEditTabDefBlock retdb=new RecordEditTabDefBlock(edit_tab);
                    // Lookups run on the record that already has the new code, so dependent fields
                    // follow it.
                    retdb.runLookups(newRec,Application.app,false);
                }
                // The record is found in the ID-ordered table and modified only if it exists
                // there.
                if(targetTable.search(newRec)) {
                    targetTable.modify(newRec);
                }
                // The hook gets the record as written; a non-null result is written as a second
                // modify.
                FinalRecord result=cpo.runAfterConvert(newRec.makeFinal());
                if(result!=null) {
                    targetTable.modify(result);
                }
            }
            targetTable.dispose();
        }
        table.dispose();
        pw.stop();
        // false only after a user cancel; a table skipped by the dictionary check still returns
        // true.
        return !pw.isCanceled();
    }
    
}
