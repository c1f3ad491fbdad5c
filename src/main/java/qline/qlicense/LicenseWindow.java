/*
 * Runs the license entry dialog over the VERSION table definition, prefilled from the LICENSE
 * record of version.lic plus the program name and version from its PROGRAM record. Two trigger
 * registrations made in the constructor turn the PARAMETRES and DOWNLOAD fields into buttons that
 * open the version-parameters window or import a client license file. runCenter shows the editor
 * and, for a non-demo entry, regenerates the key from program, version, type name, company plus
 * NIP and end date, compares it with the typed password and checks expiry. An accepted entry is
 * written back as LICENSE, followed by a CONTROL record holding a checksum. The triggers are
 * removed only at the end of runCenter.
 */
package qline.qlicense;

import qline.application.Application;
import qline.application.ParamsEngineAbstract;
import qline.application.ParamsEngineFile;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.Date;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.misc.ChooseFileAction;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.fieldcontrol.ButtonField;
import qline.recordedit.triggers.CreateControlTriggerPlugin;
import qline.recordedit.triggers.CreateControlTriggerResult;
import qline.recordedit.triggers.CreateControlTriggerSelector;
import qline.scm.ModalParent;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;

/**
 * Klasa uruchamia okno wprowadzania danych licencji.
 * 
 * 
 */

public class LicenseWindow extends Window implements CreateControlTriggerPlugin {	
	
	/**
	 * When false, Crypt.checkLicense accepts and Crypt.isDemo reports no limit without reading any
	 * license data.
	 */
	public static boolean licenseon = true;
	
	/**
	 * Nazwa pliku licencji
	 */
	public static final String LICENSE_FILE = "version.lic";
	
	/**
	 * Nazwy rekordów i pól w plikach definicji wersji
	 */
	public static final String REC_PROGRAM = "PROGRAM";
	public static final String REC_LICENSE = "LICENSE";
	public static final String REC_CONTROL = "CONTROL";
	/**
	 * The version index is appended, giving VER_0, VER_1 and so on.
	 */
	public static final String REC_VER_PREFIX = "VER_";
	public static final String VERSION_NAME = "VersionName";
	
	
	/**
	 * Nazwy tabel w obrębie konfiguracji QLine
	 */
	public static final String TN_VERSION = "VERSION";	
	public static final String TN_PARAMETRES_VERSION = "VERSION_PARAMETRES";
	
	/**
	 * Nazwy pól
	 */
	public static final String FN_PROGRAM = "PROGRAM";
	public static final String FN_COMPANY = "COMPANY";
	public static final String FN_NAME = "NAME";
	public static final String FN_VERSION = "VERSION";
	public static final String FN_VERSION_TYPE = "VERSION_TYPE";
	public static final String FN_PARAMETRES = "PARAMETRES";
	public static final String FN_DATE = "DATE";
	/**
	 * In runCenter, DEMO equal to 0 selects the key and expiry checks; any other value is accepted
	 * without them.
	 */
	public static final String FN_DEMO = "DEMO";
	public static final String FN_PASSWORD = "PASSWORD";
	public static final String FN_NIP = "NIP";
	/**
	 * Holds a day number comparable with Date.getDayNumber; when missing, key generation uses the
	 * text forever and no expiry is checked.
	 */
	public static final String FN_END_DATE = "END_DATE";
	public static final String FN_LDATA = "LDATA";
	public static final String FN_DOWNLOAD = "DOWNLOAD";
	/**
	 * Field of the CONTROL record that Crypt.checkLicense compares with the concatenated LICENSE
	 * and VER_0 to VER_2 records.
	 */
	public static final String FN_CRC = "CRC";
	
	/**
	 * Rodzaje licencji
	 */
	public static final int VERSION_BASIC = 0;
	public static final int VERSION_STANDARD = 1;
	public static final int VERSION_PROFESSIONAL = 2;
	
	/**
	 * Parent dla okna modalnego
	 */
	private ModalParent mp;
	
	/**
	 * Okno rodzic.
	 */
	private Window parentWin;
	
	/**
	 *  Triggery przycisków PARAMETRES i DOWNLOAD wersji
	 */
	private TriggerPluginHandle trgParam;
	private TriggerPluginHandle trgDownload;
	
	/**
	 * Okno edycji rekordu
	 */
	private RecordEditWindow recEd; 
	
	/**
	 * Wynik okna
	 */
	private boolean result = false;
	
	/**
	 * Menedżer parametrów
	 */
	private ParamsEngineAbstract pe;

