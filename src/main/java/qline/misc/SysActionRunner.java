/*
 * Maps a system action code to the matching dialog or export run and shows it against the given
 * modal parent. Each code is tested in its own if, but the codes all differ, so at most one branch
 * runs and an unknown code does nothing. Three branches first check a precondition and return
 * without opening anything when it fails.
 */
package qline.misc;

import qline.application.Application;
import qline.application.translations.ChooseLanguageWindow;
import qline.application.translations.ModuleTranslationEditor;
import qline.backup.BackupWindow;
import qline.backup.ImportWindow;
import qline.basics.FinalArray;
import qline.qtr.QtrExporter;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.user.PasswordChangeWindow;
import qline.user.UsersManagerWindow;

public class SysActionRunner {

	/**
	 * The code is compared with equals on sysAction itself, so a null sysAction throws
	 * NullPointerException at the first test.
	 */
	public static void runSysAction(String sysAction, ModalParent mp) {
		if(sysAction.equals("QTR_EXPORT") ) { // eksport danych QTR
			QtrExporter exp = new QtrExporter("qtr_export.cfg");
			exp.doExport(mp, true);
		}
		if(sysAction.equals("QTR_IMPORT") ) { // import danych QTR
			ImportWindow window = new ImportWindow();
			window.runCenter(mp, null);
		}
		if (sysAction.equals("QTR_BACKUP")) { // backup
			BackupWindow window = new BackupWindow();
			window.runCenter(mp, null);
		}
		if (sysAction.equals("PASSWD")) { // zmiana hasla
			// With no logged-in user there is no account whose password could be changed, so the
			// method returns without opening a window.
			if (Application.app.getUser() == null) return;
			new PasswordChangeWindow(Application.app.getUser())
				.runCenter(mp, null);
		}
		if(sysAction.equals("USERADMIN") ) {
			Window w = new UsersManagerWindow();
			w.runCenter(mp, null);
		}
		if(sysAction.equals("PARAMS_EXPORT") ) {
			Window w = new ParamsExportWindow();
			w.runCenter(mp, null);
		}
		if(sysAction.equals("PARAMS_IMPORT") ) {
			Window w = new ParamsImportWindow();
			w.runCenter(mp, null);
		}
		if(sysAction.equals("PARAMS_REMOVE") ) {
			Window w = new ParamsRemoveWindow();
			w.runCenter(mp, null);
		}
		if(sysAction.equals("CHOOSE_LANGUAGE")) {
			FinalArray languages = Application.app.getAppParams().
				getFinalArray("Languages");
			// The Languages array is only checked for presence here; when the parameter is
			// missing, the language window is not shown.
			if(languages == null) return;
			Window w = new ChooseLanguageWindow();
			w.runCenter(mp, null);
		}
		if(sysAction.equals("TRANSLATE_MODULES")) {
			FinalArray languages = Application.app.getAppParams().
				getFinalArray("Languages");
			if(languages == null) return;
			// The editor gets the modules manager and the current language, and is started with
			// run(mp) instead of runCenter like the other windows.
			ModuleTranslationEditor mte = new ModuleTranslationEditor(
				Application.app.getModulesManager(),
				Application.app.getCurrentLanguage()
			);
			mte.run(mp);
		}
	}
}
