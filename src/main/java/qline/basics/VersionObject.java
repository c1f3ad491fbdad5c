package qline.basics;

/**
 * this class is a container for a <main> / <release>  / <fix> version, e.g. "3.0027.0001"<br>
 * all parts are simple integers not less than "0"<br>
 */
public class VersionObject {
    private int mainVer;
    private int releaseVer;
    private int fixVer;

    /**
     * class constructor, builds an object from a pointede versionString. The versionString
     * must have the fallowing syntax [mainVer].[releaseVer].[fixVer], e.g. "3.0027.0001"
     *
     * @param versionString
     */
    public VersionObject(String versionString) {
        // The string must split on '.' into exactly three parts; "3.0027.0001" gives 3, 27 and 1,
        // because integer parsing drops the leading zeros.
        FinalArray words = StringUtil.getWords('.', versionString);
        if (words.getSize() != 3) {
            throw new NumberFormatException(
                    "Version string must be a set of three integers seperated ba a dot:" + versionString);
        }
        mainVer = createNumber(words.getString(0));
        releaseVer = createNumber(words.getString(1));
        fixVer = createNumber(words.getString(2));
    }

    /**
     * class constructor, builds an object withe three parts
     *
     * @param main  >= 0
     * @param release  >= 0
     * @param fix  >= 0
     */
    public VersionObject(int main, int release, int fix) {
        mainVer = main;
        releaseVer = release;
        fixVer = fix;
    }

    /**
     * makes an integer from a string
     *
     * @param part
     * @return the integer (>=0)
     */
    private int createNumber(String part) {
        // Starts at -1 so that a part which fails to parse is also caught by the negative check
        // below.
        int num = -1;
        try {
            num = new Integer(part).intValue();
        } catch (Throwable e) {
            Basic.error("illegal versionString part:" + part);
        }
        if (num < 0) {
            Basic.error("illegal versionString part:" + part + " Must be >= 0");
        }
        return num;
    }
    
    /**
     * appends a dot (if versionStr is not empty) and the value to versionStr<br>
     *
     * @param versionStr
     * @param format  "X" appends the value as it is, any other format pads the value with leading zeros to the format's length
     * @param val  integer to append
     * @return the extended version string
     *
     * @see #DEFAULT_FORMAT
     */
    private String addStrChunk(String versionStr,String format, int val) {
        // A dot goes only between chunks, so the first chunk never gets a leading dot.
        if (versionStr.length() != 0) {
            versionStr += ".";
        }
        if (format.equals("X")) {
            versionStr += val;
        } else {
            versionStr += Basic.makeFullZeroNumber(val, format.length());
        }
        return versionStr;
    }

    /**
     * Must hold exactly three dot separated chunks; toString checks this on every call.
     */
    public final String DEFAULT_FORMAT = "X.0000.0000";

    /**
     * makes a version string with three dot seperated chunks:
     * <main>.<release>.<fix><br>
     * e.g. "4.0000.0001"<br>
     *
     * @return the version string
     */
    @Override
    public String toString() {
        FinalArray words = StringUtil.getWords('.', DEFAULT_FORMAT);
        if (words.getSize() != 3) {
            Basic.error("Bad Version format:" + DEFAULT_FORMAT);
        }
        // With the default format, (3, 27, 1) gives "3.0027.0001": main as it is, release and fix
        // padded to four digits.
        String ver = "";
        ver = addStrChunk(ver, words.getString(0), mainVer);
        ver = addStrChunk(ver, words.getString(1), releaseVer);
        ver = addStrChunk(ver, words.getString(2), fixVer);
        return ver;
    }

}
