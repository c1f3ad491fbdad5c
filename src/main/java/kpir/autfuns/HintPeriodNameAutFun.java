/*
 * Expression function that turns a start date into a month name followed by the year, giving an
 * empty string unless the date is the first day of a month. eval evaluates the first argument,
 * passes the null marker through unchanged, and otherwise hands the date to the static
 * hintPeriodName helper.
 */
package kpir.autfuns;

import qline.basics.AutFunDate;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.Date;
import qline.config.ConfigExpressionTree;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunFunction;

public class HintPeriodNameAutFun implements AutFunFunction{

    private static final String[] MONTHS = {
        "Stycze\u0144","Luty","Marzec","Kwiecie\u0144","Maj","Czerwiec",
        "Lipiec","Sierpie\u0144","Wrzesie\u0144","Pa\u017adziernik","Listopad","Grudzie\u0144"
    };
    
    public Object eval(ConfigExpressionTree cet, AutFunEvaluator eval, int editStatus) {
        AutFunObject startDate = (AutFunObject)
            AutFunEvaluator.getFunArg(cet, 0).evalTree(eval);
        // A null argument yields the null marker rather than an empty string, so callers can tell
        // a missing date from a date that is not a month start.
        if (startDate == AutFunNull.AUTFUN_NULL) return AutFunNull.AUTFUN_NULL;
        Date d = ((AutFunDate)startDate).getDate();
        return new AutFunString(hintPeriodName(d));
    }

    public String getId() {
        return "hintPeriodName";
    }

    // Month name and year, only when the date is the first day of a month
    public static String hintPeriodName(Date d) {
        if (d == null) throw new IllegalArgumentException();
        if (d.getDay() != 1) return "";
        // getMonth is used as 1-based, so month 3 selects MONTHS[2], the third name.
        return MONTHS[d.getMonth() - 1] + " " + d.getYear();
    }
}
