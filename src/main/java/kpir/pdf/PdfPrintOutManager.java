package kpir.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;

import qline.basics.Array;
import qline.basics.Record;

/**
 * Klasa odpowiedzialna za generowanie wypelnionego formularza.
 * Dokument deklaracji jest tworzony na podstawie szablonu, na ktorym w miejscach opisanych w rekordach pdfDef
 * umieszczane sa wygenerowane wartosci.
 * Do ustalenia czcionki uzywana jest klasa FontType.
 */

public class PdfPrintOutManager 
{
	public final static float FROM_MM_TO_PIXEL=(float)2.83;
	private PdfReader reader;
	private float width;
	private float height;
	private PdfContentByte cb;

  /**	 
   * Funkcja drukująca nowy plik.
	 * @param sFrom - plik szablonu, którego zawartość zostanie użyta w tworzonym pliku pdf
	 * @param sTo - tworzony plik z dodatkowo wpisanymi danymi, odpowiadającymi polom w sFrom
	 * @param pdfDef - rekordy o budowie identycznej jak w klasie <code>ConfPosition</code>, 
	 * w których dodatkowo przechowywana jest wartość obliczeń
	 */
	public void pdfPrintOut(String sFrom, String sTo, Array pdfDef)
	{
	Document document=null;
	FileOutputStream out=null;
	try 
			{
		        reader=new PdfReader(sFrom); //otworzenie dokumentu na podstawie którego bedzie wygenerowana deklaracja 
		        // Every output page takes the size of template page 1.
		        Rectangle psize = reader.getPageSize(1); //ustalenie wielkości formularza
						this.width=psize.width();
						this.height=psize.height();
						
					 // step 1: creation of a document-object - nowy dokument o danej szerokości i wysokości
		       document = new Document(new Rectangle(width,height)); 
		       // step 2: we create a writer 
		       out = new FileOutputStream(sTo);
		       PdfWriter writer = PdfWriter.getInstance(document, out);
		       // step 3: we open the document
		       document.open();
		       cb = writer.getDirectContent(); //sposób zapisania
		       Record rec;
		       int size=pdfDef.getSize();
		       int i=0;
		       int page=0;
		       int iOd=1;		       
		       
		       int pageCounter=reader.getNumberOfPages();
		       
		       // Sorting by PAGE lets the loop copy template pages once, in order, and keeps the
		       // records of one page inside one text block.
		       pdfDef.sort(new PageComparator());//sortowanie ze wzgledu na numer strony
		       
		       while(i<size) 
		       {
		      	 rec=(Record)pdfDef.get(i);
	//jesli zmieniła sie strona na wskazywaną w pliku konfiguracyjnym lub wywołana po raz pierwszy  	 
		      	 if(page!=rec.getInt(ConfPosition.PAGE_NUMBER, 1) || page==0) 
		      	 { 
		      		 if(page!=0)//jesli to nie pierwsze przejscie zakoncz wprowadzanie liter
		      			 cb.endText();
	//skopiuj strony pomiedzy poprzednia strona a strona ustawiona w pliku konfiguracyjnym
		      		 iOd=page+1;  
		      		 page=rec.getInt(ConfPosition.PAGE_NUMBER, 1);
			      	// wystaw wszystkie strony do której przechodzimy		      		 
			      	 for(;iOd<page;iOd++) 
			      	 {
			      		 document.newPage();
			      		 PdfImportedPage pdfPage=writer.getImportedPage(reader,iOd); // pobranie reprezentacji dokumentu do zaimportowania
			      		 cb.addTemplate(pdfPage,0,0); //dodanie reprezentacji dokumentu poprzez podanie odpowienich parametrów
			      	 	} 
		      		 document.newPage();
		      		 PdfImportedPage	pdfPage =writer.getImportedPage(reader,page);
		      		 cb.addTemplate(pdfPage,0,0);
		      		 cb.beginText();//begin writing text
		      	 	}
		      	 // The font is set for every record, even one without a value.
		      	 setFontParameters(rec);
		      	 // A record without a value draws nothing, but it can still move output to its
		      	 // page.
		      	 if(rec.get(ConfPosition.POSITION_VALUE)!=null)
		      	 {
		      		 // X and Y are used as given, in PDF units measured from the bottom-left
		      		 // corner.
		      		 float X=rec.getInt(ConfPosition.X_POSITION);
		      		 float Y=rec.getInt(ConfPosition.Y_POSITION);
		      		 addTextToPdf(X,Y,rec);
		      	 }
		       i++;
		       }
		       // Closes the text block of the last written page.
		       cb.endText(); 
	//przejdz do ostatniej strony i dodaj zawartość pozostałych stron	       
		       page++;
		       // After the last filled page the rest is copied. For example, last page 2 of 5
		       // copies pages 3 to 5.
		       for(;page<=pageCounter;page++) 
		       {
		      	 PdfImportedPage pdfPage=writer.getImportedPage(reader,page);
		      	 document.newPage();
		      	 cb.addTemplate(pdfPage,0,0);
		       }
		       document.close();
		       } 
				catch (Exception e) {e.printStackTrace();throw new RuntimeException(e);}
				finally
				{
					try { if(document!=null && document.isOpen()) document.close(); } catch (Exception ce) {}
					try { if(out!=null) out.close(); } catch (Exception ce) {}
				}
	}
	
  /**	 
   * Funkcja ustawia odpowiednie pozycje i wyrownuje tekst.	
	 */
	private void addTextToPdf(float X, float Y, Record rec)
  {
		// Right alignment anchors the text at X plus WIDTH, the right edge of the box. Any other
		// value is left-aligned at X.
		if(rec.get(ConfPosition.ALIGNMENT).equals("right"))
		{
			cb.showTextAligned(PdfContentByte.ALIGN_RIGHT,rec.get(ConfPosition.POSITION_VALUE).toString(),
					X+rec.getInt(ConfPosition.WIDTH),Y, 0);
		}
		else 
			cb.showTextAligned(PdfContentByte.ALIGN_LEFT,rec.get(ConfPosition.POSITION_VALUE).toString(),
					X,Y, 0);
	} 
	
  /**	 
   * Nastepuje zmiana parametrów czcionki zgodnie z parametrami podanymi w parametrze.
	 */
	private void setFontParameters(Record rec)
  {
		BaseFont bf;
		FontType ft;
		Record fontType;
		try
		{
			ft=new FontType(rec);
			fontType=ft.getFontParams();
			// Cp1250 is the Central European code page and the font is embedded. If FONT is unset
			// or creation fails, the exception is ignored and the previous font stays in effect.
			bf = BaseFont.createFont(fontType.getString(ConfPosition.FONT_TYPE), "Cp1250", true);//stworz obiekt czcionki
			// Size defaults to 10 and spacing to 0 when absent. checkNotRequiredPosition normally
			// supplies FONTSIZE 11.
			cb.setFontAndSize(bf, rec.getInt(ConfPosition.FONT_SIZE,10));
			cb.setCharacterSpacing(rec.getInt(ConfPosition.SPACING, 0));
		}
		catch (Exception e)
		{
		}
	}
}
