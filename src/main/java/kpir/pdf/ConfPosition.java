package kpir.pdf;

import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.Record;

/**
 * Klasa służąca do weryfikowania pliku konfiguracyjnego do formularza pdf.
 * Dla deklaracji o danym kodzie (np. VAT-7) określa pozycje wymagane oraz
 * wartości domyślne pozycji niewymaganych.
 */
public class ConfPosition 
{
	private String code;
	private FinalRecord pdfDef;
	/**
	 * These are field names used inside each position sub-record of the configuration.
	 */
	public final static String PAGE_NUMBER="PAGE";
	public final static String X_POSITION="X_POS";
	public final static String Y_POSITION="Y_POS";
	public final static String WIDTH="WIDTH";
	public final static String HEIGHT="HEIGHT";
	public final static String FONT_TYPE="FONT";
	public final static String FONT_SIZE="FONTSIZE";
	public final static String FONT_BOLD="BOLD";
	public final static String FONT_ITALIC="ITALIC";
	public final static String SPACING="SPACING";
	public final static String POSITION_VALUE="VALUE";
	public final static String ALIGNMENT="ALIGNMENT";
	
  /**	 
   * Konstruktor. 
   * @param code - nazwa pliku konfiguracyjnego i jednocześnie numer formularza
   * @param pdfDef - parametry umieszczone w pliku konfiguracyjnym
	 */
	public ConfPosition(String code, FinalRecord pdfDef)
	{
		this.code=code;
		this.pdfDef=pdfDef;
	}
	
  /**	 
   * Funkcja weryfikuje poprawnosci podanych parametrów w pliku konfiguracyjnym.  
	 * Zwraca numer pozycji, który nie znajduje się w pliku konfiguracyjnym 
	 */
	public String checkRequiredPosition()
	{
		Record rec;
		FinalArray recordName;
		Record record;
		String s;
		// Only the field names are used; the values stored for required positions are empty
		// placeholders.
		FinalArray requiredPos=getPositions(true).getFields();
		
		rec=new Record(pdfDef);
		recordName=rec.getFields();
		String response="";
		// Each top-level field of pdfDef names one form position, and its value is a sub-record.
		for(int i=0; i<getRecordSize(); i++)
		{
			s=recordName.getString(i);
			record=new Record(pdfDef.getRecord(s));
			for(int j=0; j<requiredPos.getSize(); j++)
			{
				// Stops at the first gap and returns text such as "<position> pozycja X_POS". An
				// empty string means every position is complete.
				if(record.get(requiredPos.getString(j))==null)
				return s+" pozycja "+requiredPos.getString(j);
			}
		}
	return response;	
	}
	
  /**	 
   * Funkcja weryfikuje poprawnosci podanych parametrów w pliku konfiguracyjnym.  
	 * Ustawia automatycznie te parametry, które nie są wymagane. 
	 */
	public void checkNotRequiredPosition()
	{
		Record rec;
		FinalArray recordName;
		Record record;
		String s;
		Record notRequiredRec;
		FinalArray notRequiredPos;
		
		notRequiredRec=getPositions(false);
		notRequiredPos=notRequiredRec.getFields();
		rec=new Record(pdfDef);
		recordName=rec.getFields();
		
		// The copy was made only to read the position names, and it is rebuilt from scratch below.
		rec.clear();
		for(int i=0; i<getRecordSize(); i++)
		{
			s=recordName.getString(i);
			record=new Record(pdfDef.getRecord(s));
			for(int j=0; j<notRequiredPos.getSize(); j++)
			{
				// Only missing fields are filled, so values set in the file are kept.
				if(record.get(notRequiredPos.getString(j))==null)
					record.put(notRequiredPos.getString(j), notRequiredRec.get(notRequiredPos.getString(j)));
			}
			rec.put(s, record);
		}
		// pdfDef is replaced, so later calls to checkRequiredPosition and getRecord see the
		// defaults.
		pdfDef=rec.makeFinal();
	}
	
  /**	 
   * Funkcja zwraca pozycje pliku konfiguracyjnego.  
	 * W przypadku true odczytuje pola wymagane, w przypadku false odczytuje pola które nie są wymagane wraz z wartościami domyślnymi
	 */
	private Record getPositions(boolean ifRequired)
	{
		Record pos=new Record();
		
		// Only VAT-7 has position rules. For any other code both lists are empty, so every check
		// passes and nothing is added.
		if(code.equals("VAT-7"))
		{
			if(ifRequired)
			{
				pos.put(PAGE_NUMBER,"");
				pos.put(X_POSITION, "");
				pos.put(Y_POSITION, "");
				pos.put(WIDTH, "");
				pos.put(HEIGHT, "");
			}
			else
			{
				pos.put(FONT_TYPE,"SansSerif");
				// Font size is stored as an Integer, while BOLD and ITALIC are the strings
				// "false", because FontType compares them with "true".
				pos.put(FONT_SIZE,new Integer(11));
				pos.put(FONT_BOLD,"false");
				pos.put(FONT_ITALIC,"false");
				pos.put(ALIGNMENT,"left");
			}
		}
	return pos;
	}
	
  /**	 
   * Funkcja zwraca ilość podrekordów pliku konfiguracyjnego.  
	 */
	private int getRecordSize()
  {
		FinalRecord fr=pdfDef;
		FinalArray arr=fr.getFields();
		
	return arr.getSize();
	}
	
  /**	 
   * Funkcja zwraca plik konfiguracyjny.   
	 */
	public Record getRecord()
  {
		return new Record(pdfDef);
	}
}
