/*
 * Edits a position stored as sheet fractions in x and y by showing it in millimetres. mmx and mmy
 * hold x times sheetWidth and y times sheetHeight and are edited through MMEdit controls, while
 * four listeners carry changes each way. The listeners are attached only while the window is in
 * the root and are detached in _rootRemove. Example: with sheetWidth 210 and x 0.5 the editor
 * shows 105, and typing 42 sets x to 0.2.
 */
package qline.qdraw;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.layout.SerialPanel;

public class PositionWindow extends Window
	{
	private Param x,y,mmx,mmy;
	private double sheetWidth,sheetHeight;
	/**
	 * Kept in fields so that _rootRemove can detach the same instances _rootSet attached.
	 */
	private Runnable xextProc,xintProc,yextProc,yintProc;
	
	public PositionWindow(Param x,Param y,double sheetWidth,double sheetHeight)
		{
		super("Position");
		xextProc=new MethodProc(this,"xexternalChange");
		xintProc=new MethodProc(this,"xinternalChange");
		yextProc=new MethodProc(this,"yexternalChange");
		yintProc=new MethodProc(this,"yinternalChange");
		
		this.x=x;this.y=y;
		mmx=new Param(x.getDouble()*sheetWidth);
		mmy=new Param(y.getDouble()*sheetHeight);
		this.sheetWidth=sheetWidth;
		this.sheetHeight=sheetHeight;
		
		setTitle("Pozycja");
		SerialPanel s=new SerialPanel(SerialPanel.VERT);
		s.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		s.setGap(new Dimension(5,5));
		s.add(new MMEdit("x:",mmx));
		s.add(new MMEdit("y:",mmy));
		frame.setChild(s);
		s.add(new Label(""));
		hideTitle();
		addRootSetProc(new MethodProc(this,"_rootSet"));
		addRootRemoveProc(new MethodProc(this,"_rootRemove"));
		}
		
	public void _rootSet()
		{
		x.addChangeProc(xextProc);
		y.addChangeProc(yextProc);
		// Pulls the current x and y before the mm listeners are attached, so this refresh is not
		// written back into x and y.
		xexternalChange();
		yexternalChange();
		mmx.addChangeProc(xintProc);
		mmy.addChangeProc(yintProc);
		}
		
	public void _rootRemove()
		{
		x.removeChangeProc(xextProc);
		y.removeChangeProc(yextProc);
		mmx.removeChangeProc(xintProc);
		mmy.removeChangeProc(yintProc);
		}
		
	public void xinternalChange()
		{
		// An emptied editor counts as 0, so x becomes 0.0.
		if (mmx.get()==null)mmx.set(0);
		x.set(mmx.getDouble()/sheetWidth);
		}
		
	public void xexternalChange()
		{
		mmx.set(x.getDouble()*sheetWidth);
		}
		
	public void yinternalChange()
		{
		if (mmy.get()==null)mmy.set(0);
		// Same conversion for y: with sheetHeight 297, entering 148.5 sets y to 0.5.
		y.set(mmy.getDouble()/sheetHeight);
		}
		
	public void yexternalChange()
		{
		mmy.set(y.getDouble()*sheetHeight);
		}
		
	}
