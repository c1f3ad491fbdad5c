/*
 * Runs one saved report definition. It preselects the data source and output from the settings,
 * then shows a modal parameter window. On confirmation it builds the report over the browser's
 * table source and hands it to the chosen output.
 */
package qline.simplereport;

import qline.application.Application;
import qline.browser.BrowserWindow;
import qline.qwindows.ModalButtonsWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Dimension;
import qline.scm.ModalParent;
import qline.simplereport.output.SROutputManager;
import qline.simplereport.settings.SRReportSettings;
import qline.win.layout.SerialPanel;

public class SRPrintoutAction implements Runnable{
	
	private SRReportSettings settings;
	private BrowserWindow bw;
	private Window parentWindow;
	private ModalParent mp;
	
	public SRPrintoutAction(SRReportSettings settings,BrowserWindow bw,Window window,ModalParent mp){
		this.settings = settings;
		this.bw = bw;
		this.parentWindow = window;
		this.mp = mp;
	}
	
	public void run(){
		SRDataSourceManager dataSourceMan = new SRDataSourceManager();
		dataSourceMan.setDefaultDataSource(settings); 
		SROutputManager outputMan = new SROutputManager();
		outputMan.setOutput(settings.getOutput());
		// Cancelling the dialog ends the action without building a report.
		if(!askForParams(dataSourceMan,outputMan)) return;
		SRReport report = SRReportCreator.getReport(dataSourceMan.getDataSource(bw.getTableSource(),settings), settings);
		outputMan.getOutput().run(report,mp);
	}
	
	private boolean askForParams(SRDataSourceManager dataSourceMan,SROutputManager outputMan){
		Window w = new Window("SRPrintParams");
		w.setTitle(Application.app.translate("SIMPLEREPORT", "Parametry wydruku"));
		SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
		sp.setGap(new Dimension(4,4));
		sp.add(dataSourceMan.createComponent(w,bw));
		sp.add(outputMan.createComponent(w));
		
		ModalButtonsWindow mbw = new ModalButtonsWindow(w);
		
		sp.add(new Window3d(mbw));
		w.getFrame().setChild(sp);
		w.runCenter(mp, parentWindow);
		
		if(mbw.getResult() != ModalButtonsWindow.OK) return false;
		
		// If the output rejects its parameters, the same dialog is shown again by recursion with
		// the same managers, so their current choices remain. This repeats until the parameters
		// are valid or the dialog is cancelled.
		if(!outputMan.checkParamsValidity()) return askForParams(dataSourceMan,outputMan);
		
		return true;
	}

}
