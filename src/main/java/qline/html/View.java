/*
 * Base class for the views of parsed elements. It holds the parent, the shared root, the font
 * cache, the scale factor, option bits and the laid-out width. Subclasses are measured with
 * countWidth and then getMinWidth and getMaxWidth, placed with layout, and then painted.
 * createView picks the concrete view for an element.
 */
package qline.html;

import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

public abstract class View {
  public static final int OPT_NO_SUP_LINK = 1;

  protected final View parent;
  protected RootView root;
  protected FontCache fc;
  protected double scaleFactor;
  protected int specialOptions;
  protected int width;

  public View(View parent) {
    this.parent = parent;
    if(parent != null) {
      // A view with no parent keeps root null here.
      root = parent.root;
    }
    scaleFactor = 1;
    specialOptions = 0;
    width = 0;
  }

  public abstract int getItemIndexAt(Point point);
  
  public void setFontCache(FontCache fc) {
    this.fc = fc;
  }
  
  public abstract void countWidth();
  public abstract int getMinWidth();
  public abstract int getMaxWidth();
  public abstract void layout(int width);

  public abstract int getHeight();

  public abstract void paint(Graphics g, int markBeg, int markEnd);
  
  public void stop() {
  }

  /**
   * By default the view has no preferred break, so any requested y is accepted.
   */
  public int findPageBreak(int y) {
    return y;
  }

  public void setScaleFactor(double scale) {
    scaleFactor = scale;
  }

  public double getScaleFactor() {
    return scaleFactor;
  }
  
  public void setSpecialOption(int opt, boolean on) {
    if(on) { 
      // Options are bit flags such as OPT_NO_SUP_LINK, so several can be on at once.
      specialOptions |= opt;
    } else {
      specialOptions &= ~opt;
    }
  }

  public int getSpecialOption() {
    return specialOptions;
  }

  public Rectangle getMarkedArea(int markBeg, int markEnd) {
    return null;
  }

  public static View createView(View parent, Element element) {
    // The checks run in this order, so DocumentElement is tested before RootElement. A null
    // element yields null, and any unmatched type throws an Error whose Polish message says the
    // element type is unknown.
    if (element instanceof DocumentElement) {
      return new DocumentView(parent, (DocumentElement)element);
    }
    if (element instanceof RootElement) {
      return new RootView((RootElement)element);
    } else if (element instanceof TableElement) {
      return new TableView(parent, (TableElement)element);
    } else if (element instanceof ParagraphElement) {
      return new ParagraphView(parent, (ParagraphElement)element);
    } else if (element instanceof ListElement) {
      return new ListView(parent, (ListElement)element);
    } else if (element instanceof ImageElement) {
      return new ImageView(parent, (ImageElement)element);
    } else if (element instanceof HRElement) {
      return new HRView(parent, (HRElement)element);
    } else if (element instanceof BlockQuoteElement) {
      return new BlockQuoteView(parent, (BlockQuoteElement)element);
    } else if (element == null) {
      return null;
    }
    throw new Error("Nieznany typ elementu - nie mog\u0119 stworzy\u0107 obiektu View");
  }

  /**
   * The default ignores the vertical range and returns the laid-out width.
   */
  public int getAreaWidth(int yBeg, int yEnd) {
    return width;
  }

}
