/*
 * A growable char buffer with a lazily cached String view, plus static helpers for plain Strings.
 * Only the first length slots of array are valid, and every change of length goes through
 * setLength and rawSetSize, which pick the capacity and zero the freed slots. str caches new
 * String(array, 0, length). Mutators drop it with disposeStr, and readers such as toString, trim
 * and the word and trim helpers rebuild it with makeStr before use. The static methods do not
 * touch any instance.
 */
package qline.basics;

public class StringUtil {
    /**
     * Smallest capacity rawSetSize allocates, even for an empty buffer.
     */
    private static final int MIN_LENGTH = 16;
    /**
     * Backing buffer; its size is the capacity, which may exceed length.
     */
    private char[] array;
    /**
     * Number of valid chars at the start of array.
     */
    private int length;
    /**
     * Cached String of the valid chars, or null when makeStr must rebuild it.
     */
    private String str;

    public StringUtil () {
        array = new char[MIN_LENGTH];
    }

    public StringUtil (String str) {
        // The buffer is sized to the string exactly and the string itself becomes the cache, so
        // toString returns this same object until a change.
        array = str.toCharArray();
        length = str.length();
        this.str = str;
    }

    public StringUtil (StringUtil s) {
        // Copies only the valid chars of s into a fresh array of that exact size; the cache starts
        // empty.
        length = s.getLength();
        array = s.getChars(0, s.getLength());
    }

    public StringUtil (byte[] ascii) {
        length = ascii.length;
        array = new char[length];
        for (int i=0; i<length; i++) {
            int ii = ascii[i];
            // Masking keeps the unsigned value of each byte, so byte -1 becomes char 255 instead
            // of a sign-extended 0xFFFF.
            ii &= 0xff;
            array[i] = (char)ii;
        }
    }

    public int getLength () {
        return length;
    }

    private void err() {
        throw new IllegalArgumentException();
    }

    /**
     * Picks the new capacity. It grows to about twice the length, shrinks to twice the length once
     * a quarter or less of the buffer is used, and otherwise stays the same. Example: capacity 16
     * with newLen 17 gives (17-1)*2 = 32. Capacity 64 with newLen 10 (40 <= 64) gives 20.
     * rawSetSize then raises anything below 16. An equal length returns early and keeps the cache.
     */
    public void setLength (int newLen) {
        if (newLen < 0) err();
        if (newLen == length) return;
        if (newLen > array.length) {
            rawSetSize(newLen, (newLen-1)*2);
        }else if (newLen*4 <= array.length) {
            rawSetSize(newLen, newLen*2);
        }else {
            rawSetSize(newLen, array.length);
        }
        // The cache no longer matches the valid chars; callers that already know the new text
        // assign str afterwards.
        disposeStr();
    }

    /**
     * length must still hold the old value while chars are cleared or copied, so it is updated
     * last.
     */
    private void rawSetSize(int newLen, int newArrayLength) {
        if (newArrayLength < MIN_LENGTH) newArrayLength = MIN_LENGTH;
        if (newArrayLength == array.length) {
            // array size not changed; only clear if necessary
            for (int i=newLen; i<length; i++) {
                array[i] = 0; // clear
            }
        }else {
            // recreate array
            char[] newArray = new char[newArrayLength];
            // Copies only the chars that survive: the old length when growing, the new length when
            // shrinking; other slots of the new array stay zero.
            System.arraycopy(array, 0, newArray, 0, Math.min(length, newLen));
            array = newArray;
        }
        length = newLen;
    }

    /**
     * setLength runs first, so afterwards length is the old length plus one, and length-index-1
     * chars (the tail from index on) move right by one. Example: 'X' at 1 in "abc" moves "bc" and
     * gives "aXbc".
     */
    public void insert (int index, char c) {
        if (index < 0 || index > length) err();
        setLength(length+1);
        System.arraycopy(array, index, array, index+1, length-index-1);
        array[index] = c;
    }

    public void insert (int index, StringUtil s, int src, int len) {
        // Reads the backing array of s directly, so src and len are positions in its buffer.
        insert(index, s.array, src, len);
    }

    public void insert (int index, char[] buf, int src, int len) {
        if (index < 0 || index > length) err();
        if (len < 0) err();
        // An empty insert returns before setLength, leaving the text and its cache untouched.
        if (len == 0) return;
        setLength(length+len);
        // After setLength, length-len-index equals the old length minus index: the tail that moves
        // right by len to open the gap.
        System.arraycopy(array, index, array, index+len, length-len-index);
        System.arraycopy(buf, src, array, index, len);
    }

