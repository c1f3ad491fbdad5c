/*
 * Lets the user size a new element by dragging a rubber-band rectangle. create arms the plugin.
 * Each mouseDrag clips the rectangle to the father's box, asks for a repaint covering the old and
 * new rectangles, and stores the result as the element's father-relative X, Y, width and height.
 * Releasing the left button over a non-empty rectangle reports the creation finished and disarms
 * the plugin. overpaint shows the rectangle in red while it is usable.
 */
package qline.qtenberg.plugin;

import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugCreationClient;
import qline.qtenberg.QtPlugMouseClient;
import qline.qtenberg.QtPlugOverpaintClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Color;
import qline.scm.Graphics;
import qline.scm.Input;

/**
 *   Plugin for drawing an rubber band rectangle.<br>
 *   Standard defaults:<br><br>
 *   
 *   extends: QtPlug<br>
 *   classes: CREATION_CLIENT, MOUSE_CLIENT, OVERPAINT_CLIENT
 */


public class QtPlugDragSizeCreator extends QtPlugin implements QtPlugCreationClient,
                                                      QtPlugMouseClient,
                                                      QtPlugOverpaintClient
{
   /**
    * creating stays true from create until a successful release. result tells whether the last
    * drag gave both nonzero width and nonzero height.
    */
   protected boolean creating=false;
   protected boolean result=false;
   /**
    * x1..y2 hold the current rectangle relative to the father after each drag. The old* copies
    * keep the previous one for repainting, and oldx1 = -1 marks that nothing has been painted yet.
    */
   protected double x1,oldx1;
   protected double y1,oldy1;
   protected double x2,oldx2;
   protected double y2,oldy2;
   
   public void create(QtElement e)
   {
      creating=true;
      result=false;
      oldx1=-1;
   }
   
   public void mouseDrag(QtElement e,double startx,double starty,double posx,double posy)
   {
      if (!creating) return;
      double fatherx=e.getParamDouble(QtConst.PARAM_FATHER_ABSOLUTE_X),
             fathery=e.getParamDouble(QtConst.PARAM_FATHER_ABSOLUTE_Y);
      // Normalises so that x1<=x2 whatever the drag direction, then clips to the father box. For
      // example, a father at 100 with width 50 and a drag from 140 back to 90 give x1=100 and
      // x2=140.
      x1=Math.max(fatherx,Math.min(startx,posx));
      y1=Math.max(fathery,Math.min(starty,posy));
      x2=Math.min(Math.max(startx,posx),fatherx+e.getParamDouble(QtConst.PARAM_FATHER_WIDTH));
      y2=Math.min(Math.max(starty,posy),fathery+e.getParamDouble(QtConst.PARAM_FATHER_HEIGHT));
      // The previous rectangle is stored relative to the father, so the father offset is added
      // back. Taking the union with it makes sure the area a shrinking rectangle leaves is
      // repainted too.
      if (oldx1==-1) // no painting before so
         paintS.needPaint(e,x1,y1,x2,y2);
      else
         paintS.needPaint(e,Math.min(x1,fatherx+oldx1),Math.min(y1,fathery+oldy1),
                         Math.max(x2,fatherx+oldx2),Math.max(y2,fathery+oldy2));
      x1-=fatherx; x2-=fatherx; // transform to position of father
      y1-=fathery; y2-=fathery; // transform to position of father
      oldx1=x1; oldy1=y1; oldx2=x2; oldy2=y2;
      e.setParam(QtConst.PARAM_X,x1);
      e.setParam(QtConst.PARAM_Y,y1);
      e.setParam(QtConst.PARAM_WIDTH,x2-x1);
      e.setParam(QtConst.PARAM_HEIGHT,y2-y1);
      // A zero-width or zero-height rectangle leaves result false, so releasing the button will
      // not finish creation.
      result=(x1!=x2) && (y1!=y2); // can we create something 
   }
   
   public void mouseButtonChange(QtElement e)
   {
      if (!creating) return;
      // Creation ends only on release of button Input.MOUSE_LEFT with a nonempty rectangle.
      if (!mouseS.isButtonPressed(Input.MOUSE_LEFT))
      {
         // Without a usable rectangle, the plugin stays in creating mode and waits for another
         // drag and release.
         if (result)
         {
            creating=false;
            creationS.creationFinished(e,this,true);
            x1=0; x2=0; y1=0; y2=0;
         }
      }
   }
   
   public void mouseClick(QtElement e,int but,int howmany)
   {
   }
   
   public void overpaint(QtElement e,Graphics g)
   {
      if (!creating) return;
      if (!result) return;
      double fatherx=e.getParamDouble(QtConst.PARAM_FATHER_ABSOLUTE_X),
             fathery=e.getParamDouble(QtConst.PARAM_FATHER_ABSOLUTE_Y);
      g.setColor(Color.RED);
      // The stored father-relative rectangle is shifted back to absolute coordinates before
      // scaling.
      g.drawTransparentRect(paintS.scalePosX(fatherx+x1),paintS.scalePosY(fathery+y1),
                 paintS.scalePosX(fatherx+x2)-paintS.scalePosX(fatherx+x1)+1,
                 paintS.scalePosY(fathery+y2)-paintS.scalePosY(fathery+y1)+1);      
   }
      
}
