package qline.qlicense;

import java.math.BigInteger;
import java.util.SortedMap;
import java.util.TreeMap;

import qline.application.Application;
import qline.application.ParamsEngineAbstract;
import qline.basics.Date;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.win.bricks.Password;

/**
 * Zarządza autoryzacją
 * 
 *
 */
public class Crypt {
	
	private String title;
	
	/**
	 * Sprawdza dane licencji. 
	 * Jeśli są nieprawidłowe lub licencja wygasła wyświetla okno LicenseWindow
	 * @return wartość logiczna.
	 * 			true		-	jeżeli dane licencji są zgodne
	 * 			false		-	jeżeli dane licencji są nie zgodne
	 */
	public boolean checkLicense() {
		
		if (!LicenseWindow.licenseon) {
			return true;
		}
		ReadOnlyRecord controlRec = Application.app.getLicenseEngine().getParam(LicenseWindow.REC_CONTROL); 
		if (controlRec != null) {
			String fileCRC = controlRec.getString(LicenseWindow.FN_CRC,"");
			String actualConc = countConcatenation();
			Password p = new Password(new BigInteger(fileCRC));
			if (!p.compare(actualConc)) {
				Application.app.messageBox(Window.getModalParentFromWindow(null), 
						Application.app.translate("QLINE", "Uwaga"),
						Application.app.translate("QLINE", 
								"Nieprawidłowy plik licencji, nie możesz korzystać z programu.\n" +
								"Proszę skontaktować się z firmą QBS."),
						MessageWindow.STYLE_OK);
				return false;				
			}
		}
		ReadOnlyRecord progRec = Application.app.getLicenseEngine().getParam(LicenseWindow.REC_PROGRAM);
		ReadOnlyRecord licenseRec = Application.app.getLicenseEngine().getParam(LicenseWindow.REC_LICENSE);
		
		if (licenseRec.getInt(LicenseWindow.FN_DEMO, 1) == 1) {
			return true;
		}
				
		String password = licenseRec.getString(LicenseWindow.FN_PASSWORD);
		
		KeyGenerator generator = new NewAlgorithmKeyGenerator(
				progRec.getString(LicenseWindow.FN_NAME),
				progRec.getString(LicenseWindow.FN_VERSION),
				getVersionTypeName(licenseRec.getInt(LicenseWindow.FN_VERSION_TYPE,LicenseWindow.VERSION_BASIC)),
				licenseRec.getString(LicenseWindow.FN_COMPANY) + licenseRec.getString(LicenseWindow.FN_NIP),
				licenseRec.get(LicenseWindow.FN_END_DATE,"forever")+""
		);
		
		String genPass = generator.generate().trim().toString();
		if (!genPass.equals(password)) {
			Application.app.messageBox(Window.getModalParentFromWindow(null), 
					Application.app.translate("QLINE", "Uwaga"),
					Application.app.translate("QLINE", "Nieprawidłowe dane licencji. Wprowadź poprawne dane."),
					MessageWindow.STYLE_OK);
			LicenseWindow lw = new LicenseWindow();
			lw.runCenter(null,null);
			return lw.getResult();	
		}
		//sprawdzenie czy licencja nie wygasła
		long fileEndDate = licenseRec.getLong(LicenseWindow.FN_END_DATE,-1);
		long actualEndDate = Date.getCurrent().getDayNumber();
		if (fileEndDate != -1 && fileEndDate<actualEndDate) {
			Application.app.messageBox(Window.getModalParentFromWindow(null), 
					Application.app.translate("QLINE", "Uwaga"),
					Application.app.translate("QLINE", "Licencja wygasła dnia %s. Wprowadź dane nowej licencji." , Date.getStringRepresentation(fileEndDate)),
					MessageWindow.STYLE_OK);
			LicenseWindow lw = new LicenseWindow();
			lw.runCenter(null,null);
			return lw.getResult();	
		}
		return true;
	}
	
	/**
	 * @return nazwa wersji wersji programu w zależności od rodzaju wersji i parametru DEMO programu
	 */
	public String getVersion() {
		ReadOnlyRecord r = Application.app.getLicenseEngine().getParam("LICENSE");
		String demo = (r.getInt("DEMO",1) == 1 ? " demo": "" );
		return " - " + getVersionTypeName(r.getInt(LicenseWindow.FN_VERSION_TYPE,LicenseWindow.VERSION_BASIC)) + demo;
	}
	
