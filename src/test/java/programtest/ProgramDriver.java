package programtest;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import qline.application.Application;
import qline.basics.ReadOnlyRecord;
import qline.config.Config;
import qline.qwindows.engine.WindowPanel;
import qline.scm.Component;

/**
 * Drives the running program in the test's JVM: the windows open on the main panel, keys through
 * java.awt.Robot, and the tables emptied through JDBC. The tests run in app/, the program's working
 * directory, against the database of app/qline.txt, on the display in DISPLAY.
 */
public final class ProgramDriver {

	private static Robot robot;

	private ProgramDriver() {
	}

	/** Runs r (such as new Start("./")) in a daemon thread, as Main runs Start. */
	public static Thread startInBackground(Runnable r) {
		Thread t = new Thread(r, "program");
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Titles of the windows open on the main panel, outermost first. */
	public static List<String> windowTitles() {
		List<String> titles = new ArrayList<String>();
		if (Application.app != null && Application.app.getMainPanel() != null)
			collect(Application.app.getMainPanel(), titles, Collections.newSetFromMap(new IdentityHashMap<>()));
		return titles;
	}

	// seen: a component reached on two paths (child and conductor body) is walked once
	private static void collect(Component c, List<String> titles, Set<Component> seen) {
		if (c == null || !seen.add(c))
			return;
		if (c instanceof WindowPanel)
			titles.add(((WindowPanel) c).getTitleParam().getString());
		Object count = call(c, "getChildCount");
		if (count instanceof Integer)
			for (int i = 0; i < (Integer) count; i++)
				collect((Component) call(c, "getChild", i), titles, seen);
		Object child = call(c, "getChild");
		if (child instanceof Component)
			collect((Component) child, titles, seen);
		Object body = call(c, "getConductorBody");
		if (body instanceof Component)
			collect((Component) body, titles, seen);
	}

	private static Object call(Object o, String name, Object... args) {
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			for (Method m : k.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(o, args);
					} catch (Exception e) {
						return null;
					}
				}
			}
		}
		return null;
	}

	/** Waits until a window with this title is open; fails after the timeout. */
	public static void waitForWindow(String title) {
		waitFor(() -> windowTitles().contains(title), "window \"" + title + "\", open: ");
	}

	/** Waits until no window with this title is open. */
	public static void waitForNoWindow(String title) {
		waitFor(() -> !windowTitles().contains(title), "closing of \"" + title + "\", open: ");
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(Condition c, String what) {
		long end = System.currentTimeMillis() + 30000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + windowTitles());
			pause(100);
		}
		pause(300);
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses and releases the keys one after another (KeyEvent codes). */
	public static void keys(int... codes) {
		for (int code : codes) {
			robot().keyPress(code);
			robot().keyRelease(code);
			pause(150);
		}
	}

	/** Holds the first key while pressing the second, as Shift+Tab. */
	public static void chord(int held, int code) {
		robot().keyPress(held);
		keys(code);
		robot().keyRelease(held);
		pause(150);
	}

	/** Types lower-case letters, digits and spaces. */
	public static void type(String text) {
		for (char ch : text.toCharArray())
			keys(KeyEvent.getExtendedKeyCodeForChar(ch));
	}

	private static Robot robot() {
		if (robot == null) {
			try {
				robot = new Robot();
			} catch (AWTException e) {
				throw new RuntimeException(e);
			}
			robot.setAutoDelay(20);
		}
		return robot;
	}

	/** Empties the tables in the program's PostgreSQL database, the one app/qline.txt names. */
	public static void emptyTables(String... tables) {
		ReadOnlyRecord db = ((ReadOnlyRecord) Config.read("qline.txt")).getRecord("Database")
				.getRecord("PostgreSQL").getRecord("Connection");
		String url = "jdbc:postgresql://" + db.getString("serverName") + ":" + db.getInt("portNumber") + "/"
				+ db.getString("databaseName");
		try (Connection c = DriverManager.getConnection(url, db.getString("user"), db.getString("password"));
				Statement s = c.createStatement()) {
			for (String t : tables)
				s.executeUpdate("DELETE FROM " + t);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