    public void insert (int index, String s) {
        insert(index, s.toCharArray(), 0, s.length());
    }

    public void append (String string) {
        char[] buf = string.toCharArray();
        insert(getLength(), buf, 0, buf.length);
    }

    public void append (char c) {
        insert(getLength(), c);
    }

    public void delete (int index, int len) {
        if (len < 0) err();
        // A len reaching past the end is cut to the chars left. Example: length 5, index 3 and len
        // 10 remove 2. The tail then shifts left, and setLength zeroes the freed slots.
        len = Math.min(len, length - index);
        if (len == 0) return;
        System.arraycopy(array, index+len, array, index, length - index - len);
        setLength(length-len);
    }

     /**
      * Returns a new array holding a copy, so callers can change it without affecting this buffer.
      */
     public char[] getChars (int index, int len) {
         char[] r = new char[len];
         System.arraycopy(array, index, r, 0, len);
         return r;
     }

     public char[] getChars () {
         return getChars(0, length);
     }

     public void set (String s) {
         // str is assigned after setLength because setLength drops the cache; the given string
         // becomes the cached value even when the length did not change.
         setLength(s.length());
         s.getChars(0, s.length(), array, 0);
         str = s;
     }

     public void set (char[] buf, int index, int len) {
         setLength(len);
         System.arraycopy(buf, index, array, 0, len);
         // Needed because setLength returns early, keeping the old cache, when len equals the
         // current length.
         disposeStr();
     }

     public void clear () {
         setLength(0);
     }

     private void disposeStr() {
         str = null;
     }

     private void makeStr() {
         if (str != null) return;  // already made
         str = new String(array, 0, length);
     }

     public String substring (int index, int len) {
         // Builds the String straight from the buffer, bypassing the cache.
         return new String(array, index, len);
     }

     public char getChar (int index) {
         if (index < 0 || index >= length) err();
         return array[index];
     }

     public void setChar (int index, char c) {
         if (index < 0 || index >= length) err();
         disposeStr();
         array[index] = c;
     }

     public String toString() {
         makeStr();
         return str; // zwracam pierwotny obiekt - uwaga na to
     }

     public String trim() {
         makeStr();
         return str.trim();
     }

     /**
      * Builds the result by repeated concatenation; an ile of zero or less gives "".
      */
     public static String replicate(int ile, char znak) {
         String cWynik = "";
         for (int i = 0; i < ile; i++)
             cWynik += znak;
         return cWynik;
     }

     /**
      * Character.isWhitespace decides which leading chars are skipped; an empty or all-whitespace
      * text gives "".
      */
     public String leftTrim() {
         makeStr();
         int ind;
         for (ind = 0; ind < length; ind++)
             if (!Character.isWhitespace(str.charAt(ind)))
                 return str.substring(ind);
         return "";
     }

     /**
      * Mirrors leftTrim, scanning from the last valid char backwards.
      */
     public String rightTrim() {
         makeStr();
         int ind;
         for (ind = length - 1; ind >= 0; ind--)
             if (!Character.isWhitespace(str.charAt(ind)))
                 return str.substring(0, ind + 1);
         return "";
     }

    /**
     * Returns the nr-th field, counted from 1, of the text split at comma. Each pass moves p past
     * the previous separator and puts the next one in q. Example with "a,b,c": nr 2 gives "b". nr
     * 3 ends with q = -1 at no = 3, so q becomes length and "c" is returned. nr 4 stops at no = 3
     * and yields nullVal, as do nr <= 0 and an empty text.
     */
    public String getWord0(int nr, char comma, String nullVal) {
        makeStr();
        int p = -1, q = -1, no = 0;
        if (length <= 0 || nr <= 0) return nullVal;
        do {
            no++;
            p = q+1;
            q = str.indexOf(comma, p);
        }while (no != nr && q >= 0);
        if (q < 0) {
            if (no < nr) return nullVal;
            q = length;
        }
        return str.substring(p, q);
    }

    public String getWord0(int nr, char comma) {
        return getWord0(nr, comma, "");
    }

    /**
     * Collapses each run of ' ' that comes before another char into one space, and drops a
     * trailing run; only ' ' counts. Example: "  a   b  " gives " a b". The result replaces the
     * buffer, length and cache, so the capacity equals the new length.
     */
    public String withOutMultSpaces() {
        int spaseCounter = 0;
        makeStr();
        String result = new String("");

        for (int i = 0; i < length; i++) {
            if (str.charAt(i) == ' ')
                spaseCounter++;
            else {
                if (spaseCounter > 0)
                    result += ' ';
                spaseCounter = 0;
                result += str.charAt(i);
            }
        }
        array = result.toCharArray();
        length = result.length();
        str = result;
        return result;
    }

