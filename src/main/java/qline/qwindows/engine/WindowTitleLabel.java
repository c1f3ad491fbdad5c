/*
 * Draws a Param's value as one line of text inside a box padded by a gap, and once given a Window
 * it turns left-button drags on itself into move reports for that window. The preferred size is
 * recomputed from the font and text whenever the param, gap or font changes, but only while the
 * label is attached to a root. The change procs for the param and for the optional color param are
 * added in doRootSet and removed in doRootRemove, so they stay registered only while the label is
 * attached.
 */
package qline.qwindows.engine;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.win.Win;
import qline.scm.Input;

/**
 * Shows the Param value as text and, once a window is set, moves that window when dragged with
 * mouse button Input.MOUSE_LEFT.
 */
public class WindowTitleLabel extends Canvas
	{
	private Param param;
	private Window owner = null;
	protected Font font = Win.DEFAULT_FONT;
	/**
	 * One MethodProc instance is kept, so the very object passed to addChangeProc can later be
	 * passed to removeChangeProc.
	 */
	private Runnable paramChangeProc = new MethodProc(this,"doParamChange");
	protected Dimension gap = Dimension.ZERO;
	private Point align = Point.ALIGN_LEFT_CENTER; // x and y given in percent of the free space
	protected Param colorParam = null;
	protected Runnable colorChangeProc = new MethodProc(this,"_doColorChange");
	/**
	 * Mouse point at the left-button press, or null when no drag is under way, which makes
	 * doMouseDrag ignore movement.
	 */
	private qline.scm.Point dragStart;
	
	public WindowTitleLabel(Param param)
		{
		this.param = param;
		}
		
	public void setMovableWindow(Window w)
		{
		owner = w;
		}
		
	public void doMouseButtonChange()
		{
		super.doMouseButtonChange();
		if(owner == null)return;
		if(getMouseButton() == Input.MOUSE_LEFT)
			{
			dragStart = getMousePoint();
			owner.raportDragStart();
			}
		else
			dragStart = null;
		}
		
	public void doMouseDrag()
		{
		super.doMouseDrag();
		if(owner == null)return;
		// A drag that did not start with an Input.MOUSE_LEFT press reports nothing.
		if(dragStart == null)return;
		qline.scm.Point mp = getMousePoint();
		// Reports the offset of the current mouse point from the press point: a press at (10,5)
		// with the mouse now at (30,2) reports (20,-3).
		owner.raportDrag(mp.getX()-dragStart.getX(),mp.getY()-dragStart.getY());
		}

	public String getText()
		{
		// String concatenation turns a null value into the text "null".
		String text = ""+param.get();
		return text;
		}
		
	public void setText(String value)
		{
		param.set(value);
		}
		
	public void setAlign(Point p)
		{
		if (align.equals(p))
			return;
		align = p;
		needPaint();
		}
		
	public Param getParam()
		{
		return param;
		}
		
	public void setParam(Param newParam)
		{
		// The proc moves from the old param to the new one only while rooted, since doRootSet adds
		// it later for a label that is not yet attached.
		if (hasRoot())
			param.removeChangeProc(paramChangeProc);
		param = newParam;
		if (hasRoot())
			param.addChangeProc(paramChangeProc);
		recount();
		}
		
	public Dimension getGap()
		{
		return gap;
		}
		
	public void setGap(Dimension newGap)
		{
		gap = newGap;
		recount();
		}
		
	public void doRootSet()
		{
		super.doRootSet();
		param.addChangeProc(paramChangeProc);
		if (colorParam != null)
			colorParam.addChangeProc(colorChangeProc);
		recount();
		}
		
	public void doRootRemove()
		{
		param.removeChangeProc(paramChangeProc);
		if (colorParam != null)
			colorParam.removeChangeProc(colorChangeProc);
		super.doRootRemove();
		}
		
	public void setFont(Font newFont)
		{
		font = newFont;
		recount();
		}
		
	public Font getFont()
		{
		return font;
		}
		
	protected FontMetrics getFontMetrics()
		{
		return Win.getScreenFontMetrics(font);
		}
		
	private void recount()
		{
		// Without a root nothing is measured; doRootSet calls this again once the label is
		// attached.
		if (!hasRoot())
			return;
		String text = getText();
		FontMetrics fm = getFontMetrics();
		int w = gap.getW() * 2;
		if (text.length() > 0)
			w += fm.getWidth(text);
		// Example: gap (3,2), text width 50, ascent 10 and descent 3 give a preferred size of 56 x
		// 17, and an empty text gives width 6.
		setPrefSize(new Dimension(w,fm.getAscent()+fm.getDescent()+gap.getH() * 2));
		needPaint();
		}
		
	public void doParamChange()
		{
		recount();
		}
		
	public void paint(Graphics g)
		{
		super.paint(g);
		String text = getText();
		g.setColor(getBackgroundColor());
		g.fillRect(0,0,getSize().getW(),getSize().getH());
		g.setFont(font);
		g.setColor(getTextColor());
		FontMetrics fm = getFontMetrics();
		int sw = getSize().getW() - 2 * gap.getW();
		int w = fm.getWidth(text);
		int sh = getSize().getH() - 2 * gap.getH();
		int h = fm.getRawHeight();
		// Each axis places the text at align percent of the free space left after the gap: width
		// 100, gap width 4, text width 40 and align x 50 give x = 52*50/100+4 = 30, with integer
		// division truncating; y adds the ascent because drawString takes the baseline.
		g.drawString(text,(sw-w) * align.getX()/100+gap.getW(),(sh-h) * align.getY()/100
				+gap.getH()+fm.getAscent());
		}
	//--- colors
	
	private Color textColor = Win.CONTROL_TEXT_COLOR;
	private Color backgroundColor = Win.CONTROL_AREA_COLOR;
	
	public Color getBackgroundColor()
		{
		return backgroundColor;
		}
		
	public void setBackgroundColor(Color color)
		{
		backgroundColor = color;
		needPaint();
		}
		
	public Color getTextColor()
		{
		return textColor;
		}
		
	public void setTextColor(Color color)
		{
		textColor = color;
		needPaint();
		}
		
	public void _doColorChange()
		{
		// Only a non-null color param value is copied into the background, and setting it also
		// repaints.
		if (colorParam != null && colorParam.get() != null)
			setBackgroundColor((Color)colorParam.get());
		}

	};
