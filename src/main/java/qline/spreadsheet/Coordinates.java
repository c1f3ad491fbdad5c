/*
 * Parses spreadsheet cell references such as "B3" or "$B$3" into zero-based column and row numbers
 * held as a Pair, with the column as the left value and the row as the right, and formats them
 * back. getCoordinates returns null for malformed text, and isCoordinates turns that into a
 * boolean.
 */
package qline.spreadsheet;

import qline.basics.Pair;

public class Coordinates extends Pair {
    public Coordinates(int x, int y){
        super(x, y);
    }

    /**
     * Letters count in base 26, and each letter after the first adds one block: "Z" gives 25, "AA"
     * gives (0+1)*26+0 = 26, "AB" gives 27.
     */
    private static int getColumnNo(String s) {
        s= s.toUpperCase();
        int result= 0;
        for (int i= 0; i< s.length(); i++) {
            if (i> 0)
                result= (result+ 1)* 26;
            result+= s.charAt(i)- 'A';
        }
        return result;
    }
    private static int getRowNo(int i) {
        return i- 1;
    }
    private static String removeDollarSign(String s) {
        if (s.length()> 0&& s.charAt(0)== '$')
            return s.substring(1);
        else
            return s;
    }

    public static Coordinates getCoordinates(String s) {
        s= removeDollarSign(s);
        String column= "";
        while (s.length()!= 0&& Character.isLetter(s.charAt(0))) {
            column += s.charAt(0);
            s= s.substring(1);
        }
        s= removeDollarSign(s);
        int row= 0;
        while(s.length()!= 0&& Character.isDigit(s.charAt(0))) {
            row*= 10;
            row+= Integer.parseInt(s.substring(0, 1));
            s= s.substring(1);
        }
        // Text is rejected when characters are left over as in "A1x", when the row is 0 as in
        // "A0", when there are no letters as in "12", and when there are three or more letters.
        if (s.length()!= 0||row== 0|| column.equals("")|| column.length()> 2) {
            return null;
        }
        return new Coordinates(getColumnNo(column), getRowNo(row));
    }

    public static boolean isCoordinates(String s) {
        if (getCoordinates(s)!= null)
            return true;
        return false;
    }

    /**
     * Inverse of getColumnNo for up to two letters: 26 gives 'A'+1-1 then 'A'+0, i.e. "AA", and
     * row 0 prints as 1.
     */
    public String toString() {
        String column = "";
        if (getLeftInt()> 25)
            column += (char) ('A' + getLeftInt() / 26 - 1);
        column += (char) ('A' + getLeftInt() % 26);
        return column + String.valueOf(getRightInt() + 1);
    }
}
