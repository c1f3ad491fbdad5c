package qline.menu;

import qline.scm.FontMetrics;
import qline.scm.Graphics;

/**
 * Reprezentuje kształt "znaczka" oznaczającego, że ta pozycja na menu jest
 * pozycją wyjściową. Ikono to znane jako krzyżyk X
 */
public class MenuActionExitMark implements MenuActionMark {
	
	public static MenuActionExitMark EXIT_MARK = new MenuActionExitMark();
	
	/** 
	 * Wykonaj paint znaczka 
	 * @param g - gdzie rysować
	 * @param fm - parametry czcionki, gdzie się rysuje
	 * @param canvasWidth - szerokość rysunku
	 */
	public void paint( Graphics g, FontMetrics fm, int canvasWidth ) {

		// The cross is 1.5 times half wide and spans y1 to y2. For example, y1=9 and y2=18 give a
		// cross 6 pixels wide and 9 tall.
		int x1 = canvasWidth - fm.getHeight() + 5;
		int y1 = fm.getDescent() + 5;
		
		int y2 = fm.getAscent() + 3;
		int half = ( y2-y1 ) / 2;
		half += half / 2;
		int x2 = x1 + half;

		g.drawLine( x1, y1, x2, y2 );
 		g.drawLine( x1, y2, x2, y1 );
	}
}
