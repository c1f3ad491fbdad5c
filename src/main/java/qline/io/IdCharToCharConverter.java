/*
 * Identity converter: both directions return the given string unchanged.
 */
package qline.io;

public class IdCharToCharConverter extends CharToCharConverter {
  public String bin2Text(String binary) {
    return binary;
    }

  public String text2Bin(String text) {
    return text;
    }
  }
