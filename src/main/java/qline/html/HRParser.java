/*
 * Turns a horizontal rule tag into an HRElement, which has no content; the constructor consumes
 * just that one tag.
 */
package qline.html;

public class HRParser extends Parser {

  private HRElement element = new HRElement();

  /**
	 * @param parent Parser
	 * @param hb HtmlBreaker
	 */
	public HRParser(Parser parent,HtmlBreaker hb) {
		super(parent,hb);
		hb.next();
	}

	protected boolean isMyEndTag() {
		Tag tag = hb.getTag();
		if (tag==HtmlBreaker.END_TAG) return true;
		return false;
	}

  public Element getElement() {
    return element;
  }

}
