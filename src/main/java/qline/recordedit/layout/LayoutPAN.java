/*
 * Layout element listing nested elements in one direction, HORIZONTAL or VERTICAL, which
 * createElement chooses from the keyword. read keeps parsing nested elements while the next token
 * is of type 8, then expects the closing 19.
 */
package qline.recordedit.layout;

import qline.basics.Array;
import qline.config.Tokenizer;

public class LayoutPAN extends LayoutElement {
 public final static int HORIZONTAL = 1;
 public final static int VERTICAL = 2;
 
 private int type;
 private Array elems;
 
 public LayoutPAN(int type) {
   super();
   this.type = type;
   elems = new Array();
 }
 
 
 @Override
 public void read(Tokenizer t) {
   t.test(18);
   while (t.getType() == 8) elems.add(LayoutElement.createElement(module, tabname, t)); 
   t.test(19);
 }
 
 
 public boolean isHorizontal() {
   if (type == HORIZONTAL) return true;
   return false;
 }
 
 
 public int getElementCount() {
   return elems.getSize();
 }
 
 
 public LayoutElement getElement(int index) {
   return ((LayoutElement)elems.get(index));
 }
}
