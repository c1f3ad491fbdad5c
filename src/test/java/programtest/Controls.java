package programtest;

import java.awt.AWTException;
import java.awt.Container;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import qline.application.Application;
import qline.basics.Action;
import qline.menu.MenuItem;
import qline.scm.Component;
import qline.scm.Rectangle;

/**
 * The program's own controls found in its component tree (buttons and menu items by the label of
 * their action, other controls by class), and mouse clicks on them through java.awt.Robot, for
 * buttons that show only an image.
 */
public final class Controls {

	private static Robot robot;

	private Controls() {
	}

	public interface Test {
		boolean holds(Component c);
	}

	/** The first component under the main panel for which the test holds, or null. */
	public static Component find(Test test) {
		return find(Application.app.getMainPanel(), test, Collections.newSetFromMap(new IdentityHashMap<>()));
	}

	private static Component find(Component c, Test test, Set<Component> seen) {
		if (c == null || !seen.add(c))
			return null;
		if (test.holds(c))
			return c;
		Object count = call(c, "getChildCount");
		if (count instanceof Integer)
			for (int i = 0; i < (Integer) count; i++) {
				Component f = find((Component) call(c, "getChild", i), test, seen);
				if (f != null)
					return f;
			}
		for (String m : new String[] { "getChild", "getConductorBody" }) {
			Object child = call(c, m);
			if (child instanceof Component) {
				Component f = find((Component) child, test, seen);
				if (f != null)
					return f;
			}
		}
		return null;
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
		click(find(x -> call(x, "getAction") instanceof Action
				&& label.equals(((Action) call(x, "getAction")).getLabel())));
	}

	/** Runs the menu item with this label: a click on it gives it the focus and runs it. */
	public static void choose(String label) {
		ProgramDriver.waitFor(() -> find(x -> x instanceof MenuItem
				&& label.equals(((MenuItem) x).getAction().getLabel())) != null, "menu item " + label);
		click(find(x -> x instanceof MenuItem && label.equals(((MenuItem) x).getAction().getLabel())));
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

	/** A left click in the middle of the component, as a person would click it. */
	public static void click(Component c) {
		Rectangle r = (Rectangle) call(c, "getAbsoluteRectangle");
		java.awt.Point o = canvas(Application.app.getFrame().getJavaFrame()).getLocationOnScreen();
		if (robot == null) {
			try {
				robot = new Robot();
			} catch (AWTException e) {
				throw new RuntimeException(e);
			}
		}
		robot.mouseMove(o.x + r.getX() + r.getW() / 2, o.y + r.getY() + r.getH() / 2);
		ProgramDriver.pause(300);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// held while the control takes the focus: a menu item runs on the release only then
		ProgramDriver.pause(300);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		ProgramDriver.pause(500);
	}

	private static java.awt.Component canvas(java.awt.Component c) {
		if (c instanceof java.awt.Canvas || !(c instanceof Container))
			return c;
		return canvas(((Container) c).getComponent(0));
	}

	private static Object call(Object o, String name, Object... args) {
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
			for (Method m : k.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(o, args);
					} catch (Exception e) {
						return null;
					}
				}
		return null;
	}
}
