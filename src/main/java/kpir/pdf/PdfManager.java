package kpir.pdf;

import java.io.File;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.Money;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.Config;
import qline.pdf.PDFViewer;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

/**
 * Klasa sluzaca do generowania dokumentu pdf na podstawie plikow szablonowych.
 * Kazdy rodzaj deklaracji ma swoj plik szablonu, ktory jest odpowiednio zmieniany przy wygenerowaniu.
 */
public class PdfManager  
{
	ReadOnlyRecord data; // dane do umieszczenia na dokumencie
	public String code;
	private String pdfTemplate; // nazwa pliku szablonu
	private String pdfFile; // nazwa wygenerowanego pliku
	private Array arryValue; // dane do umieszczenia na dokumencie wraz z parametrami do ich przedstawienia
	private ConfPosition cpos;
	private String fileCfg;
	private ModalParent mp;
	private String period;
	private boolean ifNotError=true;
	private Window parentWindow;
	/**	 
   * Konstruktor. 
   * @param path - parametr wskazujacy rodzaj deklaracji i jednoczesnie stanowiacy czesc nazwy pliku szablonu
	 * @param period - okres deklaracji
	 * @param generatedData - dane do umieszczenia na wygenerowanej deklaracji.
	 */ 
	public PdfManager(String path, String period, ReadOnlyRecord generatedData)
	{
		this.code=path;
		this.period=period;
		data=generatedData;
	}
	
	/**	 
   * Funkcja inicjujaca tworzenie dokumentu. Ustala nazwy plikow i sprawdza istnienie wskazywanych plikow.
	 */
	public boolean init(ModalParent mp, Window parentWindow)
	{
		this.mp=mp;
		this.parentWindow=parentWindow;
		// qline.io.File turns the backslashes into the platform's separator.
		fileCfg=new qline.io.File("kpir.cfg\\forms\\config\\"+code+".cfg").getPath(); //nazwa pliku konfiguracyjnego
		pdfTemplate=new qline.io.File("kpir.cfg\\forms\\pdf\\"+code+".pdf").getPath(); //nazwa szablonu
		// The output path is the working directory plus pdf\reports\<code>\<code><period>.pdf, so
		// code VAT-7 with period X gives VAT-7X.pdf.
		pdfFile=new qline.io.File(System.getProperty("user.dir")+"\\"+"pdf\\reports\\"+code+"\\"+code+period+".pdf").getPath();
		
		PdfFilter filter=new PdfFilter(); 
		if(pdfFile!=null && filter.accept(null,pdfFile))  //sprawdzenie poprawnosci wskazanego pliku
		{
			// ifNotError also decides whether openPdfDocument does anything.
			ifNotError=checkIfFileExists();
		}
		else ifNotError=false;
				
	return ifNotError;
	}
		
	/**	 
   * Funkcja sprawdza istnienie pliku konfiguracyjnego i szablonu.	 
	 */
	private boolean checkIfFileExists()
	{
		String message=null;
		boolean dec=true;
		File conf=new File(fileCfg);
		File form=new File(pdfTemplate);
		if(conf.exists()==false)
		{
			message="Brak pliku konfiguracyjnego ";
			// When both files are missing, one message names both.
			if(form.exists()==false)
			message+="i pliku z szablonem do wydruku. ";
			Application.app.messageBox(mp, "", message, MessageWindow.STYLE_OK);
			dec=false;
		}
		else if(form.exists()==false)
		{
			message="Brak pliku z szablonem do wydruku. ";
			Application.app.messageBox(mp, "", message, MessageWindow.STYLE_OK);
			dec=false;
		}
	 return dec;
	}

