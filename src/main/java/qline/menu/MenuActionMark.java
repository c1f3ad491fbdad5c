package qline.menu;

import qline.scm.FontMetrics;
import qline.scm.Graphics;

/** 
 * Definiuje metody do rysowania specjalnego znaczka przy pozycji listy 
 * w Menu
 */
public interface MenuActionMark {
	/** 
	 * Wykonaj paint znaczka 
	 * @param g - gdzie rysować
	 * @param fm - parametry czcionki, gdzie się rysuje
	 * @param canvasWidth - szerokość rysunku
	 */
	public void paint( Graphics g, FontMetrics fm, int canvasWidth );
}
