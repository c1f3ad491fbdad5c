package qline.qdraw;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.Config;
import qline.io.BufferedOutputStream;
import qline.io.ExtensionFilenameFilter;
import qline.io.File;
import qline.io.OutputStream;
import qline.io.OutputStreamWriter;
import qline.io.Writer;

/**
 * Klasa dostarcza zestawu operacji na bankach
 * elementów w systemie Q-draw. Banki te są folderami
 * zawierającymi zapisane elementy.<br>
 * Instancjonowanie tej klasy powoduje automatyczne
 * załadowanie informacji o zawartości banków.
 */
public class ElementsBank {

  /** Nazwa wykorzystywanego folderu presetów. */
  public static final String PRESET_DIR = "bank/preset/";
  /** Nazwa wykorzystywanego folderu userów. */
  public static final String USER_DIR = "bank/user/";

  /** Rozszerzenie stosowane dla plików z elementami. */
  public static final String ELEMENT_EXTENSION = ".lbl";

  /** Kod błędu: nazwa jest już zajęta przez preset. */
  public static final int ERROR_NAME_USED_IN_PRESETS = 1;
  /** Kod błędu: nazwa zawiera niedozwolony znak. */
  public static final int ERROR_ILLEGAL_NAME = 2;

  /** Tablica nazw presetów. */
  private Array presetNames;
  /** Tablica nazw userów. */
  private Array userNames;

  /** Konstruktor tworzy bazowy układ katalogów i pobiera nazwy elementów. */
  public ElementsBank(){
    // tworzymy foldery
    File userDir = new File(USER_DIR);
    if (!userDir.exists())
      userDir.mkdirs();
    File presetDir = new File(PRESET_DIR);
    if (!presetDir.exists())
      presetDir.mkdirs();
    getDirData();
  }

  /** Pobiera element preset lub user o zadanej nazwie. */
  public ReadOnlyRecord getFromBank(String name){
    ReadOnlyRecord record = null;
    String fname = PRESET_DIR + name + ELEMENT_EXTENSION;
    File file = new File(fname);
    if (!file.exists()){
      fname = USER_DIR + name + ELEMENT_EXTENSION;
      file = new File(fname);
    }
    if (file.exists()) {
      record = Basic.deepCopyToRecord((FinalRecord)Config.read(Config.openFileTokenizer(fname)));
    }
    return record;
  }

  /**
   * Zapisuje element w banku USER. Zwraca 0 albo kod błędu.
   */
  public int putToBank(Record record, String name){

    // A user element with a preset's name could never be loaded, because getFromBank always finds
    // the preset first.
    if (presetNames.find(name) != -1)
      return ERROR_NAME_USED_IN_PRESETS;

    // Only Java identifier characters are allowed, so a name cannot contain path separators or
    // dots.
    for (int i = 0; i < name.length(); i++)
      if (!Character.isJavaIdentifierPart(name.charAt(i)))
        return ERROR_ILLEGAL_NAME;

    File file = new File(USER_DIR + name + ELEMENT_EXTENSION);
    OutputStream output = file.openOutputStream(false);
    Writer writer = new OutputStreamWriter(
        new BufferedOutputStream(output));
    Config.writeObject(writer, record);
    writer.flush();
    writer.dispose();
    // Zero means saved. The name lists are not refreshed here; call getDirData to see the new
    // element.
    return 0;
  }

  /**
   * Pobiera tablicę nazw z katalogu użytkowników
   */
  public Array getUserList(){
    // The list reflects the folder contents as of the last getDirData call.
    return userNames;
  }

  /**
   * Pobiera tablicę nazw z katalogu presetów
   */
  public Array getPresetList(){
    return presetNames;
  }

  /**
   * Wczytuje nazwy elementów z katalogów presetów i użytkowników.
   */
  public void getDirData(){
    presetNames = new Array();
    ExtensionFilenameFilter filter = new ExtensionFilenameFilter(ELEMENT_EXTENSION);
    File presetDirFile = new File(PRESET_DIR);
    // Sprawdzenie w celu uniknięcia błędu.
    if (presetDirFile.exists() && presetDirFile.isDirectory()){
      presetNames = new Array(presetDirFile.getList(filter));
    }
    userNames = new Array();
    File userDirFile = new File(USER_DIR);
    if (userDirFile.exists() && userDirFile.isDirectory()){
      userNames = new Array(userDirFile.getList(filter));
    }
    // Extensions are cut before comparing, because presets and user names are matched without
    // them.
    userNames = cutExtensions(userNames);
    presetNames = cutExtensions(presetNames);
    // usuwamy z listy użytkownika nazwy zajęte przez presety
    for (int i = 0; i < userNames.getSize(); i++){
      if (presetNames.find(userNames.getString(i)) != -1){
        userNames.remove(i);
        i--;
      }
    }
  }

  /**
   * Redukuje rozszerzenia
   *
   * @param names zbiór nazw z rozszerzeniami.
   * @return zbiór pozbawiony rozszerzeń.
   */
  private Array cutExtensions(Array names){
    Array result = new Array();
    for (int i = 0; i < names.getSize(); i++){
      // The name is cut at the first occurrence of the extension, for example "box.lbl" gives
      // "box".
      result.add(names.getString(i).substring(0, names.getString(i).indexOf(ELEMENT_EXTENSION)));
    }
    return result;
  }

}
