/*
 * Keeps file-window settings for each context string in the application params engine, and builds
 * the disk, sort and mask lists a file window shows. Settings sit under a key made from countCode,
 * so each context reads and writes its own record. initParams fills a ParamControl from the saved
 * record, the mask argument and the path, and it also reloads favourite paths into the
 * FAVOURITE_PATH table. saveTable copies that table back into params. The flag getters reflect the
 * mask record only after initParams has run.
 */
package qline.win.bricks.file;

import qline.application.Application;
import qline.application.ParamsEngine;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.CharToByteConverter;
import qline.io.File;

public class PropertiesFileEngine {
	
	public final static String DEFAULT_MASK_STRING = "All files (*.*)";
	
	private final static int PATH_DEFAULT = 0;
	private final static int PATH_ABSOLUTE = 1;
	private final static int RET_FILE_NAME = 2;
	private final static int RET_DIRECTORY = 3;
	
	private String context;
	private ReadOnlyRecord props;
	private String path;
	private int fileFlag;
	private int pathFlag;
	private boolean saveWindow;
	private int sortMode;
	private ReadOnlyArray maskFilter;
	private ReadOnlyArray diskList;
	private ReadOnlyArray sortList;
	
	public PropertiesFileEngine(String context, ReadOnlyArray maskFilter, String path, int sortMode) {
		this.context = context;
		this.maskFilter = maskFilter;
		this.path = path;
		this.sortMode = sortMode;
		
		props = load();
				
		//Tablcia list dysków
		diskList = FileManager.getDiskList();
		
			//Tabela kryteriów sortowania
		Array sortList = new Array();
		sortList.add(Application.app.translate("QLINE", "Po nazwie"));
		sortList.add(Application.app.translate("QLINE", "Po typie"));
		sortList.add(Application.app.translate("QLINE", "Po dacie"));
		this.sortList = sortList.makeFinal();
	}
	
	/**
	 * Adds, over the CP1250 bytes of the context, each byte times its position modulo 100,
	 * reducing each term modulo 123456789. Bytes are signed, so characters above 127 add negative
	 * terms. Equal contexts give equal codes, which save and load rely on.
	 */
	public int countCode() {
		CharToByteConverter ctb = CharToByteConverter.CP1250;
		byte[] b = ctb.getBytes(context);
		int res = 0;
		for(int i = 0; i < b.length; i++) {
			res += ((i % 100) * b[i]) % 123456789;
		}
		return res;
	}
	
	/**Zapisuje ustawienia okna dla bieżącego kontekstu*/
	public void save(ReadOnlyRecord rec) {
		ParamsEngine pe = Application.app.getParamsEngine();
		pe.tryPut("FileWindowProperties", FinalRecord.ZERO, true);
		pe.tryPut("FileWindowProperties.Defaults", FinalRecord.ZERO, true);
		// props is replaced too, so later reads in this instance see the saved record.
		pe.put("FileWindowProperties.Defaults.C" + countCode(), rec, true);
		props = rec;
	}
		
	public void saveTable() {
		ParamsEngine pe = Application.app.getParamsEngine();
		pe.tryPut("FileWindowProperties", FinalRecord.ZERO, true);
		pe.tryPut("FileWindowProperties.FavouritePaths", FinalArray.ZERO, true);

		Transaction trans = Application.app.getBaseTabDefBlock("FAVOURITE_PATH").getBaseNode().createTransaction();
		Table t = trans.openTable("FAVOURITE_PATH", "ID");
		ReadOnlyArray favArray = FinalArray.ZERO;
		
		t.setFirst();
		if (t.isCurrent()) {
			ReadOnlyRecord from = t.get();
			t.setLast();
			ReadOnlyRecord to = t.get();
			// Reads every record from first to last in one block; an empty table leaves an empty
			// array.
			favArray = t.getBlock(from, to, 1);
		}

		t.dispose();
		// The transaction only read data, so it is refused rather than accepted.
		trans.refuseTransaction();
		trans.dispose();

		pe.put("FileWindowProperties.FavouritePaths", favArray, true);
	}
	
	//metoda odczytuje parametry w postaci rekordu, do dalszego parsowania
	private ReadOnlyRecord load() {
		ParamsEngine pe = Application.app.getParamsEngine();
		ReadOnlyRecord r = pe.getParam("FileWindowProperties.Defaults.C" + countCode(), true);	
		// A missing record becomes an empty Record, so the getString defaults below apply.
		props = r == null ? new Record() : r;
		return props;
	}

