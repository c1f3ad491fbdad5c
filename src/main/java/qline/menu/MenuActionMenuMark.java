package qline.menu;

import qline.scm.FontMetrics;
import qline.scm.Graphics;

/**
 * Reprezentuje kształt "znaczka" oznaczającego, że ta pozycja na menu otwiera 
 * kolejne menu
 */
public class MenuActionMenuMark implements MenuActionMark {
	
	public static MenuActionMenuMark MENU_MARK = new MenuActionMenuMark();
	
	/** 
	 * Wykonaj paint znaczka 
	 * @param g - gdzie rysować
	 * @param fm - parametry czcionki, gdzie się rysuje
	 * @param canvasWidth - szerokość rysunku
	 */
	public void paint( Graphics g, FontMetrics fm, int canvasWidth ) {
		// Fills a triangle pointing right. Column i is shortened by i pixels at top and bottom.
		int x1 = canvasWidth - fm.getHeight() + 5;
		int y1 = fm.getDescent() + 5;
		
		int y2 = fm.getAscent() + 3;
		int half = ( y2-y1 ) / 2;
		
 		// For example, y1=9 and y2=18 give half=4, so five columns, the last from 13 to 14.
 		for( int i=0; i<=half; i++ )
 			g.drawLine( x1 + i, y1 + i, x1 + i, y2 - i );

	}
	

}
