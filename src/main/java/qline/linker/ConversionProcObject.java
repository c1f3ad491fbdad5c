package qline.linker;

import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.database.Table;
import qline.database.Transaction;

/**
Interfejs klasy, definiującej metody procesu konwersji.
Konstruktor klasy, implementującej ten interfejs powinien być dostępny !
*/
public interface ConversionProcObject {
	/**
	<p>Określa obszar, w którym będzie dokonywana konwersja</p>
	@param tr transakcja, w której przeprowadzana jest konwersja
	@param t bieżący obszar konwersji
	@param tableName bieżąca nazwa obszaru konwersji
	*/
	void setTable(Transaction tr, Table t, String tableName);
	/**
	<p>Metoda, wywoływana na początku każdej konwersji</p>
	<p>Metoda obsługuje specyficzne wymagania konwersji, niemożliwe
	do obsłużenia przez zwykły interfejs graficzny</p>
	@param rec rekord przed konwersją
	@return rekord do poddania konwersji (wartość domyślna: równoznaczne z rec)
	*/
	Record runBeforeConvert(FinalRecord rec);
	/**
	<p>Metoda, wywoływana na końcowym etapie każdej konwersji</p>
	<p>Metoda obsługuje specyficzne wymagania konwersji, niemożliwe
	do obsłużenia przez zwykły interfejs graficzny</p>
	@param rec rekord po konwersji
	@return rekord po konwersji (wartość domyślna: null = brak zmiany)
	*/
	FinalRecord runAfterConvert(FinalRecord rec);
}