    /**
     * Changes the valid chars in place, then rebuilds the cache so it matches.
     */
    public void toUpperCase() {
        for (int i = 0; i < length; i++)
            array[i] = Character.toUpperCase(array[i]);
        str = null;
        makeStr();
    }

     /**
      * Upper-cases a char that is first or follows ' ' when the next char is a letter, so "ab cd"
      * becomes "Ab Cd". A char in the last position is never changed, because it has no next char.
      */
     public void toFirstCapital() {
         for (int i = 0; i < length; i++)
             if( (i == 0 || array[i - 1] == ' ') && (i < length - 1 &&
                                                     Character.isLetter(
                                                             array[i + 1])))
                 array[i] = Character.toUpperCase(array[i]);
         str = null;
         makeStr();
     }

    public String justifyRightToLength(int newLength) {
        return justifyRightToLength(newLength, ' ');
    }

    /**
     * Works on Basic.trim of toString() and leaves this object unchanged. A short text is padded
     * on the left with fillingChar; a long one keeps its rightmost newLength chars. Example: "abc"
     * with 5 and '*' gives "**abc", and with 2 gives "bc".
     */
    public String justifyRightToLength(int newLength, char fillingChar) {
        if (newLength < 0) err();
        String s = this.toString();
        s = Basic.trim(s);
        char[] oldArray = s.toCharArray();
        char[] newArray = new char[newLength];
        for (int i = 0; i < newLength; i++)
            newArray[i] = fillingChar;
        if (s.length() == newLength) return s;
        if (s.length() > newLength)
            System.arraycopy(oldArray, s.length() - newLength, newArray, 0, newLength);
        else
            System.arraycopy(oldArray, 0, newArray, newLength - s.length(), s.length());
        return new String(newArray);
    }
    
    public String justifyLeftToLength(int newLength) {
        return justifyLeftToLength(newLength, ' ');
    }

    /**
     * Like justifyRightToLength, but pads or cuts on the right: "abc" with 5 and '*' gives
     * "abc**", and with 2 gives "ab".
     */
    public String justifyLeftToLength(int newLength, char fillingChar) {
        if (newLength < 0) err();
        String s = this.toString();
        s = Basic.trim(s);
        char[] oldArray = s.toCharArray();
        char[] newArray = new char[newLength];
        for (int i = 0; i < newLength; i++)
            newArray[i] = fillingChar;
        if (s.length() == newLength) return s;
        if (s.length() > newLength)
            System.arraycopy(oldArray, 0, newArray, 0, newLength);
        else
            System.arraycopy(oldArray, 0, newArray, 0, s.length());
        return new String(newArray);
    }

    /**
     * Replaces each non-overlapping needle with haystack, scanning on from lastind, and leaves the
     * object unchanged. Example: "aXbXc", "X", "--" gives "a--b--c".
     */
    public String stringReplace(String needle, String haystack) {
        makeStr();
        String nowy = new String("");
        int thisind, lastind;

        for (lastind = 0; lastind < str.length(); ) {
            if ( (thisind = str.indexOf(needle, lastind)) >= 0) {
                nowy = nowy.concat(str.substring(lastind, thisind)).concat(
                        haystack);
                lastind = thisind + needle.length();
            }
            else
                break;
        }
        nowy = nowy.concat(str.substring(lastind, str.length()));
        return nowy;
    }

    public String swapChar(char oldChar, char newChar) {
        // Works on a copy; the buffer itself keeps its chars.
        char[] newArray = new char[length];
        System.arraycopy(array, 0, newArray, 0, length);
        for (int i = 0; i < length; i++)
            if (newArray[i] == oldChar)
                newArray[i] = newChar;
        return new String(newArray);
    }    
    
    /**
     * Cuts the cached string at each delim, consuming str piece by piece; disposeStr then lets
     * makeStr rebuild it from the unchanged buffer. Example: "a,,b" with "," gives "a", "", "b". A
     * trailing delim adds a final "".
     */
    public Array explode(String delim) {
        makeStr();
        int i;
        int delimlen = delim.length();
        Array arr = new Array();
        do {
            i = str.indexOf(delim);
            if (i == -1)
                arr.add(str);
            else {
                arr.add(str.substring(0, i));
                str = str.substring(i + delimlen);
            }
        }while (i >= 0);
        disposeStr();
        return arr;
    }    
    
