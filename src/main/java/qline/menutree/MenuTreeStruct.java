package qline.menutree;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.TreeStruct;

/**
 * Tree of menu and menu items.
 * 
 * Keeps the children keys in insertion order and returns them from
 * {@link #getKeys()}.
 * 
 */
public class MenuTreeStruct extends TreeStruct {
  private Array keys = new Array();

  public MenuTreeStruct() {
    super();
  }

  public MenuTreeStruct(Object value) {
    super(value);
  }

  @Override
  public void putChild(Object key, TreeStruct child) {
    super.putChild(key, child);
    // keys mirrors the children in insertion order. putChild and removeChild must keep both in
    // step.
    keys.add(key);
  }

  @Override
  public FinalArray getKeys() {
    return keys.makeFinal();
  }

  @Override
  public void removeChild(Object key) {
    super.removeChild(key);
    keys.remove(key);
  }

}
