/*
 * Paints the image named by PARAM_IMAGE_NAME into the element's scaled absolute box. It is
 * stretched to fill the box, or, with PARAM_PRESERVE_XY_RATIO at 1, fitted at its own aspect ratio
 * and centred. Smoothing is asked for only when both PARAM_IS_PRINTED and
 * PARAM_IMAGE_SMOOTH_ON_PRINT are 1.
 */
package qline.qtenberg.plugin;

import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugPaintClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Graphics;
import qline.scm.Image;

/**
 *   Plugin for graphics
 *   Standard defaults:<br><br>
 *   
 *   extends: QtPlug<br>
 *   classes: PAINT_CLIENT
 */

public class QtPlugImagePainter extends QtPlugin implements QtPlugPaintClient
{
    public void paint(QtElement e,Graphics g)
    {
        String name=e.getParamString(QtConst.PARAM_IMAGE_NAME);
        // A null or empty name means no image, so nothing is drawn.
        if (name==null) return;
        if (name.equals("")) return;
        // Width and height are differences of scaled edges, so they match the scaled box edges
        // exactly.
        int x= paintS.scalePosX(e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)),
            y= paintS.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)),
            w= paintS.scalePosX(e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)+e.getParamDouble(QtConst.PARAM_WIDTH)) 
             - paintS.scalePosX(e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)),
            h= paintS.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)+e.getParamDouble(QtConst.PARAM_HEIGHT)) 
             - paintS.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y));
        boolean preserveRatio=e.getParamInt(QtConst.PARAM_PRESERVE_XY_RATIO)==1;
        boolean printed=e.getParamInt(QtConst.PARAM_IS_PRINTED)==1;
        boolean smooth=printed&&(e.getParamInt(QtConst.PARAM_IMAGE_SMOOTH_ON_PRINT)==1);
        if (!preserveRatio)
        {
            // On screen the image is requested already sized to the box; when printed, the
            // original (or a smoothed copy at box size) is drawn into the box by drawImage.
            if (!printed)
            {
                Image image= paintS.getImage(name,w,h,smooth);
                g.drawImage(image,x,y);
            }
            else
            {
                Image image= smooth ? paintS.getImage(name,w,h,true) : paintS.getImage(name);
                g.drawImage(image,x,y,w,h,null);
            }
        }
        else
        {
            Image image= paintS.getImage(name);
            // A zero-sized image or box would make the ratios below divide by zero, so nothing is
            // drawn.
            if (image.getHeight()==0 || image.getWidth()==0) return;
            if (h==0 || w==0) return;
            double originalRatio=(double)image.getWidth()/(double)image.getHeight(),
                   currentRatio=(double)w/(double)h;
            int nw=0,nh=0,nx=0,ny=0;
            // When the image is relatively taller than the box, its height fills the box and it is
            // centred horizontally. For example, an image of 100x200 (ratio 0.5) in a box of
            // 300x100 gives nh=100, nw=50 and nx=125.
            if (originalRatio<currentRatio)
            {
                nh=h; nw=(int)(h*originalRatio); nx=(w-nw)/2;
            }
            else
            {
                // When the image is relatively wider or equal, its width fills the box and it is
                // centred vertically.
                nw=w; nh=(int)(w/originalRatio); ny=(h-nh)/2;
            }
            if (!printed)
            {
                image= paintS.getImage(name,nw,nh,smooth);
                g.drawImage(image,x+nx,y+ny);
            }
            else
            {
                // When printed without smoothing, the original image fetched above is scaled to nw
                // by nh by drawImage itself.
                if (smooth) image= paintS.getImage(name,nw,nh,true);
                g.drawImage(image,x+nx,y+ny,nw,nh,null);
            }
        }
    }

   public void paintAfterKids(QtElement e,Graphics g) { /*unused*/ }
}
