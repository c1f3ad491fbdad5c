package programtest;

import static org.junit.Assert.assertFalse;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import qline.application.Application;
import qline.basics.ReadOnlyRecord;
import qline.config.Config;
import qline.qwindows.engine.WindowPanel;
import qline.win.bricks.AbstractButton;

/**
 * Reads the running program's state (components on the main panel, their fields), presses a
 * button the way a click does (its action posted to the program's queue), and adds rows to the
 * program's database.
 */
public final class ProgramState {

	private ProgramState() {
	}

	/** The first component on the main panel, depth first, that is a type and passes the test. */
	public static <T> T find(Class<T> type, Predicate<T> test) {
		if (Application.app == null)
			return null;
		return find(Application.app.getMainPanel(), type, test);
	}

	private static <T> T find(Object c, Class<T> type, Predicate<T> test) {
		return find(c, type, test, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
	}

	/** Each component once: a conductor may show the same child as its child and its body. */
	private static <T> T find(Object c, Class<T> type, Predicate<T> test, Set<Object> seen) {
		if (c == null || !seen.add(c))
			return null;
		if (type.isInstance(c) && test.test(type.cast(c)))
			return type.cast(c);
		Object count = call(c, "getChildCount");
		if (count instanceof Integer)
			for (int i = 0; i < (Integer) count; i++) {
				T t = find(call(c, "getChild", i), type, test, seen);
				if (t != null)
					return t;
			}
		for (String m : new String[] { "getChild", "getConductorBody" }) {
			T t = find(call(c, m), type, test, seen);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Waits for a window with this title; like ProgramDriver's, with methods looked up once. */
	public static void waitForWindow(String title) {
		until(() -> find(WindowPanel.class, w -> title.equals(w.getTitleParam().getString())) != null, "window " + title);
	}

	public static void waitForNoWindow(String title) {
		until(() -> find(WindowPanel.class, w -> title.equals(w.getTitleParam().getString())) == null, "closing of " + title);
	}

	/** Waits until the condition holds; fails after 30 seconds. */
	public static void until(ProgramDriver.Condition c, String what) {
		long end = System.currentTimeMillis() + 30000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			ProgramDriver.pause(100);
		}
		ProgramDriver.pause(300);
	}

	private static final Map<String, Method> METHODS = new HashMap<String, Method>();

	private static Object call(Object o, String name, Object... args) {
		String key = o.getClass().getName() + "." + name + "/" + args.length;
		if (!METHODS.containsKey(key)) {
			Method found = null;
			for (Class<?> k = o.getClass(); k != null && found == null; k = k.getSuperclass())
				for (Method m : k.getDeclaredMethods())
					if (m.getName().equals(name) && m.getParameterCount() == args.length) {
						m.setAccessible(true);
						found = m;
						break;
					}
			METHODS.put(key, found);
		}
		Method m = METHODS.get(key);
		if (m == null)
			return null;
		try {
			return m.invoke(o, args);
		} catch (Exception e) {
			return null;
		}
	}

	/** A field of o, declared in its class or a superclass. */
	public static Object field(Object o, String name) {
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		throw new AssertionError("no field " + name + " in " + o.getClass());
	}

	/** Presses the button labelled so: its action runs in the program's thread, as after a click. */
	public static void press(String label) {
		until(() -> find(AbstractButton.class, b -> b.getAction() != null && label.equals(b.getAction().getLabel())) != null,
				"button " + label);
		AbstractButton b = find(AbstractButton.class, x -> x.getAction() != null && label.equals(x.getAction().getLabel()));
		post(() -> b.getAction().run());
	}

	/** Runs r in the program's thread, as the program runs a click or a key. */
	public static void post(Runnable r) {
		Application.app.getProcQueue().postProc(r);
	}

	/** Runs SQL statements on the program's database, the one app/qline.txt names. */
	public static void sql(String... statements) {
		ReadOnlyRecord db = ((ReadOnlyRecord) Config.read("qline.txt")).getRecord("Database")
				.getRecord("PostgreSQL").getRecord("Connection");
		String url = "jdbc:postgresql://" + db.getString("serverName") + ":" + db.getInt("portNumber") + "/"
				+ db.getString("databaseName");
		try (Connection c = DriverManager.getConnection(url, db.getString("user"), db.getString("password"));
				Statement s = c.createStatement()) {
			for (String t : statements)
				s.executeUpdate(t);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Empties DESIGN_CONTACTS and adds two contacts. */
	public static void twoContacts() {
		sql("DELETE FROM DESIGN_CONTACTS",
				"INSERT INTO DESIGN_CONTACTS VALUES (nextval('DESIGN_CONTACTS_SEQUENCE'),'Jan Kowalski','ul. Polna 1','00-001','Warszawa','123')",
				"INSERT INTO DESIGN_CONTACTS VALUES (nextval('DESIGN_CONTACTS_SEQUENCE'),'Anna Nowak','ul. Lipowa 7','30-002','Krakow','456')");
	}

	private static final String DESIGNERS = "Projektanci wydruk\u00f3w i skrypty";

	/** Starts the program (start is new Start("./")) to the main menu and opens the designers submenu (F9). */
	public static Thread startToDesigners(Runnable start) {
		ProgramDriver.emptyTables("USERS");
		twoContacts();
		Thread program = ProgramDriver.startInBackground(start);
		ProgramState.waitForWindow("Powitanie");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramState.waitForWindow("Menu g\u0142\u00f3wne");
		ProgramDriver.keys(KeyEvent.VK_F9);
		ProgramState.waitForWindow(DESIGNERS);
		return program;
	}

	/** Leaves the designers submenu and the program. */
	public static void leaveDesigners(Thread program) throws InterruptedException {
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramState.waitForNoWindow(DESIGNERS);
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramState.waitForWindow("Backup");
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		ProgramState.waitForNoWindow("Backup");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		program.join(20000);
		assertFalse("Start did not return", program.isAlive());
	}
}
