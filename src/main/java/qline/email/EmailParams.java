package qline.email;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.qwindows.engine.Window;

/**
 * Interfejs drugiej wartości parametru action w kolumnach, aby uniezależnic od wielowartościowości;
 * przechowuje szczegóły uzależnione od konkretnych akcji
 */
public interface EmailParams {
		
	// ustawienie okna nadrzednego z konkretnego menusa
	public void setParent(Window parent);
	
	/**
	 * Rekord z zestawem wartości do podstawienia wg job set. Gdy zwróci null, to nic się nie podstawi.
	 * Uwaga. set i MailAttachments zawsze muszą zwrócic to samo.
	 */
	public ReadOnlyRecord getSetRecord();
	
	
	/**
	 * Tablica nazw plików do załączenia o nazwie zgodnej z "fileAttachments" maila w libmail
	 */
	public ReadOnlyArray getAttachments();
	
	
	/**
	 * Czy okno maila otworzyc z edytowalnymi polami; dopuszczalne tylko jesli setRecord.set == null
	 */
	public boolean arrFieldsEditable();
	
	/**
	 * Czy nie otwierac okna, zeby moc wyslac / zapisac bez udzialu użytkownika.
	 * Moze zwrocic true tylko kiedy getSetRecord zwraca zestaw <> 0
	 */
	public boolean runWithoutShowWindow();
	
}
