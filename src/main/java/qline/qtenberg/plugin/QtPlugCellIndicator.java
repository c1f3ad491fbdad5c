/*
 * Draws the four border lines of table cells after their kids are painted, each side with its own
 * line type and colour. Rescaling asks paintS to repaint the element.
 */
package qline.qtenberg.plugin;

import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugPaintClient;
import qline.qtenberg.QtPlugRescalingClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Color;
import qline.scm.Graphics;

public class QtPlugCellIndicator extends QtPlugin implements QtPlugPaintClient, QtPlugRescalingClient {

public void rescale( QtElement e ) {
 paintS.needPaint(e, false ); }

public void paint( QtElement e, Graphics g ) { }
public void paintAfterKids( QtElement e, Graphics g ) {
 // Non-table cells get no borders.
 if ( e.getParamInt( QtConst.PARAM_CELL_IS_TABLE ) == 0 ) return;
 double x = getPaintStartX( e );
 double y = getPaintStartY( e );
 double sx = getPaintStopX( e );
 double sy = getPaintStopY( e );

 // North runs along the top edge y, south along the bottom edge sy, west along the left edge x and
 // east along the right edge sx.
 paintLine( g, x, y, sx, y,
 e.getParamInt(QtConst.PARAM_CELL_N_TYPE), QtConst.getColor(e.getParamString(QtConst.PARAM_CELL_N_COLOR)) );
 paintLine( g, x, sy, sx, sy,
 e.getParamInt(QtConst.PARAM_CELL_S_TYPE), QtConst.getColor(e.getParamString(QtConst.PARAM_CELL_S_COLOR)) );
 paintLine( g, x, y, x, sy,
 e.getParamInt(QtConst.PARAM_CELL_W_TYPE), QtConst.getColor(e.getParamString(QtConst.PARAM_CELL_W_COLOR)) );
 paintLine( g, sx, y, sx, sy,
 e.getParamInt(QtConst.PARAM_CELL_E_TYPE), QtConst.getColor(e.getParamString(QtConst.PARAM_CELL_E_COLOR)) );
 }

private void paintLine( Graphics g, double x1, double y1, double x2, double y2, int type, Color c ) {
 // Type 4 draws a type 3 line in the side's colour, then a white type 2 line over the same
 // coordinates. Every other type goes straight to QtPlugTableOutlinePainter with paintS.
 if ( type == 4 ) {
  paintLine( g, x1, y1, x2, y2, 3, c );
  paintLine( g, x1, y1, x2, y2, 2, Color.WHITE );
  }
 else QtPlugTableOutlinePainter.paintLine( paintS, g, x1, y1, x2, y2, type, c );
 }


protected double getPaintStartX( QtElement e ) {
 return e.getParamDouble( QtConst.PARAM_ABSOLUTE_X );
 }

protected double getPaintStartY( QtElement e ) {
 return e.getParamDouble( QtConst.PARAM_ABSOLUTE_Y );
 }

protected double getPaintStopX( QtElement e ) {
 return e.getParamDouble( QtConst.PARAM_ABSOLUTE_X ) + e.getParamDouble( QtConst.PARAM_WIDTH );
 }

protected double getPaintStopY( QtElement e ) {
 return e.getParamDouble( QtConst.PARAM_ABSOLUTE_Y ) + e.getParamDouble( QtConst.PARAM_HEIGHT );
 }

 }
