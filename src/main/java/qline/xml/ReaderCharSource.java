package qline.xml;

import qline.io.Reader;

//Implements the CharSource interface for a Reader
public class ReaderCharSource implements CharSource {

  private Reader r;
  private char nextChar;
  private boolean eof;
  
  public ReaderCharSource(Reader r) {
    this.r = r;
    eof = false;
    // Reads one char ahead so hasMoreChars and peekNextChar work before the first nextChar.
    prepareNextChar();
  }
  
  //Reads one char from r and stores it into the nextChar attribute
  private void prepareNextChar() {
    int i = r.read();
    if (i == -1) eof = true;
    // At end of input nextChar holds (char)-1, so callers check hasMoreChars first.
    nextChar = (char) i;
  }
  
  //Returns true until r has reached its end
  public boolean hasMoreChars() {
    return !eof; 
  }

  public char nextChar() {
    char result = nextChar;
    prepareNextChar();
    return result;
  }

  public char peekNextChar() {
    return nextChar;
  }

}
