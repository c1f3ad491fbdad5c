/*
 * Gives every cell of a buffer element a unique buffer id derived from its preferred id, whenever
 * the element's kids change. The element's kids are rows, and each row's kids are cells. fillS is
 * refreshed once after all cells are named.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugHelloClient;
import qline.qtenberg.QtPlugMethod;
import qline.qtenberg.QtPlugin;

public class QtPlugCellBufferNamer extends QtPlugin implements QtPlugHelloClient {
public static final String CELL_PREFIX = "CELL";
public static final String HEAD_PREFIX = "HEAD";
public static final String BODY_PREFIX = "COL";
public static final String FOOT_PREFIX = "FOOT";

public Array getChangeProcs() {
 Array a = new Array();
 a.add( new QtPlugMethod( QtConst.PARAM_KIDS, this, "kidsChange"));
 return a;
 }

public void helloInCache( QtElement e ) {
 kidsChange( e );
 }

public void byebyeFromCache( QtElement e ) { }

public void kidsChange( QtElement e ) {
 if ( e.getParamInt( QtConst.PARAM_IS_PRINTED ) != 0 ) return; //zero dla bufora
 boolean looped = e.getParamInt( QtConst.PARAM_IS_LOOPED ) == 1;

 ReadOnlyArray lines = e.getParamArray( QtConst.PARAM_KIDS );

 if ( !looped )
  nameLines( e, lines, 0, lines.getSize(), CELL_PREFIX );
 else {
  // LOOP_POS counts from 1. With 6 rows, position 3 and count 2, the head is rows 0–1, the body
  // rows 2–3 and the foot rows 4–5.
  int posLoop = e.getParamInt( QtConst.PARAM_LOOP_POS )-1;
  int loopCount = e.getParamInt( QtConst.PARAM_LOOP_COUNT );

  nameLines( e, lines, 0, posLoop, HEAD_PREFIX );
  nameLines( e, lines, posLoop, loopCount, BODY_PREFIX );
  nameLines( e, lines, posLoop + loopCount, lines.getSize() - (posLoop + loopCount), FOOT_PREFIX );
  }

 fillS.updateBuffers( e );
 }

/**
 * Names count rows starting at pos. The name comes from fillS for the cell's preferred id; prefix,
 * x and y do not enter it.
 */
private void nameLines( QtElement e, ReadOnlyArray lines, int pos, int count, String prefix ) {
 int y = 0;
 for ( int i=pos; i<pos+count; i++ ) {
  QtElement tr = ((QtElement)lines.get(i));
  ReadOnlyArray cols = tr.getParamArray( QtConst.PARAM_KIDS );
  int x = 0;
  for ( int j=0; j<cols.getSize(); j++ ) {
   QtElement cell = ((QtElement)cols.get(j));
   e.getParamString( QtConst.PARAM_BUFFER_ID );
   String nice = cell.getParamString( QtConst.PARAM_BUFFER_PREFFERED_ID );

   cell.setParam( QtConst.PARAM_BUFFER_ID, fillS.getUniqueBufferName( nice, cell ) );

  ++x; }
  ++y; }
 }

 }