	/**
	 * 
	 * @return tytuł wersji programu. Nazwa programu oraz nazwa wersji
	 */
	public String getTitle() {

		ReadOnlyRecord progRec = Application.app.getLicenseEngine().getParam(LicenseWindow.REC_PROGRAM);
		
		if (progRec == null) return "";

		ReadOnlyRecord licenceRec = Application.app.getLicenseEngine().getParam(LicenseWindow.REC_LICENSE);
		
		String title = progRec.getString(LicenseWindow.FN_NAME) + " wersja " + progRec.getString(LicenseWindow.FN_VERSION);
	
		String demo = (licenceRec.getInt(LicenseWindow.FN_DEMO,1) == 1 ? " demo": "" );
		title += " - "+getVersionTypeName(licenceRec.getInt(LicenseWindow.FN_VERSION_TYPE,LicenseWindow.VERSION_BASIC)) + demo;
		return title;
	}
	
	/**
	 * Sprawdza czy liczba rekordow tablicy przekracza limit LDATA wersji demo
	 * @param table tabela w kturej należy sprawdzić liczbę rekordow
	 * @return true jeżeli program jest w wersji demo i liczba rekordow tablicy przekracza LDATA, 
	 * 			false jeżeli limit nie został przekroczony lub program nie jest w wersji demo
	 */
	public boolean isDemo(Table table) {
		
		if (!LicenseWindow.licenseon) {
			return false;
		}

		Record rec = new Record();
		ReadOnlyRecord licenseRec = Application.app.getLicenseEngine().getParam(LicenseWindow.REC_LICENSE);
		if (licenseRec == null) {
			return true;
		}

		if (licenseRec.getInt(LicenseWindow.FN_DEMO,0) == 0) {
			return false;
		}

		int version = licenseRec.getInt(LicenseWindow.FN_VERSION, 0);

		ReadOnlyRecord versionRec = Application.app.getLicenseEngine().getParam(LicenseWindow.REC_VER_PREFIX + 
				version);

		if (versionRec == null) {
			return true;
		}

		long countRecords = versionRec.getLong(LicenseWindow.FN_LDATA,10);

		if(countRecords == -1) {
			return false;
		}

		if (countRecords >= table.getRecordCount(true)) {
			return false;
		}

		return true;
	}
	
	/**
	 * Zwraca łancuch łączący wszystkie pola z rekordów rejestru LICENSE oraz VER_0 - VER_2. 
	 * Pola posortowane są alfabetycznie według nazwy rekordu i pola. 
	 * Zwracany łańcuch używany jest do weryfikaji poprawności piku licencji.
	 * @return łancuch łączący wszystkie pola, pusty jeżeli brakuje któregoś z rekordów 
	 */  
	private static String countConcatenation() {
		
		String[] fields = new String[]{	LicenseWindow.REC_LICENSE,
										LicenseWindow.REC_VER_PREFIX+0,
										LicenseWindow.REC_VER_PREFIX+1,
										LicenseWindow.REC_VER_PREFIX+2};
				
		String all = "";
		
		ParamsEngineAbstract pe = Application.app.getLicenseEngine();
		
		SortedMap map = new TreeMap();
		for(int i = 0 ; i<fields.length ; i++) {			
			ReadOnlyRecord r = pe.getParam(fields[i]);
			if (r == null) return "";			
			ReadOnlyArray arr = r.getFields();
			for(int j = 0; j<arr.getSize();j++) {
				String name = fields[i] + arr.getString(j);
				map.put(name, r.get(arr.getString(j)));			
			}			
		}		
		
		while (!map.isEmpty()) {
			String name = (String)map.firstKey();
			String value = ""+map.get(name);
			map.remove(name);
			all += value;
		}		
		
		return all;
	}
	
	/**
	 * Pobiera nazwę wersji na podstawie podanej wartości
	 * @param val wartość
	 * @return nazwę wersji
	 */
	public static String getVersionTypeName(int val) {

		TabDefinitionBlock editTabdef = Application.app.getConfigHolder().getTabHolder().
				getTabDefinitionBlock(LicenseWindow.TN_VERSION);
		return editTabdef.getStringRepresentation(new Long(val), LicenseWindow.FN_VERSION_TYPE);
	}
	
	static String countLicenseCRC() {
		String all = countConcatenation();
		String crc = new Password(all).getBigInteger().toString();	
		return crc;
	}	

}
