/*
 * Keeps an element's absolute X and Y equal to its father's absolute coordinate plus its own
 * relative one. These updates are triggered by changes to the relative or father-absolute params,
 * as listed in getChangeProcs. absolutexchange and absoluteychange do the reverse, deriving the
 * relative coordinate from the absolute one.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugHelloClient;
import qline.qtenberg.QtPlugMethod;
import qline.qtenberg.QtPlugin;

public class QtPlugAbsolutePositionUpdater extends QtPlugin implements QtPlugHelloClient {
public void helloCreated( QtElement e ) {
 }

public Array getChangeProcs() {
 Array a = new Array();
 a.add( new QtPlugMethod( QtConst.PARAM_X, this, "xchange" ) );
 a.add( new QtPlugMethod( QtConst.PARAM_Y, this, "ychange" ) );
 a.add( new QtPlugMethod( QtConst.PARAM_FATHER_ABSOLUTE_X, this, "fatherxchange" ) );
 a.add( new QtPlugMethod( QtConst.PARAM_FATHER_ABSOLUTE_Y, this, "fatherychange" ) );
 return a;
 }

public void helloInCache( QtElement e ) {
 // xchange and ychange read the father's coordinates, so elements without a father are skipped.
 if ( e.getFather() == null ) return;
 xchange( e );
 ychange( e );
 }

public void byebyeFromCache( QtElement e ) {
 }

public void xchange( QtElement e ) {
 before();
 // For example, a father at absolute 100 and a relative X of 15 give an absolute X of 115.
 e.setParam( QtConst.PARAM_ABSOLUTE_X, e.getFather().getParamDouble(
QtConst.PARAM_ABSOLUTE_X ) + e.getParamDouble( QtConst.PARAM_X ) );
 after();
 }

public void ychange( QtElement e ) {
 before();
 e.setParam( QtConst.PARAM_ABSOLUTE_Y, e.getFather().getParamDouble(
QtConst.PARAM_ABSOLUTE_Y ) + e.getParamDouble( QtConst.PARAM_Y ) );
 after();
 }

public void fatherxchange( QtElement e ) {
 xchange( e ); }

public void fatherychange( QtElement e ) {
 ychange( e ); }

public void absolutexchange( QtElement e ) {
 before();
 // Subtracts the element's own stored father coordinate, not one read from the father object.
 e.setParam( QtConst.PARAM_X, e.getParamDouble(
QtConst.PARAM_ABSOLUTE_X ) - e.getParamDouble( QtConst.PARAM_FATHER_ABSOLUTE_X ) );
after();
 }

public void absoluteychange( QtElement e ) {
 before();
  e.setParam( QtConst.PARAM_Y, e.getParamDouble(
QtConst.PARAM_ABSOLUTE_Y ) - e.getParamDouble( QtConst.PARAM_FATHER_ABSOLUTE_Y ) );
after();
 }

private void before() {
 }

private void after() {
}

}
