/*
 * Builds the settings engine that stores simple report definitions under a path made of
 * "simpleReports" and the browser table's name. The engine is created from a manipulator, and the
 * manipulator receives the engine afterwards, so each refers to the other.
 */
package qline.simplereport;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.browser.BrowserWindow;
import qline.qwindows.settingschooser.ParamSettingsEngine;
import qline.scm.ModalParent;
import qline.simplereport.settings.SRManipulator;

public class SREngineProvider{
	
	private ParamSettingsEngine engine;
	private SRManipulator manipulator;
	
	public SREngineProvider(BrowserWindow bw, ModalParent mp){
		manipulator = new SRManipulator(bw, mp);
		ReadOnlyArray path = Array.createArray("simpleReports", bw.getTableSource().getTabDefinitionBlock().getName());
		engine = new ParamSettingsEngine(path, false, manipulator);
		manipulator.setEngine(engine);
	}
	
	public ParamSettingsEngine getEngine(){
		return engine;
	}
	
	public SRManipulator getManipulator(){
		return manipulator;
	}

}
