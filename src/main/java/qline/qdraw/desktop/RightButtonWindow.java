/*
 * Pop-up editor for one clicked element: it shows the element's properties panel beside OK and
 * cancel buttons, and on opening takes a Record snapshot so that cancelling can detect and undo
 * changes. The other public methods act on the clicked element inside the edited element's list,
 * or pass it on, and then close through _ok, which skips the change check.
 */
package qline.qdraw.desktop;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Record;
import qline.qdraw.PutToBankWindow;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.layout.SerialPanel;

public class RightButtonWindow extends ClosableWindow {

	private DesktopElement de;
	private DesktopElement edited;
	private DesktopEngine e;
	
	public final static String ICON_EDIT = "icon/qdraw/edit.gif";
	public final static String ICON_DELETE = "icon/qdraw/delete.gif";
	public final static String ICON_INSERT = "icon/qdraw/bank_put.gif";
	public final static String ICON_MOVE_BOTTOM = "icon/qdraw/move_bottom.gif";

	private Record initialState;
	
	public RightButtonWindow(DesktopEngine e,DesktopElement edited,DesktopElement clicked, boolean drawIcons) {
		super("QdrawRightButton");
		de = clicked;
		this.edited = edited;
		this.e = e;
		
		initialState = clicked.toRecord();
		
	    SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
		s.setGap(new Dimension(5, 5));
		
		
		s.add(new Window3d(de.getPropertiesWindow(this)));
		
		SerialPanel s3 = new SerialPanel(SerialPanel.VERT);
		// The buttons reach _ok and _runClose by method names passed as strings, so renaming
		// either method means changing these strings too.
		s3.add(new Button(new Action(new MethodProc(this, "_ok"),true,Application.app.translate("QM_LABELS","OK"))));
		s3.add(new Label(""),SerialPanel.RESIZABLE);
		s3.add(new Button(new Action(new MethodProc(this, "_runClose"),true,Application.app.translate("QM_LABELS","Anuluj"))));
        
		s.add(s3);
		frame.setChild(s);

		setTitle(Application.app.translate("QM_LABELS",de.getElementName()));
	}

	public RightButtonWindow(DesktopEngine e,DesktopElement edited,DesktopElement clicked) {
		this(e, edited, clicked,true);
	}

	public void _usun() {
		// The list is rebuilt without the clicked element and set back on the father; the window
		// then closes, keeping any property edits.
		Array e = new Array(edited.elements.getArray());
		e.remove(this.de);
		edited.elements.set(e);
		_ok();
	}
	
	public void _runClose() {
		// Result MessageWindow.CANCEL keeps the window open. Result MessageWindow.NO rebuilds the element from the snapshot,
		// dropping the edits. Any other result closes with the edits kept.
		if (!de.toRecord().equals(initialState)) {
			MessageWindow a = new MessageWindow(
							Application.app.translate("QM_LABELS","Uwaga"),
							Application.app.translate("QM_LABELS","Element został zmieniony. Zachować zmiany ?"),
							MessageWindow.STYLE_YES_NO_CANCEL);
			a.runCenter(this);
			if (a.getResult() == MessageWindow.CANCEL)
				return;
			if (a.getResult() == MessageWindow.NO)
				de.build(initialState);
		}
		super._runClose();
	}

	public void _nadol() {
		Array e = new Array(edited.elements.getArray());
		e.remove(this.de);
		// Moving is a remove followed by an insert at index 0, so the element ends up first in the
		// list.
		e.insert(0,this.de);
		edited.elements.set(e);
		
		_ok();
	}

	public void _edytuj() {
		// The engine is switched off while the modal edit window runs; afterwards it is rewired to
		// the element, a repaint is requested and the engine is switched back on.
		e.setActive(false);
		Window w = de.getEditWindow();
		w.runCenter(e.getWindow());
		de.setDesktopEngine(e);
		
		de.needPaint();
		e.setActive(true);
		_ok();
	}

	public void _dodajDoBanku() {
		// Hands over a fresh Record of the element's current state, edits included.
		PutToBankWindow pbw = new PutToBankWindow(de.toRecord()); 
		pbw.runCenter(this);
	}
	
	public void _ok() {
		super._runClose();
	}
	
}
