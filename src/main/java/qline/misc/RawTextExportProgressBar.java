/*
 * Shows a progress dialog with two bars, a title label and an optional Cancel button. The
 * inherited set, inc and setMax drive the first Bar, and set2, inc2 and setMax2 drive the second.
 * Each Bar clamps its value to the range 0 to max and requests a repaint. Painting draws a sunken
 * frame, a raised fill proportional to value over max, and the text "value / max", drawn twice
 * under two clip regions so it takes one colour over the filled part and another over the rest.
 */
package qline.misc;

import qline.application.Application;
import qline.application.ProgressBar;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Canvas;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.ModalParent;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;

/**
 * Simultaneously 2 progress bars ProgressBar.
 */
public class RawTextExportProgressBar extends ProgressBar
{
	private Param fLabelParam;
	private Bar fBar1;
	private Bar fBar2;
	private Action fCancelAction;

	private Font fFont=new Font(Win.SERIF_FONT, 1,
			Win.DEFAULT_BIG_FONT_SIZE);
	/**
	 * The spacing scales with the big font size; for example, a size of 15 gives a gap of 3.
	 */
	private int fGap=Win.DEFAULT_BIG_FONT_SIZE/5;

	/**
	 * Create 2 progress bar.
	 *
	 * @param mp (the modal parent).
	 * @param title (title or null).
	 * @param cancelable (as for parent call).
	 */
	public RawTextExportProgressBar(ModalParent mp, String title, boolean cancelable)
	{
		super(mp, title, cancelable);
		SerialPanel sp=new SerialPanel(SerialPanel.HORIZ);
		if(title!=null)
		{
			fLabelParam=new Param(title);
			Label label=new Label(fLabelParam);
			label.setFont(Win.DEFAULT_BIG_FONT);
			label.setGap(new Dimension(fGap, 0));
			sp.add(label);
		}
		sp.add(fBar1=new Bar(fFont));
		sp.add(fBar2=new Bar(fFont));
		sp.setGap(new Dimension(0,2*fGap));
		if(cancelable)
		{
			SerialPanel spV=new SerialPanel(SerialPanel.VERT);
			// The Cancel button runs doCancel through this action; setCanceled disables the action
			// once the bar is cancelled.
			fCancelAction=new Action(new MethodProc(this, "doCancel"),
				true, Application.app.translate("QLINE","  Anuluj  "));
			Button cancelButton=new Button(fCancelAction);
			spV.add(cancelButton);
			spV.add(new Label("  "));
			sp.add(spV);
		}
		Panel3d panel3d=new Panel3d(sp, Graph3d.RAISED_PANEL,
			2*fGap, fGap);
		setChild(panel3d);
	}

	/**
	 * Get label param.
	 *
	 * @return label param.
	 */
	public Param getTitleParam()
	{
		return fLabelParam;
	}

	@Override
	public void set(long value)
	{
		fBar1.set(value);
	}

	@Override
	public void inc(long step)
	{
		set(fBar1.fValue+step);
	}

	@Override
	public void inc()
	{
		inc(1);
	}

	public void setMax(long maxValue)
	{
		fBar1.setMax(maxValue);
	}
	
	/**
	 * Set the second progress-bar. See set().
	 * @param value (as for set()).
	 */
	public void set2(long value)
	{
		fBar2.set(value);
	}

	/**
	 * Increment the second progress-bar. See inc().
	 * @param step (as for inc()).
	 */
	public void inc2(long step)
	{
		set2(fBar2.fValue+step);
	}

	/**
	 * Increment the second progress-bar. See inc().
	 */
	public void inc2()
	{
		inc2(1);
	}

	/**
	 * Set the maximum size of the second progress-bar. See setMax().
	 * @param maxValue (as for setMax()).
	 */
	public void setMax2(long maxValue)
	{
		fBar2.setMax(maxValue);
	}

	/**
	 * Overridden as a no-op, because each Bar requests its own repaint through needPaint whenever
	 * its value changes.
	 */
	protected void update()
	{
	}

	@Override
	public void setCanceled(boolean canceled)
	{
		super.setCanceled(canceled);
		if(fCancelAction!=null)
		{
			fCancelAction.setEnabled(!isCanceled);
		}
	}
	
	private static class Bar extends Canvas
	{
		private ColorScheme3d bg3d=
			new ColorScheme3d(Win.MARK_TEXT_COLOR.darker(10));
		private ColorScheme3d fg3d=
			new ColorScheme3d(Win.MARK_AREA_COLOR.brighter(10));

		private Font fFont;
		/**
		 * The max starts at 1, so a bar drawn before setMax is called still has a non-zero
		 * divisor.
		 */
		private long fMaxValue=1;
		private long fValue;
		private FontMetrics fFontMetrics;

		public Bar(Font font)
		{
			fFont=font;
			fValue=0;
		}

		protected void doRootSet()
		{
			super.doRootSet();
			// paint reads fFontMetrics, and this is the only place that sets it.
			fFontMetrics=Win.getScreenFontMetrics(fFont);
			needPrefSize();
		}

		protected void doCountPrefSize()
		{
			Dimension fu=Win.getScreenFontUnit(fFont);
			// The bar is 60 font units wide and 5/3 of the font height tall; with an 8x12 unit
			// this gives 480x20.
			setPrefSize(new Dimension(60*fu.getW(), fu.getH()*5/3));
		}

		protected void paint(Graphics g)
		{
			FontMetrics fm=fFontMetrics;

			int fh=fm.getHeight();
			int fa=fm.getAscent();
			int gap=2; // odstęp obramowania od rusztowania

			int w=getSize().getW();
			int h=getSize().getH();
			String s=new StringBuilder().append(fValue).append(" / ").append(fMaxValue).toString();
			// The text is centred horizontally, and its baseline is placed so the font height sits
			// in the vertical middle of the bar.
			int fx=(w-fm.getWidth(s))>>1;
			int fy=((h-fh)>>1)+fa;

			Graph3d.draw3dButton(g, 0, 0, w, h, Graph3d.LOWERED_PANEL,
				bg3d);
			// The fill width is the inner width times value over max; for example, with w=104,
			// value 3 and max 12, x=100*3/12=25. The product is computed in long before the cast.
			int x=(int)((w-gap-gap)*fValue/(fMaxValue==0?1:fMaxValue));
			Graph3d.draw3dButton(g, gap, gap, x, h-gap-gap, Graph3d.RAISED_TOOLBAR,
				fg3d);

			g.setFont(fFont);
			Graphics g2;
			g2=g.create();
			// The first clip covers the filled part, up to x+gap, and the second covers the
			// remainder, so the two colours of the text split exactly at the edge of the fill.
			g2.intersectClipWith(0, 0, x+gap, h);
			g2.setColor(Win.MARK_TEXT_COLOR);
			g2.drawString(s, fx, fy);
			g2.dispose();
			g2=g.create();
			g2.intersectClipWith(x+gap, 0, w-x, h);
			g2.setColor(Win.MARK_AREA_COLOR);
			g2.drawString(s, fx, fy);
			g2.dispose();
		}

		public void set(long value)
		{
			fValue=value;
			if(fValue<0) fValue=0;
			// Values are clamped to the range 0 to fMaxValue, so overshooting increments stop at
			// the max.
			if(fValue>fMaxValue) fValue=fMaxValue;
			needPaint();
		}

		public void setMax(long maxValue)
		{
			fMaxValue=maxValue;
			set(fValue);
			needPaint();
		}
	}
	// private Bar
}
// class RawTextExportProgressBar
