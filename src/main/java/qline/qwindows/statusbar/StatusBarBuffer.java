/*
 * Shows one status-bar value as a label inside a lowered frame, with text formed from a prefix
 * plus the current value of a Param. Setting a param registers a change hook, so each later change
 * redraws the label. Once the owning StatusBar is set, the buffer can show or hide its own cell
 * through it.
 */
package qline.qwindows.statusbar;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.Graph3d;

/***************************************************************************
* Description             : Element paska stanu
****************************************************************************/

public class StatusBarBuffer extends BasicConductor {

	private Label label;
	private Param p;
	private boolean isShown= true;
	private PrefSizePanel psp;
	private Param textColorParam;
	private Param backgroundColorParam;
	private StatusBar st;
	private String name;
	private String prefix= "";
	
	public StatusBarBuffer(String name) {
		this.name=name;
		label= new Label("");
		psp= new PrefSizePanel(label);
		psp.defineWidth(100000);
		Panel3d p3d= new Panel3d(psp, Graph3d.LOWERED_TOOLBAR);
		setChild(p3d);
		setParam(new Param());
	}
	
	public StatusBarBuffer(String name, Param p) {
		this(name);
		setParam(p);
	}

	public String getName() {
		return name;
	}
	
	public void setStatusBar(StatusBar st) {
		this.st= st;
	}
	
	/**
	 * Registers paramChange as a change hook and calls it once, so the label shows the current
	 * value immediately.
	 */
	public void setParam(Param p) {
		this.p= p;
		p.addChangeProc(new MethodProc(this,"paramChange"));
		paramChange();
	}
	
	public Param getParam() {
		return p;
	}
	
	/**
	 * Does nothing until a StatusBar is attached, and the bar ignores names it has no field for.
	 */
	public void show() {
		if (st != null)
			st.showBuffer(name);
	}
	
	public void hide() {
		if (st != null)
			st.hideBuffer(name);
	}

	/**
	 * A null colour falls back to the window-system default for control areas; setTextColor does
	 * the same for text.
	 */
	public void setBackgroundColor(Color c) {
		if (c == null)
			c = Win.CONTROL_AREA_COLOR;
		label.setBackgroundColor(c);
	}

	public void setTextColor(Color c) {
		if (c == null)
			c = Win.CONTROL_TEXT_COLOR;
		label.setTextColor(c);
	}

	public void setBackgroundColor(Param c) {
		c.addChangeProc(new MethodProc(this,"backgroundParamChange"));
		this.backgroundColorParam= c;
		backgroundParamChange();
	}

	public void setTextColor(Param c) {
		c.addChangeProc(new MethodProc(this,"textParamChange"));
		this.textColorParam= c;
		textParamChange();
	}

	public void backgroundParamChange() {
		setBackgroundColor((Color)backgroundColorParam.get());
	}

	public void textParamChange() {
		setTextColor((Color)textColorParam.get());
	}
	
	/**
	 * Re-renders with the new prefix: for example, prefix "Line: " and a param value of 12 give
	 * "Line: 12".
	 */
	public void setPrefix(String prefix) {
		this.prefix= prefix;
		if(p != null) //znaczy ze paramchange juz cos zrobil, trzeba go powtorzyc
			paramChange();
	}

	public String getPrefix() {
		return prefix;
	}

	public void paramChange() {
		String s= prefix
			+p.get("");
		label.setText(s);
	}
	
	/**
	 * Writes the label directly without touching the param, so the next param change replaces this
	 * text.
	 */
	public void setInfo(String s) {
		label.setText(prefix+s);
	}
}
