/*
 * Collects the numbered version records VER_0, VER_1 and so on from a parameters engine into one
 * flat record and opens it in a record editor built from the VERSION_PARAMETRES table definition.
 * The constructor does all the reading and building, and run only shows what it prepared. When no
 * version record is found, recEd stays null and run shows a warning window built from its own
 * table definition with an empty record instead.
 */
package qline.qlicense;

import qline.application.Application;
import qline.application.ParamsEngineAbstract;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;

/**
 * Okno do prezentacji parametrów wersji
 * 
 * 
 */
public class LicenseParametersWindow  {

	/**
	 * Table definition for the fallback window that run shows when no version records exist.
	 */
	private static final String WARNINIG_TAB = "WARNING_WINDOW";
	
	/**
	 * EDytor rekordów
	 */
	private RecordEditWindow recEd;
	
	/**
	 * Menedżer parametrów
	 */
	private ParamsEngineAbstract pe;
	
	/**
	 * Konstruktor. Tworzy okno prezentacji.
	 * @param pe PArametry
	 */
	public LicenseParametersWindow(ParamsEngineAbstract pe) {
		this.pe = pe;

		// A null record means VER_0 is missing; returning here leaves recEd null, which run
		// checks.
		ReadOnlyRecord r = construateSetRecord();
		
		if (r == null)
			return;
		
		
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().
		getTabDefinitionBlock(LicenseWindow.TN_PARAMETRES_VERSION);

		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);
	
		recEd = new RecordEditWindow(recdef,true, 1);

		recEd.setRecord(r);
		
		recEd.setTransaction(null);
	}
	
	/**
	 * Uruchamia okno od podanego okna nadrzędnego
	 * @param parent okno nadrzędne
	 */
	public void run(Window parent) {		
		// recEd is null only when the constructor found no version records.
		if (recEd == null) {
			showWarningWindow(parent);
			return;
		}
		recEd.runCenter(parent);	
	}

	
	/**
	 * Pokazuje okno ostrzegawcze
	 * @param parent okno nadrzędne
	 */
	private void showWarningWindow(Window parent) {
		
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().
		getTabDefinitionBlock(WARNINIG_TAB);

		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);
	
		RecordEditWindow recEd = new RecordEditWindow(recdef,true, 1);

		recEd.setRecord(new Record());
				
		recEd.setTransaction(null);
		
		recEd.runCenter(parent);
	}

	
	/**
	 * @return pole definiujące parametry wersji
	 */
	private ReadOnlyRecord construateSetRecord() {

		Record paramsEngRec = new Record();
	
		int versionIndex = -1;
		
		// Scans VER_0, VER_1 and on, stopping at the first missing index, so with VER_0 and VER_2
		// but no VER_1 only VER_0 is shown; versionIndex ends as the last index found.
		while (pe.getParam(LicenseWindow.REC_VER_PREFIX+(versionIndex+1)) != null) {
				
			Record r = new Record(pe.getParam(LicenseWindow.REC_VER_PREFIX+(versionIndex+1)));
			FinalArray fields = r.getFields();
			for(int i = 0; i<fields.getSize(); i++) {
				String fieldId = fields.getString(i);
				// The version index becomes a key suffix, so LDATA of VER_1 is stored as LDATA_1
				// and same-named fields of different versions do not overwrite each other in the
				// single record.
				paramsEngRec.put(fieldId+"_"+ (versionIndex+1)  , r.get(fieldId));
			}
			versionIndex++;
		}
			
		// Still -1 means the loop never ran, because VER_0 is absent.
		if (versionIndex == -1)
			return null;
		
		return paramsEngRec;
	}
	
}
