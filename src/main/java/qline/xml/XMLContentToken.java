package qline.xml;

//This class represents an XML token of type "content". Using this class instead of
//some base class token means that method isContent() returns true and that the Token
//is a content token, which means that it won't appear inside tags, but only as a part
//of the XML data (not metadata)
public class XMLContentToken extends XMLToken {
  
  /**
   * The content state caps each token at 1024 chars, so long text arrives as several tokens.
   */
  private String content;

  public XMLContentToken(String content) {
    this.content = content;
  }
  
  public String getContent() {
    return content;
  }
  
  @Override
  public boolean isContent() {
    return true;
  }
  
}
