/*
 * Displays an Element tree as scrollable HTML and supports marking, searching, links and copying.
 * A RootView does the layout and painting. yValue and xValue hold the scroll offsets and trigger
 * repaints through refreshProc while the view is attached to a root. Layout is lazy: resizing
 * clears hasLayout, paint requests layout, and doCountLayout rebuilds it while keeping the same
 * relative scroll position. Marks are item indices in either order, with -1 meaning no mark. A
 * left click on a link item publishes the link through linkParam.
 */
package qline.html;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import qline.application.Application;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Value;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Rectangle;
import qline.scm.Input;

public class HtmlView extends Canvas {

  /**
   * Shared by every HtmlView, with no graphics and a scale of 1.0, unlike the per-job cache used
   * when printing.
   */
  private static final FontCache FONT_CACHE = new FontCache((Graphics) null, 1.0);

  private int leftMargin;

  private int rightMargin;

  private int prevWidth = -3;

  private Param linkParam = new Param();

  private Value yValue;

  private Value xValue;

  private Element element;

  private View view;

  private int markBeg;

  private int markEnd;

  private boolean hasLayout;

  private String linkName = null;

  /**
   * Registered on both scroll values in doRootSet and passed to the RootView, so scrolling and
   * view updates both lead to a repaint.
   */
  private Runnable refreshProc = new Runnable() {
    public void run() {
      doRefresh();
    }
  };

  public HtmlView(Element element) {
    yValue = new Value();
    xValue = new Value();

    setFocusTraversable(true);
    setElement(element);
  }

  /**
   * Resets marks, scroll state and layout for the new element. A null element leaves the previous
   * view object in place, and the methods below check element before using it.
   */
  public void setElement(Element element) {
    this.element = element;
    prevWidth = -3;
    markBeg = -1;
    markEnd = -1;
    if (element != null) {
      view = new RootView((RootElement)element);
      ((RootView)view).setUpdateProc(refreshProc);
      ((RootView)view).setPrinting(false);
      view.setFontCache(FONT_CACHE);
      view.setScaleFactor(1.0);
      view.countWidth();
    }
    hasLayout = false;
    yValue.setValue(0);
    yValue.setprAdjustableAmount(new Integer(0));
    yValue.setprVisibleAmount(new Integer(1));
    xValue.setValueParams(0, 0);
    setPrefSize(new Dimension(2000, 2000));
    needPaint();
  }

  public Element getElement() {
    return element;
  }

  @Override
  public void doMouseOverChange() {
    if (!isMouseOver() && getMouseButton() == 0)
      setCursor(0);
  }

  @Override
  public void keyPress(int keyCode) {
    int m = getKeyModifiers();
    if (keyCode == Input.VK_DOWN && m == 0)
      scroll(1);
    if (keyCode == Input.VK_UP && m == 0)
      scroll(-1);
    if (keyCode == Input.VK_PAGE_DOWN && m == 0)
      yValue.setValue(yValue.getValue() + getSize().getH());
    if (keyCode == Input.VK_PAGE_UP && m == 0)
      yValue.setValue(yValue.getValue() - getSize().getH());
    if (keyCode == Input.VK_HOME && m == 0)
      yValue.setValue(0);
    if (keyCode == Input.VK_END && m == 0)
      yValue.setValue(1000000000);

    // horizontal scrolling by a quarter of the visible width
    if (keyCode == Input.VK_LEFT)
      xValue.setValue(xValue.getValue() - (xValue.getVisibleAmount() >> 2));
    if (keyCode == Input.VK_RIGHT)
      xValue.setValue(xValue.getValue() + (xValue.getVisibleAmount() >> 2));
  }

  @Override
  public void doKeyFocusChange() {
    needPaint();
  }

  public int getMarkBeg() {
    return markBeg;
  }

  public int getMarkEnd() {
    return markEnd;
  }

  public Value getYValue() {
    return yValue;
  }

  public Value getXValue() {
    return xValue;
  }

  public Param getLinkParam() {
    return linkParam;
  }

