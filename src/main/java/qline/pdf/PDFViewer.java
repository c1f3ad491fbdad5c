/*
 * Opens or prints a PDF file by launching an external program whose command comes from
 * configuration. run tries three sources in turn: a local config file, then the operating system's
 * or application's DefaultPdfViewer record, then built-in defaults. It stops at the first one that
 * starts, and if all of them fail an error window is shown. Each source holds printCommand and
 * viewCommand records with a cmd and optional attributes.
 */
package qline.pdf;

import qline.application.Application;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.config.Config;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

public class PDFViewer {
	private static final String CMD = "cmd";
	private static final String ATTRIBUTES = "attributes";
	private static final String PRINTCOMMAND = "printCommand";
	private static final String VIEWCOMMAND = "viewCommand";
	
	/**
	 * Computed at class load, so Application.app must already be set when this class is first
	 * used.
	 */
	private static final String localParamFile = 
		Application.app.getLocalPath() + "/" + "local_config.txt";
	
	/**
	 * Created after localParamFile in textual order; its constructor fills the static
	 * defaultParams.
	 */
	private static PDFViewer viewer = new PDFViewer();
	private static FinalRecord defaultParams;
	
	protected PDFViewer() {
		defaultParams = createDefaultParams();
	}
	
	private FinalRecord createDefaultParams() {
		Record r = new Record();
		Record printr = new Record();
		printr.put(CMD,"start");
		
		r.put(PRINTCOMMAND,printr.makeFinal());
		// Viewing and printing share the same default command record.
		r.put(VIEWCOMMAND,printr.makeFinal());
		return r.makeFinal();
	}
	
	public static void runViewer(ModalParent mp,Window parentw,
								 boolean modal,boolean directPrint,String filename) {
		viewer.run(mp,parentw,modal,directPrint,filename);
	}
	
	private void run(ModalParent mp,Window parentw,
			 boolean modal,boolean directPrint,String filename) {
		if(tryRun(mp,parentw,modal,filename,getLocalParams(directPrint))) {
			return;
		}
		if(tryRun(mp,parentw,modal,filename,getGlobalParams(directPrint))) {
			return;
		}
		if(tryRun(mp,parentw,modal,filename,getDefaultParams(directPrint))) {
			return;
		}
		
		MessageWindow mw = new MessageWindow("Błąd","Próba uruchomienia " + 
					 "przeglądarki dokumentów PDF zakończona niepowodzeniem.",
					  MessageWindow.STYLE_OK);
		mw.runCenter(mp,parentw);
	}
	
	private boolean tryRun(ModalParent mp,Window parentw,boolean modal,
						String filename,FinalRecord programParams) {
		if(programParams == null) {
			return false;
		}
		String cmd = programParams.getString(CMD);
		
		String params = programParams.getString(ATTRIBUTES,"");
		// Attributes are split on single spaces, and an empty string yields one empty element, so
		// cmd_a then holds an empty argument. For example, cmd "viewer", attributes "-p -q" and
		// file a.pdf give [viewer, -p, -q, a.pdf].
		String[] params_a = params.split(" ");
		String[] cmd_a = new String[params_a.length+2];
		cmd_a[0] = cmd;
		for(int i = 0; i < params_a.length; i++) {
			cmd_a[i+1] = params_a[i];
		}
		cmd_a[cmd_a.length-1] = filename;
		
		boolean result;
		if(modal) {
			result = Application.app.runModalProcess(mp,cmd_a);
		} else {
			result = Application.app.runProcess(mp,cmd_a);
		}
		
		if(!result) {
			System.err.println("Nie udało się uruchomic programu:\n" + cmd + "\nz atrybutami:\n" + params + " " + filename);
		}
		
		return result;
	}
	
	private static FinalRecord getLocalParams(boolean directPrint) {
		FinalRecord localParams = viewer.readLocalParamsRecord();
		return viewer.getParams(localParams,directPrint);
	}
	
	private FinalRecord readLocalParamsRecord() {
		FinalRecord fr = null;
		// Any failure while reading yields null, which makes this source be skipped.
		try {
			fr = (FinalRecord)Config.read(localParamFile);
		} catch (Throwable e) {
			
		}
		return fr;
	}
	
	private static FinalRecord getDefaultParams(boolean directPrint) {
		return viewer.getParams(defaultParams,directPrint);
	}
	
	private static FinalRecord getGlobalParams(boolean directPrint) {
		FinalRecord appParams = Application.app.getAppParams();
		FinalRecord params = Application.app.getOperatingSystemParams();
		
		// Operating-system parameters are used only when they contain a DefaultPdfViewer entry;
		// otherwise the application parameters are used.
		if(params == null) {
			params = appParams;
		} else if(params.get("DefaultPdfViewer")==null) {
			params = appParams;
		}
		return viewer.getParams(params.getFinalRecord("DefaultPdfViewer"),directPrint);
	}
	
	private FinalRecord getParams(FinalRecord paramsRecord,boolean directPrint) {
		if(paramsRecord == null) return null;
		
		FinalRecord params;
		if(directPrint) {
			params = paramsRecord.getFinalRecord(PRINTCOMMAND);
		} else {
			params = paramsRecord.getFinalRecord(VIEWCOMMAND);
		}
		
		// Returning null here makes tryRun return false, so run moves on to the next source.
		if(params == null) return null;
		if(params.getString("cmd") == null) return null;

		return params;
	}
}
