package kpir.pdf;

import qline.basics.Record;

/**
 * Klasa służąca do weryfikacji oraz modyfikacji parametrów opisujących czcionkę.
 * Na podstawie nazwy czcionki oraz znaczników pogrubienia i pochylenia
 * ustala nazwę czcionki w pdf.
 */
public class FontType
{
	private Record configRec;
	private Record fontRec; 
	private boolean bold;
	private boolean italic;
	/* nazwy czcionek w PDF
	Fonty podstawowe:
	Courier
	Courier-Bold
	Courier-BoldOblique
	Courier-Oblique
	Helvetica
	Helvetica-Bold
	Helvetica-BoldOblique
	Helvetica-Oblique
	Symbol
	Times-Roman
	Times-Bold
	Times-BoldItalic
	Times-Italic
	ZapfDingbats
	*/
	
  /**	 
   * Konstruktor. 
   * @param rec - rekord, zawierajacy informacje na temat czcionki. 
	 */
	public FontType(Record rec)
	{
		configRec=rec;
		fontRec=new Record();
	}
	
  /**	 
   * Funkcja zwraca rekord do prawidłowego zapisania do klasy odpowiedzialnej za formatowanie dokumentu
	 */
	public Record getFontParams()
	{
		// Each call recomputes the font from the current configRec into the same fontRec.
		getFontType();
	return fontRec;
	}
	
  /**
   * Funkcja weryfikuje parametry czcionki i w rekordzie fontRec umieszcza czcionke w zaleznosci od ustawionych 
	 * parametrow w pliku konfiguracyjnym
	 */
	private void getFontType()
	{
		// Bold and italic must be read before the font name is chosen.
		setFontParams();
		// Only SansSerif is mapped, to the Helvetica variants. With any other name FONT stays
		// unset in fontRec.
		if(configRec.getString(ConfPosition.FONT_TYPE).equals("SansSerif"))
		{
			if(bold)
			{
				if(italic)
					fontRec.put(ConfPosition.FONT_TYPE,"Helvetica-BoldOblique");
				else
					fontRec.put(ConfPosition.FONT_TYPE,"Helvetica-Bold");
			}
			else if(italic)
				fontRec.put(ConfPosition.FONT_TYPE,"Helvetica-Oblique");
			else
				fontRec.put(ConfPosition.FONT_TYPE,"Helvetica");
		}
	// obsługiwana jest tylko czcionka SansSerif (Helvetica)
	}

  /**
   * Funkcja analizuje rekord konfiguracyjny i przypisuje jego parametry do zmiennych wykorzystywanych w dalszej części klasy
	 */
	private void setFontParams()
	{
		isFontBold();
		isFontItalic();
	}
	
	 /**
	   * Funkcja analizuje pole ITALIC w rekordzie konfiguracyjnym
		 */
	private void isFontItalic()
	{
		// Only the exact string "true" turns italic on. "TRUE", "1" or a missing value leave it
		// off.
		if(configRec.getString(ConfPosition.FONT_ITALIC).equals("true"))
			italic=true;
		else
			italic=false;
	}
	
	 /**
	   * Funkcja analizuje pole BOLD w rekordzie konfiguracyjnym
		 */
	private void isFontBold()
	{
		// Same rule as italic: only the exact string "true" turns bold on.
		if(configRec.getString(ConfPosition.FONT_BOLD).equals("true"))
			bold=true;
		else
			bold=false;
	}
}
