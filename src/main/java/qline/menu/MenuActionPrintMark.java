package qline.menu;

import qline.scm.FontMetrics;
import qline.scm.Graphics;

/** 
 * Reprezentuje kształt "znaczka" oznaczającego, że ta pozycja na menu
 * uruchamia drukowanie
 */
public class MenuActionPrintMark implements MenuActionMark {
	
	public static MenuActionPrintMark PRINT_MARK = new MenuActionPrintMark();
	
	/** 
	 * Wykonaj paint znaczka 
	 * @param g - gdzie rysować
	 * @param fm - parametry czcionki, gdzie się rysuje
	 * @param canvasWidth - szerokość rysunku
	 */
	public void paint( Graphics g, FontMetrics fm, int canvasWidth ) {

		// Draws a folded page standing on a printer base that sticks out halfhalf pixels on each
		// side. For example, y1=9 and y2=18 give halfhalf=2, width 6, xhalf=2.
		int x1 = canvasWidth - fm.getHeight() + 5;
		int y1 = fm.getDescent() + 5;
		
		int y2 = fm.getAscent() + 3;
		int half = ( y2-y1 ) / 2;
		int halfhalf = half / 2;
		half += halfhalf;
		
		int x2 = x1 + half;
		int xhalf = half / 3;

		// The paper ends at y2-halfhalf-halfhalf/2-1, which is 14 in the example, where the
		// printer top edge is drawn.
		g.drawLine( x1, y1, x1, y2-halfhalf-halfhalf / 2 - 1 );
		
		g.drawLine( x1 - halfhalf, y2-halfhalf-halfhalf / 2-1, x2 + halfhalf, y2-halfhalf-halfhalf / 2-1 );
		
		g.drawLine( x1 - halfhalf + halfhalf / 2, y2 - halfhalf, x2 + halfhalf - halfhalf / 2, y2 - halfhalf );
		g.drawLine( x1 - halfhalf, y2, x2 + halfhalf, y2 );
		
		g.drawLine( x2, y2-halfhalf-halfhalf / 2-1, x2, y1 + xhalf );
		
		g.drawLine( x1, y1, x2 - xhalf, y1 );
		g.drawLine( x2 - xhalf, y1, x2, y1 + xhalf );

		g.drawLine( x2 - xhalf, y1, x2-xhalf, y1+xhalf );
		g.drawLine( x2 - xhalf, y1+xhalf, x2, y1 + xhalf );
		
		g.drawLine( x1 - halfhalf, y2, x1 - halfhalf, y2-halfhalf-halfhalf / 2-1 );
		g.drawLine( x2 + halfhalf, y2, x2 + halfhalf, y2-halfhalf-halfhalf / 2-1 );
	}
	
	
}
