package kpir.pdf;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Klasa definiująca filtr dla okna wyboru pliku.	
 */
class PdfFilter implements FilenameFilter
{
  /**
   * Definiuje rodzaj pliku jako pliki o rozszerzeniu pdf.	
   * @param dir - katalog w którym znajduja sie szukane pliki
	 * @param name - nazwa pliku do wybrania
	 */
	public boolean accept(File dir, String name) 
  {
    // The check is case-sensitive, so a name ending in .PDF is rejected.
    return name.endsWith(".pdf");
	}
}
