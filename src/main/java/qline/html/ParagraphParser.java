/*
 * Parses one paragraph's inline content into a paragraph element. It starts at an optional p tag,
 * whose align value selects center, right or justify, with left otherwise. Text is appended as it
 * arrives. The tags b, strong, i, u, sub, sup, font, a and br, with their closing forms, change
 * the current style or add a break; other tags are stepped over. The paragraph ends at an end tag
 * or at the start of another block, closing with a line break.
 */
package qline.html;

public class ParagraphParser extends Parser {

    private ParagraphElement par;

    /**
     * Point sizes for HTML font sizes 1 to 7. Index 2, size 3, is the default.
     */
    private static final byte[] fontSizes = {10, 12, 14, 17, 21, 27, 34};

    public ParagraphParser(Parser parent, HtmlBreaker hb) {
        this(parent, hb, false);
    }

    public ParagraphParser(Parser parent, HtmlBreaker hb, boolean isBold) {
        super(parent, hb);

        byte align = ParagraphElement.ALIGN_LEFT;

        if (hb.isTag() && hb.getTag().getName().equals("p")) {
                Tag tag = hb.getTag();
                String alignStr = tag.getValue("align");

                if (alignStr != null) {
                    alignStr = alignStr.toLowerCase();
                    if (alignStr.equals("center")) {
                        align = ParagraphElement.ALIGN_CENTER;
                    }
                    else if (alignStr.equals("right")) {
                        align = ParagraphElement.ALIGN_RIGHT;
                    }
                    else if (alignStr.equals("justify")) {
                        align = ParagraphElement.ALIGN_JUSTIFY;
                    }
                }

                hb.next();  // go from <p> to text
        }

        par = new ParagraphElement(align);
        // These setters run on an empty buffer, so they only set the starting style. The bold
        // flag, if requested, is added on top.
        par.setFace(null);
        par.setColor(0x00);
        par.setSize(fontSizes[2]);
        par.endLink();
        par.setAttribute(ParagraphElement.ATTR_NONE);

        if (isBold)
            par.setAttribute(ParagraphElement.ATTR_BOLD);


        while (true) {
            if (! hb.isTag()) {
                par.append(hb.getText());
            } else {
                if (isEndTag()) {
                // Only the skip depends on isMyEndTag. An end tag belonging to an outer parser,
                // such as /li, is left in place for it, while breakLine, flush and return run for
                // every end tag.
                if (isMyEndTag()) 
                    hb.next(); // skip /p ENDTAG
                    par.breakLine();
                    par.flush();
                    return;
                }

                // The start of another block is not consumed, so the parent can parse it next.
                if (isStartTag()) {
                par.breakLine();
                par.flush();
                    return;
                }

                Tag tag = hb.getTag();
                String name = tag.getName();

                if (name.equals("b") || name.equals("strong")) {
                    par.setAttribute(ParagraphElement.ATTR_BOLD);
                } else if (name.equals("/b") || name.equals("/strong")) {
                    par.resetAttribute(ParagraphElement.ATTR_BOLD);
                } else if (name.equals("i")) {
                    par.setAttribute(ParagraphElement.ATTR_ITALIC);
                } else if (name.equals("/i")) {
                    par.resetAttribute(ParagraphElement.ATTR_ITALIC);
                } else if (name.equals("u")) {
                    par.setAttribute(ParagraphElement.ATTR_UNDERLINE);
                } else if (name.equals("/u")) {
                    par.resetAttribute(ParagraphElement.ATTR_UNDERLINE);
                } else if (name.equals("sub")) {
                    par.setAttribute(ParagraphElement.ATTR_SUB);
                } else if (name.equals("/sub")) {
                    par.resetAttribute(ParagraphElement.ATTR_SUB);
                } else if (name.equals("sup")) {
                    par.setAttribute(ParagraphElement.ATTR_SUP);
                } else if (name.equals("/sup")) {
                    par.resetAttribute(ParagraphElement.ATTR_SUP);
                } else if (name.equals("font")) {
                    String colStr = tag.getValue("color");
                    if (colStr != null) {
                        try {
                            // An optional leading # is dropped and the rest is read as hex, so
                            // "#ff8000" gives 0xFF8000.
                            int col = Integer.valueOf(colStr.startsWith("#") ? colStr.substring(1) : colStr, 16);
                            par.setColor(col);
                        } catch (NumberFormatException e) {
                            // unparsable colour: keep the current colour
                        }
                    }

                    String sizeStr;
                    if ((sizeStr = tag.getValue("size")) != null) {
                        sizeStr = sizeStr.trim();

                        int size;

                        // A signed value is relative to the default size 3. "+2" gives 5 and
                        // fontSizes[4] = 21. "-4" gives -1, which clamps to 1 (10). A plain "9"
                        // clamps to 7 (34).
                        if (sizeStr.charAt(0) == '+' || sizeStr.charAt(0) == '-') {
                            size = Integer.valueOf(sizeStr.substring(1), 10);
                            if (sizeStr.charAt(0) == '-') {
                                size = -size;
                            }

                            size += 3;
                        } else {
                            size = Integer.valueOf(sizeStr, 10);
                        }

                        if (size < 1)
                            size = 1;
                        if (size > 7)
                            size = 7;

                        par.setSize(fontSizes[size - 1]);
                    }

                    String faceStr;
                    if ((faceStr = tag.getValue("face")) != null) {
                        par.setFace(faceStr);
                    }

                } else if (name.equals("/font")) {
                    // Closing a font returns to the default size, colour 0 and no face, not to
                    // whatever an outer font set.
                    par.setSize(fontSizes[2]);  // default size
                    par.setColor(0x00);
                    par.setFace(null);
                } else if (name.equals("a")) {
                    String linkStr;

                    if ((linkStr = tag.getValue("href")) != null) {
                        par.setLink(linkStr.toLowerCase());
                    }

                    if ((linkStr = tag.getValue("name")) != null) {
                        par.setName(linkStr.toLowerCase());
                    }

                } else if (name.equals("/a")) {
                    par.endLink();
                } else if (name.equals("br")) {
                    par.breakLine();
                }
            }

            // Every token handled above, including ignored tags, is consumed here before the next
            // pass.
            hb.next();
        }
    }

    @Override
    protected boolean isMyEndTag() {
        Tag tag = hb.getTag();
        if (tag ==  HtmlBreaker.END_TAG) {
            return true;
        }

        String name = tag.getName();
        // END_TAG and /p are this paragraph's own ends. Anything else that isEndTag accepts
        // belongs to an enclosing parser.
        if (name.equals("/p")) {
            return true;
        }

        return false;
    }

    @Override
    public Element getElement() {
        return par;
    }
}
