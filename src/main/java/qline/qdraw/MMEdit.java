/*
 * Millimetre input: an optional caption, a numeric editor with two digits after the point, and an
 * mm suffix, stacked vertically. The editor works on a private copy, myparam, seeded from p (0.0
 * when p has no value), and _paramChange copies each edit back into p. The copy runs one way only,
 * because nothing listens to p.
 */
package qline.qdraw;

import qline.basics.MethodProc;
import qline.basics.Money;
import qline.basics.Param;
import qline.scm.BasicConductor;
import qline.win.bricks.Label;
import qline.win.bricks.MoneyEdit;
import qline.win.layout.SerialPanel;

public class MMEdit extends BasicConductor
	{
	private Param p;
	private Param myparam;
	public MMEdit(String description, Param p)
		{
		this.p=p;
		myparam=new Param(p.getDouble(0.0));
		MoneyEdit mo=new MoneyEdit(myparam);
		mo.setFormat('.',Money.EMPTY_SEPARATOR,2);
		mo.setPrefWidth(7);
		myparam.addChangeProc(new MethodProc(this,"_paramChange"));
		SerialPanel s=new SerialPanel(SerialPanel.VERT);
		if (description!=null) s.add(new Label(description),SerialPanel.RESIZABLE);
		s.add(mo);
		
		s.add(new Label("mm"));
		setChild(s);
		}

	public MMEdit(Param p)
		{
		this(null,p);
		}
		
	public void _paramChange()
		{
		// getDouble(0.0) turns an emptied editor into 0.0 in p.
		p.set(myparam.getDouble(0.0));
		}
	}
