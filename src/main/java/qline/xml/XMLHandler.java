package qline.xml;

//Receives the events produced by XMLParser; subclasses override the ones they need
public abstract class XMLHandler {

  /**
   * Default handlers do nothing and receive only the tag name, since the tokenizer skips
   * attributes.
   */
  public void startElement(String tag) {
  }
  
  public void endElement(String tag) {
  }
  
  public void processContent(String content) {
  }
  
}
