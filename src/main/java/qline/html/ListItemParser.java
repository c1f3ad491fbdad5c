/*
 * Parses one list item. It steps over an opening li, lets a DocumentParser with this parser as
 * parent read the content, and steps over a closing /li if one follows. END_TAG, /li or a further
 * li all count as the item's end.
 */
package qline.html;

public class ListItemParser extends Parser {

    private Element document;

    public ListItemParser(Parser parent, HtmlBreaker hb) {
        super(parent, hb);

        Tag tag = hb.getTag();
        String name = tag.getName();
        if (name.equals("li")) {
            hb.next();  // skip li
        }

        Parser p = new DocumentParser(this, hb);
        name = hb.getTag().getName();
        if (name.equals("/li")) {
            hb.next();
        }
        document = p.getElement();
    }

    @Override
    protected boolean isMyEndTag() {
        Tag tag = hb.getTag();
        if (tag ==  HtmlBreaker.END_TAG) {
            return true;
        }

        String name = tag.getName();
        if (name.equals("/li") || name.equals("li")) {
            return true;
        }

        return false;
    }

    @Override
    public Element getElement() {
        return document;
    }


}