    /**
     * Zwraca pozycje n-tego wystapienia znaku c w StringUtil.
     * Np. str: abbbcc;   nthIndexOf(b, 2) = 2.
     * Zwraca -1 jesli nie ma n wystapien c.
     * @param c char
     * @param n int
     * @return int
     */
    public int nthIndexOf(char c, int n) {
        makeStr();
        String s = new String(str);
        if(n < 1)
            return -1;
        int no = 0;
        int i;
        // cut counts the chars removed from the front of s, so cut - 1 is the absolute index of
        // the latest match. Example: "xaxa", 'a', 2 gives cut 2, then 4, and returns 3.
        int cut = 0;
        do {
            i = s.indexOf(c);
            if(i > -1) {
                s = s.substring(i + 1);
                cut += i + 1;
                no++;
            }
        }while(no < n && i > -1);
        if(no == n)
            return cut - 1;
        return -1;
    }

    /**
     * Splits source at every comma into one more piece than there are commas; a trailing comma
     * adds a final "", and no comma gives source alone.
     */
    public static FinalArray getWords(char comma, String source) {
        int pos = source.indexOf(comma);
        Array arr = new Array();
        while(pos != -1) {
            String word = source.substring(0, pos);
            arr.add(word);
            if(pos + 1 == source.length())
                source = "";
            else
                source = source.substring(pos + 1);
            pos = source.indexOf(comma);
        }
        arr.add(source);
        return arr.makeFinal();
    }

    /**
     * Keeps the chars of cSlowo that do not occur in cZakazaneZnaki, then cuts the result to
     * iRozmiar chars when iRozmiar is positive; the two-argument form passes -1 for no limit.
     */
    public static String removeChars(String cSlowo, String cZakazaneZnaki, int iRozmiar) {
        String cWynik = "";
        StringUtil su = new StringUtil(cSlowo);
        for (int i = 0; i < cSlowo.length(); i++)
            if (cZakazaneZnaki.indexOf(su.getChar(i) + "") == -1)
                cWynik += su.getChar(i);
        if (iRozmiar > 0 && cWynik.length() > iRozmiar)
            cWynik = cWynik.substring(0, iRozmiar);
        return cWynik;
    }

    public static String removeChars(String cSlowo, String cZakazaneZnaki) {
        return removeChars(cSlowo, cZakazaneZnaki, -1);
    }    
    
    /**
     * Static counterpart of stringReplace, with the same left-to-right, non-overlapping
     * replacement.
     */
    public static String replace(String s, String src, String dst) {
        String nowy = "";
        int thisind, lastind;
        for (lastind = 0; lastind < s.length(); ) {
            if ( (thisind = s.indexOf(src, lastind)) >= 0) {
                nowy = nowy.concat(s.substring(lastind, thisind)).concat(dst);
                lastind = thisind + src.length();
            }
            else
                break;
        }
        nowy = nowy.concat(s.substring(lastind, s.length()));
        return nowy;
    }    
    
    public static String delete(String s, int pos, int len) {
        String part1 = s.substring(0, pos);
        // When pos+len reaches or passes the end, only the part before pos is left.
        if(s.length() <= pos + len)
            return part1;
        String part2 = s.substring(pos + len);
        return part1 + part2;
    }    
    
    public static String insert(String s, String inserted, int pos) {
        String part1 = s.substring(0, pos);
        String part2 = s.substring(pos);
        return part1 + inserted + part2;
    }    
    
    /**
     * Returns a copy in which each code point listed in the switch becomes the letter in its case;
     * every other char is copied as is.
     */
    public String toEnglishCharacters() {
        char[] newarray = new char[length];
        for(int i = 0; i < length; i++) {
            int code = array[i];
            switch(code) {
                case 0x118:newarray[i] = 'E';break;
                case 0x119:newarray[i] = 'e';break;
                case 0x104:newarray[i] = 'A';break;
                case 0x105:newarray[i] = 'a';break;
                case 0x106:newarray[i] = 'C';break;
                case 0x107:newarray[i] = 'c';break;
                case 0x143:newarray[i] = 'N';break;
                case 0x144:newarray[i] = 'n';break;
                case 0x15A:newarray[i] = 'S';break;
                case 0x15B:newarray[i] = 's';break;
                case 0x179:newarray[i] = 'Z';break;
                case 0x17A:newarray[i] = 'z';break;
                case 0x17B:newarray[i] = 'Z';break;
                case 0x17C:newarray[i] = 'z';break;
                case 0xD3:newarray[i] = 'O';break;
                case 0xF3:newarray[i] = 'o';break;
                case 0x141:newarray[i] = 'L';break;
                case 0x142:newarray[i] = 'l';break;
                default :newarray[i] = array[i];
            }
        }
        return new String(newarray);
    }
}
