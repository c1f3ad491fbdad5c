package qline.menutree;

import qline.menu.DefaultMenuActionFunction;

/**
 * Menu action (FUNC) opening the launch tree of the menu named by the MENU argument.
 */
public class LaunchTreeRunner extends DefaultMenuActionFunction {

	@Override
	public void run() {
		new LaunchTreeWindow(args.getString("MENU")).runCenter(mp, parentWindow);
	}

}
