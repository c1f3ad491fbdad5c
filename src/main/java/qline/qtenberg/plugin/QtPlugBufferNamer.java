/*
 * Keeps an element's buffer id a unique form of its preferred id and tells fillS whenever that id
 * changes. This runs when the preferred id changes, and on entry to the cache for elements not
 * marked as printed.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugHelloClient;
import qline.qtenberg.QtPlugMethod;
import qline.qtenberg.QtPlugin;

public class QtPlugBufferNamer extends QtPlugin implements QtPlugHelloClient {
public void helloCreated( QtElement e ) {
 }

public Array getChangeProcs() {
 Array a = new Array();
 a.add( new QtPlugMethod( QtConst.PARAM_BUFFER_PREFFERED_ID, this, "_idChange"));
 return a;
 }

public void helloInCache( QtElement e ) {
 if ( e.getParamInt( QtConst.PARAM_IS_PRINTED ) == 1 ) return;
 _idChange( e );
 }

public void byebyeFromCache( QtElement e ) {
 }

public void _idChange( QtElement e ) {
 String current = e.getParamString(QtConst.PARAM_BUFFER_PREFFERED_ID );
 String before = e.getParamString( QtConst.PARAM_BUFFER_ID );
 String correct = fillS.getUniqueBufferName( current, e);
 // Only a differing name is written back and reported to fillS.
 if ( !correct.equals( before ) ) {
  e.setParam( QtConst.PARAM_BUFFER_ID, correct );
  fillS.updateBufferName( e );
  }
 }

 }
