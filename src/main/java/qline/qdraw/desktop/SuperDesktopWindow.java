/*
 * Window hosting a DesktopEngine's desktop in a scroll panel inside a resize-catching panel. Built
 * interactive, it puts a toolbar before that panel and a bottom panel after it, wrapping all of it
 * in a keyboard controller; built otherwise, as for printing, the frame holds the layout alone and
 * takes no focus. A snapshot of the edited element lets askForClose offer to keep or drop changes,
 * and print drives the engine's edited element through one printed pass.
 */
package qline.qdraw.desktop;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Param;
import qline.basics.Record;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.Color;
import qline.scm.Graphics;
import qline.win.conductors.ResizeCatchPanel;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class SuperDesktopWindow extends Window {

	private DesktopToolbar toolbar; 
	private BottomPanel zoomPanel;
	private DesktopEngine engine;
	/**
	 * Null when the Param held no element; askForClose then closes without asking.
	 */
	private Record initialState;
	private DesktopElement edited;
	
	public SuperDesktopWindow(Param element,boolean isInteractive) {
		super("SDesktop");

		engine = new DesktopEngine(this, element,isInteractive);
	
		edited = (DesktopElement)element.get();
		if (edited!=null)
			initialState = edited.toRecord();

		ResizeCatchPanel rc = new ResizeCatchPanel(engine);
		
		SerialPanel topPanel = new SerialPanel(SerialPanel.HORIZ);
	
		ScrollPanel sc = new ScrollPanel(3);
		
		SerialPanel sp = new SerialPanel(SerialPanel.VERT);
	
		if (isInteractive) {
			// The toolbar and bottom panel exist only in interactive mode, so addNewToolbarElement
			// and setAcceptAction need a window built that way.
			toolbar = new DesktopToolbar(engine);
	
			zoomPanel = new BottomPanel(engine);
			
			engine.setToolbar(toolbar);
		}
		
		if (isInteractive) {
			SerialPanel ss = new SerialPanel(SerialPanel.VERT);
			ss.add(new Panel3d(new Panel3d(toolbar,Graph3d.RAISED_TOOLBAR), Graph3d.LOWERED_TOOLBAR),SerialPanel.RESIZABLE);
	
			topPanel.add(ss);
		}
		
		topPanel.add(rc,SerialPanel.RESIZABLE);
	
		if (isInteractive) 
			topPanel.add(new Panel3d(new Panel3d(zoomPanel,Graph3d.RAISED_TOOLBAR), Graph3d.LOWERED_TOOLBAR));
		
		rc.add(sc);
		
		sc.setChild(engine.getDesktop());
		
		rc.setBackgroundColor(Color.GRAY.darker());

		if (!isInteractive) {
			frame.setFocusTraversable(false);
			frame.setChild(topPanel);
		}
		else {
			DesktopKeyboardController dkc = new DesktopKeyboardController(engine);
			dkc.setChild(topPanel);
			frame.setChild(dkc);
		}
	}
	
	public void addNewToolbarElement(String name) {
		toolbar.addElement(name);
	}

	public void setActive(boolean state) {
		engine.setActive(state);
	}
	
	public void print(Graphics g,double ratio) {
		// The scale ratio is stored on the element before printBegin, and the desktop draws at
		// that same ratio between printBegin and printEnd.
		engine.getEditedElement().scaleRatio.set(ratio);
		engine.getEditedElement().printBegin();
		engine.getDesktop().printIt(g,ratio);
		engine.getEditedElement().printEnd();
	}
	
	public boolean askForClose() {
		if (initialState == null) return true;
		if (!edited.toRecord().equals(initialState)) {
			MessageWindow a = new MessageWindow(
							Application.app.translate("QM_LABELS","Uwaga"),
							Application.app.translate("QM_LABELS","Element został zmieniony. Zachować zmiany ?"),
							MessageWindow.STYLE_YES_NO_CANCEL);
			a.runCenter(this);
			// Returning false vetoes the close on result MessageWindow.CANCEL. Result MessageWindow.NO restores the snapshot before
			// closing.
			if (a.getResult() == MessageWindow.CANCEL)
				return false;
			if (a.getResult() == MessageWindow.NO)
				edited.build(initialState);
		}
		return true;
	}
	
	public void setAcceptAction(Action a) {
		zoomPanel.addButtonWithAction(a);
	}
	
}
