/*
 * Lays out children in a grid whose cells come from each child's Rectangle constraint, given in
 * column and row units rather than pixels. doCountPrefSize builds two GridPanelStruct tables, one
 * per axis, by running fillSStructure once unswapped for columns and once with CoorSwaper.SWAP for
 * rows; each table maps a cell boundary to the total size before it. doCountLayout then reads both
 * tables to turn cell ranges into pixel rectangles, so it relies on doCountPrefSize having run
 * first.
 */
package qline.win.layout;

import qline.basics.Array;
import qline.basics.Compare;
import qline.scm.Component;
import qline.scm.CoorSwaper;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Rectangle;

/** Панель с расположением типа GridLayout:
 *  все объекты расставлены по ячейкам,
 *  и каждый имеет свободное место вокруг.
 */
public class GridPanel extends LayoutPanel {
	/**
	 * Cumulative column widths and row heights, rebuilt from scratch on every doCountPrefSize.
	 */
	private GridPanelStruct sXStruct;
	private GridPanelStruct sYStruct;
	private int hgap, vgap;
	
	public GridPanel() { this(0, 0); }
	public GridPanel(int gap) { this(gap, gap); }
	
	public GridPanel(Dimension gap) {
		this(gap.getW(), gap.getH());
	}
	
	public GridPanel(int hgap, int vgap) {
		setGap(hgap, vgap);
	}
	
	/**
	 * Reorients the child's cell Rectangle, so the same code serves columns (NO_SWAP) and rows
	 * (SWAP).
	 */
	private Rectangle getRectFromComp(Component c, CoorSwaper swap) {
		Rectangle r = (Rectangle) getConstraints(c);
		return swap.get(r);
	}
	
	// Сравнивает ориентированные прямоугольники дочерних объектов
	// по правой границе X2 (в координатах, заданных swap)
	private class GridComp extends Compare {
		CoorSwaper swap;
		public GridComp(CoorSwaper s) {
			this.swap = s;
		}
		@Override
		public int compare(Object l, Object r) {
			Rectangle lr = getRectFromComp((Component) l, swap);
			Rectangle rr = getRectFromComp((Component) r, swap);
			if (lr.getX2() < rr.getX2())
				return -1;
			if (lr.getX2() == rr.getX2())
				return 0;
			return 1;
		}
	}
	
	/**
	 * Children are taken in order of their end edge, so the columns a child spans are already in
	 * the table when its span is measured. Each child demands its preferred width plus one gap,
	 * minus what its span already holds; children sharing an edge are merged by keeping the
	 * largest demand, never below 0. E.g. two children ending on the same edge that need 44 and 64
	 * add one entry of 64.
	 */
	private void fillSStructure(CoorSwaper s, GridPanelStruct sStruct) {
		CoorSwaper swap = s;
		GridComp gComp = new GridComp(s);		
		Array chldArr = new Array();
		for (int i = 0; i < getChildCount(); i++)
			chldArr.add(getChild(i));		
		chldArr.sort(gComp);

		int gap = swap.getX(hgap, vgap);
		int maxColW = 0;
		for (int i = 0; i < getChildCount(); i++) {
			Component comp = (Component) chldArr.get(i);
			// r - ориентированный прямоугольник расположения данного дочернего
			// объекта 
			Rectangle r = getRectFromComp(comp, swap);
			
			int prefW = sStruct.getWidth(r.getX(), r.getX() + r.getW() - 1);		// Сколько ему уже выделено
			int colW = swap.get(getPrefSize(comp)).getW() - prefW + gap;				// Сколько ему не хватает, + добавить разделительные промежутки
			maxColW = Math.max(colW, maxColW);
			
			boolean addtotree = true;
			// Only the last child with a given edge writes the entry, so the table gets one entry
			// per boundary.
			if (i < getChildCount() - 1) {
				Component compo = (Component) chldArr.get(i + 1);
				Rectangle nr = getRectFromComp(compo, swap);
				if (nr.getX2() == r.getX2())
					addtotree = false;
			}
			if (addtotree) {
				sStruct.add(r.getX2(), maxColW);
				maxColW = 0;
			}
		}
	}

	@Override
	protected void doCountLayout() {
		super.doCountLayout();
		int hgap2 = hgap / 2;
		int vgap2 = vgap / 2;
		
		for (int i = 0; i < getChildCount(); i++) {
			Component comp = getChild(i);
			Rectangle r = (Rectangle)getConstraints(comp);
			
			// Each cell's size includes one gap, so the child is inset by half a gap and shrunk by
			// a whole one: hgap 6 and a cell starting at 100 and 50 wide give x 103 and width 44.
			Rectangle r2 = new Rectangle(sXStruct.getWidth(r.getX()) + hgap2, sYStruct.getWidth(r.getY()) + vgap2, 
					sXStruct.getWidth(r.getX(), r.getX() + r.getW()) - hgap, sYStruct.getWidth(r.getY(), r.getY() + r.getH()) - vgap);
			// Clip to the panel's actual size, and to 0 when the cell starts outside it.
			int w = Math.min(r2.getW(), getSize().getW() - r2.getX());
			w = Math.max(w, 0);
			int h = Math.min(r2.getH(), getSize().getH() - r2.getY());
			h = Math.max(h, 0);
			r2 = new Rectangle(r2.getLocation(), new Dimension(w, h));
			setBounds(comp, r2);
			setVisible(comp, true);
		}
	}


	@Override
	protected void doCountPrefSize() {
		super.doCountPrefSize();
		sXStruct = new GridPanelStruct();
		sYStruct = new GridPanelStruct();
		fillSStructure(CoorSwaper.NO_SWAP, sXStruct);
		fillSStructure(CoorSwaper.SWAP, sYStruct);
		// Вычисляем окончательную ширину и высоту
		int w = sXStruct.getTotalWidth();
		int h = sYStruct.getTotalWidth();
		setPrefSize(new Dimension(w, h));
	}
	
	/**
	 *  Задать промежутки между элементами списка.
	 */
	public void setGap(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
		// needPrefSize is requested only once the panel has a root.
		if (hasRoot())
			needPrefSize();
	}
}
