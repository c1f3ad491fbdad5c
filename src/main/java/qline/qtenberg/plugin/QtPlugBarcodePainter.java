/*
 * Draws a barcode scaled to fill the element's width, starting at its scaled absolute top-left
 * corner. The standard is looked up by index in BarCode's list.
 */
package qline.qtenberg.plugin;

import qline.misc.BarCode;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugPaintClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Graphics;
import qline.scm.Point;

public class QtPlugBarcodePainter extends QtPlugin implements QtPlugPaintClient {

public void paint( QtElement e, Graphics g ) {
 int barcode = e.getParamInt( QtConst.PARAM_BARCODE_STANDARD );
 String std = BarCode.getStandards().getString( barcode );
 BarCode b = new BarCode( std );
 boolean ok = true;
 String contents = b.getSample();
 
 // Printed elements encode their text contents and draw nothing if the standard rejects that text;
 // otherwise the standard's sample is shown.
 if ( e.getParamInt( QtConst.PARAM_IS_PRINTED ) == 1 ) {
  contents = e.getParamString( QtConst.PARAM_TEXT_CONTENTS );
  if ( !b.correctString( contents ) ) ok = false;
  }

 if ( !ok ) return;

 countMagnification( b, paintS.scalePosX( getPaintStopX( e ))-paintS.scalePosX( getPaintStartX( e )), contents );
 b.drawCode( new Point( paintS.scalePosX( getPaintStartX( e )), paintS.scalePosY( getPaintStartY( e ))), g, contents );
 }

/**
 * Measures the code at magnification 1, then sets the ratio to the target width; a natural width
 * of 100 in a 250-wide box gives 2.5.
 */
private void countMagnification( BarCode bc, double width, String code ) {
 bc.setMagnification( 1d );
 String prn = code;
 double sx = bc.getWidth( prn );
 double gx = width;
 bc.setMagnification( gx / sx );
 }

public void paintAfterKids( QtElement e, Graphics g ) { }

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
