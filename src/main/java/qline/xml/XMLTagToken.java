package qline.xml;

//This class represents a token that stands for one tag, such as <x> or </x>
public class XMLTagToken extends XMLToken {

  /**
   * Only the tag name is kept; attributes are not stored.
   */
  private String tag;
  
  public XMLTagToken(String tag) {
    this.tag = tag;
  }
  
  public String getTag() {
    return tag;
  }
  
  public boolean isTag() {
    return true;
  }
  
  /**
   * Subclasses override these; a plain XMLTagToken is neither opening nor closing.
   */
  public boolean isOpeningTag() {
    return false;
  }
  
  public boolean isClosingTag() {
    return false;
  }
}
