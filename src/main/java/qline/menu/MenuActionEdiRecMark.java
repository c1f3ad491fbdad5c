package qline.menu;

import qline.scm.FontMetrics;
import qline.scm.Graphics;

/**
 * Reprezentuje kształt "znaczka" oznaczającego, że ta pozycja na menu
 * uruchamia okno RecordEditWindow, czyli edytuje jakiś dokument (zapisuje do param) 
 */
public class MenuActionEdiRecMark implements MenuActionMark {
	
	public static MenuActionEdiRecMark EDIREC_MARK = new MenuActionEdiRecMark();
	
	/** 
	 * Wykonaj paint znaczka 
	 * @param g - gdzie rysować
	 * @param fm - parametry czcionki, gdzie się rysuje
	 * @param canvasWidth - szerokość rysunku
	 */
	public void paint( Graphics g, FontMetrics fm, int canvasWidth ) {
		// The shape is a page with a folded top-right corner. For example, y1=9 and y2=18 give
		// half=4, widened to 6, with xhalf=2 as the fold size.
		int x1 = canvasWidth - fm.getHeight() + 5;
		int y1 = fm.getDescent() + 5;
		
		int y2 = fm.getAscent() + 3;
		int half = ( y2-y1 ) / 2;
		half += half / 2;
		int x2 = x1 + half;
		int xhalf = half / 3;

		g.drawLine( x1, y1, x1, y2 );
		g.drawLine( x1, y2, x2, y2 );
		g.drawLine( x2, y2, x2, y1 + xhalf );
		
		// The top edge stops short of the corner. The diagonal and the two inner lines draw the
		// fold.
		g.drawLine( x1, y1, x2 - xhalf, y1 );
		g.drawLine( x2 - xhalf, y1, x2, y1 + xhalf );

		g.drawLine( x2 - xhalf, y1, x2-xhalf, y1+xhalf );
		g.drawLine( x2 - xhalf, y1+xhalf, x2, y1 + xhalf );
	}

}
