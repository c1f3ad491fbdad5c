/*
 * Static helpers for the spreadsheet export code. They cover checking that a target file can be
 * written, reporting errors by throwing CFError, timestamped console logging, and lenient parsing
 * of numbers and dates. The formatters round, scale to thousands or percent, print a decimal
 * comma, and turn the BADVAL sentinel into an empty string.
 */
package qline.misc.excel;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.StringUtil;
import qline.basics.Time;
import qline.io.File;
import qline.io.IOException;
import qline.io.OutputStream;
import qline.qwindows.MessageWindow;
import qline.scm.ModalParent;

public final class CFBasic {
    public static String dateFormat = "YYYY-MM-DD";

    public static String repTableName = "REPORT";

    public static String detTableName = "REPORT_DETAIL";

    public static String fcTableName = "FORECAST";

    public static String fcdTableName = "FORECAST_DETAIL";

    public static final int BADVAL = -9999;

    public static final String BADSTR = "";

    public static final String NOVALSTR = "";

    public static boolean canWrite(String fname) {
        return canWrite(fname, null);
    }

    /**
     * A missing file counts as writable. An existing file is opened and closed at once as a probe;
     * if that fails, a message box over mp lists likely causes and the method returns false.
     */
    public static boolean canWrite(String fname, ModalParent mp) {
        File f = new File(fname);
        if (!f.exists())
            return true;
        try {
            OutputStream os = f.openOutputStream(true);
            os.close();
            return true;
        } catch (IOException e) {
            Application.app.messageBox(mp, "B\u0142\u0105d", "Nie mo\u017cna zapisa\u0107 pliku " + fname
                    + "\n prawdopodobna przyczyna to :\n"
                    + "- nieprawid\u0142owa \u015bcie\u017cka/nazwa pliku\n"
                    + "- plik jest u\u017cywany i zablokowany przez inn\u0105 aplikacj\u0119\n"
                    + "- brak praw do zapisu w katalogu docelowym", MessageWindow.STYLE_OK);
            return false;
        }
    }

    /**
     * Unlike canWrite, a missing file gives false, and an existing file is probed the same way but
     * with no message.
     */
    public static boolean canAccess(String fname) {
        File f = new File(fname);
        if (!f.exists())
            return false;
        try {
            OutputStream os = f.openOutputStream(true);
            os.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void error(Object o) throws CFError {
        throw new CFError(String.valueOf(o));
    }

    public static void log(String s) {
        Date d = Date.getCurrent();
        Time t = Time.getCurrent();
        String stamp = "[" + d + ", " + t + "] ";
        // Each embedded line break also gets the stamp, so every printed line starts with the date
        // and time.
        s = new StringUtil(s).stringReplace("\n", "\n" + stamp);
        System.out.println(stamp + s);
        System.out.flush();
    }

    public static double valDouble(String text, double ifErr) {
        int dotIndex = text.indexOf('.');
        int commaIndex = text.indexOf(',');
        // Text holding both separators throws CFError instead of returning ifErr; for example
        // '1.234,5' fails.
        if (dotIndex >= 0 && commaIndex >= 0) {
            CFBasic.error(" Can't parse '" + text + " as value - is shouldn't contain both ','"
                    + " and '.'");
        }
        // Quotes and spaces are stripped and a comma becomes the decimal point, so '1 234,5'
        // parses as 1234.5.
        String s = text.replace('"', ' ');
        s = new StringUtil(s).stringReplace(" ", "");
        s = new StringUtil(s).stringReplace(",", ".");
        return Basic.valueDouble(s, ifErr);
    }

    public static Date valDate(String text, String format) {
        Date d = new Date(text, format);
        // A zero day or month is taken as a failed parse.
        if (d.getDay() == 0 || d.getMonth() == 0)
            return null;
        return d;
    }

    static void printExceptionInfo(Throwable e) {
        log("--- Exception Stack Begin ---");
        e.printStackTrace();
        log("---- Exception Stack End ----");
    }

    /**
     * Rounds half up to the given number of decimals: val 3.14159 with places 2 gives fac 100,
     * round(314.159)=314 and a result of 3.14.
     */
    public static double cutToPlaces(double val, int places) {
        int fac = 1;
        for (int i = 0; i < places; i++)
            fac *= 10;
        double v = Math.round(val * fac);
        return v / fac;
    }

    public static String double2kilo(double val) {
        return double2kilo(val, 0);
    }

    /**
     * Divides by 1000 and prints a decimal comma: 12345.6 with places 0 gives 12.0, printed as
     * '12,0'.
     */
    public static String double2kilo(double val, int places) {
        if (val == BADVAL)
            return BADSTR;
        double v = cutToPlaces(val / 1000, places);
        return new StringUtil("" + v).stringReplace(".", ",");
    }

    public static String double2percent(double val) {
        return double2percent(val, 0);
    }

    /**
     * 0.256 with places 1 becomes 25.6 and prints as '25,6%'; BADVAL gives BADSTR with no percent
     * sign.
     */
    public static String double2percent(double val, int places) {
        if (val == BADVAL)
            return BADSTR;
        double v = cutToPlaces(val * 100, places);
        String s = new StringUtil("" + v).stringReplace(".", ",");
        return s + "%";
    }

    public static boolean isNumberObject(Object o) {
        if (o instanceof Long || o instanceof Integer || o instanceof Double || o instanceof Float)
            return true;
        return false;
    }

}
