/*
 * Dialog that asks the user to map each link name in sources to a field of the current base table.
 * For each source it adds a grid row holding the original name, a label bound to a Param that
 * starts at the translated placeholder, and a button that opens a field selector writing into that
 * Param. Each Param change calls _validateOk, which enables OK only when no row still holds the
 * placeholder. getResult returns the chosen names in source order.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.fieldselector.DbaseFieldSelectionWindow;
import qline.scm.Dimension;
import qline.scm.Rectangle;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.GridPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class LinksTranslationWindow extends ClosableWindow
	{
	/**
	 * One Param per source, in the same order as sources; isOk and getResult depend on that order.
	 */
	private Array results=new Array();
	private Action okAction;
	
	public LinksTranslationWindow(Array sources)
		{
		super("LinksTranslation");
		setTitle(Application.app.translate("QM_LABELS", "Skojarz dowi\u0105zania dla kt\u00f3rych nie ma \u017ar\u00f3d\u0142a ..."));
		GridPanel gp=new GridPanel(3,3);
		gp.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		gp.add(new Label(Application.app.translate("QM_LABELS","Oryginalne dowi\u0105zanie")),new Rectangle(0,0,1,1));
		gp.add(new Label(Application.app.translate("QM_LABELS","W\u0142a\u015bciwe dowi\u0105zanie")),new Rectangle(1,0,1,1));
		
		// Row 0 holds the headings, so source i goes to row i+1; for example, three sources fill
		// rows 1 to 3.
		for (int i=0;i<sources.getSize();i++)
			{
			gp.add(new Panel3d(new Label(sources.getString(i)),Graph3d.LOWERED_TOOLBAR),new Rectangle(0,i+1,1,1));
			// The placeholder is the translated text, which is the same string isOk compares
			// against.
			Param p=new Param(Application.app.translate("QM_LABELS", "- brak -"));
			p.addChangeProc(new MethodProc(this,"_validateOk"));
			results.add(p);
			Label l=new Label(p);
			l.setBackgroundColor(Win.WINDOW_AREA_COLOR);
			gp.add(new Panel3d(l,Graph3d.LOWERED_TOOLBAR),new Rectangle(1,i+1,1,1));
			MyButton mb=new MyButton(p,this);
			gp.add(mb.getButton(),new Rectangle(2,i+1,1,1));
			}
			
		SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
		s.setGap(new Dimension(5,5));
		s.add(gp);
		// Created disabled, so OK stays off until a change proc finds every row mapped.
		okAction=new Action(new MethodProc(this,"_runClose"),false,Application.app.translate("QM_LABELS", "OK !"));
		s.add(new Button(okAction));
		frame.setChild(s);
		}
		
	public void _validateOk()
		{
		if (isOk()) okAction.setEnabled(true);
		else okAction.setEnabled(false);
		}
	
	private boolean isOk()
		{
		for(int i=0;i<results.getSize();i++)
			{
			String s=((Param)results.get(i)).getString();
			// A row counts as unmapped only while its text equals the translated placeholder
			// exactly.
			if (s.equals(Application.app.translate("QM_LABELS","- brak -"))) return (false);
			}
		return (true);
		}
		
	public Array getResult()
		{
		Array res=new Array();
		// Returns null, not a partial list, while any row is unmapped.
		if (!isOk()) return(null);
		for (int i=0;i<results.getSize();i++)
			{
			String s=((Param)results.get(i)).getString();
			res.add(s);
			}
		return(res);
		}
		
	/**
	 * Ties one row's Param to a button; w is the window the field selector is centered on.
	 */
	public class MyButton
		{
		private Param p;
		private Window w;
		
		public MyButton(Param p, Window w)
			{
			this.p=p;
			this.w=w;
			}
			
		public Button getButton()
			{
			Action a=new Action(new MethodProc(this,"_run"),true,Application.app.translate("QM_LABELS", "<- zmie\u0144 !"));
			return(new Button(a));
			}
			
		public void _run()
			{
			// The selector writes the chosen field into p, which fires the change proc set up in
			// the constructor and rechecks OK.
			DbaseFieldSelectionWindow dbw=new DbaseFieldSelectionWindow(p,Application.app.getBaseTabDefBlock(Qdraw.getTabDef().getBaseTableName()).getTabDefinitionBlock(),'.');
			dbw.runCenter(w);
			}
		}
	}
