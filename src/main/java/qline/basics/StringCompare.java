package qline.basics;

/**
 * Porownuje napisy wg tablicy znakow (CharTable): znaki porownywane sa wg priorytetow, znaki
 * o priorytecie WHITECHAR sa pomijane, znak o priorytecie ENDOFSTRINGCHAR konczy napis, a znaki
 * spoza tablicy ida za wszystkimi z tablicy, wg kodu. Wartosc nie bedaca napisem traktowana jest
 * jak null.
 */
public class StringCompare extends Compare {

    /**
      Porownanie wg String.compareTo.
     */
    public static final StringCompare JAVAINSTANCE = new StringCompare(null);

    private CharTable table;

    /**
      @param table tablica znakow, null oznacza porownanie wg String.compareTo
     */
    public StringCompare(CharTable table) {
        this.table = table;
    }

    public int compare(Object l, Object r) {
        if (!(l instanceof String)) l = null;
        if (!(r instanceof String)) r = null;
        if (l == null || r == null)
            return compNull(l, r);
        String ls = (String) l;
        String rs = (String) r;
        if (table == null)
            return ls.compareTo(rs);
        int i = skip(ls, 0);
        int j = skip(rs, 0);
        while (i < ls.length() && j < rs.length()) {
            char cl = ls.charAt(i);
            char cr = rs.charAt(j);
            int pl = table.getCharPos(cl);
            int pr = table.getCharPos(cr);
            int c = compInt(pl, pr);
            if (c == 0 && pl == CharTable.NOTASSIGNED)
                c = compInt(cl, cr);
            if (c != 0)
                return c;
            i = skip(ls, i + 1);
            j = skip(rs, j + 1);
        }
        return compInt(i < ls.length() ? 1 : 0, j < rs.length() ? 1 : 0);
    }

    /**
      Pozycja nastepnego znaku do porownania od pos; dlugosc napisu, gdy napis sie skonczyl.
     */
    private int skip(String s, int pos) {
        while (pos < s.length()) {
            int p = table.getCharPos(s.charAt(pos));
            if (p == CharTable.ENDOFSTRINGCHAR)
                return s.length();
            if (p != CharTable.WHITECHAR)
                return pos;
            pos++;
        }
        return pos;
    }
}
