/*
 * A menu entry that only calls TransferAgent.initAutoInc.
 */
package qline.qdds;

import qline.menu.DefaultMenuActionFunction;

public class MenuActionInitAutoInc extends DefaultMenuActionFunction {
	  public void run()
	  {
	    TransferAgent.initAutoInc();
	  }
	}
