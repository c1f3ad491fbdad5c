/*
 * Compact picker that shows the current value of selected in a one-line label with a button beside
 * it. Pressing the button runs _expand, which opens a list of the selections centered on the
 * parent window. If the user picks a row, that entry is stored into selected, and the label
 * follows because it is bound to the same Param.
 */
package qline.qdraw;

import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.ListWindow;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.bricks.SignButton;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class OneLineSelection extends BasicConductor
	{
	private Window mp;
	private Param selected;
	private Array selections;

	public OneLineSelection(Window parentWindow,Param selected,Array selections)
		{
		mp=parentWindow;
		this.selected=selected;
		this.selections=selections;
		SerialPanel s=new SerialPanel(SerialPanel.VERT);
		SerialPanel inn=new SerialPanel(SerialPanel.HORIZ);
		inn.setGap(new Dimension(3,1));
		Label l=new Label(selected);
		l.setBackgroundColor(Win.WINDOW_AREA_COLOR);
		l.setTextColor(Win.WINDOW_TEXT_COLOR);
		inn.add(l,SerialPanel.RESIZABLE);
		inn.setBackgroundColor(Win.WINDOW_AREA_COLOR);
		s.add(inn,SerialPanel.RESIZABLE);
		Action a=new Action(new MethodProc(this,"_expand"),true);
		s.add(new SignButton(a,0));
		setChild(new Panel3d(s,Graph3d.LOWERED_TOOLBAR));
		}
		
	public void _expand()
		{
		ListWindow l=new ListWindow(selections.makeFinal());
		l.hideTitle();
		l.runCenter(mp);
		// The result is read straight after runCenter; -1 means nothing was chosen and selected is
		// left unchanged.
		if (l.getResult()!=-1) selected.set(selections.get(l.getResult()));
		}
	}
