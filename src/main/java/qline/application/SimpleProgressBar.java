/*
 * Modal progress bar drawing value against maxValue, with an optional image, title label and
 * cancel button laid out horizontally. set stores the value and repaints the inner Bar canvas,
 * which fills a share of its width and centers "value / max" over it. The font size sets both font
 * and padding, as gap is a fifth of it, e.g. 3 for size 15.
 */
package qline.application;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Canvas;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.ModalParent;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.QImage;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialCutPanel;
import qline.win.layout.SerialPanel;

public class SimpleProgressBar extends ProgressBar
{
private ColorScheme3d bg3d;
private ColorScheme3d fg3d;
private long maxValue;
private Action cancelAction;
private Bar bar;
private Param labelParam;
private Font font;
private int gap;

public SimpleProgressBar(ModalParent mp,String title,long maxValue,boolean cancelable)
{
 this(mp,title,maxValue,cancelable,null,Win.DEFAULT_BIG_FONT_SIZE);
}

public SimpleProgressBar(ModalParent mp,String title,long maxValue,boolean cancelable,String imageName,int fontsize)
{
 super(mp,title,cancelable);
 bg3d=new ColorScheme3d(Win.MARK_TEXT_COLOR.darker(10));
 fg3d=new ColorScheme3d(Win.MARK_AREA_COLOR.brighter(10));
 this.maxValue=1; this.maxValue=maxValue;

  font=new Font(Win.SERIF_FONT,1,fontsize);
  gap=fontsize/5;


 SerialPanel sp=new SerialCutPanel(SerialPanel.HORIZ);
 sp.setGap(new Dimension(5,5));

if (imageName!=null)
 sp.add(new Panel3d(new QImage(imageName),Graph3d.LOWERED_TOOLBAR),SerialCutPanel.RESIZABLE);

 if ( title!=null )
 {
  labelParam=new Param(title);
  Label label=new Label(labelParam);
  label.setFont(font);
  label.setGap(new Dimension(gap,0));
  sp.add(label);
  }

 // Bar reads font in its constructor, so it is built after font is set.
 sp.add(bar=new Bar());

 sp.setGap(new Dimension(0,2*gap));

 if (cancelable)
 {
  // przerywanie
  SerialPanel spV=new SerialPanel(SerialPanel.VERT);
  cancelAction=new Action(new MethodProc(this,"doCancel"),true,Application.app.translate("QLINE","  Anuluj  "));
  Button cancelButton=new Button(cancelAction);
  spV.add(cancelButton);
  spV.add(new Label("  "));
  sp.add(spV);
 }

 Panel3d panel3d=new Panel3d(sp,Graph3d.RAISED_PANEL,2*gap,gap);
 setChild(panel3d);
}


public void set(long value)
{

 this.value=value;
 if (value<0) value=0;
 if (value>=maxValue) value=maxValue-1;
 this.update();
}

public long getCurrent() { return value; }

protected void update()
{
 bar.update();
}



public void setCanceled(boolean canceled)
{
 super.setCanceled(canceled);
 if (cancelAction!=null) cancelAction.setEnabled(!isCanceled);
}


private class Bar extends Canvas
{
 /**
  * Font height and ascent, taken once to center the text vertically.
  */
 private int fh,fa;



 public Bar()
 {
  FontMetrics fm=Win.getScreenFontMetrics(font);
  fh=fm.getHeight(); fa=fm.getAscent();

  Dimension fu=Win.getScreenFontUnit(font);
  // Preferred size is 60 font units wide and 5/3 of a unit high.
  setPrefSize(new Dimension(60*fu.getW(),fu.getH()*5/3));
 }


 public void paint(Graphics g)
 {
  int gap=2;

  int w=getSize().getW();
  int h=getSize().getH();
  String s=value+" / "+maxValue;
  int fx=(w-Win.getScreenFontMetrics(font).getWidth(s)) >>1;
  int fy=((h-fh) >> 1) +fa;

  Graph3d.draw3dButton(g,0,0,w,h,Graph3d.LOWERED_PANEL,bg3d);
  // Fill width is the inner width times value over maxValue, with maxValue 0 taken as 1. For
  // w=204, value 25, maxValue 100: 200*25/100 = 50.
  int x=(int)((w-gap-gap)*value/( (maxValue==0) ? 1 : maxValue));
  Graph3d.draw3dButton(g,gap,gap,x,h-gap-gap,Graph3d.RAISED_TOOLBAR,fg3d);

    g.setFont(font);
   // The text is drawn twice under different clips: over the filled part in the text color and
   // over the rest in the area color, so each part contrasts with its background.
   Graphics g2=g.create();
   g2.intersectClipWith(0,0,x+gap,h);
   g2.setColor(Win.MARK_TEXT_COLOR);
   g2.drawString(s,fx,fy);
   g2.dispose();

   g2=g.create();
   g2.intersectClipWith(x+gap,0,w-x,h);
   g2.setColor(Win.MARK_AREA_COLOR);
   g2.drawString(s,fx,fy);
   g2.dispose();
 }

 public void update() { needPaint(); }

}

public Param getTitleParam() { return labelParam; }

/**
 * Nothing is repainted here; the new maximum shows on the next set.
 */
public void setMaxValue(long maxValue) { this.maxValue=maxValue; }

}
