/*
 * Small dialog that asks for a new folder name. It has a text field bound to a Param, plus Ok and
 * Cancel buttons that F10 and Escape also trigger.
 */
package qline.win.bricks.file;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.StringEdit;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

public class NewFolderWindow extends ClosableWindow {

	/**
	 * Both actions are field initializers, so they exist before the constructor builds the buttons
	 * and shortcuts that share them.
	 */
	private Action acceptAction = new Action(new MethodProc(this, "doAccept"),true, Application.app.translate("QLINE", "Ok"));
	private Action refuseAction = new Action(new MethodProc(this, "_runClose"),true, Application.app.translate("QLINE", "Anuluj"));
	private Param param;
	private FileWindowActionManager actionManager;
	
	public NewFolderWindow(FileWindowActionManager actionManager) {
		super("NewFolderWindow");
		this.actionManager = actionManager;
		// The Param starts with the default name, so the field opens pre-filled.
		param = new Param("Nowy katalog");
		setTitle("Nowy katalog");
		SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
		SerialPanel spV = new SerialPanel(SerialPanel.VERT);
		spV.setGap(new Dimension(4, 4));

		spV.add(new Label(Application.app.translate("QLINE", "Podaj nazwę")));
		spV.add(new Panel3d(new StringEdit(param, 100, 40), Graph3d.LOWERED_TOOLBAR, 2));
		sp.add(spV);		
		SerialPanel spV1 = new SerialPanel(SerialPanel.VERT);
		spV1.setGap(new Dimension(4, 4));

		spV1.add(new Button(acceptAction));
		spV1.add(new Button(refuseAction));
		sp.add(spV1);
		
		frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), acceptAction);
		frame.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), refuseAction);

		frame.setChild(sp);
	}
	
	public void doAccept() {
		// The window closes before the typed name, or "" when there is none, goes to the action
		// manager.
		_runClose();
		actionManager.acceptNewFolder(param.getString(""));		
	}

}
