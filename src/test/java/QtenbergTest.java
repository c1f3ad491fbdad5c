/*
 * Runs the Qtenberg designer inside the program and checks what it produces: a saved printout (its
 * encoding, version and date), the preview of the contacts, the buffer watch and profiler windows,
 * copy and paste on the root, a text painted in its colour, and the code editor's cursor. Two
 * further tests call QtIO directly on version translation and on loading an older file. Each UI
 * test opens the designer with ProgramState.startToDesigners and openEditor and ends with
 * closeEditor and leaveDesigners. The engine and its setup windows are reached through private
 * fields read by ProgramDriver.field, and changes to them are handed to ProgramDriver.post.
 */
import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import programtest.ProgramDriver;
import programtest.ProgramState;
import qline.basics.Date;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.qtenberg.CodeEditBody;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtDesktop;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtEngine;
import qline.qtenberg.QtIO;
import qline.qtenberg.QtSetupManager;
import qline.qtenberg.plugin.QtPlugTextPainter;
import qline.qvg.QVGLoggerGraphics;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.Component;
import qline.win.bricks.AbstractButton;

/**
 * The Qtenberg designer from the main menu (F9, then 2 and 3): a printout saved from the designer,
 * loaded and run on the contacts from PostgreSQL to a page.
 */
public class QtenbergTest {

	/**
	 * Matched as the whole window title, path and version included, so changing either breaks
	 * every wait on it.
	 */
	private static final String EDITOR = "Edycja Wydruku [qtenberg/printouts/contacts.qt] - Qtenberg ver.1.18";

	/** Text contents (and left edges, in mm on the page) of the element and everything under it. */
	static void texts(QtElement e, List<String> out) {
		// Only elements named "Text" add an entry, such as "Anna Nowak@10". The element itself is
		// added before its kids, so the list follows the tree depth first.
		if (e.getName().equals("Text"))
			out.add(e.getParamString("textContents") + "@" + e.getParamInt("absolutex"));
		ReadOnlyArray kids = e.getRealKidsArray();
		for (int i = 0; i < kids.getSize(); i++)
			texts((QtElement) kids.get(i), out);
	}

	/** The first text element under e, depth first. */
	static QtElement firstText(QtElement e) {
		ReadOnlyArray kids = e.getRealKidsArray();
		for (int i = 0; i < kids.getSize(); i++) {
			QtElement k = (QtElement) kids.get(i);
			// A kid that is a Text element is taken as it is; any other kid is searched below. The
			// first non-null result wins, and null comes back when the whole subtree has no Text.
			QtElement t = k.getName().equals("Text") ? k : firstText(k);
			if (t != null)
				return t;
		}
		return null;
	}

	/** The contacts printout opened in the designer (2); the designer's engine. */
	static QtEngine openEditor() {
		ProgramDriver.keys(KeyEvent.VK_2);
		ProgramDriver.waitForWindow(EDITOR);
		// The predicate accepts any QtDesktop, so this takes whichever one find returns first.
		return (QtEngine) ProgramDriver.field(ProgramDriver.find(QtDesktop.class, d -> true), "engine");
	}

	/** The designer closed without saving its changes ("Uwaga": Tab, Enter). */
	static void closeEditor(QtEngine engine) {
		// The close is handed to post rather than called from the test thread.
		ProgramDriver.post(() -> ((ClosableWindow) engine.getWindow())._runClose());
		ProgramDriver.waitForWindow("Uwaga");
		// Tab then Enter picks the choice in "Uwaga" that closes without saving, as the method's
		// comment says.
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		ProgramDriver.waitForNoWindow(EDITOR);
	}

