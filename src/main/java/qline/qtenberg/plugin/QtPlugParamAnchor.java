/*
 * Keeps two element parameters linked, both named in the init record: the target equals the anchor
 * plus plusValue. getChangeProcs registers anchorChange and paramChange as change handlers, so
 * editing either side rewrites the other. helloInCache reads plusValue and pushes the anchor into
 * the target once. Example: anchor 10.0 with plusValue 2.5 gives a target of 12.5; setting the
 * target to 20.0 moves the anchor to 17.5.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qtenberg.ParamValidator;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtEngine;
import qline.qtenberg.QtPlugHelloClient;
import qline.qtenberg.QtPlugMethod;
import qline.qtenberg.QtPlugin;

public class QtPlugParamAnchor extends QtPlugin implements QtPlugHelloClient,ParamValidator {
  public static final String FIELD_PARAM="param";
  public static final String FIELD_ANCHOR="anchorTo";
  public static final String FIELD_PLUSVAL="plusValue";
  /**
   * Read from the init record in helloInCache, so it stays 0 until the first element enters the
   * cache; a value of 0 skips the arithmetic in both directions.
   */
  double plusValue;
  public boolean init(ReadOnlyRecord r,String name,QtEngine engine) {
    super.init(r,name,engine);
    // Replaces both names from the init record with the engine's constant parameter names, so
    // later getString calls return names that match element parameters.
    Record newRecord=new Record(initRecord);
    newRecord.put(FIELD_ANCHOR,QtConst.getConstParamName(initRecord.getString(FIELD_ANCHOR)));
    newRecord.put(FIELD_PARAM,QtConst.getConstParamName(initRecord.getString(FIELD_PARAM)));
    initRecord=newRecord;
    return true;
  }
  public void helloCreated(QtElement e) {
  }
  public Array getChangeProcs() {
    Array procs=new Array();
    procs.add(new QtPlugMethod(initRecord.getString(FIELD_ANCHOR),this,"anchorChange"));
    procs.add(new QtPlugMethod(initRecord.getString(FIELD_PARAM),this,"paramChange"));
    return procs;
  }
  public void helloInCache(QtElement e) {
    plusValue=initRecord.getDouble(FIELD_PLUSVAL,0);
    anchorChange(e);
  }
  public void byebyeFromCache(QtElement e) {
  }
  public void anchorChange(QtElement e) {
    Object val=e.getParamValue(initRecord.getString(FIELD_ANCHOR));
    // A non-zero offset needs the anchor value to be a Double; any other type fails the cast.
    if(plusValue!=0) val=new Double(((Double)val).doubleValue()+plusValue);
    e.setParam(initRecord.getString(FIELD_PARAM),val);
  }
  public void paramChange(QtElement e) {
    Object val=e.getParamValue(initRecord.getString(FIELD_PARAM));
    if(plusValue!=0) val=new Double(((Double)val).doubleValue()-plusValue);
    e.setParam(initRecord.getString(FIELD_ANCHOR),val);
  }
  /**
   * Id 1 is limited against the anchor parameter and id 0 against the target; any other id returns
   * null.
   */
  public Object limitValue(QtElement e,int id,Object value) {
    Object res=null;
    if(id==1) res=e.limitValue(initRecord.getString(FIELD_ANCHOR),value);
    if(id==0) res=e.limitValue(initRecord.getString(FIELD_PARAM),value);
    return res;
  }
}
