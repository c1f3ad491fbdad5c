/*
 * Produces XML tokens from a CharSource by handing each request to the current state object. It
 * starts in content mode, and the states switch modes themselves through changeState.
 */
package qline.xml;

//Used to parse XML data
public class XMLTokenizer {

  private CharSource cs;
  private XMLTokenizerState state;
  
  public XMLTokenizer(CharSource cs) {
    this.cs = cs;
     state = new XMLTokenizerContentState(this, cs);
  }
  
  public XMLToken nextToken() {
    if (!cs.hasMoreChars())
      return null;
    else
      return state.nextToken();
  }

  /**
   * This stays true while characters remain; once they run out, nextToken returns null.
   */
  public boolean hasNextToken() {
    return cs.hasMoreChars();
  }
  
  protected void changeState(XMLTokenizerState state) {
    this.state = state;
  }
  
}
