/*
 * Draws one line of text inside the element box, rotated according to the orientation setting, and
 * then draws the frame. build ensures there is a sample text and requests a repaint when the fill
 * output changes. paint shows the fill output when the fill is static or already filled, and
 * otherwise shows the bracketed fill source definition.
 */
package qline.qdraw.elements;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyRecord;
import qline.scm.FontMetrics;
import qline.scm.Graphics;

public class TextElement extends DesktopElement{
public static final String SAMPLE_TEXT=Application.app.translate("QM_LABELS","text");

private static String ELEMENT_NAME="Tekst";
private static int ELEMENT_STYLE=39630;

public TextElement(ReadOnlyRecord r){
  super(r,ELEMENT_STYLE,ELEMENT_NAME);
}

public void build(ReadOnlyRecord r){
  super.build(r);

  simpleFillout.addChangeProc(new MethodProc(this,"needPaint"));
  
  if (null==simpleFillSourceStatic.get()){
    simpleFillSourceStatic.set(SAMPLE_TEXT);
  }
}

public void paint(Graphics g){
  if (grwidth>1 && grheight>1){
    super.paint(g);
    drawBackground(g);
    setColor(g);
    setFont(g);

    FontMetrics fm=getScaledFontMetrics(g);
    // Placing the baseline at the ascent puts the top of the glyphs at the top edge of the box.
    int h=fm.getAscent();
    String s=simpleFillout.getString();
    if(simpleFillType.getInt()==SIMPLE_FILL_STATIC || filled){
      // the filled-in text is shown as is
    } else{
      s="["+getFillSourceDefinition().toString()+"]";
    }

    int sx=0;
    int sy=h;
    double theta=0.0;
    // Orientations ORIENTATION_RIGHT, ORIENTATION_UPSIDE_DOWN and ORIENTATION_LEFT rotate by a quarter, a half and three quarters of a turn, moving the
    // start point so the text stays inside the box.
    switch(orientation.getInt()){
    // For example, with grwidth 100 and ascent 12, rotated text starts at x 88, y 0.
    case ORIENTATION_RIGHT:
      theta=Math.PI/2.0;
      sx=grwidth-h;
      sy=0;
      break;
    case ORIENTATION_UPSIDE_DOWN:
      theta=Math.PI;
      sx=grwidth;
      sy=grheight-h;
      break;
    case ORIENTATION_LEFT:
      theta=Math.PI*3.0/2.0;
      sx=h;
      sy=grheight;
      break;
    default:
      break;
    }
    // The rotating overload of drawString is used only when there is an actual rotation.
    if(theta==0.0){
      g.drawString(s,sx,sy);
    } else{
      g.drawString(s,sx,sy,theta);
    }
    // The frame is drawn last, so it overlays the text.
    drawFrame(g);
  }
}

public String getDescription(){
  return("Wiersz tekstu");
}

}
