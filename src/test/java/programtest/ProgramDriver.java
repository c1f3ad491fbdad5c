package programtest;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import qline.application.Application;
import qline.basics.ReadOnlyRecord;
import qline.config.Config;
import qline.database.Table;
import qline.database.Transaction;
import qline.qwindows.engine.WindowPanel;
import qline.scm.Component;
import qline.scm.Rectangle;
import qline.win.bricks.AbstractButton;

/**
 * Drives the running program in the test's JVM: the windows open on the main panel, keys through
 * java.awt.Robot, and the tables emptied through JDBC. The tests run in app/, the program's working
 * directory, against the database of app/qline.txt, on the display in DISPLAY.
 */
public final class ProgramDriver {

	private static Robot robot;

	private ProgramDriver() {
	}

	/** The program as Start opens it, without a frame: its config and its default base node. */
	public static Application openWithoutFrame() {
		Application app = new Application(true, false, "./");
		app.readParams();
		app.getBaseNodeManager().initBaseNode(app.getDefaultBaseNodeType());
		return app;
	}

	/** The records of a table in ID order, each as its string. */
	public static List<String> rows(String table) {
		List<String> rows = new ArrayList<String>();
		Transaction tr = Application.app.getBaseTabDefBlock(table).getBaseNode().createTransaction();
		Table t = tr.openTable(table, "ID");
		for (t.setFirst(); t.isCurrent(); t.next())
			rows.add(t.get().toString());
		t.dispose();
		tr.dispose();
		return rows;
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
			collect(Application.app.getMainPanel(), titles, new HashSet<Component>());
		return titles;
	}

	private static void collect(Component c, List<String> titles, Set<Component> seen) {
		if (!seen.add(c))
			return;
		if (c instanceof WindowPanel)
			titles.add(((WindowPanel) c).getTitleParam().getString());
		for (Component child : children(c))
			collect(child, titles, seen);
	}

	/** The children of a component (a conductor's child may also be reached through its body). */
	static Set<Component> children(Component c) {
		Set<Component> children = new LinkedHashSet<Component>();
		Object count = call(c, "getChildCount");
		if (count instanceof Integer)
			for (int i = 0; i < (Integer) count; i++)
				children.add((Component) call(c, "getChild", i));
		for (String m : new String[] { "getChild", "getConductorBody" }) {
			Object child = call(c, m);
			if (child instanceof Component)
				children.add((Component) child);
		}
		children.remove(null);
		return children;
	}

	/** The first component on the main panel, depth first, of this class that passes the test. */
	public static <T> T find(Class<T> type, Predicate<T> test) {
		return Application.app == null ? null : find(Application.app.getMainPanel(), type, test, new HashSet<Component>());
	}

