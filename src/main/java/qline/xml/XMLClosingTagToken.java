/*
 * Tag token for an end tag such as </x>; it reports only closing.
 */
package qline.xml;

public class XMLClosingTagToken extends XMLTagToken {

  public XMLClosingTagToken(String tag) {
    super(tag);
  }
  
  @Override
  public boolean isClosingTag() {
    return true;
  }
  
}
