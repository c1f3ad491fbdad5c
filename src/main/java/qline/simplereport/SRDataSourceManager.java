/*
 * Holds the user's choice between all records and only the selected ones as the report data
 * source, and converts it to and from the code strings kept in report settings. createComponent
 * builds the radio panel and starts a background thread that counts the browser's selected records
 * into a label. That thread is interrupted when the window's root is removed. getDataSource turns
 * the current choice into a data source over a copy of the given table source.
 */
package qline.simplereport;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.browser.BrowserWindow;
import qline.browser.TableSource;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.simplereport.settings.SRReportSettings;
import qline.win.bricks.Label;
import qline.win.graph_conductors.GroupPanel;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;

public class SRDataSourceManager{
	
	private final static int OPTION_ALL = 0;
	private final static String CODE_ALL = "ALL";
	private final static int OPTION_SELECTED = 1;
	private final static String CODE_SELECTED = "SELECTED";
		
	/**
	 * Holds OPTION_ALL or OPTION_SELECTED and is bound to the radio buttons; procedures added
	 * through addChangeProc watch it.
	 */
	private Param selectedOption;
	private Param selectedRecordsString;
	
	private Thread counterThread;
	
	public SRDataSourceManager(){
		selectedOption = new Param(0);
		selectedRecordsString = new Param("");
	}
	
	public void addChangeProc(Runnable r){
		selectedOption.addChangeProc(r);
	}
	
	public Component createComponent(Window myWindow,BrowserWindow bw){
		RadioPanel rp = new RadioPanel(selectedOption, SerialPanel.HORIZ);		
		rp.addRadio(Application.app.translate("SIMPLEREPORT","Wszystkie"),OPTION_ALL);
		rp.addRadio(Application.app.translate("SIMPLEREPORT","Zaznaczone"),OPTION_SELECTED);
		
		SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);		
		sp.add(new Label(""));
		sp.add(new Label(selectedRecordsString));
		
		SerialPanel sp2 = new SerialPanel(SerialPanel.VERT);		
		sp2.add(rp);
		sp2.add(sp);
		
		counterThread = new SelectedRecordsCounter(bw);
		myWindow.addRootRemoveProc(new MethodProc(this, "_killCounterThread"));
		counterThread.start();
		
		return new GroupPanel(sp2,Application.app.translate("SIMPLEREPORT","Źródło danych"));
	}
	
	public void _killCounterThread(){
		counterThread.interrupt();
	}
	
	public int getSelectedDataSourceNo(){
		return selectedOption.getInt();
	}
	
	public SRDataSource getDataSource(TableSource ts, SRReportSettings settings){
		return getDataSource(selectedOption.getInt(), ts, settings);
	}
	
	/**
	 * Null, empty and "ALL" map to OPTION_ALL. Any other code, not only "SELECTED", maps to
	 * OPTION_SELECTED.
	 */
	public static int codeToNumber(String code){
		if(code == null || code.equals("")){
			return 0;
		}
		if(code.equals(CODE_ALL)){
			return 0;
		}else{
			return 1;
		}
	}
	
	public void setDefaultDataSource(SRReportSettings settings){
		if(settings != null){
			selectedOption.set(codeToNumber(settings.getDataSource()));
		}
	}
	
	/**
	 * Only 1 gives "SELECTED"; every other number falls back to "ALL".
	 */
	public static String numberToCode(int number){
		if(number == 1){ //OPTION_SELECTED
			return CODE_SELECTED;
		}else{
			return CODE_ALL;
		}
	}
	
	private SRDataSource getDataSource(int i,TableSource ts, SRReportSettings settings){
		if(i==OPTION_ALL){
			return new SRDataSource(null, new SRBasicDataTable(ts,false));
		}else{//OPTION_SELECTED
			return new SRDataSource(null, new SRBasicDataTable(ts,true));
		}
	}
	
	private class SelectedRecordsCounter extends Thread{
		
		private BrowserWindow bw;
		
		public SelectedRecordsCounter(BrowserWindow bw){
			this.bw = bw;
		}
		
		/**
		 * Walks its own raw copy opened in selected mode and refreshes the label after each
		 * record. An interrupt ends the count early, but the copy is still disposed.
		 */
		public void run(){
			TableSource ts = bw.getTableSource().createRawCopy();
			ts.setSelectedMode(true);
			ts.openTable();
			int count = 0;
			while(ts.getTable().isCurrent() && !isInterrupted()){
				count++;
				ts.getTable().next();
				selectedRecordsString.set(Application.app.translate("SIMPLEREPORT", "(%s pozycji)",String.valueOf(count)));
			}
			ts.disposeTable();
		}
		
	}

}
