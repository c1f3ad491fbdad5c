package qline.qlicense;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

/**
 * Wyświetla informację w oknie tekstowym
 *  
 * 
 */
public class MessagerWindow {

	private static final String LICENSE_CHECK_WINDOW_TAB = "LICENSE_CHECK_WINDOW";

	public static final long DEFAULT_TIME_AWAIT = 200;
	
	/**
	 * Nazwa pola komunikatora
	 */
	private static final String FN_MESSAGE = "MESSAGE"; 
  
	/**
	 * EDytor rekordów
	 */
	private RecordEditWindow recEd;
	
	/**
	 * Procedura wyświetlająca kolejny znak informacji
	 */
	private MethodProc proc;
	
	/**
	 * Wiadomość
	 */
	private String message;

	private int index = 0;
	
	private long timeAwait;

	/**
	 * Konstruktor. Tworzy menedżera komunikatora
	 * @param message informacja
	 */
	public MessagerWindow(String message) {
		this(message,DEFAULT_TIME_AWAIT);
	}
	
	/**
	 * Konstruktor. Tworzy menedżera komunikatora
	 * @param message informacja
	 * @param timeAwait czas miedzy wyświetlanymi znakami
	 */
	public MessagerWindow(String message, long timeAwait) {
		this.message = message;
		this.timeAwait = timeAwait;
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().
		getTabDefinitionBlock(LICENSE_CHECK_WINDOW_TAB);

		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);
	
		recEd = new RecordEditWindow(recdef,true, 1);

		recEd.setRecord(new Record());
				
		recEd.setTransaction(null);
		
		proc = new MethodProc(this, "displayString");
		
	}
	
	/**
	 * Pokazuje okno z informacją
	 * @param mp ModalParent
	 * @param parent Okno nadrzedne
	 */
	public void run(ModalParent mp, Window parent) {
		Application.app.getProcQueue().postProc(proc, timeAwait);
		
		recEd.runCenter(mp, parent);
	}


	/**
	 * Wyświetla kolejną literę w komunikacie
	 */
	public void displayString() {		
		
		recEd.disable();
		
		if (index >=message.length()) {
			int[] flags = new int[1];
			recEd.setButtonsFlags(flags);
			recEd.enable();
			return;
		}		
		String wasDisplay = recEd.getParamManager().getOrCreateControlParam(FN_MESSAGE).getString();
		wasDisplay += message.charAt(index++); 
		recEd.getParamManager().getOrCreateControlParam(FN_MESSAGE).set(wasDisplay);

		Application.app.getProcQueue().postProc(proc, timeAwait);
		
	}
}