	@Test
	public void qtenbergPrintoutSavedLoadedAndRunOnRecordsToAPage() throws Exception {
		Path file = Paths.get("qtenberg/printouts/contacts.qt");
		// Restored in the finally block, because "Zapisz jako" with "Ok" writes over contacts.qt.
		byte[] shipped = Files.readAllBytes(file);
		try {
			Thread program = ProgramState.startToDesigners();
			QtEngine editing = openEditor();
			ProgramDriver.press("Zapisz jako");
			ProgramDriver.waitForWindow("Zapis wydruku");
			ProgramDriver.press("Ok");
			ProgramDriver.waitForNoWindow("Zapis wydruku");
			// written by the program: its own format, two bytes a character
			assertEquals(0, Files.readAllBytes(file)[1]);
			// the load window's version and date of the save
			assertEquals(1.18, new QtIO().loadVersion(file.toString()), 0);
			// loadDate gives the save date in the same text form as Date.getCurrent().
			assertEquals(Date.getCurrent().toString(), new QtIO().loadDate(file.toString()));
			closeEditor(editing);

			ProgramDriver.keys(KeyEvent.VK_3);
			ProgramDriver.waitForWindow("Podgl\u0105d Wydruku - Qtenberg ver.1.18");
			QtEngine engine = (QtEngine) ProgramDriver.field(ProgramDriver.find(QtDesktop.class, d -> true), "engine");
			List<String> page = new ArrayList<String>();
			// The preview window can appear before its page is filled, so the test waits for the
			// preview element's kids.
			ProgramDriver.waitFor(() -> engine.getPreviewElement().getRealKidsArray().getSize() > 0, "page");
			texts(engine.getPreviewElement(), page);
			// rows in the order of NAME, inside the print area's 10 mm margin
			assertEquals("[Lista kontakt\u00f3w@10, Anna Nowak@10, ul. Lipowa 7@70, 30-002@125, Krakow@145, "
					+ "Jan Kowalski@10, ul. Polna 1@70, 00-001@125, Warszawa@145, Razem: 2@10]", page.toString());
			// Unlike closeEditor, no "Uwaga" is awaited here; the window's disappearance is the
			// only check.
			ProgramDriver.post(() -> ((ClosableWindow) engine.getWindow())._runClose());
			ProgramDriver.waitForNoWindow("Podgl\u0105d Wydruku - Qtenberg ver.1.18");
			ProgramState.leaveDesigners(program);
		} finally {
			Files.write(file, shipped);
		}
	}

	@Test
	public void editorShowsTheBufferTreeAndTheProfiler() throws Exception {
		Thread program = ProgramState.startToDesigners();
		QtEngine engine = openEditor();
		QtSetupManager.QtAdvancedWindow advanced = (QtSetupManager.QtAdvancedWindow) ProgramDriver.field(engine.getSetupMan(), "advancedWindow");
		ProgramDriver.post(advanced::buffers);
		ProgramDriver.waitForWindow("Buffers watch");
		List<String> ids = new ArrayList<String>();
		// Collects the label of every button in the "Buffers watch" window, in the order find
		// returns them.
		for (Component c : ProgramDriver.find("Buffers watch", AbstractButton.class))
			ids.add(((AbstractButton) c).getAction().getLabel());
		// the section's buffer has no id; the fragments' and texts' ids under it
		assertEquals("[, HEAD, TITLE, ROW, NAME, STREET, ZIP, CITY, FOOT, COUNT]", ids.toString());
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Buffers watch");
		// The profiler's title is not awaited by name; the count of open windows taken here is
		// watched as it goes up and then back down.
		int open = ProgramDriver.windowTitles().size();
		ProgramDriver.post(advanced::profiler);
		ProgramDriver.waitFor(() -> ProgramDriver.windowTitles().size() > open, "the profiler's window");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitFor(() -> ProgramDriver.windowTitles().size() == open, "closing of the profiler's window");
		closeEditor(engine);
		ProgramState.leaveDesigners(program);
	}

	@Test
	public void copyKeyOnTheRootCopiesWithoutPasting() throws Exception {
		Thread program = ProgramState.startToDesigners();
		QtEngine engine = openEditor();
		QtElement root = (QtElement) engine.getElementParam().get();
		// Counted before the copy, so the later checks can show that Ctrl+Insert added nothing and
		// Shift+Insert added exactly one.
		int kids = root.getParamArray(QtConst.PARAM_KIDS).getSize();
		// the root active, its first element selected, then Ctrl+Insert
		ProgramDriver.post(() -> {
			engine.activate(root);
			engine.getSelectionsMan().addSelected((QtElement) root.getParamArray(QtConst.PARAM_KIDS).get(0));
		});
		// Ctrl+Insert is sent only once the posted activation has taken effect.
		ProgramDriver.waitFor(() -> engine.getActiveParam().get() == root, "the root active");
		ProgramDriver.chord(KeyEvent.VK_CONTROL, KeyEvent.VK_INSERT);
		// The engine's Schowek parameter holds the copied elements; exactly one is expected.
		ProgramDriver.waitFor(() -> engine.getSchowekParam().getArray().getSize() == 1, "the copy");
		assertEquals(kids, root.getParamArray(QtConst.PARAM_KIDS).getSize());
		// Shift+Insert pastes
		ProgramDriver.chord(KeyEvent.VK_SHIFT, KeyEvent.VK_INSERT);
		ProgramDriver.waitFor(() -> root.getParamArray(QtConst.PARAM_KIDS).getSize() == kids + 1, "the paste");
		closeEditor(engine);
		ProgramState.leaveDesigners(program);
	}

