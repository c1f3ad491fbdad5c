/*
 * Parses a run of HTML into a DocumentElement until an end tag. Start tags other than "p" go to
 * the parser that createParser picks; "p" tags, other tags and plain text become paragraphs. The
 * bold bit of each paragraph's last item is carried into the next paragraph.
 */
package qline.html;

public class DocumentParser extends Parser {

  private DocumentElement document = new DocumentElement();

  /**
	 * @param parent Parser
	 * @param hb HtmlBreaker
	 */
	public DocumentParser(Parser parent,HtmlBreaker hb) {
		super(parent,hb);
		Parser p;
		boolean isBold = false;
    while(true) {
      if (hb.isTag()) {
        if (isEndTag()) {
          // Only the end of input is consumed; other closing tags are left for the enclosing
          // parser.
          if (isMyEndTag()) hb.next();
          break;
        }
        if (isStartTag() && !hb.getTag().getName().equals("p")) {
          p = createParser(this, hb);
          document.add(p.getElement());
        }
        else {
  	      p = new ParagraphParser(this, hb, isBold);
          ParagraphElement pe = (ParagraphElement)p.getElement();
  	      // A paragraph that holds nothing but a single "\n" is not added.
  	      if (pe.getCount() != 1 || !pe.get(0).equals("\n"))
  	        document.add(pe);
  	      // Attribute bit 1 of the last item seeds the next ParagraphParser, so a bold run can
  	      // cross a paragraph boundary.
  	      isBold = (pe.getAttribute(pe.getCount()-1) & 1) != 0;
        }
        continue;
      }
      p = new ParagraphParser(this, hb, isBold);
      ParagraphElement pe = (ParagraphElement)p.getElement();
      if (pe.getCount() != 1 || !pe.get(0).equals("\n"))
        document.add(pe);
      isBold = (pe.getAttribute(pe.getCount()-1) & 1) != 0;
    }
	}		  

	protected boolean isMyEndTag() {
		Tag tag = hb.getTag();
		if (tag==HtmlBreaker.END_TAG) return true;
		return false;
	}

  public Element getElement() {
    return document;
  }

}
