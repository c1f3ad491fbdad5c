package qline.io;

import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalArray;
import qline.basics.StringUtil;
import qline.basics.Time;

/** Narz¹dzia do plików. */
public class FileUtil {
  /** Robi ³añcuch jaki wpisaliœmy uwzglêdniaj¹c makrodefinicje.
    * Oznaczenia:<ul>
    * <li><b>%d</b> - data np. 20010529
    * <li><b>%t</b> - czas np. 164116
    * <li><b>%n</b> - nazwa programu
    * <li><b>%r</b> - identyfikator stanowiska
    * <li><b>%l</b> - œcie¿ka do local
    * </ul>
    * UWAGA! Je¿eli wystêpuje potrzeba zmiany koñcówki np. .log na
    * _20010529_164116.log to nale¿y to zrobiæ samodzielnie. */
  public static String expandCurrentDateTimeAndName(String fileName, String appName) {
    Date date = Date.getCurrent();
    Time time = Time.getCurrentDST();
    String pointName = "";
    // Without a running application the %r marker becomes an empty string.
    if (qline.application.Application.app != null) pointName = qline.application.Application.app.getStationIdentifier();
    return expandDateTimeAndName(pointName, fileName, appName, date, time);
    }
    
  /**
   * A null argument leaves its marker in the name; %l is filled only while Application.app exists.
   * Example: "%n_%r.log" with appName "app" and station "st1" gives "app_st1.log".
   */
  public static String expandDateTimeAndName(String pointName, String fileName, String appName, Date date, Time time) {
    StringUtil su = new StringUtil(fileName);
    // Replacements run one after another on the result, so a station id or name containing a
    // marker is expanded by a later step.
    if (pointName != null) su.set(su.stringReplace("%r", pointName));
    if (appName != null) su.set(su.stringReplace("%n", appName));
    if (date != null) su.set(su.stringReplace("%d", date.toString("YYYYMMDD")));
    if (time != null) su.set(su.stringReplace("%t", time.toString("hhmmss")));
    if (qline.application.Application.app != null) su.set(su.stringReplace("%l", qline.application.Application.app.getLocalPath()));
    return su.toString();
    }

  /** Zwraca tablicê nazw plików podanego podkatalogu z uwzglêdnieniem
    * pod-podkatalogów. <b>dirname</b> mo¿e byæ albo katalogiem albo zwyk³ym
    * plikiem. W tym drugim przypadku zwracana jest lista zawieraj¹ca jedynie ten plik. */
  public static FinalArray getRecursiveFileList(String dirname) {
    File path = new File(dirname);
    // A missing path gives an empty list; a plain file gives a one-element list with its absolute
    // path.
    if (!path.exists()) return FinalArray.ZERO;
    if (!path.isDirectory()) return Array.createArray(path.getAbsolutePath()).makeFinal();

    FinalArray list = path.getFileList().makeFinal();
    Array dest = new Array();

    // Only files are listed, as absolute paths; the files of each subdirectory are inserted where
    // it appears in the listing.
    for (int i = 0; i < list.getSize(); i++) {
      File f = (File) list.get(i);
      if (f.isDirectory()) {
        FinalArray sublist = getRecursiveFileList(f.getAbsolutePath());
        sublist.appendTo(dest);
        }
      else {
        dest.add(f.getAbsolutePath());
        }
      }

    return dest.makeFinal();
    }
  }
