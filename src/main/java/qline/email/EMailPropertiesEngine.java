/*
 * Keeps the mail send settings for one data source: which of its fields holds the recipient
 * address, and the charset. The constructor calls loadSendParams, which reads the field name
 * remembered under the source's save context from the shared parameter engine and turns it into a
 * field index. saveSendParams turns a chosen index back into a field name and stores it with the
 * charset. Both methods rebuild sendRec, which getSendParams hands out as a final record.
 */
package qline.email;

import qline.application.ActionDataSource;
import qline.application.Application;
import qline.application.ParamsEngine;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class EMailPropertiesEngine {

	private ParamsEngine paramsEngine;
	
	private ActionDataSource ads;

	/**
	 * aktualnie wybrane ustawienia i przelacznik
	 */
	private Record sendRec, userRec;
	/**
	 * wybrane indexy w kolekcjach 
	 * 
	 */
	private long defId;


	public EMailPropertiesEngine() {
		this(null);
	}

	/**
	 * @param ads zrodlo danych; jego kontekst zapisu identyfikuje zapamietywane ustawienia
	 */
	public EMailPropertiesEngine(ActionDataSource ads) {

		super();
		this.ads=ads;


		// ladowanie ustawien konfiguracji
		paramsEngine = Application.app.getParamsEngine();

		loadSendParams();

	}
	
	
	
	public void loadSendParams() {
		
		
		// With no data source there are no fields to pick from, so sendRec is not built here.
		if(ads==null) return;

		String addrName = (String)paramsEngine.get("Mailer.Settings."+ads.getSaveContext());
		if(addrName == null) addrName = "EMAIL";    // domyslne

		
		ReadOnlyArray columns = ads.getFields();

		// For example, with fields NAME and EMAIL and nothing stored yet, addrName is "EMAIL" and
		// nr becomes 1.
		int nr = -1;
		for (int i = 0; i < columns.getSize(); i++)
		{
			if(columns.getString(i).equals(addrName))
			{nr = i; break;}
		}

		// A stored name that no longer matches any field falls back to the first column.
		if(nr== -1) nr = 0; // jesli nie znaleziono juz wczesniej wybranego maila
		
		
		sendRec = new Record();
		sendRec.put("ADRESAT_MAIL", new Long(nr) );
		sendRec.put("ADRESAT_ID", columns.getString(nr) );
		
		sendRec.put("CHARSET", paramsEngine.get("Mailer.CharSet") );
	}


	/**
	 * The record carries the address as a column index in ADRESAT_MAIL (0 when absent), while the
	 * parameters store it as a column name, which loadSendParams maps back to an index.
	 */
	public void saveSendParams(ReadOnlyRecord r) {
		Record newRec = new Record(r);
		
		int addrNr = newRec.getInt("ADRESAT_MAIL",0);
		ReadOnlyArray columns = ads.getFields();
		
		String addrName = columns.getString(addrNr);
		
		newRec.put("ADRESAT_ID",  addrName );
		
		// Empty records are offered for the Mailer and Mailer.Settings levels before the dotted
		// keys beneath them are written.
		paramsEngine.tryPut("Mailer", new Record());
		paramsEngine.tryPut("Mailer.Settings", new Record());
		paramsEngine.put("Mailer.Settings."+ads.getSaveContext(), addrName);
		paramsEngine.put("Mailer.CharSet", newRec.get("CHARSET") );
		
	    sendRec = new Record(newRec);
		
	}


	
    public long getDefaultId() {
    return defId;
    }

	public ReadOnlyRecord getSendParams() {

		return sendRec.makeFinal();
	}

}
