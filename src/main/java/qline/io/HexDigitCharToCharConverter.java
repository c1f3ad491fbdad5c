/*
 * Hex alphabet of digits '0'-'9' and uppercase 'A'-'F', so 11 becomes 'B'.
 */
package qline.io;

public class HexDigitCharToCharConverter extends HexCharToCharConverter {
  protected final char dec2Hex(int i) {
    return (char) (i < 10 ? i+'0' : (i-10+'A'));
    }

  protected final int hex2Dec(char c) {
    return c <= '9' ?  c-'0' : (c-'A'+10);
    }
  }
