package qline.xml;

//This abstraction stands for one token in a XML dataset.
//A token is either a content token, or a tag token. A tag could either
//be an opening tag, or a closing tag (thus both opening and closing tag
//would be closing tag too)
public class XMLToken {

  /**
   * Subclasses override these; a base token is neither content nor a tag.
   */
  public boolean isContent() {
    return false;
  }
  
  public boolean isTag() {
    return false;
  }
  
}
