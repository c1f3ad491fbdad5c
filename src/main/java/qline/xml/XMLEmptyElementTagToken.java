package qline.xml;

//Represents an opening tag that is also closing (such as <x/>)
public class XMLEmptyElementTagToken extends XMLTagToken {

  public XMLEmptyElementTagToken(String tag) {
    super(tag);
  }
  
  /**
   * Reports both opening and closing, so the parser fires startElement then endElement.
   */
  @Override
  public boolean isOpeningTag() {
    return true;
  }

  @Override
  public boolean isClosingTag() {
    return true;
  }
  
}
