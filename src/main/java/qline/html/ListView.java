/*
 * Lays out and paints a list element as a vertical stack of child views, one per child element.
 * Each view is shifted right by an indent and gets a round bullet in that margin. countWidth must
 * run before layout and paint, because it sets the top margin and the indent from font metrics.
 * Hit tests, painting and marked areas all walk the children top to bottom from the top margin.
 * They shift item indexes or mark ranges by each child's item count, so every child works in its
 * own index space.
 */
package qline.html;

import qline.basics.Array;
import qline.scm.Color;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

public class ListView extends View {
    private ListElement list;
    private Array views = new Array();
    private int minWidth;
    private int maxWidth;
    private int height;
    private int indent;
    private int upMargin;

    public ListView(View parent, ListElement list) {
        super(parent);
        this.list = list;
        for (int i = 0; i < list.getCount(); i++) {
            views.add(createView(this, list.getElement(i)));
        }
    }

    public int getItemIndexAt(Point point) {
        int py = point.getY();

        // Example: top margin 16, child heights 20 and 30, and 3 items in the first child. A point
        // at y 40 skips the first child (y becomes 36, count 3) and reaches the second at local y
        // 4. An index 1 there is returned as 4.
        int y = upMargin;
        int count = 0;
        for (int i = 0; i < views.getSize(); i++) {
            View view = getView(i);
            if (py >= y + view.getHeight() || py < y) {
                y += view.getHeight();
                count += list.getElement(i).getItemCount();
                continue;
            }

            Point p = point.translate(-indent, -y);
            int index = view.getItemIndexAt(p);
            if (index != -1)
                return count + index;

            y += view.getHeight();
            count += list.getElement(i).getItemCount();
        }

        return -1;
    }

    public void countWidth() {
        // Widths start at 2 so an empty list is never zero wide. The indent, eight widths of the
        // digit 0, is then added to both.
        minWidth = 2;
        maxWidth = 2;
        for (int i = 0; i < views.getSize(); i++) {
            View view = getView(i);
            view.countWidth();
            maxWidth = Math.max(maxWidth, view.getMaxWidth());
            minWidth = Math.max(minWidth, view.getMinWidth());
        }

        FontMetrics fm = fc.getFontMetrics(null, (byte) 14, 0);
        upMargin = fm.getHeight();
        indent = fm.getWidth("0") * 8;

        maxWidth += indent;
        minWidth += indent;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void layout(int width) {
        this.width = width;
        height = upMargin;

        for (int i = 0; i < views.getSize(); i++) {
            View view = getView(i);
            // Children get the width minus the indent, matching the offset at which paint draws
            // them.
            view.layout(width - indent);
            height += view.getHeight();
        }
    }

    public int getHeight() {
        return height;
    }

    public void paint(Graphics g, int markBeg, int markEnd) {
        int y = upMargin;

        for (int i = 0; i < views.getSize(); i++) {
            View view = getView(i);

            int y1 = g.getClipBounds().getLocation().getY();
            int y2 = y1 + g.getClipBounds().getSize().getH();
            // Children wholly outside the clip's vertical span get neither painting nor a bullet.
            if (y1 <= y + view.getHeight() && y2 >= y) {
                // paint only items that intersect the clip
                Graphics g2 = g.create(indent, y, width - indent,
                        view.getHeight());

                view.paint(g2, markBeg, markEnd);

                g2.dispose();

                FontMetrics fm = fc.getFontMetrics(null, (byte) 14, 0);

                // The bullet centre sits one and a half digit widths left of the content and 3/5
                // of the line height below the item top. An 8 that is 7 wide puts it 10 pixels
                // left of the indent.
                int sx = indent - fm.getWidth('8') * 3 / 2;
                int sy = y + (fm.getHeight() + fm.getLeading()) * 3 / 5;

                int d = fm.getHeight() * 1 / 5;

                g.setColor(Color.GRAY.darker());

                // A gray disk of radius d with a black disk one pixel smaller on top leaves a
                // one-pixel gray rim.
                g.fillOval(sx - d, sy - d, d + d, d + d);
                d--;

                g.setColor(Color.BLACK);
                g.fillOval(sx - d, sy - d, d + d, d + d);
            }

            int count = list.getElement(i).getItemCount();
            // Subtracting this child's item count makes the mark relative to the next child.
            markBeg -= count;
            markEnd -= count;

            y += view.getHeight();
        }

    }

    public void setScaleFactor(double scale) {
        super.setScaleFactor(scale);
        for (int i = 0; i < views.getSize(); i++) {
            View view = getView(i);
            view.setScaleFactor(scale);
        }
    }

    public void setSpecialOption(int opt, boolean on) {
        super.setSpecialOption(opt, on);
        for (int i = 0; i < views.getSize(); i++)
            getView(i).setSpecialOption(opt, on);
    }

    public Rectangle getMarkedArea(int markBeg, int markEnd) {
        Rectangle result = null;

        int y = upMargin;

        for (int i = 0; i < list.getCount(); i++) {
            View view = getView(i);
            Rectangle area = view.getMarkedArea(markBeg, markEnd);
            if (area != null) {
                result = Rectangle.getUnion(result,
                        area.translate(indent, y));
            }

            int count = list.getElement(i).getItemCount();
            markBeg -= count;
            markEnd -= count;

            y += view.getHeight();
        }

        return result;
    }

    public void setFontCache(FontCache fc) {
        super.setFontCache(fc);
        for (int i = 0; i < views.getSize(); i++) {
            ((View) views.get(i)).setFontCache(fc);
        }
    }

    private View getView (int i) {
        return (View)views.get(i);
    }
}
