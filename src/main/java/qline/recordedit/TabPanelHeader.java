/*
 * Draws a row of tab titles and a frame, and turns left-button clicks and Left/Right keys into
 * changes of a shared Value whose current value is the selected tab. Every tab is measured in the
 * bold font, so a tab keeps its width when it is selected. The same widths drive preferred size,
 * hit-testing and painting, so these must stay in step. Value changes while rooted trigger a
 * repaint through _doChangeVisible.
 */
package qline.recordedit;

import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Value;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.win.ColorScheme3d;
import qline.win.Win;
import qline.scm.Input;

public class TabPanelHeader extends Canvas {
    private Value visibleValue;
    private Array titles;
    private Font font;
    private Font fontBold;
    private FontMetrics fontMetrics;
    private FontMetrics fontMetricsBold;
    private Dimension myPrefSize = null;

    private Runnable visibleChangeProc = new MethodProc(this,"_doChangeVisible");

    public TabPanelHeader() {
        this(new Value());
    }

    public TabPanelHeader(Value visibleValue) {
        visibleValue.setValueParams(0, 0, 0);
        this.visibleValue = visibleValue;
        titles = new Array();
        font = Win.DEFAULT_FONT;
        fontMetrics = Win.getScreenFontMetrics(font);
        fontBold = new Font(font.getName(), 1, font.getSize());
        fontMetricsBold = Win.getScreenFontMetrics(fontBold);
        countMyPrefSize();
    }

    private int getXTotalTitleLength(int i) {
        // Bold title width plus xLineGap on each side; e.g. a 40-pixel title gives a 58-pixel tab.
        return fontMetricsBold.getWidth(titles.getString(i)) + 2 * xLineGap;
    }

    private void countMyPrefSize() {
        int y = fontMetrics.getHeight();
        int x = 0;
        for (int i = 0; i < titles.getSize(); i++)
          x+=getXTotalTitleLength(i);
        // Width sums every tab plus 4; height is the plain font height plus 2*yLineGap+2, e.g. 14
        // becomes 22. add calls this again so the size follows each new title.
        myPrefSize = new Dimension(x + 4, y + 2 * yLineGap + 2);
        setPrefSize(myPrefSize);
    }

    private Color textColor = Win.CONTROL_TEXT_COLOR;
    private Color backgroundColor = Win.CONTROL_AREA_COLOR;

    public Color getBackgroundColor(){
        return backgroundColor;
    }

    public void setBackgroundColor( Color color ){
        backgroundColor=color;
        needPaint();
    }

    public Color getTextColor(){
        return textColor;
    }

    public void setTextColor( Color color ){
        textColor=color;
        needPaint();
    }

    protected void doRootSet() {
        super.doRootSet();
        visibleValue.addParamChangeProc(visibleChangeProc);
    }

    public void doRootRemove() {
        visibleValue.removeParamChangeProc(visibleChangeProc);
        super.doRootRemove();
    }

    public void add(String title) {
        titles.add(title);
        countMyPrefSize();
    }

    private static int yLineGap = 3;
    private static int xLineGap = 9;

    private int getHeaderHeight() {
        // Bottom of the tab row: plain font height plus 6, e.g. 20 for a 14-pixel font.
        // Hit-testing and the frame line below the row both use it.
        return fontMetrics.getHeight() + yLineGap + 1 + 2;
    }

    private int getTabNumberAt(Point p) {
        int x = 2;
        int result = -1;
        // Tabs start at x=2 and abut, and the loop stops at the first hit. With widths 58 and 78,
        // x in [2,60) is tab 0 and [60,138) is tab 1.
        for (int i = 0; i < titles.getSize() && result == -1; i++) {
            int prevx = x;
            x+=getXTotalTitleLength(i);
            if (p.getX() >= prevx && p.getX() < x)
                result = i;
        }
        if (result == -1)
          return result;
        // Points below the tab row select nothing, even when x falls within a tab.
        if (p.getY() > getHeaderHeight())
          return -1;
        return result;
    }

    private void drawFrame(Graphics g, int x, int y, int w, int h) {
        // Converts to inclusive end coordinates. Draws light left and top edges with a cut
        // top-left corner and a shadowed right edge. No bottom edge is drawn, so the tab opens
        // onto the area below.
        w--;
        h--;
        ColorScheme3d col3d = Win.DEFAULT_COLOR_3D;
        g.setColor(col3d.getLtHighlight());
        g.drawLine(x, y+h,   x, y+2);
        g.drawLine(x, y+2, x+2, y);
        g.drawLine(x+2, y, x+w-2, y);
        g.setColor(col3d.getShadow());
        g.drawLine(x+w-1, y+1, x+w, y+2);
        g.drawLine(x+w, y+2,   x+w, y+h);
    }