	/**	 
   * Funkcja odczytuje plik konfiguracyjny. Sprawdza bledne tresci pliku konfiguracyjnego.
	 * Jesli zawiera blad wyswietla komunikat z wskazaniem bledu w pliku konfiguracyjnym
	 */
	public boolean readConfigFile()
	{
		boolean answer=true;
		
		try
		{		
			FinalRecord pdfDef=(FinalRecord)Config.read(fileCfg);
			cpos=new ConfPosition(code, pdfDef);
			// Defaults are filled first so that the pdfDef later returned by getRecord carries
			// font and alignment values.
			cpos.checkNotRequiredPosition();
			if(!cpos.checkRequiredPosition().equals(""))
			{
				// checkRequiredPosition is called again to name the missing position in the
				// message.
				Application.app.messageBox(mp, "Błąd w pliku konfiguracyjnym !", "W pliku konfiguracyjnym " +fileCfg+" brakuje wymaganych pozycji - rekord "+cpos.checkRequiredPosition()+" !", MessageWindow.STYLE_OK);
				answer=false;
			}
		}
		catch (Throwable e)
		{
			// An unreadable file stops the printout with the reader's message.
			Application.app.messageBox(mp, "Błąd w pliku konfiguracyjnym !", fileCfg+": "+e.getMessage(), MessageWindow.STYLE_OK);
			answer=false;
		}	
	return answer;
	}

	/**	 
   * Funkcja umieszcza wygenerowane wartosci do odpowiednich wartosci w rekordzie przechowujacym pozycje oraz parametry czcionki.	
	 */
	public void addGeneratedValueToPdfRecord()
	{
		// Works on a copy of the configuration, one sub-record per position. readConfigFile must
		// have run first so that cpos is set.
		Record pdfRecord=cpos.getRecord();
		FinalArray fr=pdfRecord.getFields();
		Record tempRec;
		Object value;
		arryValue=new Array();
		
		for(int i=0; i<fr.getSize(); i++)
		{
			tempRec=(Record)pdfRecord.get(fr.getString(i));
			value=data.get(fr.getString(i));
			// Doubles are printed through Money.toStringFull. Any other value, including null, is
			// stored as it is, and a null value is skipped when drawing.
			if (value instanceof Double)
			{
				Money m=new Money(((Double)value).doubleValue());
				tempRec.put(ConfPosition.POSITION_VALUE, m.toStringFull());
			}
			else 
				tempRec.put(ConfPosition.POSITION_VALUE, value);
			arryValue.add(tempRec);
		}
	}
	
	/**	 
   * Funkcja wywoluje generowanie gotowego formularza pdf.
	 */
	public void pdfPrintOut()
	{
		PdfPrintOutManager ppom=new PdfPrintOutManager();
		ppom.pdfPrintOut(pdfTemplate, pdfFile, arryValue);
	}
		
	/**	 
   * Odpowiedzialna za obsluge okien dialogowych oraz wywolanie otwarcia formularza pdf.	 
	 */
	public void openPdfDocument()
	{
		if(ifNotError)
		{
		String message=	"Czy otworzyć wypełniony formularz "+code+" ?\n";
		message=message.concat("Na czas działania programu Acrobat Reader, aplikacja zostanie zawieszona.");
		int iRes=Application.app.messageBox(mp, "Uwaga !", message, MessageWindow.STYLE_YES_NO);
		if(iRes==MessageWindow.YES)
		{			
			try
			{
			// If the output file does not exist, nothing is opened and no message is shown.
			if(checkFile())
			{
				// The viewer gets the path as one argument.
				String name=pdfFile;
	    	PDFViewer.runViewer(mp, parentWindow, true, false, name);
			}
			}
	    catch(Exception e)
	    {
	    	message="Wystąpiły błedy podczas otwierania dokumentu";
	    	Application.app.messageBox(mp, "Błąd aplikacji !", message, MessageWindow.STYLE_OK);
	    }
		}
		}
	}
	
	/**
   * Funkcja sprawdza czy wskazany plik istnieje.	
	 */
	private boolean checkFile()
	{
		File f=new File(pdfFile);
		return f.exists();
	}
}
