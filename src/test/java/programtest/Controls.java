package programtest;

import java.awt.event.KeyEvent;

import qline.application.Application;
import qline.basics.Action;
import qline.scm.Component;

/**
 * The program's own controls found in its component tree (buttons and menu items by the label of
 * their action, other controls by class), and mouse clicks on them through java.awt.Robot, for
 * buttons that show only an image.
 */
public final class Controls {

	private Controls() {
	}

	public interface Test {
		boolean holds(Component c);
	}

	/** The first component under the main panel for which the test holds, or null. */
	public static Component find(Test test) {
		return ProgramDriver.find(Component.class, test::holds);
	}

	/** The action of the button or menu item with this label. */
	public static Action action(String label) {
		Component c = find(x -> call(x, "getAction") instanceof Action
				&& label.equals(((Action) call(x, "getAction")).getLabel()));
		if (c == null)
			throw new AssertionError("no control \"" + label + "\"");
		return (Action) call(c, "getAction");
	}

	/** Clicks the button or menu item with this label. */
	public static void click(String label) {
		ProgramDriver.click(find(x -> call(x, "getAction") instanceof Action
				&& label.equals(((Action) call(x, "getAction")).getLabel())));
	}

	/** On an empty USERS table: starts the program as Main does, past the welcome screen to the main menu. */
	public static Thread welcome() {
		ProgramDriver.emptyTables("USERS");
		Thread program = ProgramDriver.startInBackground(() -> {
			try {
				Class.forName("Start").getConstructor(String.class).newInstance("./");
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		ProgramDriver.waitForWindow("Powitanie");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("Menu g\u0142\u00f3wne");
		return program;
	}

	/** Logs in with this login and password on the login window. */
	public static void login(String login, String password) {
		ProgramDriver.waitForWindow("Login");
		ProgramDriver.type(login);
		ProgramDriver.keys(KeyEvent.VK_TAB);
		ProgramDriver.type(password);
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("Menu g\u0142\u00f3wne");
	}

	/** Escape from the open menus, no backup, end of work, and Start returns. */
	public static void leave(Thread program, int escapes) throws InterruptedException {
		for (int i = 0; i < escapes; i++)
			ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForWindow("Backup");
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		ProgramDriver.waitForNoWindow("Backup");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		program.join(20000);
		if (program.isAlive())
			throw new AssertionError("Start did not return");
	}

	private static Object call(Object o, String name) {
		return ProgramDriver.call(o, name);
	}
}
