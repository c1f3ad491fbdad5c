/*
 * Builds a list element from a ul block. After stepping over the ul tag, it skips text and
 * unrelated tags and hands each li to a ListItemParser, adding the parsed item. The loop stops at
 * the first tag isEndTag accepts. Only the list's own end, /ul or END_TAG, is consumed, so an
 * outer block's end tag stays in place for the parent.
 */
package qline.html;

public class ListParser extends Parser {
    private ListElement list;

    public ListParser(Parser parent, HtmlBreaker hb) {
        super(parent, hb);
        list = new ListElement();

        if (hb.isTag()) {
            Tag tag = hb.getTag();
            if (tag.getName().equals("ul")) {
                hb.next();  // skip ul
            }
        }

        while (true) {
            if (! hb.isTag()) {
                hb.next();
                continue;
            }

            if (isEndTag()) {
                if (isMyEndTag())
                    hb.next(); // skip /ul

                return;
            }

            Tag tag = hb.getTag();
            String name = tag.getName();
            if (name.equals("li")) {
                Parser p = new ListItemParser(this, hb);
                list.add(p.getElement());
            } else {
                hb.next();
            }
        }
    }

    @Override
    protected boolean isMyEndTag() {
        Tag tag = hb.getTag();
        if (tag ==  HtmlBreaker.END_TAG) {
            return true;
        }

        String name = tag.getName();
        if (name.equals("/ul")) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isEndTag () {
        Tag tag = hb.getTag();
        String name = tag.getName();
        // Checked first so that a li is never taken as an end, whatever the base check says.
        if (name.equals("li"))
            return false;

        if (isMyEndTag())  // list end tag
            return true;

        return super.isEndTag();
    }

    @Override
    public Element getElement() {
        return list;
    }


}
