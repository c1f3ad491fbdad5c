/*
 * Wraps any value as a node of a debugging tree. An element expands into one child per param plus
 * a helloStatus entry, an array expands into one child per item, and any other value is a leaf
 * labelled name=value. getChildren builds new nodes from the engine's param manager on every call,
 * so expanding a node shows the current state.
 */
package qline.qtenberg;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.scm.Canvas;

/**
 * This one is for debugging the structure of tree of qtenberg 
 */
public class QtDebugTreeElement implements QtTreeElement {

  private String name;
  private Object val;
  private QtEngine engine;

  public QtDebugTreeElement(String name, Object val, QtEngine eng) {
    this.val = val;
    this.name = name;
    engine = eng;
  }

  public qline.basics.Array getChildren() {
    Array res = new Array();
    if (val instanceof QtElement) {
      QtElement e = (QtElement) val;
      ReadOnlyArray names = engine.getParamsMan().getNamesOfParams(e);
      for (int i = 0; i < names.getSize(); i++) {
        // check father:
	if (names.getString(i).equals(QtConst.PARAM_FATHER)) {
	  QtElement father = e.getFather();
	  if (father == null) res.add(new QtDebugTreeElement("father", "NULL !!!", engine));
	  else {
	    ReadOnlyArray fatherkids = father.getParamArray(QtConst.PARAM_KIDS);
	    if (fatherkids.find(e) == -1) {
	      // could be there bonus kid ?
	      String bonuskid = father.getParamString(QtConst.PARAM_BONUS_KID);
	      // The bonus-kid param name comes from data, so it is interned before being used as a
	      // param key.
	      if (bonuskid != null) bonuskid = QtConst.getConstParamName(bonuskid);
	      if ((bonuskid != null) && (father.getParamValue(bonuskid) == e)) {
		res.add(new QtDebugTreeElement("father", "ok (bonuskid)", engine));
	      }
	      else res.add(new QtDebugTreeElement("father", "not null, but W R O N G - "+father.getName(), engine));
	    }
	    else res.add(new QtDebugTreeElement("father", "Ok", engine));
	  }
	}
	else {
	  res.add(new QtDebugTreeElement(names.getString(i), e.getParamValue(names.getString(i)), engine));
	}
      }
      // Shows -999 when the element's temp record has no "hs" entry.
      res.add(new QtDebugTreeElement("helloStatus", ""+e.getTemp().getInt("hs", -999), engine));
    }
    else if (val instanceof ReadOnlyArray) {
      ReadOnlyArray array = (ReadOnlyArray) val;
      for (int i = 0; i < array.getSize(); i++) {
	Object item = array.get(i);
	// Arrays are labelled by their size and other items by their text, so each child reads as
	// "index:label".
	String subname = "";
	if (item instanceof QtElement) subname = ((QtElement)item).getParamString(QtConst.PARAM_NAME);
	else if (item instanceof ReadOnlyArray) subname = "["+((ReadOnlyArray)item).getSize()+"]";
	else subname = ""+item;
	res.add(new QtDebugTreeElement(i+":"+subname, item, engine));
      }
    }
      
    return res;
  }

  public String getName() {
    String res = name;
    if (!(val instanceof QtElement)) {
      if (val instanceof ReadOnlyArray) res+="["+((ReadOnlyArray)val).getSize()+"]";
      else res+="="+val;
    }
    return res;
  }

  public boolean isFolder() {
    if ((val instanceof QtElement) || (val instanceof ReadOnlyArray)) return true;
    return false;
  }

  public void setRefreshMethod(Runnable r) {
  }

  public Canvas getCanvas() {
    return null;
  }

  public Object getValue() {
    return this;
  }

  public void rightClick() {
  }

}
