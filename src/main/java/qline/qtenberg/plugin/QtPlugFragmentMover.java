package qline.qtenberg.plugin;

import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;

/**
 *   Plugin for moving fragments
 */

public class QtPlugFragmentMover extends QtPlugMover 
{

   @Override
   public double getDistance(QtElement e,double x,double y)
   {
       // An unfixed fragment reports a constant distance of twice the click tolerance, whatever
       // the pointer position.
       if (e.getParamInt(QtConst.PARAM_FIXED_POSITION)==0) // not fixed (moving)
           return buttonS.getClickTolerance()*2;
       else // move to fixed position
           return super.getDistance(e,x,y);
   }

}