  /**
   * Before the first layout, item positions are unknown, so the name is stored and replayed by
   * doCountLayout. After layout, the first item whose "name" field matches, ignoring case, is
   * scrolled to the top.
   */
  public void jumpToLink(String name) {
    if (!hasLayout) {
      linkName = name;
      return;
    }
    int count = element.getItemCount();
    for (int i = 0; i < count; i++) {
      String n = element.getItem(i).getString("name");
      if (n == null)
        continue;
      if (n.equalsIgnoreCase(name)) {
        yValue.setValue(view.getMarkedArea(i, i).getY());
        break;
      }
    }
  }

  /**
   * Searches the concatenated item text, ignoring case. An empty query returns true and changes
   * nothing. When the current mark already ends at the last item, or the element has no items, the
   * marks are cleared and false is returned.
   */
  public boolean find(String text, boolean fromTop) {
    if (element == null)
      return false;
    if (text == null || text.length() == 0)
      return true;

    boolean found = false;

    int len = text.length();
    String ltext = text.toLowerCase();
    int pos = 0;

    int markMax = Math.max(markEnd, markBeg) + 1;
    if (markMax >= element.getItemCount()) {
      markBeg = -1;
      markEnd = -1;
      needPaint();
      return false;
    }
    if (!fromTop) {
      // The search resumes at the first character after the text of items 0..markMax-1. If item 0
      // is "ab" and is marked, it starts at offset 2.
      pos = element.getItemsText(0, markMax).length();
    }

    for (;;) {
      found = true;
      // Runs once: the loop breaks after a single indexOf.
      pos = element.getItemsText(0, element.getItemCount()).toLowerCase().indexOf(ltext, pos);
      if (pos == -1)
        found = false;
      break;
    }
    if (found) {
      // Walks the cumulative item lengths to turn character offsets into item indices. With items
      // "ab", "cd", "ef", pos 3 and len 2, markBeg is 1 and markEnd is 2, the item holding offset
      // pos + len - 1.
      int no = 0;
      int itemPosition = 0;
      // Stops on the first item whose end passes pos, and the decrement then points at that item.
      while (no < element.getItemCount() && itemPosition <= pos) {
        itemPosition += element.getItemsText(no, 1).length();
        no++;
      }
      no--;
      markBeg = no;
      no++;
      while (no < element.getItemCount() && itemPosition < pos + len) {
        itemPosition += element.getItemsText(no, 1).length();
        no++;
      }
      no--;
      markEnd = no;
      // Scrolls so the last marked item is at the top, when the view can give its area.
      Rectangle rect = view.getMarkedArea(no, no);
      if (rect != null)
        yValue.setValue(rect.getY());
    } else {
      markBeg = -1;
      markEnd = -1;
    }
    needPaint();
    return found;
  }

  public void copyToClipboard() {
    if (element == null)
      return;
    // Marks may be in either order. With no mark the range starts at item 0 and its end is set to
    // the last item.
    int ms = Math.min(markBeg, markEnd);
    int me = Math.max(markBeg, markEnd);
    if (me < 0) {
      ms = 0;
      me = element.getItemCount() - 1;
    }
    if (ms < 0)
      ms = 0;
    // The length is inclusive of both ends. Marks 2 and 4 copy three items.
    String str = element.getItemsText(ms, me - ms + 1);
    // Uses the AWT system clipboard, so the text is available to other applications.
    Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection trans = new StringSelection(str.toString());
    clip.setContents(trans, null);
  }

  @Override
  public void doResize() {
    if (element == null)
      return;
    // Only marks layout as stale. The next paint requests a new layout.
    hasLayout = false;
  }

  @Override
  public void doCountLayout() {
    if (element == null)
      return;
    // Keeps the centre line at the same fraction. With value 100, visible 200 and total 1000, d is
    // 0.2. If the total becomes 2000, the new value is 400 - 100 = 300.
    double d = (double)(yValue.getValue() + yValue.getVisibleAmount() / 2)
        / yValue.getTotalAmount();
    view.layout(getSize().getW());
    // Set before jumpToLink so a pending link is applied now, not deferred again.
    hasLayout = true;
    yValue.setprVisibleAmount(new Integer(getSize().getH()));
    yValue.setprAdjustableAmount(new Integer(view.getHeight() - getSize().getH()));
    yValue.setValue((int)(d * yValue.getTotalAmount()) - yValue.getVisibleAmount() / 2);
    xValue.setValueParams(view.getMinWidth(), getSize().getW(), 0);
    if (linkName != null) {
      jumpToLink(linkName);
      linkName = null;
    }
    needPaint();
  }

