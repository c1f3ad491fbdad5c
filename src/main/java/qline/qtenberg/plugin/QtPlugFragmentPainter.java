/*
 * Overpaints guide frames for a fragment element. These are the fragment's column over the full
 * viewport height, its own absolute box, and the box of its father, the print area. The strips
 * above and below the print area are hatched up to the viewport height. Fragments whose
 * PARAM_FIXED_POSITION is 1 also get a red double-circle marker. Rescaling only requests a
 * repaint. rysujFalke fills a repeatable jagged polygon shaped by the TORN_* values.
 */
package qline.qtenberg.plugin;

import qline.basics.ReadOnlyRecord;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtEngine;
import qline.qtenberg.QtPlugOverpaintClient;
import qline.qtenberg.QtPlugRescalingClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Color;
import qline.scm.Graphics;

/**
 *   Plugin for paint frames around fragments<br>           
 */

public class QtPlugFragmentPainter extends QtPlugin
                                   implements QtPlugOverpaintClient,
                                              QtPlugRescalingClient 
{
   
   /**
    * TORN_POINTS is the number of jag points along the edge, and TORN_SIZE the largest jag depth
    * in unscaled units. TORN_SEED is the multiplier of the repeatable pseudo-random sequence.
    */
   public static int TORN_POINTS=50;
   public static int TORN_SIZE=7;
   public static int TORN_SEED=125601;
   
   public static final String FIELD_ICON="icon";   

   @Override
   public boolean init(ReadOnlyRecord r,String name,QtEngine engine)
   {
      boolean val=super.init(r,name,engine);
      initRecord.getString(FIELD_ICON);
      return val;
   }
   
   public void rescale(QtElement e)
   {
      paintS.needPaint(e,false);
   }
   
   public void overpaint(QtElement e,Graphics g)
   {      
      // The first frame takes relative X with y fixed at 0 and the viewport height, so it spans
      // the fragment's whole visible column.
      double x=e.getParamDouble(QtConst.PARAM_X),
             y=0,
             w=e.getParamDouble(QtConst.PARAM_WIDTH),
             viewporth= e.getParamDouble(QtConst.PARAM_VIEWPORT_HEIGHT),
             h=viewporth;
      g.setColor(QtConst.COLOR_BUTTON); 
      g.drawRect(paintS.scalePosX(x),paintS.scalePosY(y),
                 paintS.scalePosX(x+w)-paintS.scalePosX(x),
                 paintS.scalePosY(y+h)-paintS.scalePosY(y));       
      
      x=e.getParamDouble(QtConst.PARAM_ABSOLUTE_X);
      y=e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y);
      w=e.getParamDouble(QtConst.PARAM_WIDTH);
      h=e.getParamDouble(QtConst.PARAM_HEIGHT);
      g.setColor(QtConst.COLOR_BUTTON); 
      g.drawRect(paintS.scalePosX(x),paintS.scalePosY(y),
                 paintS.scalePosX(x+w)-paintS.scalePosX(x),
                 paintS.scalePosY(y+h)-paintS.scalePosY(y)); 
      
      // Requires a father element, which is treated as the print area for the third frame and the
      // hatching.
      QtElement printArea=e.getFather();

      x=printArea.getParamDouble(QtConst.PARAM_X);
      y=printArea.getParamDouble(QtConst.PARAM_Y);
      w=printArea.getParamDouble(QtConst.PARAM_WIDTH);
      h=printArea.getParamDouble(QtConst.PARAM_HEIGHT);
      g.setColor(QtConst.COLOR_BUTTON); 
      g.drawRect(paintS.scalePosX(x),paintS.scalePosY(y),
                 paintS.scalePosX(x+w)-paintS.scalePosX(x),
                 paintS.scalePosY(y+h)-paintS.scalePosY(y));

      // Hatches from the top of the viewport down to the print area's top edge. The next call
      // hatches from its bottom edge down to the viewport height.
      zakreskuj(g,paintS.scalePosX(x),paintS.scalePosY(0),
                 paintS.scalePosX(x+w)-paintS.scalePosX(x),
                 paintS.scalePosY(y)-paintS.scalePosY(0));
      
      zakreskuj(g,paintS.scalePosX(x),paintS.scalePosY(y+h),
                 paintS.scalePosX(x+w)-paintS.scalePosX(x),
                 paintS.scalePosY(viewporth)-paintS.scalePosY(y+h));
      
      if (e.getParamInt(QtConst.PARAM_FIXED_POSITION)==1)
      { // is static fragment - draw marker
          g.setColor(Color.RED); 
          // Two circles of 11 and 5 pixels, offset by 1 and 4, both centred 6.5 screen pixels from
          // the fragment's scaled corner. Their size is not scaled.
          g.drawOval(1+paintS.scalePosX(e.getParamDouble(QtConst.PARAM_X)),
                     1+paintS.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)),
                     11,
                     11);
          g.drawOval(4+paintS.scalePosX(e.getParamDouble(QtConst.PARAM_X)),
                     4+paintS.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)),
                     5,
                     5);
      }
   }
   
   // hatches the given area with vertical lines
   public void zakreskuj(Graphics g,int xx,int yy,int w,int h)
   {
      // Draws a vertical line every 4 pixels, starting at 4, so an area 4 pixels wide or less gets
      // none. For example, w=10 gives lines at xx+4 and xx+8.
      for (int x=4;x<w;x+=4)
      {
          g.drawLine(xx+x,yy,xx+x,yy+h);
      }
   }
   
   // fills a torn-edge polygon along the fragment width
   public void rysujFalke(QtElement e,Graphics g,int pos,int kierunek,int xplus,int yplus)
   {
      // The two extra slots close the polygon back along the base line at pos.
      int xs[]=new int[TORN_POINTS+2],
          ys[]=new int[TORN_POINTS+2];
      int xstart=paintS.scalePosX(0), xstop=paintS.scalePosX(e.getParamDouble(QtConst.PARAM_WIDTH));
      int seed=1;
      int size=paintS.scalePosY(TORN_SIZE)-paintS.scalePosY(0);
      for (int i=0;i<TORN_POINTS;i++)
      {
          // The sequence restarts at 1 on each call, so the edge is identical on every repaint.
          // Values stay in 0..996, so each offset is below size, and the first value is 125601 %
          // 997 = 976.
          seed=(seed*TORN_SEED)%997;
          // Points are spread evenly from xstart to xstop, and dividing by TORN_POINTS-1 puts the
          // last one exactly on xstop.
          xs[i]=xstart+i*(xstop-xstart)/(TORN_POINTS-1)+xplus;
          // kierunek multiplies the offset, so its sign picks the side of pos that the jags point
          // to.
          ys[i]=pos+ kierunek*(seed*size)/1000  +yplus;
      }
      xs[TORN_POINTS]=xstop+xplus;
      ys[TORN_POINTS]=pos+yplus;
      xs[TORN_POINTS+1]=xstart+xplus;
      ys[TORN_POINTS+1]=pos+yplus;
      g.fillPolygon(xs,ys);
   }
}