	/**
	 * Konstruktor okna
	 */
	public LicenseWindow() {
		
		super("LicenseWindow");
						
		// These registrations are global and remain active until runCenter unregisters them.
		trgParam = TriggerManager.register(new CreateControlTriggerSelector(TN_VERSION, FN_PARAMETRES), this, false);
		trgDownload = TriggerManager.register(new CreateControlTriggerSelector(TN_VERSION, FN_DOWNLOAD), this, false);
	
		pe = Application.app.getLicenseEngine();
		
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(TN_VERSION);

		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);
	
		recEd = new RecordEditWindow(recdef,false, 2);
		
		Record r = new Record();
		// The dialog reads and later writes version.lic through this engine; the parameters window
		// also receives it.
		pe = new ParamsEngineFile(LICENSE_FILE);
			
		// A file without a LICENSE record starts from an empty record.
		if (pe.getParam(REC_LICENSE) != null) {
			r = new Record(pe.getParam(REC_LICENSE));
		}

		// If the file has no PROGRAM record, programRec is null and the next line throws; the name
		// and version copied here feed key generation and are removed again before saving.
		ReadOnlyRecord programRec = pe.getParam(REC_PROGRAM);
		r.put(FN_PROGRAM,programRec.get(FN_NAME));
		r.put(FN_VERSION,programRec.get(FN_VERSION));

		recEd.setRecord(r);
				
		recEd.setTransaction(null);
		
