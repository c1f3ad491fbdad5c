package qline.menu;

import qline.scm.FontMetrics;
import qline.scm.Graphics;

/**
 * Reprezentuje kształt "znaczka" oznaczającego, że ta pozycja na menu
 * zawsze otwiera BROWSER - czyli zostaje <i>krótszy stos</i> okien
 */
public class MenuActionBrowserMark implements MenuActionMark {
	
	public static MenuActionBrowserMark BROWSER_MARK = new MenuActionBrowserMark();
	
	/** 
	 * Wykonaj paint znaczka 
	 * @param g - gdzie rysować
	 * @param fm - parametry czcionki, gdzie się rysuje
	 * @param canvasWidth - szerokość rysunku
	 */
	public void paint( Graphics g, FontMetrics fm, int canvasWidth ) {
		// The mark sits in a right-hand strip about one line height wide. For example, descent 4
		// and ascent 15 give y1=9, y2=18, half=4, width 6.
		int x1 = canvasWidth - fm.getHeight() + 5;
		int y1 = fm.getDescent() + 5;
		
		int y2 = fm.getAscent() + 3;
		int half = ( y2-y1 ) / 2;
		int width = half + half / 2;
		int x2 = x1 + width;

 		// Each of the three bars, top, middle and bottom, is drawn two pixels thick.
 		g.drawLine( x1, y1-1, x2, y1-1 );
 		g.drawLine( x1, y1, x2, y1 );

 		g.drawLine( x1, y1 + half - 1, x2, y1 + half - 1 );
 		g.drawLine( x1, y1 + half, x2, y1 + half );

 		g.drawLine( x1, y2 - 1, x2, y2 - 1 );
 		g.drawLine( x1, y2, x2, y2 );
	}
	

}
