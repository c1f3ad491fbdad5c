package qline.application;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.database.Table;

/** Abstrakcja, która diffuzuje ze źródła dane dla akcji wiązanej z jakimś źródłem danych. */
public interface ActionDataSource 
{
    /** Oferuje tabelę wybranych danych. */
    Table openSelectionTable();
    /** Zamyka tabelę wybranych danych. */
    void disposeSelectionTable();
    /** Oferuje bieżący rekord danych - zwraca null jeśli brak danych. */
    ReadOnlyRecord get();
    /** Oferuje kontekst dla zapamiętywania danych. 
    Zwykle nazwa tabeli, ale przecież można zapamiętać jakieś szczegóły.*/
    String getSaveContext();
    /** Oferuje tablicę identyfikatorów pól. */
    ReadOnlyArray getFields();
    /** Oferuje tablicę zlokalizowanych nazw pól. */
    ReadOnlyArray getFieldNames();
}
