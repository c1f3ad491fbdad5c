package qline.basics;

import java.util.TimeZone;

/**
 * The date class. The date is represented as <year/month/day> - the real (gregorian)
 * date before (before the date of 1582.10.04) or after the change of gregorian calendar
 * are the same (assuming that the current calendar is perpetual :)). <br>
 */
public class Date { 
    /**
     * The default format for the date. It is E.g. 2003.10.21 (October 21, 2003). 
     */
    public static final String DEFAULT_FORMAT = "YYYY.MM.DD";
    
    /**
     * The length of month.
     */
    private static final int[] MONTH_LEN = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
            30, 31 };

    /**
     * Days before each month in a common year, e.g. index 2 (March) is 31 + 28 = 59. It must stay
     * declared above DAYS_FROM_BEGINNING_TO_1970_1_1, because static fields initialize in text
     * order and that field's initializer already calls dayOfYear, which reads this array.
     */
    private static final int[] MONTH_SUM = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273,
            304, 334 };

    /**
     * Day of the first millisecond (00:00:00.000) in the January 1, 1970.
     */
    private static final long DAYS_FROM_BEGINNING_TO_1970_1_1 = daysFromBeginning(1970,
            1, 1);

    /**
     * The number of milliseconds in a 24-hour day.
     */
    public static final long ONE_DAY_MILLIS = (long) 24 * 60 * 60 * 1000;

    private int year, month, day; // the date in <year>.<month>.<day> format (e.g.
                                  // 2003.09.11)


    /**
     * Creates a date of given year, month and day. Does not verify, if the date
     * specified is in fact correct. The validation can be done with
     * <code>isValid</code> method.
     *  
     * @param year
     *              The year.
     * @param month
     *              The month. Should be set so that in range 1-12.
     * @param day
     *              The day of month. Should be set so that in range 1-31 (depending on
     *              month and year validity).
     */
    public Date(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }


    /**
     * Constructs a date based on a day-number. See <code>getDayNumber</code> for
     * explanation of the numbering scheme.
     * 
     * @param days
     *                      The number of days between a given date and 1970.1.1.
     */
    public Date(long days) {
        setDate(days);
    }


    /**
     * Constructs a date based on a given representation and a format. The representation
     * must correspond exactly to the format (meaning the same length etc). The format
     * string may contain any characters - the 'Y', 'M' and 'D' characters will be
     * treated as numbers of the date, the other characters are expected to match in the
     * correct date.
     * 
     * @param date
     *               The date in some representation.
     * @param format
     *               The format of the representation.
     */
    public Date(String date, String format) {
        // The fields start at zero because digits are accumulated into them. On a length or
        // character mismatch the parsing pass is skipped, month and day stay 0 and year becomes
        // -1, so isValid reports false. A null date or format throws NullPointerException.
        boolean ok = true;
        year = 0;
        month = 0;
        day = 0;
        if (date.length() != format.length()) ok = false;
        if (ok) {
            // check if all "digits are digits, and the other letters are same
            for (int i = 0; i < format.length(); i++) {
                char c = format.charAt(i);
                if (c == 'Y' || c == 'M' || c == 'D') {
                    if (!Character.isDigit(date.charAt(i))) ok = false;
                }
                else {
                    if (date.charAt(i) != c) ok = false;
                }
            }
        }
        if (ok) {
            // now let's see, what date we have
            int yCount = 0;
            for (int i = 0; i < format.length(); i++) {

                char c = format.charAt(i);
                char e = date.charAt(i);

                int v = 0;
                if (Character.isDigit(e)) v = Character.digit(e, 10);
                if (c == 'Y') {
                    year = year * 10 + v;
                    yCount++;
                }
                else if (c == 'M')
                    month = month * 10 + v;
                else if (c == 'D') day = day * 10 + v;
            }
            // Exactly two year digits are widened with a pivot at 50: "51" becomes 1951 and "50"
            // becomes 2050. Any other count of Y characters keeps the year as written.
            // isCorrectDate applies the same rule and must agree with it.
            if (yCount == 2) {
                if (year > 50) year += 1900;
                else year += 2000;
            }
        }
        if (!ok) year = -1;
    }


    /**
     * Compares the raw fields without validation, so two identical invalid dates are equal.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Date)) return false;
        Date d = (Date) obj;
        if (d.year == year && d.month == month && d.day == day)
            return true;
        else
            return false;
    }


    public int hashCode() {
        return (year * 31 + month) * 31 + day;
    }


    private void setDate(long days) {
        // Converts to the 1-based count used by daysFromBeginning; 1970.1.1 becomes 719163.
        days += DAYS_FROM_BEGINNING_TO_1970_1_1;
        // No year has more than 366 days, so for positive counts this guess never exceeds the real
        // year and the loop below only needs to step forward. For 1970.1.1 the guess is 719163 /
        // 366 = 1964, and six passes reach 1970.
        year = (int) (days / 366);
        month = 1;
        day = 1;
        // days is now a zero-based offset into the guessed year, hence day = days + 1 below.
        days -= Date.daysFromBeginning(year, 1, 1);
        while (true) {
            int yearLen = 365 + (isLeap(year) ? 1 : 0);
            // correct the y number if needed
            if (days < yearLen) {
                // ok year is determined
                // now determine the month
                int leapCor = isLeap(year) ? 1 : 0;
                while (true) {
                    int monthLen = MONTH_LEN[month - 1] + (month == 2 ? leapCor : 0);
                    if (days < monthLen) {
                        // ok. here we go=>
                        day = (int) days + 1;
                        return;
                    }
                    days -= monthLen;
                    month++;
                }
            }
            days -= yearLen;
            year++;
        }
    }


    /**
     * Is the year leap or common? The gregorian rules are used: <br>
     * a year is leap if it is:<br>
     * <ul>
     * <li>(a) divisible by 4 and
     * <li>(b) not divisible by 100 (secular years), unless
     * <li>(c) divisible by 400
     * </ul>
     * Therefore: <br>
     * 2000, 2400, 2800 (divisible by 400) are leap
     * 1900, 1800, 1700 (divisible by 100, but not by 400) are NOT leap
     * 2003, 2005, 2110 are common
     * 
     * <br>
     *
     */
    static public boolean isLeap(int year) {
        // Masking the two low bits tests divisibility by 4 without a division; -4 & 3 is also 0,
        // so negative years follow the same rule.
        if ((year & 3) != 0) return false; // year is not divisible by 4
        if ((year % 100) == 0 && (year % 400 != 0))
            return false; // year divisible by 100, but not by 400
        return true;
    }


    /**
     * Returns the current date.
     */
    public static Date getCurrent() {
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset excludes daylight saving time, so during summer time the date turns over at
        // standard-time midnight, not at local clock midnight.
        return new Date((System.currentTimeMillis() + tz.getRawOffset()) / ONE_DAY_MILLIS);
    }


    public int getYear() {
        return year;
    }


    public int getMonth() {
        return month;
    }


    public int getDay() {
        return day;
    }


    /**
     * Gets the difference in days between a given date and the BEGINNING OF THE
     * UNIX-TIME, so that 1970.1.1 is translated to 0, the days before - as negative
     * numbers.
     */

    public long getDayNumber() {
        // 1970.1.1 gives 0 and 1969.12.31 gives -1.
        return daysFromBeginning(year, month, day) - DAYS_FROM_BEGINNING_TO_1970_1_1;
    }


    /**
     * Returns the day of the week for the date. Remarks: The days are fairly numbered
     * here: 0-MONDAY, 1-TUESDAY, ... , 4-FRIDAY, 5-SATURDAY, 6-SUNDAY
     */
    public int getWeekDay() {
        // 1970.1.1 gives (0 + 3) % 7 = 3, Thursday. Java's % keeps the dividend's sign, so
        // 1969.12.28 gives (-4 + 3) % 7 = -1, corrected below to 6, Sunday.
        int day = (int) (getDayNumber() + 3) % 7;
        // Thursday of 01.1970 was the first day of the unixtime -> has number 0
        // to make 0 to be on monday add 3 days (to the left).
        // 7 is to correct the values below zero
        if (day < 0) day += 7;
        return day;
    }


    /**
     * The week number for the date. It returns the number of the week of the year
     * counted from the week days of the date and of January 1 of its year. The week-days
     * are numbered 0..6 (MONDAY...SUNDAY).
     */
    public int getWeekNumber() {
        Date jan01 = new Date(year, 1, 1);
        int day_of_year = dayOfYear(year, month, day);
        // Weeks start on Monday. The second term adds one when January 1 falls on Wednesday through
        // Sunday. When January 1 is a Monday, January 1 gives (1 + 7 - 0) / 7 = 1 and January 8
        // gives (8 + 7 - 0) / 7 = 2.
        int num = (day_of_year + (7 - getWeekDay())) / 7
                + (jan01.getWeekDay() > 1 ? 1 : 0);
        return (num);
    }


    /**
     * Returns true if the date is a correct date. The validity is checked according to
     * gregorian calendar. The following things must be satisfied to be a valid date: <br>
     * (1)year >= 0 ; <br>
     * (2)1 <= month <= 12; <br>
     * (3) 1 <= day <= daysOfMonth(year,month)* <br>
     * The date <year>.2.29 is valid if isLeap(year)==true; <br>
     */

    public boolean isValid() {
        // The month range is checked before daysOfMonth, which indexes MONTH_LEN by month - 1 and
        // would throw for a month outside 1-12. Year 0 passes.
        if (year < 0)
            return false;
        else if (month < 1 || month > 12)
            return false;
        else if (day < 1)
            return false;
        else if (day > daysOfMonth(year, month)) return false;
        return true;
    }


    /**
     * Gets the difference in days between a given date and the BEGINNING OF THE
     * CALENDAR, so that 0001.1.1 is translated to 1.<br>
     * 
     * <br>
     * ALGORITHM: Each full year gives 365 days. A leap day correction is added for each
     * 4th year, removed for each 100th year (let's call them SECULAR YEARS) and added
     * back for each 400th year. Then the days of the current year are added.
     *  
     * @param y
     *              The year.
     * @param m
     *              The month.
     * @param d
     *              The day of the month.
     */
    public static long daysFromBeginning(int y, int m, int d) {
        long days = 0;

        // Example for 1970.1.1: y = 1969 gives 718685 + 492 - 19 + 4 = 719162 full-year days, plus
        // day-of-year 1 gives 719163. m must be 1-12 for dayOfYear.
        y--; // we count full years only

        days += (y * 365); // the main days
        days += (y / 4); // ALL 4th year leap day corrections
        days -= (y / 100); // Removing ALL secular-year leap day projections.
        days += (y / 400); // Re-introducing 400th-year day projections.

        y++; // now we count the days of the current year
        days += dayOfYear(y, m, d);

        return days;
    }


    /**
     * Returns a string representation of a date based on a given format. For any character
     * in the format string there will be a corresponding character in the output string.
     * He replacement of the characters will be as follows: <br>
     * <ul>
     * <li>if a character in the format string is 'Y' then a digit from the year will be
     * used to set a corresponding character on the output (and be cut from the year) (so
     * leading Y's are zeroes),
     * <li>if a character in the format string is 'M' then a digit from the month will be
     * entered (leading zero applies)
     * <li>if a character in the format string is 'D' then a digit from the day will be
     * entered (leading zero applies)
     * <li>any other character is just entered to the output.
     * </ul>
     * 
     */
    public String toString(String format) {
        // Digits are filled from the right, so surplus digits are dropped and surplus placeholders
        // show zeros: year 2003 with "YY" gives "03", with "YYYYY" gives "02003". Each field
        // consumes only its own placeholders, even if they are not adjacent.
        int y = year;
        int m = month;
        int d = day;
        int len = format.length();
        char[] result = new char[len];
        for (int i = len - 1; i >= 0; i--) {
            char c = format.charAt(i);
            if (c == 'Y') {
                result[i] = Character.forDigit(y % 10, 10);
                y = y / 10;
            }
            else if (c == 'M') {
                result[i] = Character.forDigit(m % 10, 10);
                m = m / 10;
            }
            else if (c == 'D') {
                result[i] = Character.forDigit(d % 10, 10);
                d = d / 10;
            }
            else
                result[i] = c;
        }
        return new String(result);
    }

    // Operation toString overridden
    public String toString() {
        return toString(DEFAULT_FORMAT);
    }


    /**
     * Returns a string representation of a date based on a given format. The date is given
     * as the difference in days between given day and THE BEGINNING OF THE UNIX TIME.
     *  
     */
    public static String getStringRepresentation(long days, String format) {
        // The same year and month search as setDate, followed by the same formatting as
        // toString(String); the result matches new Date(days).toString(format), so a change to
        // either logic has to be made in both places.
        days += DAYS_FROM_BEGINNING_TO_1970_1_1;
        int y = (int) (days / 366);
        int m = 1;
        int d = 1;
        days -= Date.daysFromBeginning(y, 1, 1);

        while (true) // just find which y
        {
            int yearLen = 365 + (isLeap(y) ? 1 : 0);
            // correct the y number if needed
            if (days < yearLen) {
                // ok y is determined
                // now determine the month
                int leapCor = (isLeap(y) ? 1 : 0);
                while (true) {
                    int monthLen = MONTH_LEN[m - 1] + (m == 2 ? leapCor : 0);
                    if (days < monthLen) {
                        // ok. here we go=>
                        d = (int) days + 1;
                        int len = format.length();
                        char[] result = new char[len];
                        for (int i = len - 1; i >= 0; i--) {
                            char c = format.charAt(i);
                            if (c == 'Y') {
                                result[i] = Character.forDigit(y % 10, 10);
                                y = y / 10;
                            }
                            else if (c == 'M') {
                                result[i] = Character.forDigit(m % 10, 10);
                                m = m / 10;
                            }
                            else if (c == 'D') {
                                result[i] = Character.forDigit(d % 10, 10);
                                d = d / 10;
                            }
                            else
                                result[i] = c;
                        }
                        return new String(result);
                    }
                    days -= monthLen;
                    m++;
                }
            }
            days -= yearLen;
            y++;
        }
    }


    /**
     * Returns a 3-letter string with the day of the week.
     */

    private String getWeekDayName(int i) {

        // Indices follow getWeekDay: 0 is Monday.
        switch (i) {
        case 0:
            return "Mon";
        case 1:
            return "Tue";
        case 2:
            return "Wed";
        case 3:
            return "Thu";
        case 4:
            return "Fri";
        case 5:
            return "Sat";
        case 6:
            return "Sun";
        default:
            return "???";

        }

    }


    /**
     * Months are numbered 1-12, as in the date fields.
     */
    private String getMonthName(int i) {
        switch (i) {
        case 1:
            return "Jan";
        case 2:
            return "Feb";
        case 3:
            return "Mar";
        case 4:
            return "Apr";
        case 5:
            return "May";
        case 6:
            return "Jun";
        case 7:
            return "Jul";
        case 8:
            return "Aug";
        case 9:
            return "Sep";
        case 10:
            return "Oct";
        case 11:
            return "Nov";
        case 12:
            return "Dec";
        default:
            return "???";

        }

    }


    /**
     * Polish month names for 1-12; unlike the English lookup, an out-of-range month gives an empty
     * string.
     */
    public static String getMonthNamePl(int i) {

        switch (i) {
        case 1:
            return "Styczeń";
        case 2:
            return "Luty";
        case 3:
            return "Marzec";
        case 4:
            return "Kwiecień";
        case 5:
            return "Maj";
        case 6:
            return "Czerwiec";
        case 7:
            return "Lipiec";
        case 8:
            return "Sierpień";
        case 9:
            return "Wrzesień";
        case 10:
            return "Październik";
        case 11:
            return "Listopad";
        case 12:
            return "Grudzień";
        default:
            return "";

        }

    }


    /**
     * Returns the day of the year for the given day. If the given date is invalid then
     * the number is of no importance (will return any number). The numbers for the days
     * 1.1 is 1, for 31.12 is 365 (or 366 if the year is leap). And so on.
     * 
     */
    public static int dayOfYear(int y, int m, int d) {
        // March 1 of a leap year gives 59 + 1 + 1 = 61. m must be 1-12 or the MONTH_SUM index
        // throws; d is not checked.
        int day = MONTH_SUM[m - 1] + d;
        if (Date.isLeap(y) && m > 2) day++;
        return day;
    }


    /**
     * The number of days in a given month of a given year. Results for invalid month
     * values are undefined (can produce exceptions or incorrect results), the year value
     * can be any.
     * 
     *  
     */

    public static int daysOfMonth(int year, int month) {
        // month must be 1-12, otherwise the index month - 1 throws ArrayIndexOutOfBoundsException.
        if (month != 2) return MONTH_LEN[month - 1];
        // the february rules
        if (isLeap(year)) return 29;
        return 28;
    }


    /**
     * Returns a string representation of the date given as the difference in days between
     * given day and THE BEGINNING OF THE UNIX TIME. <br>
     * The format is <code>DEFAULT_FORMAT</code>.
     * 
     * 
     */
    public static String getStringRepresentation(long days) {
        return getStringRepresentation(days, DEFAULT_FORMAT);
    }


    /**
     * Returns the date nearest to <code>this.getCurrent()</code> which month and day
     * are same as in this date. <br>
     * <br>
     * The year is searched in the following manner: <br>
     * <ol>
     * <li>current year is considered, (three methods are guess year and return the one
     * with least day difference)
     * <li>previous year is considered
     * <li>next year is considered.
     * </ol>
     * 
     *  
     */
    public Date toNearestYear() {
        // Candidates i = 0, 1, 2 stand for the previous, current and next year.
        int year = getCurrent().getYear();
        int month = this.getMonth();
        int day = this.getDay();
        long days = getCurrent().getDayNumber();

        Date[] date = new Date[3];
        long[] delta = new long[3];

        for (int i = 0; i <= 2; i++) {
            int month1, day1;
            // February 29 becomes February 28 in a candidate year that is not leap, so every
            // candidate is a real date.
            if (!isLeap(year + i - 1) && month == 2 && day == 29) {
                month1 = 2;
                day1 = 28;
            }
            else {
                month1 = month;
                day1 = day;
            }
            date[i] = new Date(year + i - 1, month1, day1);
            delta[i] = Math.abs(date[i].getDayNumber() - days);
        }

        // Every comparison is strict, so ties go to the later candidate: equal distances to the
        // previous and current year return the current or next year.
        if (delta[0] < delta[1])
            if (delta[0] < delta[2]) return date[0]; //previous year
            else return date[2]; //next year
        else if (delta[1] < delta[2])
            return date[1]; //current year
        else return date[2]; //next year
    }


    /**
     * Returns true if the given representation is a correct date in the given format.<br>
     * Use it to validate incoming data. In other cases use <code>isValid</code>.
     * 
     *  
     */
    public static final boolean isCorrectDate(String s, String format) {

        // Same parsing and two-digit-year rule as the String constructor, so a string accepted
        // here parses to the same date there. The year itself is not range-checked.
        if (s.length() != format.length()) return false;

        int y = 0, m = 0, d = 0;
        int yCount = 0;

        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            char e = s.charAt(i);
            if (c == 'Y' || c == 'M' || c == 'D') {
                if (!Character.isDigit(s.charAt(i))) return false;
            }
            else {
                if (c != e) return false;
            }
            int v = 0;
            if (Character.isDigit(e)) v = Character.digit(e, 10);

            if (c == 'Y') {
                y = y * 10 + v;
                yCount++;
            }
            else if (c == 'M')
                m = m * 10 + v;
            else if (c == 'D') d = d * 10 + v;
        }
        if (yCount == 2) {
            if (y > 50) y += 1900;
            else y += 2000;
        }
        // Month is checked before daysOfMonth so its table index stays within 1-12.
        if (m <= 0 || m > 12) return false;
        if (d <= 0 || d > daysOfMonth(y, m)) return false;
        return true;
    }


    /**
     * Day and month are zero-padded to two digits, the year is not: 2003.9.1 gives "01 09 2003".
     */
    public String getDayMonthYear() {
        String date = "";

        if (day < 10)
            date += "0" + day;
        else
            date += day;

        if (month < 10)
            date += " 0" + month;
        else
            date += " " + month;

        date += " " + year;

        return date;
    }


    public String format(String format) {
        return toString(format);
    }
}