    protected void paint(Graphics g) {
        super.paint(g);
        g.setColor(getBackgroundColor());
        g.fillRect(0, 0, getSize().getW(), getSize().getH());
        int bottomY = getHeaderHeight();
        int selX = 0;
        int selW = 0;
        int selI = 0;

        g.setFont(font);
        int fontAscent = fontMetrics.getAscent();
        int x = 2;
        int wid;
        for (int i = 0; i < titles.getSize(); i++) {
          int w = getXTotalTitleLength(i);
          g.setColor(getTextColor());
          // Unselected tabs are drawn now in the plain font, centred by half the spare width. The
          // selected one is only remembered and drawn last, so its wider frame overlaps its
          // neighbours.
          if (i != visibleValue.getValue()) {
            wid=fontMetrics.getWidth(titles.getString(i));
            g.drawString(titles.getString(i), x+((w-wid)>>1), fontAscent+yLineGap+2);
            drawFrame(g, x, 2,w, bottomY);
          } else {
            selX = x;
            selW = w;
            selI = i;
          }
          x+=w;
        }
        int w = getSize().getW() - 1;
        int h = getSize().getH() - 1;
        g.setColor(Win.DEFAULT_COLOR_3D.getLtHighlight());
        // Frame around the area under the tab row: light top and left, shadowed bottom and right.
        g.drawLine(0, bottomY+1, w-1, bottomY + 1);
        g.drawLine(0, bottomY+1,0,h-1);
        g.setColor(Win.DEFAULT_COLOR_3D.getShadow());
        g.drawLine(1, h, w,h);
        g.drawLine(w, h, w, bottomY+2);

        g.setColor(getBackgroundColor());
        // Blanks two rows of the frame's top line under the selected tab, one pixel wider on each
        // side, so the tab joins the area below.
        g.fillRect(selX-1, bottomY, selW+2, 2);
        g.setColor(getTextColor());

        g.setFont(fontBold);
        // The xLineGap offset centres the bold title, because the tab width is the bold width plus
        // 2*xLineGap. The selected tab is drawn one pixel higher than the rest.
        g.drawString(titles.getString(selI), selX+xLineGap, fontAscent+yLineGap+1);
        drawFrame(g, selX-1, 1, selW+2, bottomY + 1);
        if (hasKeyFocus())
          g.drawRect(selX + 2, 2, selW-4, bottomY-4);
    }

    /** listeners */

    public void _doChangeVisible() {
        needPaint();
    }

    protected void doMouseButtonChange() {
        super.doMouseButtonChange();
        // Only Input.MOUSE_LEFT selects, and focus is taken only when the header is focus-traversable.
        if (getMouseButton() != Input.MOUSE_LEFT)
          return;
        int result = getTabNumberAt(getMousePoint());
        // A hit sets the selection, and the Value's listeners repaint the header and relayout the
        // body.
        if (result != -1) {
            visibleValue.setValue(result);
            if (isFocusTraversable()) {
                needKeyFocus();
            }
        }
    }

    protected void doKeyFocusChange() {
        // Repaints so the focus rectangle around the selected tab appears or disappears.
        needPaint();
    }

    /* handle key events */
    protected void keyPress(int key) {
      // The last reachable index is getAdjustableAmount()-2 in both directions. Key Input.VK_LEFT wraps from
      // 0 to it, key Input.VK_RIGHT wraps past it to 0, and other keys are ignored.
      if (key == Input.VK_LEFT) {
        int vis = visibleValue.getValue();
        // E.g. if getAdjustableAmount() returns 5, Left from 0 goes to 3, and Right from 3 reaches
        // 4 and wraps to 0.
        if (--vis == -1) vis = visibleValue.getAdjustableAmount() - 2;
        visibleValue.setValue(vis);
        needKeyFocus();
      }
      else
        if (key == Input.VK_RIGHT) {
          int vis = visibleValue.getValue();
          vis++;
          if (vis == visibleValue.getAdjustableAmount() - 1) vis = 0;
          visibleValue.setValue(vis);
          needKeyFocus();
        }
    }

    void setHeaderTraversable(boolean state){
      // state records the last flag set here, and switchHeaderTraversable flips from it. A
      // setFocusTraversable call made elsewhere does not update it.
      this.state = state;
      setFocusTraversable(state);
    }

    private boolean state;

    void switchHeaderTraversable(){
      state = !state;
      setHeaderTraversable(state);
    }
};