  @Override
  public void doRootSet() {
    super.doRootSet();
    // Listens only while attached. doRootRemove unregisters both, so a detached view no longer
    // reacts to scrolling.
    yValue.addParamChangeProc(refreshProc);
    xValue.addParamChangeProc(refreshProc);
  }

  @Override
  public void doRootRemove() {
    yValue.removeParamChangeProc(refreshProc);
    xValue.removeParamChangeProc(refreshProc);
    setCursor(0);
    super.doRootRemove();
  }

  public void doRefresh() {
    needPaint();
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    // The background is slightly darker while the view lacks key focus.
    g.setColor(Color.WHITE.darker(hasKeyFocus() ? 0 : 20));
    g.fillRect(0, 0, getSize().getW(), getSize().getH());
    if (element == null)
      return;

    // Nothing is drawn until a layout exists. needLayout leads to doCountLayout, which calls
    // needPaint again.
    if (!hasLayout) {
      needLayout();
      return;
    }
    int h = getSize().getH();
    int w = getSize().getW();
    // Shifts the origin by the scroll offsets so the view paints in document coordinates. The clip
    // is set in the same coordinates, to the visible w by h window.
    Graphics g2 = g.create(-xValue.getValue(), -yValue.getValue(), 1, 1);
    g2.setClip(xValue.getValue(), yValue.getValue(), w, h);
    view.paint(g2, Math.min(markBeg, markEnd), Math.max(markBeg, markEnd));
    g2.dispose();
  }

  @Override
  protected void doMouseMove() {
    super.doMouseMove();
    if (element == null)
      return;
    // The mouse point is moved into document coordinates before hit testing. Link items and plain
    // items get different cursor codes, and 0 is used off any item.
    int index = view.getItemIndexAt(getMousePoint().translate(xValue.getValue(), yValue
        .getValue()));
    if (index != -1) {
      if (element.getItem(index).get("link") == null)
        setCursor(2);
      else
        setCursor(12);
    } else
      setCursor(0);
  }

  @Override
  public void doMouseButtonChange() {
    // Any button press takes key focus first, so keyboard scrolling works after a click.
    if (!hasKeyFocus())
      needKeyFocus();
    if (element == null)
      return;
    // Button Input.MOUSE_LEFT on a link item sets linkParam. On any other item it marks that single item. Button
    // Input.MOUSE_RIGHT clears the marks.
    if (getMouseButton() == Input.MOUSE_LEFT) {
      int index = view.getItemIndexAt(getMousePoint().translate(xValue.getValue(),
          yValue.getValue()));
      if (index != -1) {
        ReadOnlyRecord r = element.getItem(index);
        if (r.get("link") != null)
          linkParam.set(r.get("link"));
        else {
          markBeg = index;
          markEnd = index;
          needPaint();
        }
      }
    } else if (getMouseButton() == Input.MOUSE_RIGHT) {
      markBeg = -1;
      markEnd = -1;
      needPaint();
    }
  }

  @Override
  public void doMouseDrag() {
    if (element == null)
      return;
    if (getMouseButton() == Input.MOUSE_LEFT) {
      int index = view.getItemIndexAt(getMousePoint().translate(xValue.getValue(),
          yValue.getValue()));
      if (index != -1) {
        // The first item dragged over fixes the start of the mark when none exists. Every later
        // item moves only the end.
        if (markBeg == -1)
          markBeg = index;
        markEnd = index;
        needPaint();
      }

      // Dragging above or below the view scrolls by one step per drag event.
      if (getMousePoint().getY() > getSize().getH())
        scroll(1);
      else if (getMousePoint().getY() < 0)
        scroll(-1);
    }
  }

  public void scroll(int delta) {
    // One step is 15 pixels.
    yValue.setValue(yValue.getValue() + delta * 15);
  }

  private void setCursor(int cursor) {
    Application.app.changeMouseCursor(cursor);
  }

  @Override
  public Rectangle getAbsoluteRectangle() {
    return super.getAbsoluteRectangle();
  }

}
