/*
 * Builds a closable window that shows the results of a finished Counter. The left side shows the
 * number of all records and the number of selected records. The right side shows either a grid of
 * money-field sums or one message explaining why no sums are shown. Each Counter getter read here
 * first checks that count has run, so the Counter must be counted before this window is built.
 */
package qline.browser.action.standard.recordcounter;

import qline.application.Application;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableFieldNAME;
import qline.config.TabDefinitionBlock;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.bricks.MultilineLabel;
import qline.win.graph_conductors.AlignPanel;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.GridPanel;
import qline.win.layout.SerialPanel;
import qline.win.layout.TwoColumnPanel;
import qline.win.Graph3d;

/**
 * A window that shows the number of records, selected records,
 * and summary of given fields (i.e. a column of sums)
 *
 */
public class CountResultWindow extends ClosableWindow {

	public CountResultWindow(Counter c, TabDefinitionBlock tabDef) {
		super("CountResultWindow");
		setTitle(Application.app.translate("QLINE", "Wynik zliczania"));
		SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
		// Panels are added to a horizontal SerialPanel, so the totals appear to the left of the
		// sums.
		sp.add(getMainResults(c));
		sp.add(getSumResults(c,tabDef));
		frame.setChild(sp);	
	}

	public Component getMainResults(Counter c) {
		TwoColumnPanel tcp = new TwoColumnPanel(4,4);
		tcp.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		Label allLabel = new Label(Application.app.translate("QLINE", "Wszystkich:"));
		allLabel.setFont(Win.DEFAULT_BIG_FONT);
		Label allValue = new Label(c.getNumOfAll()+"");
		allValue.setFont(Win.DEFAULT_BIG_FONT);
		Label selectedLabel = new Label(Application.app.translate("QLINE", "Zaznaczonych:"));
		selectedLabel.setFont(Win.DEFAULT_BIG_FONT);
		Label selectedValue = new Label(c.getNumOfSelected()+"");
		selectedValue.setFont(Win.DEFAULT_BIG_FONT);
		tcp.add(allLabel);
		tcp.add(allValue);
		tcp.add(selectedLabel);
		tcp.add(selectedValue);
		AlignPanel ap = new AlignPanel(tcp,Point.ALIGN_CENTER);
		return ap;
	}
	
	/**
	 * The checks run in this order: an interrupted sum, then no money fields in the table, then no
	 * selected records. The grid is built only if none of these applies.
	 */
	public Component getSumResults(Counter c, TabDefinitionBlock tabDef) {
		if (c.isCanceled())
			return new MultilineLabel("" +
					Application.app.translate("QLINE", " Sumowanie pól z kwotami zostało przerwane "));
		if (c.getMoneyFieldIds().getSize()==0) 
			return new MultilineLabel("" +
					Application.app.translate("QLINE", " W spisie nie ma pól z kwotami "));
		// With nothing selected, every sum would be zero, so a message takes the place of the
		// grid.
		if (c.getNumOfSelected()==0) 
			return new MultilineLabel("" +
					Application.app.translate("QLINE", " Żadna pozycja spisu \n nie jest zaznaczona "));
		SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
		sp.setGap(new Dimension(4,4));
		MultilineLabel ml = new MultilineLabel("" +
				Application.app.translate("QLINE", " Sumy pól kwotowych \n w zaznaczonych pozycjach: "));
		AlignPanel ap = new AlignPanel(ml, Point.ALIGN_CENTER);
		sp.add(ap);
		
		GridPanel g = new GridPanel(4,4);
		g.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		ReadOnlyArray fieldIds = c.getMoneyFieldIds();
		// Grid rows start at 1, so field i goes to row i+1. For example, three money fields fill
		// rows 1 to 3, with the name in column 1 and the sum in column 2.
		for (int i=0;i<fieldIds.getSize();i++) {
			addSumToGrid(g,i+1,fieldIds.getString(i),c,tabDef);
		}	
		sp.add(new Panel3d(g,Graph3d.LOWERED_PANEL));
		return sp;
	}
	
	/**
	 * Adds a row on the findings table
	 * 
	 * @param g
	 * @param row
	 * @param fieldId
	 * @param c
	 * @param tabDef
	 */
	public void addSumToGrid(GridPanel g, int row, String fieldId, Counter c, TabDefinitionBlock tabDef) {
		// The label comes from the NAME column of the field's table line. When that name is null,
		// the field id is shown instead.
		String fieldName = ((ConfigTableFieldNAME)tabDef.
				getTableLine(fieldId).getColumn("NAME")).getName();
		if (fieldName == null) fieldName = fieldId;
		Label fNameLabel = new Label(fieldName+"  ");
		fNameLabel.setAlign(Point.ALIGN_RIGHT_CENTER);
		// getSumValue gives Money.ZERO for a field that never received an amount.
		Label valLabel = new Label(c.getSumValue(fieldId).toString());
		valLabel.setAlign(Point.ALIGN_RIGHT_CENTER);
		g.add(fNameLabel,new Rectangle(1,row,1,1));
		g.add(valLabel, new Rectangle(2,row,1,1));
	}

}
