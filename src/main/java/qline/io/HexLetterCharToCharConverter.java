/*
 * Hex alphabet of the letters 'A' to 'P', so nibble 4 becomes 'E'.
 */
package qline.io;

public class HexLetterCharToCharConverter extends HexCharToCharConverter {
  protected final char dec2Hex(int i) {
    return (char) (i+'A');
    }

  protected final int hex2Dec(char c) {
    return c-'A';
    }
  }