		recEd.setContext("License");
	}
		
	
	/**
	 * Each button calls a method of this window by its name string through MethodProc, so renaming
	 * _runParametresWindow or _downloadFile breaks the button; any other field gets a null
	 * control.
	 */
	public CreateControlTriggerResult createControl(Param controlParam, String fieldId, int type, FieldControlManager fldmgr) {

		if (fieldId.equals(FN_PARAMETRES)) {
			Action act = new Action(new MethodProc(this, "_runParametresWindow"), true,
			Application.app.translate("LARRANGER", "Parametry wersji"));
			ButtonField b = new ButtonField(act);
			return new CreateControlTriggerResult(b);
		} else
			if (fieldId.equals(FN_DOWNLOAD)) {
				Action act = new Action(new MethodProc(this, "_downloadFile"), true,
						Application.app.translate("QLICENSE", "Wciągnięcie pliku licencji"));
					ButtonField b = new ButtonField(act);
					return new CreateControlTriggerResult(b);	
			}		
		return new CreateControlTriggerResult(null);
	}
	
	/**
	 * Wyświetlanie parametrów wersji w oknie modalnym
	 */
	public void _runParametresWindow() {
		LicenseParametersWindow licParWindow = new LicenseParametersWindow(pe);
		licParWindow.run(recEd);	
	}
	
	/**
	 * Otwiera okno wyboru pliku w którym znajduje się konfiguracja licenji, po wybraniu    
	 * , próbuje zapisać zawartość pliku do rekordu okna dialogowego. Jeśli ta się nie powiedzie
	 * wyświetla okno informujące o niepoprawności.
	 */
	public void _downloadFile() {
		
		// pathParam receives the chosen path; the single mask record asks for an absolute file
		// path.
		Param pathParam = new Param("");
		Array masks = new Array();
		Record r = new Record();
		r.put("TYPE", "FILE");
		r.put("ABSOLUTE", "TRUE");
		masks.add(r);
		
		ChooseFileAction choose = new ChooseFileAction(recEd,pathParam, masks.makeFinal());
		choose.run();
		if (choose.isCancelled() == false) {
			
			// Any exception here, including a file without a CLIENT record leaving clientRec null,
			// ends in the error message below.
			try {
				
				ParamsEngineFile pef = new ParamsEngineFile(pathParam.getString());

				ReadOnlyRecord clientRec = pef.getParam("CLIENT");
				Record rec = new Record();
				// Starting from the editor's current contents keeps program, version and other
				// fields; only the six fields below are overwritten.
				recEd.getParamManager().writeRecord(rec);
				// An imported license is always non-demo, so runCenter will verify its password.
				rec.put(FN_DEMO, 0);
				rec.put(FN_VERSION_TYPE, clientRec.get(FN_VERSION_TYPE));
				rec.put(FN_COMPANY, clientRec.get(FN_COMPANY));
				rec.put(FN_NIP, clientRec.get(FN_NIP));
				rec.put(FN_PASSWORD, clientRec.get(FN_PASSWORD));
				rec.put(FN_END_DATE, clientRec.get(FN_END_DATE));

				recEd.setRecord(rec);
				Application.app.messageBox(Window.getModalParentFromWindow(recEd), 
						Application.app.translate("QLICENSE", "Uwaga"),
						Application.app.translate("QLICENSE", "Plik licencji został wciągnięty."),
						MessageWindow.STYLE_OK);
			
			}
			catch(Exception e) {
				Application.app.messageBox(Window.getModalParentFromWindow(recEd), 
						Application.app.translate("QLICENSE", "Błąd"),
						Application.app.translate("QLICENSE", "Plik licencji jest niepoprawny."),
						MessageWindow.STYLE_OK);
			}
			
		}			
	}
	
	@Override
	public void runCenter(ModalParent mp, Window parentWin) {
		
		this.parentWin = parentWin;
		
		this.mp = mp;
		
		recEd.runCenter(mp,parentWin);
		
		// A null result means the editor was closed without accepting; nothing is saved and result
		// stays false.
		if (recEd.getResult() != null) {
			
			Record r = new Record(recEd.getResult());
			
			// DOWNLOAD is only a button field, so it is dropped before saving.
			r.removeField(FN_DOWNLOAD);
			
			if (r.getInt(FN_DEMO,0) == 0) {
				
				String progName = r.getString(FN_PROGRAM);
				String firmName = r.getString(FN_COMPANY);
				
				String nipName = r.getString(FN_NIP);
				String versionName = r.getString(FN_VERSION);
				
				// The key uses the type's display name from the VERSION table definition, not the
				// numeric type.
				String typeName = Crypt.getVersionTypeName(r.getInt(FN_VERSION_TYPE,VERSION_BASIC));
				
				// A missing END_DATE gives the text forever; a stored day number such as 45000
				// gives the text 45000.
				String dateName = r.get(FN_END_DATE,"forever")+"";
				
				String passNew = new NewAlgorithmKeyGenerator(progName, versionName, typeName, 
						firmName+nipName, dateName).generate().trim().toString();
	
				// This return skips the end of the method, so the triggers are unregistered here
				// as well.
				if (!passNew.equals(r.getString(FN_PASSWORD))) {
					result = false;
					MessagerWindow mw = new MessagerWindow(Application.app.translate("QLICENSE", 
					"Wprowadzone dane licencji są niepoprawn. Nie możesz użytkować programu w wersji: ")+typeName, 50L);					
					mw.run(mp, parentWin);
					TriggerManager.unregister(trgParam);
					TriggerManager.unregister(trgDownload);
					return;
				}
				
				//sprawdzenie czy licencja nie wygasła
				long fileEndDate = r.getLong(FN_END_DATE,-1);
				long actualEndDate = Date.getCurrent().getDayNumber();
				if (fileEndDate != -1 && fileEndDate<actualEndDate) {
					result = false;
					MessagerWindow mw = new MessagerWindow(Application.app.translate("QLICENSE", 
							"Wprowadzona licencja wygasła. Nie możesz użytkować programu w wersji: ")+typeName, 50L);					
					mw.run(mp, parentWin);
					
				}
				else {
					result = true;			
					MessagerWindow mw = new MessagerWindow(Application.app.translate("QLICENSE", 
							"Wprowadzono poprawne dane licencji programu w wersji: ")+typeName, 50L);					
					mw.run(mp, parentWin);
				}
				
			}
			else
				result = true;

			
			// countLicenseCRC reads through Application.getLicenseEngine, so it runs only after
			// setLicenseEngine, letting the checksum include the LICENSE record just written.
			if (result) {
				String title = r.getString(FN_PROGRAM);
				// Program name and version come from the PROGRAM record, so they are not stored in
				// LICENSE.
				r.removeField(FN_PROGRAM);
				r.removeField(FN_VERSION);
				pe.putParam(REC_LICENSE, r);
				Application.app.setLicenseEngine();
				Application.app.setTitle(title + Application.app.getCrypt().getVersion());
				r = new Record();
				r.put(FN_CRC, Crypt.countLicenseCRC());
				pe.putParam(REC_CONTROL, r);
			}
		
		}
		
		// Runs after both the accepted and the cancelled paths, so the buttons stop being supplied
		// once the dialog has run.
		TriggerManager.unregister(trgParam);
		TriggerManager.unregister(trgDownload);
	}

	/**
	 * True only when the dialog was accepted and the entry was demo or had a matching key and no
	 * expiry; Crypt.checkLicense returns this value.
	 */
	public boolean getResult() {
		return result;
	}
	
	
}