	private static <T> T find(Component c, Class<T> type, Predicate<T> test, Set<Component> seen) {
		if (!seen.add(c))
			return null;
		if (type.isInstance(c) && test.test(type.cast(c)))
			return type.cast(c);
		for (Component child : children(c)) {
			T t = find(child, type, test, seen);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Presses the button labelled so: its action runs in the program's thread, as after a click. */
	public static void press(String label) {
		waitFor(() -> find(AbstractButton.class, b -> b.getAction() != null && label.equals(b.getAction().getLabel())) != null,
				"button " + label);
		AbstractButton b = find(AbstractButton.class, x -> x.getAction() != null && label.equals(x.getAction().getLabel()));
		post(() -> b.getAction().run());
	}

	/** Presses the button labelled so in the window with this title (other windows may have one too). */
	public static void press(String window, String label) {
		for (Component c : find(window, AbstractButton.class))
			if (label.equals(((AbstractButton) c).getAction().getLabel())) {
				post(() -> ((AbstractButton) c).getAction().run());
				return;
			}
		throw new AssertionError("no " + label + " in " + window);
	}

	/** Runs r in the program's thread, as the program runs a click or a key. */
	public static void post(Runnable r) {
		Application.app.getProcQueue().postProc(r);
	}

	/** The components of this class inside the window with this title, in tree order. */
	public static List<Component> find(String windowTitle, Class<?> type) {
		List<Component> found = new ArrayList<Component>();
		walk(Application.app.getMainPanel(), windowTitle == null, windowTitle, type, found, new HashSet<Component>());
		return found;
	}

	private static void walk(Component c, boolean inside, String title, Class<?> type, List<Component> found,
			Set<Component> seen) {
		if (!seen.add(c))
			return;
		if (c instanceof WindowPanel && !inside) // windows inside it (a tree view) stay in it
			inside = title.equals(((WindowPanel) c).getTitleParam().getString());
		if (inside && type.isInstance(c))
			found.add(c);
		for (Component child : children(c))
			walk(child, inside, title, type, found, seen);
	}

	/** A left click in the middle of the component, as a person would click it. */
	public static void click(Component c) {
		Rectangle r = (Rectangle) call(c, "getAbsoluteRectangle");
		java.awt.Point p = canvas(Application.app.getFrame().getJavaFrame()).getLocationOnScreen();
		robot().mouseMove(p.x + r.getX() + r.getW() / 2, p.y + r.getY() + r.getH() / 2);
		pause(300);
		robot().mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// held while the control takes the focus: a menu item runs on the release only then
		pause(300);
		robot().mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		pause(500);
	}

	private static java.awt.Component canvas(java.awt.Component c) {
		if (c instanceof java.awt.Canvas || !(c instanceof java.awt.Container))
			return c;
		return canvas(((java.awt.Container) c).getComponent(0));
	}

	/** A field's value, read by reflection (as a test reads a window's state). */
	public static Object field(Object o, String name) {
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				java.lang.reflect.Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	/** Methods found by class, name and parameter count (null: none); the tree walks ask often. */
	private static final Map<String, Method> methods = new HashMap<String, Method>();

	static Object call(Object o, String name, Object... args) {
		String key = o.getClass().getName() + "." + name + "/" + args.length;
		if (!methods.containsKey(key)) {
			Method found = null;
			for (Class<?> k = o.getClass(); k != null && found == null; k = k.getSuperclass())
				for (Method m : k.getDeclaredMethods())
					if (found == null && m.getName().equals(name) && m.getParameterCount() == args.length)
						found = m;
			if (found != null)
				found.setAccessible(true);
			methods.put(key, found);
		}
		Method m = methods.get(key);
		try {
			return m == null ? null : m.invoke(o, args);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Waits until a window with this title is open and has the key focus, the program's frame too,
	 * so that the keys sent next reach it; fails after the timeout.
	 */
	public static void waitForWindow(String title) {
		waitFor(() -> Application.app != null && Application.app.getFrame() != null
				&& canvas(Application.app.getFrame().getJavaFrame()).isFocusOwner()
				&& find(WindowPanel.class, w -> title.equals(w.getTitleParam().getString())
						&& Boolean.TRUE.equals(call(field(w, "myKeyConductor"), "hasKeyFocus"))) != null,
				"window \"" + title + "\" with the focus, open: ");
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

	/** Empties the tables in the program's PostgreSQL database. */
	public static void emptyTables(String... tables) {
		String[] statements = new String[tables.length];
		for (int i = 0; i < tables.length; i++)
			statements[i] = "DELETE FROM " + tables[i];
		sql(statements);
	}

	/** Runs SQL statements on the program's PostgreSQL database, the one app/qline.txt names. */
	public static void sql(String... statements) {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			for (String t : statements)
				s.executeUpdate(t);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The first column of every row a query gives, trimmed (CHAR columns come padded). */
	public static List<String> column(String query) {
		List<String> values = new ArrayList<String>();
		try (Connection c = connect(); ResultSet r = c.createStatement().executeQuery(query)) {
			while (r.next())
				values.add(r.getString(1).trim());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private static Connection connect() throws SQLException {
		ReadOnlyRecord db = ((ReadOnlyRecord) Config.read("qline.txt")).getRecord("Database")
				.getRecord("PostgreSQL").getRecord("Connection");
		return DriverManager.getConnection("jdbc:postgresql://" + db.getString("serverName") + ":"
				+ db.getInt("portNumber") + "/" + db.getString("databaseName"), db.getString("user"),
				db.getString("password"));
	}
}
