/*
 * Prints a report whose settings are stored in the file named by the FILE argument. It loads and
 * validates the settings, reports errors through a process communicator and stops if there are
 * any. Otherwise it builds a browser over the settings' table inside a new group transaction, runs
 * the printout and then disposes the transaction.
 */
package qline.simplereport;

import qline.application.Application;
import qline.basics.ProcessCommunicator;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.database.TableGroupTransaction;
import qline.database.Transaction;
import qline.io.File;
import qline.menu.DefaultMenuActionFunction;
import qline.qwindows.WinProcessCommunicator;
import qline.simplereport.settings.SRReportSettings;
import qline.simplereport.settings.SRReportSettingsValidator;

public class SimpleReportStoredPrintoutAction extends 
DefaultMenuActionFunction {
	private File getPrintoutFile() {
		return new File(args.getString("FILE", ""));
	}
	
	private SRReportSettings getReportSettings() {
		try {
			return new SRReportSettings("PRINTOUT", getPrintoutFile());
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	
	public void run() {
		ProcessCommunicator pcomm = new WinProcessCommunicator(mp);
		SRReportSettings settings = getReportSettings();
		if (settings == null) {
			pcomm
					.addError(Application.app.translate("SIMPLEREPORT",
							"Błąd w pliku z wydrukiem: %s", getPrintoutFile()));
		} else {
			SRReportSettingsValidator validator = new SRReportSettingsValidator(
					pcomm, settings);
			validator.validateReport(false);
		}

		// A load failure and validation errors both end here, before any transaction or browser is
		// created.
		if (pcomm.hasErrors()) {
			pcomm.showErrors();
			return;
		}

		// The transaction is created from the base node of the base table behind the settings'
		// table.
		Transaction tr = new TableGroupTransaction(
				Application.app.getBaseTabDefBlock(
						Application.app.getTabDefinitionBlock(
						settings.getTabName()).getBaseTableName()).getBaseNode()
						.createTransaction());
		BrowserWindow bw = new BrowserWindow(
				new BrowserTabDefBlock(Application.app
						.getTabDefinitionBlock(settings.getTabName())), tr);

		SRPrintoutAction action = new SRPrintoutAction(settings, bw,
				parentWindow, mp);

		action.run();

		// The transaction lives only as long as this printout run.
		tr.dispose();
	}	
}
