/*
 * Encodes the low byte of each character as two hex symbols and decodes pairs back, leaving the
 * symbol alphabet to subclasses.
 */
package qline.io;

public abstract class HexCharToCharConverter extends CharToCharConverter {
  protected abstract char dec2Hex(int i);
  protected abstract int hex2Dec(char i);

  public String bin2Text(String binary) {
    int len = binary.length();
    char[] text = new char[2*len];
    int j = 0;
    for (int i = 0; i < len; i++) {
      char c = binary.charAt(i);
      // High nibble first: 0x41 yields dec2Hex(4) then dec2Hex(1); bits above the low eight are
      // not encoded.
      text[j++] = dec2Hex((c >>> 4) & 15);
      text[j++] = dec2Hex(c & 15);
      }
    return new String(text);
    }

  public String text2Bin(String text) {
    // Only whole pairs are decoded, so an odd trailing character is ignored.
    int len = text.length() / 2;
    char[] binary = new char[len];
    int j = 0;
    for (int i = 0; i < len; i++) {
      binary[i] = (char) ((hex2Dec(text.charAt(j++)) << 4) + hex2Dec(text.charAt(j++)));
      }
    return new String(binary);
    }
  }
