/*
 * Button action that builds a MenuAction from its configured field definition, the window's modal
 * parent and the record edit window, then runs it.
 */
package qline.recordedit.action;

import qline.config.ConfigTableFieldACTION;
import qline.menu.MenuAction;
import qline.qwindows.engine.Window;

public class ButtonFieldMenuAction extends BasicButtonFieldAction
{
  private ConfigTableFieldACTION def;

  public ButtonFieldMenuAction(ConfigTableFieldACTION def)
  {
    this.def = def;
  }

  public void run()
  {
    // recEdit is set by setParams, so that call must come before run.
    MenuAction ma = new MenuAction(def, Window.getModalParentFromWindow(recEdit), recEdit);
    ma.run();
  }
}