	@Test
	public void textPaintedInItsColour() throws Exception {
		Thread program = ProgramState.startToDesigners();
		QtEngine engine = openEditor();
		QtElement text = firstText((QtElement) engine.getElementParam().get());
		// Only those paint plugins of the text's definition that are QtPlugTextPainter instances
		// are called below.
		ReadOnlyArray painters = text.getDefinition().getPlugins(QtConst.PROTOCOL_PAINT);
		QVGLoggerGraphics g = new QVGLoggerGraphics(null);
		// a text's colour set to red in its properties, then the text painted
		ProgramDriver.post(() -> {
			text.setParam(QtConst.PARAM_TEXT_COLOR, "ff0000");
			for (int i = 0; i < painters.getSize(); i++)
				if (painters.get(i) instanceof QtPlugTextPainter)
					((QtPlugTextPainter) painters.get(i)).paint(text, g);
		});
		// g.getColor() is null until a painter sets a colour, which makes it the sign that
		// painting has happened.
		ProgramDriver.waitFor(() -> g.getColor() != null, "the paint");
		assertEquals("ff0000", g.getColor().toHexString());
		closeEditor(engine);
		ProgramState.leaveDesigners(program);
	}

	@Test
	public void codeEditorTakesCtrlRightWhenEmpty() throws Exception {
		Thread program = ProgramState.startToDesigners();
		QtEngine engine = openEditor();
		// Like advancedWindow above, this window is read from a private field of the setup
		// manager.
		QtSetupManager.QtMyCodeWindow code = (QtSetupManager.QtMyCodeWindow) ProgramDriver.field(engine.getSetupMan(), "mycodeWindow");
		ProgramDriver.post(code::_showCode);
		ProgramDriver.waitForWindow("Edytor QVL");
		CodeEditBody body = ProgramDriver.find(CodeEditBody.class, b -> true);
		// the whole code selected and deleted, then Ctrl+Right in the empty editor
		ProgramDriver.chord(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		ProgramDriver.keys(KeyEvent.VK_DELETE);
		ProgramDriver.chord(KeyEvent.VK_CONTROL, KeyEvent.VK_RIGHT);
		// The cursor gives no event to wait for, so a fixed pause comes before the check.
		ProgramDriver.pause(500);
		// A cursor position of 0 after Ctrl+Right means the empty editor kept the cursor at the
		// start.
		assertEquals(0, ProgramDriver.field(body, "cursorAbsPos"));
		// The body's private "parent" field is the editor window, and it is closed the same way as
		// the designer.
		ProgramDriver.post(() -> ((ClosableWindow) ProgramDriver.field(body, "parent"))._runClose());
		ProgramDriver.waitForNoWindow("Edytor QVL");
		closeEditor(engine);
		ProgramState.leaveDesigners(program);
	}

	@Test
	public void printoutAtTheCurrentVersionKeepsItsPreferredBufferIds() {
		Record text = new Record();
		text.put(QtConst.PARAM_BUFFER_ID, "NAME_1");
		text.put(QtConst.PARAM_BUFFER_PREFFERED_ID, "NAME");
		// At version 1.18 the preferred id "NAME" is kept unchanged.
		assertEquals("NAME", new QtIO().translateToNewVersion(text, 1.18).getString(QtConst.PARAM_BUFFER_PREFFERED_ID));
		// a printout older than 1.3 gets its buffer ids as the preferred ones
		assertEquals("NAME_1", new QtIO().translateToNewVersion(text, 1.2).getString(QtConst.PARAM_BUFFER_PREFFERED_ID));
	}

	@Test
	public void printoutSavedAtAnOlderVersionLoads() throws Exception {
		Path file = Paths.get("qtenberg/printouts/older.qt");
		// Read as UTF-16LE, the two-byte form that the first test checks for.
		String text = new String(Files.readAllBytes(Paths.get("qtenberg/printouts/contacts.qt")), StandardCharsets.UTF_16LE);
		// Only the version entry is changed to 1.3, and the copy is written back in the same
		// encoding.
		Files.write(file, text.replace("ver = 1.18;", "ver = 1.3;").getBytes(StandardCharsets.UTF_16LE));
		try {
			assertEquals("Lista kontakt\u00f3w", new QtIO().loadDescription(file.toString()));
		} finally {
			// Deleted in the finally block, so the copy is removed whether or not the load
			// succeeds.
			Files.delete(file);
		}
	}

}
