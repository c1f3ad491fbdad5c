package qline.win.bricks.file;

import qline.basics.Param;
import qline.io.File;

/**
 * Kontroler parametrów. Pozwala na wszystkie możliwe operacje na obiektach 
 * typu qline.basics.Param używanych przez wszystkie komponenty z pakietu
 * qline.win.bricks.file.
 */
public class ParamControl {
	public Param indexRootFolder;
	/**Katalog bieżący (qline.io.File), do którego przechodzi użytkownik*/
	public Param currentFolderParam;
	/**Nazwa pliku wybranego w panelu z plikami*/
	public Param fileParam;
	/**Katalog, od którego zaczyna się widok*/
	public Param rootFolder = new Param();
	/**Aktualny indeks w tablicy masek*/
	public Param filterParam = new Param();  
	/**Kryterium sortowania plików*/
	public Param sortModeParam;
		
	public ParamControl() {	
		fileParam = new Param();
		currentFolderParam = new Param();
		sortModeParam = new Param();
		indexRootFolder = new Param();
	}

	/**Zwraca katalog bieżący, tj. katalog wyświetlany w oknie.
	 * (qline.io.File)currentFolderParam.get().*/
	public File getCurrentFolder() {
		return (File)currentFolderParam.get();
	}
	
	/**Zwraca ścieżkę kanoniczną katalogu bieżącego lub null.
	 * ((qline.io.File)currentFolderParam.get()).getCanonicalPath().*/
	public String getCurrentFolderName() {
		File currentFolder = (File)currentFolderParam.get();
		if(currentFolder == null)
			return null;
		return currentFolder.getCanonicalPath();
	}
	
	/**
	 * If b is true, returns the canonical path with a trailing '/'. Otherwise returns the path
	 * relative to the working directory with a trailing '/', and the working directory itself
	 * gives "". Returns null when there is no current folder.
	 */
	public String getResultFolder(boolean b) {
		String result = null;
		qline.io.File f = getCurrentFolder();
		if(f == null)
			return null;

		if(b) {
			result = f.getCanonicalPath() + '/';
		} else {
			String s = f.getRelativePath(new qline.io.File(""));
			result =  s.equals("") ? s : s + '/';
		}
		return result;
	}
}
