/*
 * Shows a picture scaled to the element's area, taken from the element's fill settings, with a
 * bundled sample picture as the fallback. build hooks changes of the fill source and the fill type
 * to _setupImage, and fill and unfill also rerun it. The QImage is therefore rebuilt whenever the
 * data or settings it depends on change. paint only resizes and draws the current image.
 */
package qline.qdraw.elements;

import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyRecord;
import qline.scm.Graphics;
import qline.win.bricks.QImage;

public class GifElement extends DesktopElement {

  //***************************************************************************
  private static String elementName  = "Obraz";
  
  private static int style =  70158;
  
  public static final String SAMPLE_GIF  = "pic/info.gif";
  
  private QImage image;
  
  //***************************************************************************
  public GifElement(ReadOnlyRecord rec) {
    super(rec, style, elementName);
  }
  //***************************************************************************
  public void build(ReadOnlyRecord rec) {
    super.build(rec);
    simpleFillout.addChangeProc(new MethodProc(this, "_setupImage"));
    simpleFillType.addChangeProc(new MethodProc(this, "_setupImage"));
    // An element with no static source gets the sample path, so it shows a picture before one is
    // chosen.
    if(simpleFillSourceStatic.get() == null) 
        simpleFillSourceStatic.set(SAMPLE_GIF);
    _setupImage();
  }
  
  
  //***************************************************************************
  public void fill(Array rows) {
    super.fill(rows);
    _setupImage();
  }
  
  //***************************************************************************
  public void unfill() {
    super.unfill();
    _setupImage();
  }
  
  //***************************************************************************
  public void _setupImage() {
    // show the sample picture until a real image source is available
    if((simpleFillType.getInt() != SIMPLE_FILL_STATIC) && (! filled)) {
        image= new QImage(SAMPLE_GIF);
    } else {
        // With a static fill type or filled data, the image comes from simpleFillout, and a null
        // value becomes the empty string.
        String s = simpleFillout.getString();
        if(s == null) s = "";
        image = new QImage(s);
    }
    needPaint();
  }
  //***************************************************************************
  public void paint(Graphics gr) {
    // An area of one pixel or less in either direction is skipped entirely, including the base
    // paint and the frame.
    if((grwidth <= 1) || (grheight <= 1)) return;
    super.paint(gr);
    // The image is resized on every paint so that it always fills the current scaled area.
    image.resize(grwidth,grheight);
    image.paint(gr);
    drawFrame(gr);
  }
  //***************************************************************************
  public void printBegin() {
    // Printing switches to smooth scaling and printEnd restores fast scaling for the screen, so
    // the two calls belong in pairs.
    image.scaleSmooth();
  }
  //***************************************************************************
  public void printEnd() {
    image.scaleFast();
  }
  //***************************************************************************
  public String getDescription() {
    return "Obraz graficzny";
  }

}
