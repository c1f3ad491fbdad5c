/*
 * Paints a label as a container, drawing its background first. On screen it adds a green outline
 * when the label is not shown interactively. It then paints each child element positioned and
 * scaled inside it, skipping children outside the clip, and draws the frame last so it lies over
 * the children. Editing goes through LabelEditorWindow, and getInitialTab makes the properties
 * dialog open on the size tab.
 */
package qline.qdraw.elements;

import qline.basics.ReadOnlyRecord;
import qline.qdraw.editors.LabelEditorWindow;
import qline.qwindows.engine.Window;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Rectangle;

public class LabelElement extends DesktopElement {

  //***************************************************************************
  private static String elementName  = "Etykieta";
  private static int style = 32062; 
  
  //***************************************************************************
  protected int getDefaultResizeMethod() {
    return 1;
  }
  //***************************************************************************
  public LabelElement(ReadOnlyRecord rec) {
    super(rec, style, elementName);
  }
  
  //***************************************************************************
  public void paint(Graphics gr) {
    // While printing, an unfilled label draws nothing at all.
    if(printing && (! filled)) return;
    super.paint(gr);
    drawBackground(gr);
    if(! printing) {
        if(! isInteractiveShown()) {
            gr.setColor(Color.GREEN);
            gr.drawTransparentRect(0, 0, grwidth, grheight);
        }
    }
    for(int i=0; i< elements.getArray().getSize(); i++) {
      DesktopElement elem = (DesktopElement)elements.getArray().get(i);
      // The label's scale is pushed into each child before it paints, so nested children share the
      // same ratio.
      double d =  scaleRatio.getDouble();
      elem.scaleRatio.set(d);
      // A child's x and y are fractions of the label's width and height, while its width and
      // height are absolute, and all are multiplied by the scale. With scale 2, label width 100,
      // child x 0.25 and child width 30, xx is 50 and ww is 61, where the +1 covers truncation.
      int xx = (int)(d*width.getDouble()*
                           elem.x.getDouble());
      int yy = (int)(d*height.getDouble()*
                        elem.y.getDouble());
      int ww = (int)(d*elem.width.getDouble())+1;
      int hh = (int)(d*elem.height.getDouble())+1;
      // paint only children that overlap the clip area
      if(gr.getClipBounds() != null 
                      && (gr.getClipBounds().getIntersection(
                           new Rectangle(xx, yy, ww, hh))) != null) {
        // With no clip bounds no child is painted; a child is drawn only when its rectangle meets
        // the clip in an area of positive width and height.
        Dimension dim = gr.getClipBounds()
                        .getIntersection(new Rectangle(xx, yy, ww, hh)).getSize();
        if(dim.getW() > 0 && dim.getH() > 0) {
          // Each child paints into its own Graphics offset to its position and size, which is
          // disposed right after.
          Graphics child = gr.create(xx, yy, ww, hh);
          elem.paint(child);
          child.dispose();
        }
      }
    }
    drawFrame(gr);
  }
  
  //***************************************************************************
  public String getInitialTab() {
    return ElementPropertiesWindow.TITLE_SIZE;
  }
  
  //***************************************************************************
  public Window getEditWindow() {
    return new LabelEditorWindow(this);
  }
  
  //***************************************************************************
  public Window getEditWindow(String sTitle, String sButtonTitle) {
    return new LabelEditorWindow(this, sTitle, sButtonTitle);

  }
  //***************************************************************************
  public String getDescription() {
    return "Etykieta";
  }
  
  //***************************************************************************
  public String getBubbleHelp() {
    return "Wstawia do etykiety element";
  }

  //***************************************************************************
  public String getSettingsName() {
    return "Szczegółowe ustawienia edytowanej etykiety";
  }
}
