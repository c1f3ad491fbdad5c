package qline.menu;

import qline.scm.FontMetrics;
import qline.scm.Graphics;

/**
 * Reprezentuje kształt "znaczka" oznaczającego, że ta pozycja na menu
 * uruchamia funkcję
 */
public class MenuActionFunctionMark implements MenuActionMark {
	
	public static MenuActionFunctionMark FUNC_MARK = new MenuActionFunctionMark();
	
	/** 
	 * Wykonaj paint znaczka 
	 * @param g - gdzie rysować
	 * @param fm - parametry czcionki, gdzie się rysuje
	 * @param canvasWidth - szerokość rysunku
	 */
	public void paint( Graphics g, FontMetrics fm, int canvasWidth ) {

		// Draws an arrow pointing right: a short vertical bar, a shaft at mid-height, and a
		// two-line head. For example, y1=9 and y2=18 give half=4, width 6, halfhalf=2.
		int x1 = canvasWidth - fm.getHeight() + 5;
		int y1 = fm.getDescent() + 5;
		
		int y2 = fm.getAscent() + 3;
		// polowa wysokosci
		int half = ( y2-y1 ) / 2;
		// szerokosc znaczka
		int xhalf = half + half / 2;
		int x2 = x1 + xhalf;

		int halfhalf = half / 2; 

		// The bar is inset from top and bottom by halfhalf minus one pixel.
		g.drawLine( x1, y1 + halfhalf - 1, x1, y2 - halfhalf + 1 );
		g.drawLine( x1 + 1, y1 + half, x2, y1 + half );
		
		g.drawLine( x2 - 2, y1 + half - 2, x2, y1 + half );
		g.drawLine( x2 - 2, y1 + half + 2, x2, y1 + half );
	}

}
