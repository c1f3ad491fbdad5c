/*
 * Modal dialog asking the user to choose between SELECTED and CURRENT, or to cancel. The question
 * label sits left of a vertical column of three buttons; each button handler stores its code in
 * result and stops the frame's modal loop, after which the caller reads getResult.
 */
package qline.simplereport.settings.scmeditor;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.qwindows.engine.Window;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.MultilineLabel;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

public class SRSelectedOrCurrentWindow extends Window {

	public static final int CANCELED = 0;
	public static final int SELECTED = 1;
	public static final int CURRENT = 2;

	/**
	 * Starts at CANCELED, so a dialog closed without any handler keeps that result; the handlers
	 * assign the literal values matching SELECTED, CURRENT and CANCELED.
	 */
	private int result = 0;


	public void _runSelected(){
		result = 1;
		frame.stopModal();
	}

	public void _runCurrent(){
		result = 2;
		frame.stopModal();
	}

	public void _runCancel(){
		result = 0;
		frame.stopModal();
	}

	public int getResult(){
		return result;
	}
	
	public SRSelectedOrCurrentWindow(String title, String question){
		super("SR-SelectedOrCurrent");
		setTitle(title);
		SerialPanel serial = new SerialPanel(SerialPanel.HORIZ);
		frame.setChild(serial);
		serial.add(new MultilineLabel(question));
		serial.setGap(new Dimension(5,5));
		serial.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		
		SerialPanel buttonPanel=new SerialPanel(SerialPanel.VERT);
		buttonPanel.setGap(new Dimension(5,5));
		// The button panel is wrapped in a raised toolbar frame inside a lowered one.
		serial.add(new Panel3d( new Panel3d(buttonPanel,Graph3d.RAISED_TOOLBAR),Graph3d.LOWERED_TOOLBAR));
		buttonPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		Button b = new Button(new Action( new MethodProc(this,"_runSelected"), true, Application.app.translate("SIMPLEREPORT","Zaznaczone")));
		buttonPanel.add(b);
		b = new Button(new Action( new MethodProc(this,"_runCurrent"), true, Application.app.translate("SIMPLEREPORT","Bie\u017c\u0105ca")));
		buttonPanel.add(b);		
		b = new Button(new Action( new MethodProc(this,"_runCancel"), true, Application.app.translate("SIMPLEREPORT","Anuluj")));
		buttonPanel.add(b);
		// Escape runs the same handler as the Cancel button.
		frame.addKeyShortcut(new KeyShortcut(0,Input.VK_ESCAPE),new MethodProc(this,"_runCancel"));
	}
}
