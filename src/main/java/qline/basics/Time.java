/*
 * Holds a time of day as a millisecond count and converts it to and from digit patterns. In these
 * patterns h, m, s and i mark hour, minute, second and millisecond digits, and any other char is
 * literal. The parsing constructor matches the pattern left to right. toString(String) fills h, m
 * and s from the right and i from the left. Static helpers derive the current time of day from the
 * system clock and the default time zone.
 */
package qline.basics;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * value object: time of the day with optional milliseconds
 */
public class Time {
    public final static String DEFAULT_FORMAT = "hh:mm:ss";
    public final static String FORMAT_HHMMSS =    "hh:mm:ss";
    public final static String FORMAT_HHMMSSIII = "hh:mm:ss.iii";
    public final static String FORMAT_HHMM =      "hh:mm";
    
    public final static long ONE_SEC_MILLIS = 1000;
    public final static long ONE_MIN_MILLIS = ONE_SEC_MILLIS * 60;
    public final static long ONE_HOUR_MILLIS = ONE_MIN_MILLIS * 60;
    public final static long ONE_DAY_MILLIS = ONE_HOUR_MILLIS * 24;
    
    /**
     * Milliseconds since midnight; the long constructors store any value, so it may exceed one
     * day.
     */
    private long time; // milis
    
    public Time(long time) {
        this.time = time;
    }
    
    public Time(Long time) {
        this(time.longValue());
    }
    
    public Time(int hour, int min, int sec) {
        this(hour, min, sec, 0);
    }
    
    public Time(int hour, int min, int sec, int millisec) {
        // No range checks: Time(1, 2, 3, 4) is 3600000 + 120000 + 3000 + 4 = 3723004.
        time = (hour * ONE_HOUR_MILLIS) +
                (min * ONE_MIN_MILLIS) +
                (sec * ONE_SEC_MILLIS) + millisec;
    }
    
    public Time(String time, String format) {
        //assuming that format pattern is correct, d.eg. "hhmmssii' 'xxx"
        int h = 0, m = 0, s = 0, i = 0, iLen = 0;
        // Walks the time string, so format must be at least as long; each placeholder char needs a
        // digit, and any other char must match exactly.
        for (int p = 0; p < time.length(); p++) {
            char c = time.charAt(p);
            char f = format.charAt(p);
            if(f=='h' || f=='m' || f=='s' || f=='i') {
                if (Character.isDigit(c)) {
                    int d = Character.digit(c, 10);
                    if (f=='h') h = h*10 + d;
                    else if (f=='m') m = m*10 + d;
                    else if (f=='s') s = s*10 + d;
                    else if (f=='i') {i = i*10 + d; iLen++;}
                }else throw new IllegalArgumentException("Time string '" + time +
                        "' doesn't fit to " + "time format '" + format + 
                        "' at position " + p);
            }else {
                if (f!=c) throw new IllegalArgumentException("Time string '" + time +
                        "' doesn't fit to " + "time format '" + format + 
                        "' at position " + p);
            }
        }
        // Scales milliseconds by the digit count: "5" gives 500, "05" gives 50, "005" gives 5.
        if (iLen==1) i*=100; else if (iLen==2) i*=10;
        if (h<=23 && m<=59 && s<=59 && i<=999) {
            this.time = (h * ONE_HOUR_MILLIS) +
            (m * ONE_MIN_MILLIS) +
            (s * ONE_SEC_MILLIS) + i;
        }else throw new IllegalArgumentException("One or more elements in time string '" + time +
                "' too big");
    }

    /**
     * Can return value > 24
     */
    public int getHour() {
        // Not wrapped at a day: 90000000 ms gives 25.
        return (int)(time / ONE_HOUR_MILLIS);
    }


    public int getMin() {
        return (int)((time % ONE_HOUR_MILLIS) / ONE_MIN_MILLIS);
    }


    public int getSec() {
        return (int)((time % ONE_MIN_MILLIS) / ONE_SEC_MILLIS);
    }


    public int getMillisec() {
        return (int)(time % ONE_SEC_MILLIS);
    }

    public String toString(String format) {
        int h = getHour(), m = getMin(), s = getSec(), i = getMillisec();
        StringUtil result = new StringUtil(format);

        // Filling from the right puts the lowest digit in the rightmost placeholder; digits beyond
        // the placeholders are dropped, and spare placeholders get 0.
        for (int p = format.length()-1; p >= 0; p--) {
            char c = format.charAt(p);
            if (c=='h') {
                result.setChar(p, Character.forDigit(h % 10, 10));
                h /= 10;
            } else if (c=='m') {
                result.setChar(p, Character.forDigit(m % 10, 10));
                m /= 10;
            } else if (c=='s') {
                result.setChar(p, Character.forDigit(s % 10, 10));
                s /= 10;
            }
        }

        int iMod = 100;
        // At most three i placeholders are filled, from hundreds down. Example: 45 ms gives "045".
        // Any further i stays as a literal i.
        for (int p = 0; p < format.length() && iMod != 0; p++) {
            if (format.charAt(p)=='i') {
                result.setChar(p, Character.forDigit(i / iMod, 10));
                i %= iMod;
                iMod /= 10;
            }
        }

        return result.toString();
    }
    
    public String toString() {
        return toString(DEFAULT_FORMAT);
    }
    
    public long toLong() {
        return time;
    }
    
    public static Time getCurrentDST() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance();
        int ofs = cal.get(Calendar.DST_OFFSET);
        // Shifts UTC millis by the raw zone offset plus the current DST offset, then keeps the
        // remainder within one day.
        long timemilis = System.currentTimeMillis() +
                (tz.getRawOffset() + ofs);
        timemilis = timemilis % ONE_DAY_MILLIS;
        return new Time(timemilis);
    }

    public static Time getCurrent() {
        TimeZone tz = TimeZone.getDefault();
        long timemilis = System.currentTimeMillis() + tz.getRawOffset();
        timemilis = timemilis % ONE_DAY_MILLIS;
        return new Time(timemilis);
    }

    public String toEMailTime() {
        char[] ch = {'+', '0', '0', '0', '0'};
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance();
        int ofs = cal.get(Calendar.DST_OFFSET);
        long timemilis = tz.getRawOffset() + ofs;
        // Only whole hours are used, so the minutes of the zone suffix stay 00. Example: an offset
        // of +2 h gives "+0200", and -5 h gives "-0500".
        int count = (int)(timemilis / ONE_HOUR_MILLIS);

        if (count < 0) {
            ch[0] = '-';
            count = -count;
        }
        String num = new Integer(count).toString();
        // hours go into the "HH" part of the "+HHMM" zone
        int j = 2;
        for (int i = num.length() - 1; i >= 0 ; i--) {
            ch[j] = num.charAt(i);
            j--;
        }
        return toString(DEFAULT_FORMAT) + " " + new String(ch);
    }
}
