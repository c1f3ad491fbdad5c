/*
 * Collects text up to the next '<', or at most 1024 characters, and switches the tokenizer into
 * tag mode when a tag starts.
 */
package qline.xml;

//Responsible for reading content tokens 
public class XMLTokenizerContentState implements XMLTokenizerState {

  private XMLTokenizer tokenizer;
  private CharSource cs;
  
  private static final int CONTENT_BUFFER_SIZE = 1024;

  private String buffer;
  
  public XMLTokenizerContentState(XMLTokenizer tokenizer, CharSource cs) {
    this.cs = cs;
    this.tokenizer = tokenizer;
  }
  
  public XMLToken nextToken() {
    buffer = "";
    // Text longer than CONTENT_BUFFER_SIZE is returned as several consecutive content tokens.
    for (int i = 0; i < CONTENT_BUFFER_SIZE; i++) {
      if (!cs.hasMoreChars()) break;
      char c = cs.peekNextChar();
      if (XMLUtils.isStartOfTag(c)) {
        tokenizer.changeState(new XMLTokenizerTagState(tokenizer, cs));
        // When no text comes before the '<', the tag is read at once in the new state, so no empty
        // content token is returned.
        if (buffer.equals(""))
          return tokenizer.nextToken();
        else
          return new XMLContentToken(buffer);
      } else {
        buffer += cs.nextChar();
      }
    }
    return new XMLContentToken(buffer);
  }
  
}
