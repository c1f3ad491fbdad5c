package qline.xml;

/**
 * Token for an opening tag such as <x>; isClosingTag stays false.
 */
public class XMLOpeningTagToken extends XMLTagToken {

  public XMLOpeningTagToken(String tag) {
    super(tag);
  }
  
  @Override
  public boolean isOpeningTag() {
    return true;
  }
  
}
