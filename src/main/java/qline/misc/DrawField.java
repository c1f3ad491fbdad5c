/*
 * Draws a background image with coloured markers on top and lets the user add or remove markers
 * with the mouse. All markers live in the desc parameter as one string of seven-character records,
 * which paint decodes on each repaint and the click handlers rebuild and set back. While the field
 * is attached to a root it listens to desc and pic, so every change to either parameter leads to a
 * repaint, and a new pic also reloads the image.
 */
package qline.misc;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Rectangle;
import qline.win.bricks.QImage;
import qline.scm.Input;

/**
A Canvas for drawing.
The background image is painted with markers on top of it.
Markers are kept in the desc parameter, seven characters each:
x and y (scaled to 0..127), type, red/2, green/2, blue/2, size.
A left click adds a marker, a right click removes the nearest one.
*/

public class DrawField extends Canvas {
private final Runnable descparamChangeProc = new MethodProc(this,"doDescParamChange");
private final Runnable picparamChangeProc = new MethodProc(this,"doPicParamChange");
private Param desc,pic,color,type,size;
private Dimension prefSize;
private boolean readonly = false;

private QImage image;

public DrawField(Param aDesc,Dimension aPrefSize,Param aPic,Param aColor,Param aSize,Param aType) {
  desc = aDesc;
  pic = aPic;
  color = aColor;
  prefSize = aPrefSize;
  size = aSize;
  type = aType;
  if(prefSize != null) setPrefSize(prefSize);
  // Loads the image once at construction, so paint has an image even before any pic change
  // arrives; with no preferred size given, the image's own size becomes the preferred size.
  doPicParamChange();
}
public void setReadOnly(boolean state) {
  readonly = state;
}
protected void doRootSet() {
  super.doRootSet();
  // Listeners are added only while attached to a root and removed in doRootRemove, so a detached
  // field ignores parameter changes.
  desc.addChangeProc(descparamChangeProc);
  pic.addChangeProc(picparamChangeProc);
}
protected void doRootRemove() {
  desc.removeChangeProc(descparamChangeProc);
  pic.removeChangeProc(picparamChangeProc);
  super.doRootRemove();
}
public void doDescParamChange() {
  needPaint();
}
public void doPicParamChange() {
  image = new QImage(pic.getString(""));
  if(prefSize == null) setPrefSize(image.getSourceSize());
  needPaint();
}
public void paint(Graphics g) {
  image.scaleFast();
  int w = getSize().getW();
  int h = getSize().getH();
  image.resize(w,h);
  image.paint(g);
  String s = desc.getString("");
  // The pos+6 bound lets only whole seven-character records through, so a shorter tail is ignored;
  // e.g. with w=254, a stored x of 64 gives 254*64/127 = 128.
  for(int pos=0; pos+6<s.length(); pos+=7) {
    int posx = (w * s.charAt(pos+0)) / 127;
    int posy = (h * s.charAt(pos+1)) / 127;
    int type = s.charAt(pos+2);
    // Colour channels are stored halved and doubled back here, so a red of 255 is drawn as 254.
    int colorred = 2*s.charAt(pos+3);
    int colorgreen = 2*s.charAt(pos+4);
    int colorblue = 2*s.charAt(pos+5);
    int size = s.charAt(pos+6);
    drawMarker(g,posx,posy,type,size,new Color(colorred,colorgreen,colorblue));
  }
}
public void drawMarker(Graphics g,int posx,int posy,int type,int size,Color color) {
  int x = posx;
  int y = posy;
  // The type code is the marker's index in DrawEdit.getElements(), as written by leftClick; a code
  // matching neither CROSS nor CIRCLE draws nothing.
  if(type == DrawEdit.getElements().find("CROSS")) {
    g.setColor(Color.BLACK);
    // A black bar three pixels wide is painted under each one-pixel coloured line as an outline;
    // with size 3 the coloured vertical line is 7 pixels tall and its outline 9.
    g.fillRect(x-1,y-size-1,3,2*size+3);
    g.fillRect(x-size-1,y-1,2*size+3,3);
    g.setColor(color);
    g.fillRect(x,y-size,1,2*size+1);
    g.fillRect(x-size,y,2*size+1,1);
  }
  else if(type == DrawEdit.getElements().find("CIRCLE")) {
    // r works out to size+2, e.g. 5 for size 3, and the two extra ovals shifted by one pixel left
    // and up thicken the ring.
    int r = (2*size+4)/2;
    g.setColor(color);
    g.drawOval(x-r,y-r,2*r,2*r);
    g.drawOval(x-r-1,y-r,2*r,2*r);
    g.drawOval(x-r,y-r-1,2*r,2*r);
  }
}
public void doMouseButtonChange() {
  if(getMouseButton()==Input.MOUSE_LEFT) leftClick();
  if(getMouseButton()==Input.MOUSE_RIGHT) rightClick();
}
public void leftClick() {
  // Maps the click into the 0..127 range used by the stored records, e.g. a click at x=128 on a
  // 254-wide field stores 64.
  int x = (127 * getMousePoint().getX()) / getSize().getW();
  int y = (127 * getMousePoint().getY()) / getSize().getH();
  String s = desc.getString("");
  
  Color c = Color.WHITE;
  // With no colour parameter, markers are white.
  if(color != null) c = (Color)color.get();
  
  s += (char)x;
  s += (char)y;
  s += (char)DrawEdit.getElements().find(type.getString());
  s += (char)(c.getRed()/2);
  s += (char)(c.getGreen()/2);
  s += (char)(c.getBlue()/2);
  s += (char)(size.getInt());
  // Setting desc fires doDescParamChange while attached, which repaints the new marker.
  desc.set(s);
}
public void rightClick() {
  int x = getMousePoint().getX();
  int y = getMousePoint().getY();
  int w = getSize().getW();
  int h = getSize().getH();
  int bestpos = -1;
  double bestdistance = 1000;
  String s = desc.getString("");
  for(int pos=0; pos+6<s.length(); pos+=7) {
    int posx = (w * s.charAt(pos+0)) / 127;
    int posy = (h * s.charAt(pos+1)) / 127;
    int size = s.charAt(pos+6);
    // Distance is measured from the marker's edge, size pixels out from its centre, and clamped at
    // zero, so a click anywhere inside a marker counts as distance 0.
    double distance = Math.max(0.0,Math.sqrt((posx-x)*(posx-x)+(posy-y)*(posy-y)) - size);
    // The strict comparison keeps the earliest record when distances tie.
    if(distance < bestdistance) {
      bestpos = pos;
      bestdistance = distance;
    }
  }
  // Only a marker within two pixels is removed; bestpos is still -1 only when bestdistance stayed
  // at 1000, which fails this test, so the substring calls never see -1.
  if(bestdistance < 2.0) {
    String s1 = s.substring(0,bestpos);
    String s2 = s.substring(bestpos+7);
    desc.set(s1+s2);
  }
}
public Rectangle getAbsoluteRectangle() {
  return super.getAbsoluteRectangle();
}
}
