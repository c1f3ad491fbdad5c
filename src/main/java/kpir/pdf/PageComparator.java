package kpir.pdf;

import qline.basics.Compare;
import qline.basics.Record;

/**
 * Klasa porównująca obiekty klasy Record ze wzgledu na wartość pola PAGE.	
 */
class PageComparator extends Compare 
{
  /**
   * Funkcja porównująca dwa obiekty wykorzystywana przez metodę sort klasy Array.	 
	 */
  public int compare(Object o1, Object o2) 
	{
    // Records without PAGE sort as page 0, ahead of page 1.
    int page1=((Record)o1).getInt(ConfPosition.PAGE_NUMBER,0);
    int page2=((Record)o2).getInt(ConfPosition.PAGE_NUMBER,0);
    // Sorts ascending by page, and equal pages compare as 0.
    return page1<page2? -1: page1==page2? 0: 1;
  }
}
