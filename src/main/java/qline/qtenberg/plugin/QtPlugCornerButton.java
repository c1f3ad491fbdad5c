package qline.qtenberg.plugin;

import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugButtonClient;
import qline.qtenberg.QtPlugHighlightpaintClient;
import qline.qtenberg.QtPlugLayoutServer;
import qline.qtenberg.QtPlugOverpaintClient;
import qline.qtenberg.QtPlugParamsServer;
import qline.qtenberg.QtPlugin;
import qline.scm.Graphics;

/**
 *   Abstract plugin for button windows for changing size of its parent window<br>
 *   Standard defaults:<br><br>
 *   
 *   extends: QtPlug<br>
 *   classes: BUTTON_CLIENT, OVERPAINT_CLIENT, HIGHLIGHTPAINT_CLIENT
 */

public abstract class QtPlugCornerButton extends QtPlugin 
                                  implements QtPlugButtonClient,
                                             QtPlugOverpaintClient,
                                             QtPlugHighlightpaintClient   
{
   
   /**
    * Element held down between push and release. There is one field per plugin instance, so it
    * tracks a single element at a time.
    */
   protected QtElement pushed;
   /**
    * Only element drawn by highlightpaint. Calling setHighlight with false clears it whichever
    * element is passed.
    */
   protected QtElement highlight;
   
   /**
    * Offset captured in push and subtracted from every drag position, so the handle keeps its
    * distance to the cursor instead of jumping to it.
    */
   protected double startdiffx,startdiffy;
   
   public void overpaint(QtElement e,Graphics g) 
   {
       if (e.hasCellFather()) return; // button inside cell should not be painted
       g.setColor(QtConst.COLOR_BUTTON); 
       doPaint(e,g);
   }   

   public void highlightpaint(QtElement e,Graphics g) 
   {
       if (e.hasCellFather()) return; // button inside cell should not be painted
       if (highlight!=e) return; // button not highlighted
       g.setColor(QtConst.COLOR_BUTTON_HIGHLIGHT); 
       doPaint(e,g);
   }   
   
   /**
    * Scales the handle point and the element box to screen coordinates. It then draws four lines
    * from the handle point to the left, top, right and bottom edges of the box. For a handle at
    * the box's top-left corner, the left and top lines have zero length.
    */
   protected void doPaint(QtElement e,Graphics g)
   {
      int pstartx=paintS.scalePosX(getPaintStartX(e)),
          pstarty=paintS.scalePosY(getPaintStartY(e)),
          pstopx=paintS.scalePosX(getPaintStopX(e)),
          pstopy=paintS.scalePosY(getPaintStopY(e)),
          pposx=paintS.scalePosX(getPosX(e)),
          pposy=paintS.scalePosY(getPosY(e));
      
      g.drawLine(pposx,pposy,pstartx,pposy); // left
      g.drawLine(pposx,pposy,pposx,pstarty); // top
      g.drawLine(pposx,pposy,pstopx,pposy); // right
      g.drawLine(pposx,pposy,pposx,pstopy); // bottom
   }
   
   protected abstract double getPosX(QtElement e);
   protected abstract double getPosY(QtElement e);
   protected abstract void setPosX(QtElement e,double val);
   protected abstract void setPosY(QtElement e,double val);
   
   public abstract int getCursor(QtElement e);
   
   /**
    * The whole element box is marked for repaint because doPaint's lines reach every edge of it,
    * not only the handle point.
    */
   public void setHighlight(QtElement e,boolean highlight)
   {
       if (highlight) this.highlight=e;
       else           this.highlight=null;
       // needs repaint of full geometry
       paintS.needPaint(e,getPaintStartX(e),getPaintStartY(e),
                        getPaintStopX(e),getPaintStopY(e));
   }
   
   protected double getPaintStartX(QtElement e) 
   { 
      return e.getParamDouble(QtConst.PARAM_ABSOLUTE_X); 
   }
   
   protected double getPaintStartY(QtElement e) 
   { 
      return e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y); 
   }
   
   protected double getPaintStopX(QtElement e) 
   { 
      return e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)+e.getParamDouble(QtConst.PARAM_WIDTH); 
   }
   
   protected double getPaintStopY(QtElement e) 
   { 
      return e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)+e.getParamDouble(QtConst.PARAM_HEIGHT); 
   }
   
   public double getDistance(QtElement e,double x,double y)
   {
       // 99999 serves as an out-of-reach distance for handles inside cells.
       if (e.hasCellFather()) return 99999; // if button in cell - you cant click it
       double deltax=Math.abs(getPosX(e)-x),
              deltay=Math.abs(getPosY(e)-y);
       // Euclidean distance to the handle point, halved. For example, a click 6 to the right of it
       // and 8 below gives sqrt(36+64)/2 = 5.
       return Math.sqrt(deltax*deltax+deltay*deltay)/2;
   }
   
   public void push(QtElement e,double x,double y)
   {
       pushed=e;
       // The offset is the mouse minus the handle point plus (absolute X minus X). For example,
       // with getPosX 150, absolute X 120 and X 20, a press at 152 gives 102, and a later drag to
       // 172 passes 70 to setPosX.
       startdiffx=x-getPosX(e)+e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)-e.getParamDouble(QtConst.PARAM_X);
       startdiffy=y-getPosY(e)+e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)-e.getParamDouble(QtConst.PARAM_Y);
   }
   
   public void release(QtElement e)
   {
       pushed=null;
   }
   
   public void mouseDrag(QtElement e,double startx,double starty,double posx,double posy)
   {
      posx-=startdiffx;
      posy-=startdiffy;
      // Negative positions are clamped to 0 separately on each axis.
      setPosX(e,Math.max(0,posx));
      setPosY(e,Math.max(0,posy)); 
   }
   
   // helper methods for potentional subclasses.... set PARAM_X,PARAM_Y,PARAM_WIDTH,PARAM_HEIGHT of consumer
   public static void setValueW(QtElement e,QtPlugParamsServer paramsS,double val,QtPlugLayoutServer layoutS)
   {
      // Moves the west edge to val (in PARAM_X space) while keeping the east edge. For example,
      // with X 10 and width 50, val 14 asks for width 46. If the layout gives 45, X becomes 15, so
      // the east edge stays at 60.
      double oldw=e.getParamDouble(QtConst.PARAM_WIDTH);
      double oldx=e.getParamDouble(QtConst.PARAM_X);
      double diff=val-oldx;
      if (diff==0) return;
      if (diff>0)
      {
           layoutS.setClosestWidth(e,oldw-diff); // layout may not give the exact width
           double udalosie=(oldw-e.getParamDouble(QtConst.PARAM_WIDTH)); // width change actually achieved
           double chcemy=oldx+udalosie; // we need new X - oldX+udalosie
           e.setParam(QtConst.PARAM_X,chcemy);
      }
      else // diff<0
      { 
           // When growing, X is set first and the width is widened by the shift X actually took.
           // For example, X 10 and val 6 give X 6 and width plus 4.
           e.setParam(QtConst.PARAM_X,oldx+diff);
           double udalosie=(oldx-e.getParamDouble(QtConst.PARAM_X)); // position change actually achieved
           layoutS.setClosestWidth(e,oldw+udalosie); // we need new WIDTH
       }
   }
   
   public static void setValueE(QtElement e,QtPlugParamsServer paramsS,double val,QtPlugLayoutServer layoutS)
   {
      // val is an edge in PARAM_X space and is turned into a width here. For example, X 10 and val
      // 60 request width 50, which the layout may round.
      val-=e.getParamDouble(QtConst.PARAM_X);
      layoutS.setClosestWidth(e,val);
   }   

   public static void setValueN(QtElement e,QtPlugParamsServer paramsS,double val,QtPlugLayoutServer layoutS)
   {
      // Vertical counterpart of setValueW: moves the north edge to val and keeps the south edge,
      // using the height the layout actually grants to place Y.
      double oldh=e.getParamDouble(QtConst.PARAM_HEIGHT);
      double oldy=e.getParamDouble(QtConst.PARAM_Y);
      double diff=val-oldy;
      if (diff==0) return;
      if (diff>0)
      {
           layoutS.setClosestHeight(e,oldh-diff); // layout may not give the exact height
           double udalosie=(oldh-e.getParamDouble(QtConst.PARAM_HEIGHT)); // height change actually achieved
           double chcemy=oldy+udalosie; // we need new Y - oldY+udalosie
           e.setParam(QtConst.PARAM_Y,chcemy);
      }
      else // diff<0
      { 
           e.setParam(QtConst.PARAM_Y,oldy+diff);
           double udalosie=(oldy-e.getParamDouble(QtConst.PARAM_Y)); // position change actually achieved
           layoutS.setClosestHeight(e,oldh+udalosie); // we need new HEIGHT 
       }
   }  
   
   public static void setValueS(QtElement e,QtPlugParamsServer paramsS,double val,QtPlugLayoutServer layoutS)
   {
      // The south edge in PARAM_Y space becomes a requested height, which the layout may round.
      val-=e.getParamDouble(QtConst.PARAM_Y);
      layoutS.setClosestHeight(e,val);
   }   
   
   
   
   /**
    * The getters report edges in absolute coordinates, while the setters take values in
    * PARAM_X/PARAM_Y space.
    */
   public static double getValueW(QtElement e,QtPlugParamsServer paramsS)
   {
       return e.getParamDouble(QtConst.PARAM_ABSOLUTE_X);
   }
   
   public static double getValueE(QtElement e,QtPlugParamsServer paramsS)
   {
       return e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)+e.getParamDouble(QtConst.PARAM_WIDTH);
   }

   public static double getValueS(QtElement e,QtPlugParamsServer paramsS)
   {
       return e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)+e.getParamDouble(QtConst.PARAM_HEIGHT);
   }
   
   public static double getValueN(QtElement e,QtPlugParamsServer paramsS)
   {
       return e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y);
   }
     
}
