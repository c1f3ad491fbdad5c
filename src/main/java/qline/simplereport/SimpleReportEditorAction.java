/*
 * Menu action that opens a centred chooser window for quick reports of the browser it runs from.
 * The chooser gets its engine and manipulator from one provider built for that browser and mp.
 */
package qline.simplereport;

import qline.application.Application;
import qline.browser.BrowserWindow;
import qline.menu.DefaultMenuActionFunction;
import qline.qwindows.settingschooser.SettingsChooserWindow;

public class SimpleReportEditorAction extends 
DefaultMenuActionFunction {
public void run() {
		// parentWindow must be a BrowserWindow, otherwise this cast throws ClassCastException.
		BrowserWindow bw = (BrowserWindow) parentWindow;
		
		SREngineProvider provider = new SREngineProvider(bw, mp);
		
		SettingsChooserWindow scw = new SettingsChooserWindow(
				Application.app.translate("SIMPLEREPORT", "Wybierz szybki raport"), 
				provider.getEngine(),				
				provider.getManipulator());
		
		scw.runCenter(mp, bw);
	}	
}
