/*
 * Draws a horizontal strip that summarizes the columns of an ExportPrintParams. Each column is a
 * rectangle whose width is its length in character units, shaded by whether it is visible and
 * whether it is the active column, and labelled with its alignment and aggregate function. While
 * the grid is attached to a root, it listens to the params' change notifier. Each change repaints
 * the grid and recounts its preferred size, and detaching removes the listener.
 */
package qline.export;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.win.Win;

public class ExportPrintGrid extends Canvas {

	private Font font = Win.DEFAULT_FONT;
	private FontMetrics fm = Win.DEFAULT_FONT_METRICS;
	private Dimension unit = Win.DEFAULT_UNIT;
	private Color bgColor = Win.WINDOW_AREA_COLOR;
	private Color fgColor = Win.WINDOW_TEXT_COLOR;
	private Color hiddenFieldColor = Win.CONTROL_AREA_COLOR;
	private Color activeFieldColor = Win.CAPTION_AREA_COLOR;
	/**
	 * Bound by name to doParamsChange; the same instance is both added and removed, so the
	 * registration can be undone.
	 */
	private Runnable paramsChangeProc = new MethodProc(this, "doParamsChange");
	
	private ExportPrintParams lpp;
	
	/**
	 * Both tables are indexed directly by column.align and column.function, so those codes must
	 * lie in 0–3 and 0–8; code 0 shows an empty label.
	 */
	private String[] alignStr;
	private String[] funcStr;
	
	public ExportPrintGrid(ExportPrintParams lpp) {
		this.lpp = lpp;
		this.alignStr = new String[4];
		this.alignStr[0] = "";
		this.alignStr[2] = Application.app.translate("QLINE", "\u015arodek");
		this.alignStr[1] = Application.app.translate("QLINE", "Do lewej");
		this.alignStr[3] = Application.app.translate("QLINE", "Do prawej");
		this.funcStr = new String[9];
		this.funcStr[5] = Application.app.translate("QLINE", "Ilo\u015b\u0107");
		this.funcStr[2] = Application.app.translate("QLINE", "\u015arednia");
		this.funcStr[7] = Application.app.translate("QLINE", "Odchylenie std.");
		this.funcStr[3] = Application.app.translate("QLINE", "Maksimum");
		this.funcStr[4] = Application.app.translate("QLINE", "Minimum");
		this.funcStr[0] = "";
		this.funcStr[1] = Application.app.translate("QLINE", "Suma");
		this.funcStr[6] = Application.app.translate("QLINE", "\u015arednia bez zer");
		this.funcStr[8] = Application.app.translate("QLINE", "Odchylenie std. bez zer");
	}
	
	protected void doRootSet() {
		super.doRootSet();
		
		// Registering here rather than in the constructor keeps the listener alive only while the
		// grid is in a root; doRootRemove undoes it.
		lpp.getParamsChangeParam().addChangeProc(paramsChangeProc);
		needPrefSize();
	}
	
	protected void doRootRemove() {
		lpp.getParamsChangeParam().removeChangeProc(paramsChangeProc);
		super.doRootRemove();
	}
	
	protected void doCountPrefSize() {
		// Width follows the summed column lengths, e.g. lengths 10 and 5 with an 8-pixel unit give
		// 120 pixels; height is fixed at six text rows.
		setPrefSize(new Dimension(lpp.getTotalLenght() * unit.getW(), 6 * unit.getH()));
	}
	
	protected void paint(Graphics g) {
		int x = 0;
		for (int i = 0; i < lpp.getColumnCount(); i++) {
			paintField(g, x, i);
			x += getColumnWidth(i);
		}
		// Fills any width left past the last column with the control color.
		g.setColor(Win.CONTROL_AREA_COLOR);
		g.fillRect(x, 0, getSize().getW() - x, getSize().getH());
	}
	
	private void paintField(Graphics g, int x, int index) {
		ExportPrintColumn column = lpp.getColumn(index);
		// One pixel is held back for the separator line drawn at x + w.
		int w = getColumnWidth(index) - 1;
		int h = getSize().getH();
		Color color;
		if (column.visible) {
			color = bgColor;
		} else {
			color = hiddenFieldColor;
		}
		if (index == lpp.getActiveColumn()) {
			// The active tint is mixed over either base color, so a hidden active column still
			// looks different from a visible active one.
			color = color.mixWith(activeFieldColor);
		}
		g.setColor(color);
		g.fillRect(x, 0, w, h);
		g.setColor(fgColor);
		g.drawLine(x + w, 0, x + w, h);
		int fh = unit.getH();
		g.setFont(font);
		// Labels sit on the first and second text rows, with baselines at one and two unit heights
		// and 2 pixels in from the column edge.
		g.drawString(alignStr[column.align], x + 2, fh);
		g.drawString(funcStr[column.function], x + 2, fh * 2);
	}
	
	private int getColumnWidth(int index) {
		return unit.getW() * lpp.getColumn(index).length;
	}
	
	public void doParamsChange() {
		needPaint();
		needPrefSize();
	}
}
