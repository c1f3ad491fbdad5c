/*
 * Builds an untitled border-settings panel with three controls: a two-choice radio bound to isUsed
 * (0 means no border, 1 means draw it), a color editor bound to color, and a numeric editor bound
 * to thickness. All three Params belong to the caller, so edits go straight into them. Each isUsed
 * change runs _typeChange, which calls _setUp to dim and lock the color and thickness controls
 * while the value is 0. The constructor calls _setUp once at the end, so the starting look matches
 * isUsed.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Money;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.bricks.MoneyEdit;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;

public class FrameTypeWindow extends Window
{
	private Param color, isUsed, thickness;
	private SerialPanel s;
	private Label cl;
	private Label tl;
	private ColorEdit ce;
	private MoneyEdit te;

	public FrameTypeWindow(Window parentW,Param isUsed,Param color,Param thickness)
		{
		super("frameType");
		this.color=color;
		this.isUsed=isUsed;
		this.thickness=thickness;
		hideTitle();
		s=new SerialPanel(SerialPanel.HORIZ);
		s.setGap(new Dimension(5,5));

		RadioPanel rp=new RadioPanel(isUsed,SerialPanel.HORIZ);
		// Registered before the radios are added; the proc only restyles, so the panel content
		// never depends on it.
		addParamProc(isUsed,new MethodProc(this,"_typeChange"));
		rp.addRadio(Application.app.translate("QM_LABELS", "nie rysowa\u0107 obramowania"),0);
		rp.addRadio(Application.app.translate("QM_LABELS", "rysowa\u0107 obramowanie"),1);

		s.add(rp);

		SerialPanel ss=new SerialPanel(SerialPanel.HORIZ);
		ss.setGap(new Dimension(5,5));

		SerialPanel s1=new SerialPanel(SerialPanel.VERT);
		s1.setGap(new Dimension(5,5));
		cl=new Label(Application.app.translate("QM_LABELS", "kolor obramowania:"));
		ce=new ColorEdit(parentW,color);
		s1.add(cl);
		s1.add(ce);

		ss.add(s1);

		te=new MoneyEdit(thickness);
		// Same editor format as MMEdit uses, with two digits after the point.
		te.setFormat('.',Money.EMPTY_SEPARATOR,2);
		te.setPrefWidth(5);


		tl=new Label(Application.app.translate("QM_LABELS", "Szeroko\u015b\u0107 obramowania:"));

		SerialPanel s2=new SerialPanel(SerialPanel.VERT);
		s2.add(tl,SerialPanel.RESIZABLE);
		s2.add(te);

		ss.add(s2);

		s.add(ss);

		frame.setChild(s);
		// Must come after cl, tl, ce and te are all created, because _setUp uses each of them.
		_setUp();
		}

	public void _setUp()
		{
		// Only 0 disables the controls; any other value, not just 1, enables them.
		if (isUsed.getInt()==0)
			{
			cl.setTextColor(Win.CONTROL_TEXT_COLOR.brighter());
			tl.setTextColor(Win.CONTROL_TEXT_COLOR.brighter());
			te.setTextColor(Win.CONTROL_TEXT_COLOR.brighter());
			ce.setEnabled(false);
			te.setReadOnly(true);
			te.setBackgroundColor(Win.CONTROL_AREA_COLOR);
			}
		else
			{
			cl.setTextColor(Win.CONTROL_TEXT_COLOR);
			tl.setTextColor(Win.CONTROL_TEXT_COLOR);
			te.setTextColor(Win.CONTROL_TEXT_COLOR);
			ce.setEnabled(true);
			te.setReadOnly(false);
			te.setBackgroundColor(Win.WINDOW_AREA_COLOR);
			}
		}


	public void _typeChange()
		{
		_setUp();
		}
	}
