/*
 * Shows the outcome of a mailing run from an EMailMessager: how many messages were to be sent,
 * sent correctly and failed, next to Ok and protocol buttons. The title turns to a warning as soon
 * as one message failed. The protocol button opens last_mailing.log from the application's local
 * logs folder in a text window. Ok and F10 close the window.
 */
package qline.email;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.misc.TextWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.layout.TwoColumnPanel;
import qline.scm.Input;
import qline.win.Graph3d;

/**
 * Okno podsumowujace wysyłkę
 *
 */
public class MailMessageWindow extends ClosableWindow {

	public MailMessageWindow(EMailMessager messager) {

		super("MailMessageWindow");

		
		// For example, 10 to send with 1 failed gives the "Uwaga" title; 0 failed gives "Ok".
		setTitle( messager.sendBadly>0 ? Application.app.translate("EMAIL", "Uwaga") : Application.app.translate("EMAIL", "Ok") );

		TwoColumnPanel tcp = new TwoColumnPanel(2, 2);
		tcp.setBackgroundColor(Win.CONTROL_AREA_COLOR);

		
			createRow(tcp, Application.app.translate("EMAIL", "Wiadomości do wysłania: "),messager.allToSend);
			createRow(tcp, Application.app.translate("EMAIL", "Wiadomości wysłane poprawnie: "),messager.sendCorectly);
			createRow(tcp, Application.app.translate("EMAIL", "Wiadomości niewysłanych (błędy): "),messager.sendBadly);
		
		
			
		SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
		sp.setGap(new Dimension(5 , 5));
		sp.add( new Panel3d(tcp, Graph3d.LOWERED_TOOLBAR));
			
		SerialPanel buttons = new SerialPanel( SerialPanel.VERT );
		buttons.setGap( new Dimension(5 , 5) );
		buttons.add(new Button( acceptAction ));
		buttons.add(new Button( protocolAction ));
		sp.add( new Panel3d(buttons, Graph3d.LOWERED_TOOLBAR));

		
		frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), acceptAction);
		frame.setChild( sp);

	}

	/**
	 * Each call adds two cells, a caption and its number, which fill one row of the two-column
	 * panel.
	 */
	public void createRow(TwoColumnPanel tcp ,String str,long val)
	     {
			Label label = new Label(str);
			label.setFont(new Font("arial", 1, 14));
			tcp.add(label);

			label = new Label((new Long(val)).toString() );
			label.setFont(new Font("arial", 1, 14));
			tcp.add(label);
	     }
	
	
	/**
	 * Field initializers run before the constructor body, so this action already exists when the
	 * constructor builds its button and F10 shortcut.
	 */
	private Action acceptAction = new Action(new MethodProc(this, "_runClose"), true, Application.app.translate("QLINE", "Ok"));
	
	public void doProtocol() {
		TextWindow logwind = new TextWindow(Application.app.getLocalPath()+"logs/last_mailing.log"); 
		logwind.runCenter( this);
	}

	/**
	 * The method is named by a string, so renaming doProtocol must be mirrored here; like
	 * acceptAction, this field is set before the constructor body uses it.
	 */
	private Action protocolAction = new Action(new MethodProc(this, "doProtocol"), true, Application.app.translate("QLINE", "Pokaż protokół"));

	
}
