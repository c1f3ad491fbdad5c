package qline.qtr.cfgexport;

import qline.basics.ReadOnlyRecord;
import qline.database.Transaction;

/**
 * Modyfikator sekcji
 * 
 *
 */
public interface QtrSectionTranslationProcess
{
	/**
	 * Metoda startowa procesu tłumaczenia.
	 * @param sessionTrans Transakcja sesji
	 * @param sectionName Nazwa sekcji
	 */
	public void startSection(Transaction sessionTrans, String sectionName);

	/**
	 * Funkcja dokonująca tłumaczenia rekordu.
	 * @param rec Rekord
	 * @return Przetłumaczony
	 */
	public ReadOnlyRecord translateRecord(ReadOnlyRecord rec);
	
	/**
	 * Funkcja kończąca sekcjpę.
	 */
	public void endSection();

}
