/*
 * Dialog for picking a stored label from an ElementsBank. Two selection lists, one of preset
 * entries and one of user entries, share one selected Param, and a preview desktop shows the
 * element built from the selected entry. _selChange rebuilds the preview through
 * Qdraw.createElement and enables OK only when the selected name resolves in the bank. _ok stores
 * the bank record and closes the dialog, and getResult hands it back.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.qdraw.desktop.SuperDesktopWindow;
import qline.qwindows.SelectionWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;

public class GetFromBankWindow extends ClosableWindow
	{
	private ElementsBank eb;
	private Param selected,element;
	private Action okAction;
	/**
	 * Set only in _ok, so getResult returns null when the dialog is closed any other way.
	 */
	private ReadOnlyRecord de=null;
	
	public GetFromBankWindow()
		{
		super("bank");
		eb=new ElementsBank();
		SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
		frame.setChild(s);
	
		setTitle(Application.app.translate("QM_LABELS", "Wybierz etykiet\u0119 z banku"));
		
		selected=new Param(null);
		element=new Param(null);
		addParamProc(selected,new MethodProc(this,"_selChange"));
		
		Array a=eb.getPresetList();
		// The first preset entry becomes the default selection; the user list supplies the default
		// only when there are no presets.
		if (a.getSize()>0)selected.set(a.getString(0));
		Window sw1=new SelectionWindow(selected,a);
		a=eb.getUserList();
		if (selected.get()==null && a.getSize()>0) selected.set(a.getString(0));
		Window sw2=new SelectionWindow(selected,a);
		
		// Filled before the preview window is built, so the preview opens already showing the
		// default entry.
		if (selected.getString()!=null && eb.getFromBank(selected.getString())!=null)
			element.set(Qdraw.createElement(eb.getFromBank(selected.getString())));
		Window pw=new SuperDesktopWindow(element,false);
		pw.setTitle("Podgl\u0105d etykiety");
		
		s.setGap(new Dimension(5,5));
		SerialPanel h1=new SerialPanel(SerialPanel.HORIZ);
		h1.add(new Label(Application.app.translate("QM_LABELS", "Etykiety predefiniowane")));
		h1.add(new Window3d(sw1));
		SerialPanel h2=new SerialPanel(SerialPanel.HORIZ);
		h2.add(new Label(Application.app.translate("QM_LABELS", "Etykiety u\u017cytkownika")));
		h2.add(new Window3d(sw2));
		SerialPanel v=new SerialPanel(SerialPanel.VERT);
		v.add(h1);
		v.add(h2);
		s.add(v);
		
		v.setGap(new Dimension(5,5));
		PrefSizePanel w=new PrefSizePanel();
		w.setChild(new Window3d(pw));
		w.defineWidth(300);
		w.defineHeight(200);
		SerialPanel vv=new SerialPanel(SerialPanel.VERT);
		vv.add(new SerialPanel(SerialPanel.HORIZ),SerialPanel.RESIZABLE);
		vv.add(w);
		vv.add(new SerialPanel(SerialPanel.HORIZ),SerialPanel.RESIZABLE);
		s.add(vv,SerialPanel.RESIZABLE);
		// Created disabled; the _selChange call at the end of the constructor enables it when the
		// default selection resolves.
		okAction=new Action(new MethodProc(this,"_ok"),false,
				Application.app.translate("QM_LABELS", "Pobierz etykiet\u0119 z banku"));
		s.add(new Button(okAction));
		// Must run after okAction exists, because _selChange dereferences it in both branches.
		_selChange();
		}
		
	public void _selChange()
		{
		if (selected.getString()!=null && eb.getFromBank(selected.getString())!=null)
			{
			element.set(Qdraw.createElement(eb.getFromBank(selected.getString())));
			okAction.setEnabled(true);
			}
		else
			{
			okAction.setEnabled(false);
			}
		}
		
	public void _ok()
		{
		// Looks the name up in the bank again instead of reusing the previewed element, so the
		// caller gets the raw record.
		de=eb.getFromBank(selected.getString());
		_runClose();
		}
		
		public ReadOnlyRecord getResult()
			{
			return de;
			}
	}
