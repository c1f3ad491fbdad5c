/*
 * Connects a vertical drag scroll bar to a grid. buildBody creates the bar with callbacks to
 * doFirst, doLast and doMoveBy and a shared Value whose position starts at rowCount with an
 * adjustable amount of twice that. doMoveBy turns the offset from the midpoint into a relative
 * table move, clamps at either end and tells the grid to refresh.
 */
package qline.browser;

import qline.basics.MethodProc;
import qline.basics.Value;
import qline.scm.Conductor;
import qline.win.graph_conductors.DragScrollBar;

/**
 * VerticalDragScroll a vertical drag scroll for set a grid.
 */

public class VerticalDragScroll {

	private int moveMatic;

	private Runnable firstProc;

	private Runnable lastProc;

	private Runnable moveByProc;

	private Grid grid;

	private Value vVal;

	public VerticalDragScroll(Grid grid, int rowCount, int moveMatic) {
		this.firstProc = new MethodProc(this, "doFirst");
		this.lastProc = new MethodProc(this, "doLast");
		this.moveByProc = new MethodProc(this, "doMoveBy");
		this.grid = grid;
		this.moveMatic = moveMatic;
		vVal = new Value();
		vVal.setValue(rowCount);
		// For example rowCount 10 gives amount 20, so the starting value 10 sits exactly at the
		// midpoint.
		vVal.setprAdjustableAmount(new Integer(rowCount * 2));
	}

	public Conductor buildBody() {
		DragScrollBar sb = new DragScrollBar(firstProc, lastProc, moveByProc, vVal,
				DragScrollBar.VERT);
		sb.setMoveMatic(moveMatic);
		return sb;
	}

	public void doFirst() {
		grid.getGridLayout().goFirst();
	}

	public void doLast() {
		grid.getGridLayout().goLast();
	}

	public void doMoveBy() {
		// With amount 20, value 13 moves 3 rows forward and value 7 moves 3 rows back.
		int jump = vVal.getValue() - (vVal.getAdjustableAmount()) / 2;
		grid.getTable().moveBy(jump);
		// A move past either end leaves the table on its first or last row before the grid is told
		// of the change.
		if (grid.getTable().isBof()) {
			grid.getTable().setFirst();
		} else if (grid.getTable().isEof()) {
			grid.getTable().setLast();
		}
		grid.doTableChange();
	}

}
