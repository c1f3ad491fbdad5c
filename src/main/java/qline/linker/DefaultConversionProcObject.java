package qline.linker;

import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.database.Table;
import qline.database.Transaction;

/**
 Domyślny obiekt sterujący linkerem.
 Implementuje podstawowe działanie linkera.
 */
public class DefaultConversionProcObject implements ConversionProcObject {
    /**
     bieżąca transakcja
     */
    protected Transaction tr;
    protected Table t;
    protected String tableName;
    
    /**
     * Stores the transaction, the target table ordered by ID and its name, so subclasses can use
     * them in both hooks; the default hooks ignore them.
     */
    public void setTable(Transaction tr, Table t, String tableName) {
        this.tr = tr; this.t = t;
        this.tableName = tableName;
    }
    
    /**
     <p>Metoda, wywoływana na początku każdej konwersji</p>
     <p>Metoda obsługuje specyficzne wymagania konwersji, niemożliwe
     do obsłużenia przez zwykły interfejs graficzny</p>
     @param rec rekord przed konwersją
     @return rekord do poddania konwersji (domyślna wersja: równoznaczne z rec)
     */
    public Record runBeforeConvert(FinalRecord rec) {
        // By default the record to convert holds the same fields as rec.
        return new Record(rec);
    }
    
    /**
     <p>Metoda, wywoływana na końcowym etapie każdej konwersji</p>
     <p>Metoda obsługuje specyficzne wymagania konwersji, niemożliwe
     do obsłużenia przez zwykły interfejs graficzny</p>
     @param rec rekord po konwersji
     @return rekord po konwersji (wartość domyślna: null = brak zmiany)
     */
    public FinalRecord runAfterConvert(FinalRecord rec) {
        // null makes SingleTableLinker skip the second modify, so only the record with the new
        // code is written.
        return null;
    }
}
