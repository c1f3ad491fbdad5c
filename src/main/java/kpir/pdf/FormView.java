package kpir.pdf;

import java.io.File;
import java.io.FilenameFilter;

import qline.application.Application;
import qline.menu.DefaultMenuActionFunction;
import qline.pdf.PDFViewer;
import qline.qwindows.MessageWindow;

/**
 * Klasa do wywołania widoku deklaracji pdf. Klasa uruchamiana jako akcja menu.
 * Rodzaj deklaracji podawany jest w argumencie CODE. Używa klasy PDFViewer do uruchomienia widoku wypełnionej deklaracji.
 */
public class FormView extends DefaultMenuActionFunction
{
	public String code;
	private String fileName;
	private boolean fileType;
	
  /**	 
   * Konstruktor. 
	 */
	public FormView()
	{
		super();
		fileType=true;
	}

  /**	 
   * Funkcja pyta o otwarcie wypełnionego formularza, pozwala wybrać plik i otwiera go w przeglądarce pdf.
	 */
	public void run() 
	{
		  code=args.getString("CODE");
			String message=	"Chcesz otworzyć wypełniony formularz "+code+" ?\n";
			message=message.concat("Na czas działania programu Acrobat Reader, aplikacja zostanie zawieszona.");
			int iRes=Application.app.messageBox(mp, "Uwaga !", message, MessageWindow.STYLE_YES_NO);
			// Only a result of MessageWindow.YES opens the file chooser. Otherwise fileName keeps its previous
			// value.
			if(iRes==MessageWindow.YES)
			{
				getFileName();
			}
			if(fileName!=null)
			{
				if(checkData())
				{	
					PDFViewer.runViewer(mp, parentWindow, true, false, fileName);
				}
				else 
					if(fileType)
						Application.app.messageBox(mp,"Uwaga!", "Najpierw należy przygotować wydruk",MessageWindow.STYLE_OK);
			}
	}
	
	/**
   * Funkcja uruchamiana gdy wybrano opcję VAT-7. 
	 * Otwiera okno dialogowe służące do wybrania pliku.
	 */
	private void getFileName()
	{
		// Only VAT-7 shows a file chooser. For other codes fileName is not set, so run does
		// nothing further.
		if(code.equals("VAT-7"))
		{
			fileName=Application.app.requestFile(null, "Podaj scieżke do pliku z raportem "+code+" :", 
			 new qline.io.File("pdf\\reports\\"+code+"\\").getPath(), "", true);
		}
	}
	
	/**
   * Funkcja sprawdza czy wskazany plik istnieje i czy wskazana ścieżka jest poprawna. 
	 * Oraz czy wskazano plik prawidłowego typu.
	 */
	private boolean checkData()
	{
		File f=new File(fileName);
		FilenameFilter pdff=new PdfFilter();
		
		// Only the name suffix is checked, case-sensitively, so the directory argument is not
		// needed.
		if(!pdff.accept(null,fileName))
		{
			fileType=false;
			Application.app.messageBox(mp,"Uwaga!", "Należy wybrać plik o rozszerzeniu pdf",MessageWindow.STYLE_OK);
			return false;
		}
		else return f.exists();	
	}
}
