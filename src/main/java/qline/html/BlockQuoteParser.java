/*
 * Parses a block quote. It skips the opening tag if one is current, hands the contents to a
 * DocumentParser, consumes the closing tag and wraps the result in a BlockQuoteElement.
 */
package qline.html;

public class BlockQuoteParser extends Parser {

  private BlockQuoteElement fElement;

  /**
	 * @param parent Parser
	 * @param hb HtmlBreaker
	 */
	public BlockQuoteParser(Parser parent,HtmlBreaker hb) {
		super(parent,hb);
		if (hb.isTag()) {
			Tag tag = hb.getTag();
			if (tag.getName().equals("blockquote")) { 
				hb.next();
			}
		}		
    Parser p = new DocumentParser(this,hb);
		
    // DocumentParser breaks at an end tag but consumes only the end of input, so a closing
    // "/blockquote" is still current here and is consumed by this parser.
    String name = hb.getTag().getName();
		if (name.equals("/blockquote")) hb.next();
    fElement = new BlockQuoteElement(p.getElement());
	}

  public Element getElement() {
    return fElement;
  }
  
	/**
	 * Ends on the end of input or a closing blockquote tag.
	 */
	protected boolean isMyEndTag() {
		Tag tag = hb.getTag();
		if (tag==HtmlBreaker.END_TAG) return true;
		String name = tag.getName();
		if (name.equals("/blockquote")) return true;
		return false;
	}

}
