/*
 * Character input read one at a time, with one character of lookahead.
 */
package qline.xml;

public interface CharSource {

  public boolean hasMoreChars();
  
  public char nextChar();
  
  public char peekNextChar();
  
}
