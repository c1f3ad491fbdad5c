/*
 * Paints a frame inside an element whose PARAM_FRAME_TYPE is nonzero, in the colour named by
 * PARAM_FRAME_COLOR. The frame is PARAM_FRAME_THICKNESS nested rectangles stepping inward from the
 * element's scaled absolute box.
 */
package qline.qtenberg.plugin;

import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugPaintClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Graphics;

/**
 *   Plugin for paint frames inside element.<br>           
 *   Standard defaults:<br><br>
 *   
 *   extends: QtPlug<br>
 *   classes: PAINT_CLIENT
 */

public class QtPlugFramePainter extends QtPlugin implements QtPlugPaintClient
{
    public void paint(QtElement e,Graphics g)
    {
        if (e.getParamInt(QtConst.PARAM_FRAME_TYPE)==0) return; // no frame to be done...
        g.setColor(QtConst.getColor(e.getParamString(QtConst.PARAM_FRAME_COLOR))); 
        // Each pass i insets by i on every side, so width and height shrink by 2*i. For example,
        // thickness 3 on a box 20 pixels wide draws widths 20, 18 and 16. A thickness of 0 or less
        // draws nothing.
        for(int i=0;i<e.getParamInt(QtConst.PARAM_FRAME_THICKNESS);i++)
        {
            g.drawRect(paintS.scalePosX(e.getParamDouble(QtConst.PARAM_ABSOLUTE_X))+i,
                            paintS.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y))+i,
                            paintS.scalePosX(e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)+e.getParamDouble(QtConst.PARAM_WIDTH))-
                                paintS.scalePosX(e.getParamDouble(QtConst.PARAM_ABSOLUTE_X))
                                -2*i,
                            paintS.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)+e.getParamDouble(QtConst.PARAM_HEIGHT))-
                                paintS.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y))-2*i);
        }
    }

    public void paintAfterKids(QtElement e,Graphics g) { /*unused*/ }
}
