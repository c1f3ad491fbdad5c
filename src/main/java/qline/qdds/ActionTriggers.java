/*
 * Reads a QDDS IMPORT or EXPORT command from configuration and later runs it as a menu action.
 * readActionParams accepts only those two identifiers, case-insensitively, and wraps the command
 * in a ColumnActionTriggerResult. runMenuAction expects its params to be that command string. It
 * first checks that transfers are enabled and asks the user to confirm. It then drives a
 * TransferEngine while a frozen progress window is shown, and reports the engine's status in
 * message boxes.
 */
package qline.qdds;

import qline.application.Application;
import qline.application.ProgressInfoWindow;
import qline.basics.Param;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.Tokenizer;
import qline.menu.MenuAction;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.ModalParent;

public class ActionTriggers implements ColumnActionTriggerPlugin, RunMenuActionTriggerPlugin{

	@Override
	public ColumnActionTriggerResult readActionParams(String actionident, Tokenizer tokenizer)
	{
		// Any identifier other than IMPORT or EXPORT, in any letter case, is reported through the
		// tokenizer's syntaxError.
		String cmd = tokenizer.testIdent();
	    if (!cmd.equalsIgnoreCase("IMPORT") && !cmd.equalsIgnoreCase("EXPORT"))
	    {
	    	tokenizer.syntaxError("Unknown or unimplemented QDDS command " + cmd);
	    }
	    tokenizer.test(9);

	    return new ColumnActionTriggerResult(cmd);
	}


	@Override
	public RunMenuActionTriggerResult runMenuAction(String actionId,Object params, ModalParent mp,Window parentWindow, MenuAction menuaction) {


		String msg = null;
		// When transfers are not configured, the user only sees a notice, and the result is true
		// without any transfer or confirmation.
		if (TransferAgentCreator.transferEnabled == false) {
		    msg = Application.app.translate("QDDS", "Operacje przesyłania danych nie zostały skonfigurowane.");
		    Application.app.messageBox(mp, "Q-DDS", msg, MessageWindow.STYLE_OK);
		    return new RunMenuActionTriggerResult(true);
		  }

		// params must be a String, or the cast throws ClassCastException.
		String cmd = (String)params;

		if (cmd.equalsIgnoreCase("EXPORT")) {
		    msg = Application.app.translate("QDDS", "Czy chcesz wysłać pliki z nowymi danymi do innych jednostek?");
		  }
		else if (cmd.equalsIgnoreCase("IMPORT")) {
		    msg = Application.app.translate("QDDS", "Czy chcesz pobrać pliki z danymi?");
		  }


	  int go = Application.app.messageBox(mp, "Q-DDS", msg, MessageWindow.STYLE_YES_NO);
	  // Only answer MessageWindow.YES from the yes/no box continues; any other answer returns false and nothing is
	  // transferred.
	  if (go != MessageWindow.YES)
	    return new RunMenuActionTriggerResult(false);


	  // The engine writes its progress into the INFO control param of the FILEEX_INFO block, so
	  // the window shows what the engine reports.
	  RecordEditTabDefBlock retdb = new RecordEditTabDefBlock("FILEEX_INFO");
	  ProgressInfoWindow pi = new ProgressInfoWindow(
	      mp, retdb, false);
	  Param p = pi.getOrCreateControlParam("INFO");
	  TransferEngine tEng = new TransferEngine(p, mp);

	  // The window is shown and frozen before the transfer starts, and unFrozen only after the
	  // status messages have been dismissed.
	  pi.runAndFreeze();

	  if (cmd.equalsIgnoreCase("EXPORT")) {
	    tEng.exportData();
	    int status = tEng.getStatus();
	    // Status 1 means errors in individual files and status 2 a serious configuration error;
	    // other values show no message.
	    if (status == 1)
	      Application.app.messageBox(pi.getFrame(), "Q-DDS",
	        Application.app.translate("QDDS", "Wystąpiły błędy podczas wysyłania plików!\nPrzejrzyj logi operacji, aby dowiedzieć się szczegółów."), 
	        MessageWindow.STYLE_OK);
	    if (status == 2)
	    	Application.app.messageBox(pi.getFrame(), "Q-DDS", 
	        Application.app.translate("QDDS", "Wystąpił poważny błąd konfiguracji podczas próby wysyłania danych!\nProszę skontaktować się ze sprzedawcą."), 
	        MessageWindow.STYLE_OK);
	  }
	  else if (cmd.equalsIgnoreCase("IMPORT")) {
	    tEng.importData();
	    int status = tEng.getStatus();
	    // Import uses the same status codes as export.
	    if (status == 1) {
	    	Application.app.messageBox(pi.getFrame(), "Q-DDS", 
	        Application.app.translate("QDDS", "Wystąpiły błędy podczas wysyłania plików!\nPrzejrzyj logi operacji, aby dowiedzieć się szczegółów."), 
	        MessageWindow.STYLE_OK);
	    }
	    if (status == 2) {
	    	Application.app.messageBox(pi.getFrame(), "Q-DDS", 
	        Application.app.translate("QDDS", "Wystąpił poważny błąd podczas próby wczytywania nowych danych!\nProszę skontaktować się ze sprzedawcą."), 
	        MessageWindow.STYLE_OK);
	    }
	  }
	  pi.unFreeze();
	  // True is returned whether or not the transfer reported errors.
	  return new RunMenuActionTriggerResult(true);

	}

}
