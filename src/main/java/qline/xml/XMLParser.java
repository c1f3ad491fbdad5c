/*
 * Runs XMLTokenizer over a file, a reader or a CharSource and turns each token into an XMLHandler
 * call. Content tokens go to processContent, opening tags to startElement and closing tags to
 * endElement. The file and reader forms wrap their input and pass it on to the CharSource form.
 */
package qline.xml;

import qline.io.BufferedInputStream;
import qline.io.File;
import qline.io.FileInputStream;
import qline.io.InputStreamReader;
import qline.io.Reader;

//XMLParser provides methods for parsing of XML data
public class XMLParser {

  //Parses a file
  public void parse(File f, XMLHandler handler) {
    Reader r = new InputStreamReader(new BufferedInputStream(new FileInputStream(f)));
    try {
      parse(r, handler);
    } finally {
      // Disposes of the reader even when parsing throws.
      r.dispose();
    }
  }
  
  //Parses a reader
  public void parse(Reader r, XMLHandler handler) {
    parse(new ReaderCharSource(r), handler);
  }
  
  //Parses XML data from a CharSource
  public void parse(CharSource cs, XMLHandler handler) {
    XMLTokenizer tokenizer = new XMLTokenizer(cs);
    while (tokenizer.hasNextToken()) {
      XMLToken token = tokenizer.nextToken();
      if (token.isContent()) {
        handler.processContent(((XMLContentToken) token).getContent());
        continue;
      }
      if (token.isTag()) {
        XMLTagToken tagToken = (XMLTagToken) token;
        // Both checks run, so an empty-element tag such as <x/> fires startElement and then
        // endElement.
        if (tagToken.isOpeningTag())
          handler.startElement(tagToken.getTag());
        if (tagToken.isClosingTag())
          handler.endElement(tagToken.getTag());
      }
    }
  }
  
}
