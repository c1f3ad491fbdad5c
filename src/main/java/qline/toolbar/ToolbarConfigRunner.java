/*
 * Menu action that opens the toolbar manager's settings window at point (50, 50), using mp and
 * parentWindow inherited from DefaultMenuActionFunction.
 */
package qline.toolbar;

import qline.application.Application;
import qline.menu.DefaultMenuActionFunction;
import qline.scm.Point;

/** 
 * Obs³uga akcji do ustawieñ toolbaru.
 *
 */
public class ToolbarConfigRunner extends DefaultMenuActionFunction {

	@Override
	public void run() {
		Application.app.getToolbarManager().getConfigWindow().runAtPoint(mp, parentWindow, new Point(50, 50));
	}

}