	public void loadTable() {
		ParamsEngine pe = Application.app.getParamsEngine();
		
		ReadOnlyArray favArray =
				pe.getArray("FileWindowProperties.FavouritePaths", true);

		Transaction trans = Application.app.getBaseTabDefBlock("FAVOURITE_PATH").getBaseNode().createTransaction();
		Table t = trans.openTable("FAVOURITE_PATH", "ID");
		// The table is emptied first, so afterwards it holds exactly the saved favourites.
		t.deleteTable();
		
		if (favArray != null && favArray.getSize() > 0)
			t.addBlock(favArray);
		
		t.dispose();
		trans.acceptTransaction();
		trans.dispose();
	}
	
	/**Inicjuje ParamControl na podstawie ostatnich parametrów
	 * W razie braków w arkuszu maska = {"All files (*.*)"}, katalog bieżący*/
	public void initParams(ParamControl paramControl) {
		fileFlag = RET_FILE_NAME;
		pathFlag = PATH_DEFAULT;
		saveWindow = false;
		paramControl.sortModeParam.set(new Integer(sortMode));
		loadTable();
		paramControl.fileParam.set(null);
		// The working directory is the fallback current folder.
		paramControl.currentFolderParam.set(new File(new File("").getAbsolutePath()));
		
		String dpath = props.getString("LastPath", "");
		if(!dpath.equals("")) {
			// A trailing slash is dropped, and a path that does not exist as given is tried again
			// relative to the working directory.
			if(dpath.endsWith("/"))
				dpath = dpath.substring(0, dpath.length() - 1);
			File fn = new File(dpath);
			if(!fn.exists()) {
				fn = new File(new File("").getAbsolutePath() + '/' + dpath);
			}
			
			if(fn.exists())
				paramControl.currentFolderParam.set(fn);
		}
		
		ReadOnlyRecord rec = null;
		// Only a record in the first element is parsed. Any other input leaves the single default
		// mask.
		if(maskFilter == null || maskFilter.getSize() == 0) {
			maskFilter = Array.createOneElementArray(DEFAULT_MASK_STRING);
		} else {
				//Odczytujemy parametry okna pliku
				if(maskFilter.get(0) instanceof ReadOnlyRecord) {
					rec = maskFilter.getRecord(0);
				}

				maskFilter = Array.createOneElementArray(DEFAULT_MASK_STRING);
				
				if(rec != null) {
					Array mask = new Array();
					ReadOnlyArray fields = rec.getFields();
					for(int i = 0; i < fields.getSize(); i++) {
						String fieldId = fields.getString(i);		
						
						String value = rec.getString(fieldId, "");
						//Z rekordu pobierzemy m.in. tyo okna, ścieżkę i maski
						if(fieldId.equals("TYPE")) {
							fileFlag = value.equals("FILE") ? RET_FILE_NAME : RET_DIRECTORY;
						} else if(fieldId.equals("ABSOLUTE")) {
							// An empty value counts as absolute.
							pathFlag = value.equals("") || value.equals("TRUE") ? PATH_ABSOLUTE : PATH_DEFAULT;
						} else if(fieldId.equals("CURRENT_DIRECTORY")) {
							File fn = new File(value);
							if(!fn.exists()) {
								fn = new File(new File("").getAbsolutePath() + '/' + value);
							}
						
							if(fn.exists())
								paramControl.currentFolderParam.set(fn);
						} else if(fieldId.equals("SAVE") && value.equals("TRUE")) {
							saveWindow = true;
						} else mask.add(value);
					}
					if(mask.getSize() > 0) {
						maskFilter = mask.makeFinal();
					}					
				}
		}

		//Jeżeli plik istnieje ustawiamy currentFile, 
		File f = new File(path);
		// An existing path overrides LastPath and CURRENT_DIRECTORY. For a file, its name goes
		// into fileParam and its parent becomes the current folder.
		if(f.exists()) {
			f = new File(f.getCanonicalPath());
			if(!f.isDirectory())
				paramControl.fileParam.set(f.getName());
			paramControl.currentFolderParam.set(f.isDirectory() ? f : f.getParent());
		} 
		// The current folder is stored in canonical form whichever source set it.
		paramControl.currentFolderParam.set(new File(((File)paramControl.currentFolderParam.get()).getCanonicalPath()));
	}
	
	public ReadOnlyArray getFilterList() {
		return maskFilter;
	}

	public ReadOnlyArray getDiskList() {
		return diskList;
	}
	
	/**Zwraca listę opcji sortowania*/
	public ReadOnlyArray getSortList() {
		return sortList;
	}
	
	public boolean isDirectoryWindow() {
		if(fileFlag == RET_DIRECTORY)
			return true;
		return false;
	}
	
	public boolean isAbsoluteResult() {
		if(pathFlag == PATH_ABSOLUTE)
			return true;
		return false;
	}
	
	public boolean isSaveWindow() {
		return saveWindow;
	}
}
