package qline.xml;

//Various utils used for processing of XML data
public class XMLUtils {

  /**
   * Any '<' counts as the start of a tag.
   */
  public static boolean isStartOfTag(char c) {
    if (c == '<') return true;
    return false;
  }
  
}
