import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import programtest.Controls;
import programtest.ProgramDriver;
import qline.application.Application;
import qline.application.ParamsEngine;
import qline.application.ParamsEngineFile;
import qline.application.ProgressInfoWindow;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.html.HtmlBreaker;
import qline.html.RootParser;
import qline.io.File;
import qline.io.StringReader;
import qline.misc.ChooseFileAction;
import qline.recordedit.RecordEditTabDefBlock;
import qline.qwindows.STreeElement;
import qline.qwindows.STreeWindow;
import qline.qwindows.WavingGifWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.fieldselector.SysParamSelectionWindow;
import qline.scm.Component;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.toolbar.ToolbarConfigManager;
import qline.toolbar.ToolbarItemList;
import qline.win.bricks.AbstractButton;
import qline.win.bricks.DateEdit;
import qline.win.bricks.ImageButton;
import qline.win.bricks.StringEdit;
import qline.win.graph_conductors.RadioPanel;

/**
 * The windows part's jobs on the form "Plik, data i czcionka" and in SYS TRANSLATE_MODULES: a
 * favourite folder added in the file chooser and picked in its browser, the calendar's days exported
 * and imported, the toolbar's position and orientation changed in its settings, a translation edited
 * and written to its file, the form's fields laid out in their order, a new file named in the chooser
 * of a file to write, and a frozen progress window stopped over its parent.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WindowsJobsTest {

	/**
	 * Titles used by several tests: the form opened from the window menu, and the file chooser
	 * opened from it or by ChooseFileAction.
	 */
	private static final String FORM = "Plik, data i czcionka", FILES = "Wybierz plik";

	@BeforeClass
	public static void start() {
		ProgramDriver.emptyTables("CALENDAR_DAYS");
		Controls.welcome();
		ParamsEngine pe = Application.app.getParamsEngine();
		pe.tryPut("FileWindowProperties", FinalRecord.ZERO, true);
		// An empty array of favourite paths, so the favourite-folder test starts with none.
		pe.put("FileWindowProperties.FavouritePaths", FinalArray.ZERO, true);
		ProgramDriver.keys(KeyEvent.VK_O);
		ProgramDriver.waitForWindow("Okna, menu i pomoc");
	}

	private static File folder() {
		// The chooser's first StringEdit holds the current folder as a File; tests compare its
		// canonical path.
		return (File) ((StringEdit) ProgramDriver.find(FILES, StringEdit.class).get(0)).getParam().get();
	}

	@Test
	public void a1_customFontsKeptWhenTheirSettingsAreSavedAgain() {
		String fonts = "Ustawienia czcionek";
		ParamsEngine pe = Application.app.getParamsEngine();
		// fonts stored by an earlier Ok without the switch ticked: the font engine uses them
		Record stored = new Record();
		// A font spec for STANDARD, which must survive a save of the font window unchanged.
		stored.put("STANDARD", "Monospaced;b;20");
		pe.putSystemRecord("FONT_SETTINGS_EDIT", stored, true);
		try {
			ProgramDriver.post(() -> Controls.action(fonts).run());
			ProgramDriver.waitForWindow(fonts);
			// F10 saves the font window, and the warning that follows is accepted with Enter
			// before the stored value is read back.
			ProgramDriver.keys(KeyEvent.VK_F10);
			ProgramDriver.waitForWindow("Uwaga!");
			ProgramDriver.keys(KeyEvent.VK_ENTER);
			ProgramDriver.waitForNoWindow(fonts);
			assertEquals("Monospaced;b;20", pe.getSystemRecord("FONT_SETTINGS_EDIT", true).getString("STANDARD"));
		} finally {
			pe.remove("Sys_FONT_SETTINGS_EDIT", true);
		}
	}

	@Test
	public void a_favouriteFolderPickedInTheFileChooser() {
		ProgramDriver.post(() -> Controls.action(FORM).run());
		ProgramDriver.waitForWindow(FORM);
		ProgramDriver.keys(KeyEvent.VK_F2);
		ProgramDriver.waitForWindow(FILES);
		// The folder the chooser opens in. It is stored as a favourite, left, and then reached
		// again.
		String start = folder().getCanonicalPath();
		// Buttons are found by index in the chooser's ImageButton list. As the waits after each
		// click show, 3 adds a favourite, 0 moves up a folder and 4 opens the favourites browser.
		List<Component> buttons = ProgramDriver.find(FILES, ImageButton.class);
		ProgramDriver.click(buttons.get(3));
		ProgramDriver.waitForWindow("Ulubiony katalog");
		ProgramDriver.keys(KeyEvent.VK_TAB);
		ProgramDriver.type("start");
		ProgramDriver.keys(KeyEvent.VK_F10);
		ProgramDriver.waitForNoWindow("Ulubiony katalog");
		// The favourite is written to favourite_path as the canonical path with a trailing slash.
		assertEquals(List.of(start + "/"), ProgramDriver.column("SELECT \"PATH\" FROM favourite_path"));

		ProgramDriver.click(buttons.get(0));
		ProgramDriver.waitFor(() -> !folder().getCanonicalPath().equals(start), "folder up");
		ProgramDriver.click(buttons.get(4));
		ProgramDriver.waitForWindow("Ulubione katalogi");
		// Enter picks the only stored favourite, which must take the chooser back to start. Escape
		// then closes the chooser but leaves FORM open.
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForNoWindow("Ulubione katalogi");
		assertEquals(start, folder().getCanonicalPath());
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow(FILES);
	}

	/** From the date field of FORM: its calendar, then the calendar's days window. */
	private static void openCalendarDays() {
		// Tab moves from the file field to the date field, and its F2 opens the calendar. Alt+W in
		// the calendar opens the days window.
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_F2);
		ProgramDriver.waitForWindow("QM-Calendar");
		ProgramDriver.chord(KeyEvent.VK_ALT, KeyEvent.VK_W);
		ProgramDriver.waitForWindow("Kalendarz: dni wyr\u00f3\u017cnione");
	}

	/** Imports file in "Import dni kalendarza"; answer is the title of the window that reports the end. */
	private static void importCalendarDays(String file, String answer) {
		// The end window is awaited by its title (success or error) and closed with Enter, after
		// which the import window must close.
		ProgramDriver.press("Import");
		ProgramDriver.waitForWindow("Import dni kalendarza");
		// End puts the cursor after any text already in the field, so the typed name is appended
		// to it.
		ProgramDriver.keys(KeyEvent.VK_END);
		ProgramDriver.type(file);
		ProgramDriver.press("Import dni kalendarza", "Ok");
		ProgramDriver.waitForWindow(answer);
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForNoWindow("Import dni kalendarza");
	}

	@Test
	public void b_calendarDaysExportedAndImported() throws Exception {
		// The export writes calendar-export.txt in the working directory. An old copy is deleted
		// first, so the check reads this run's file.
		Path export = Paths.get("calendar-export.txt");
		Files.deleteIfExists(export);
		// a weekday (DEF_TYPE 2), Sunday, its dates null (the stored null)
		String none = String.valueOf(Long.MIN_VALUE + 1);
		ProgramDriver.sql("INSERT INTO calendar_days VALUES (NEXTVAL('calendar_days_sequence'), 2, " + none + ", "
				+ none + ", 6, 'Niedziela', '000000', 'ff8080', 0, 0)");
		// No FORM is opened here: a_ runs just before this test and leaves FORM open after its
		// chooser closes.
		openCalendarDays();
		ProgramDriver.press("Eksport");
		ProgramDriver.waitForWindow("Eksport dni kalendarza");
		ProgramDriver.press("Eksport dni kalendarza", "Ok");
		ProgramDriver.waitForWindow("Koniec eksportu");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForNoWindow("Eksport dni kalendarza");
		// The exported text holds KEY = "value"; entries, including the day's DESCRIPT.
		assertTrue(new String(Files.readAllBytes(export)).contains("DESCRIPT = \"Niedziela\";"));

		// After the table is emptied, the imported row is the only one, so the column must be
		// exactly Niedziela.
		ProgramDriver.emptyTables("CALENDAR_DAYS");
		importCalendarDays("calendar-export.txt", "Koniec importu");
		assertEquals(List.of("Niedziela"), ProgramDriver.column("SELECT \"DESCRIPT\" FROM calendar_days"));
		Files.delete(export);

		// Enter on a day copies it to the date field
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Kalendarz: dni wyr\u00f3\u017cnione");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForNoWindow("QM-Calendar");
		// A non-null date in the form's DateEdit shows that the chosen day reached it.
		assertNotNull(((DateEdit) ProgramDriver.find(FORM, DateEdit.class).get(0)).getParam().get());
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow(FORM);
	}

	@Test
	public void b_calendarImportOfAFileWithoutDaysRolledBack() throws Exception {
		// a file of the export's format without DAYS: the import fails after it has deleted the days
		Path bad = Paths.get("calendar-nodays.txt");
		// A params file holding only the key NODAYS.
		new ParamsEngineFile(bad.toString()).put("NODAYS", "x");
		List<String> locks;
		try {
			ProgramDriver.post(() -> Controls.action(FORM).run());
			ProgramDriver.waitForWindow(FORM);
			openCalendarDays();
			// This import must end in the error window rather than the one the successful import
			// shows.
			importCalendarDays("calendar-nodays.txt", "B\u0142\u0105d");
			// rolled back: no delete of the failed import still holds the days table
			locks = ProgramDriver.column("SELECT COUNT(*) FROM pg_locks l JOIN pg_class c ON c.oid = l.relation"
					+ " WHERE c.relname = 'calendar_days' AND l.mode = 'RowExclusiveLock'");
			// The lock count is taken while the windows are still open, before they are closed
			// with Escape, Enter and Escape.
			ProgramDriver.keys(KeyEvent.VK_ESCAPE);
			ProgramDriver.waitForNoWindow("Kalendarz: dni wyr\u00f3\u017cnione");
			ProgramDriver.keys(KeyEvent.VK_ENTER);
			ProgramDriver.waitForNoWindow("QM-Calendar");
			ProgramDriver.keys(KeyEvent.VK_ESCAPE);
			ProgramDriver.waitForNoWindow(FORM);
		} finally {
			Files.delete(bad);
		}
		// column returns strings, so no lock reads as "0". The file has already been deleted when
		// this is asserted.
		assertEquals(List.of("0"), locks);
	}

	@Test
	public void c0_toolbarMovedAndMadeVerticalInItsSettings() {
		String settings = "W\u0142a\u015bciwo\u015bci i ustawienia okna";
		ParamsEngine pe = Application.app.getParamsEngine();
		try {
			ProgramDriver.keys(KeyEvent.VK_N);
			ProgramDriver.waitForWindow(settings);
			// the bar's own form: past the icon size to "Pionowy", on to its position y
			ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_DOWN);
			// Four tabs from "Pionowy" reach the bar's y position, which is set to 7.
			ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_TAB, KeyEvent.VK_TAB, KeyEvent.VK_TAB);
			ProgramDriver.type("7");
			// the first Ok in the window, the nearest to that form, takes the change
			ProgramDriver.click(ProgramDriver.find(settings, AbstractButton.class).stream()
					.filter(b -> "ok".equalsIgnoreCase(((AbstractButton) b).getAction().getLabel())).findFirst().get());
			ProgramDriver.waitForNoWindow(settings);
			// The bar's settings are stored as the record toolbar-Toolbar, whose properties record
			// holds POSY.
			assertEquals(7, ((ReadOnlyRecord) pe.get("toolbar-Toolbar", true)).getRecord("properties").getInt("POSY"));
			// read back as the program does at its start: the vertical bar
			assertEquals(78247, new ToolbarConfigManager("Toolbar", new Param(), new Param(), true).getOrientation());
		} finally {
			// Removing the stored bar leaves later tests and later starts with no stored bar
			// settings.
			pe.remove("toolbar-Toolbar", true);
		}
	}

	@Test
	public void c1_toolbarButtonAddedInItsSettingsAndCancelledIsGone() {
		String settings = "W\u0142a\u015bciwo\u015bci i ustawienia okna";
		ParamsEngine pe = Application.app.getParamsEngine();
		// Starts with no stored bar settings.
		pe.remove("toolbar-Toolbar", true);
		// The ToolbarConfigManager in the toolbar manager's tcm field, whose getTmpItems list the
		// settings window edits.
		ToolbarConfigManager manager = (ToolbarConfigManager) ProgramDriver.field(Application.app.getToolbarManager(), "tcm");
		try {
			// nothing stored yet: a button added to the window's list (the manager's copy), then Anuluj
			ProgramDriver.keys(KeyEvent.VK_N);
			ProgramDriver.waitForWindow(settings);
			// The size is taken after the window has opened, so the wait below looks for exactly
			// one more item.
			int before = manager.getTmpItems().getArray().getSize();
			Record button = new Record();
			button.put("ID", "cancelled");
			// The add is posted rather than run on the test thread, and the size is polled until
			// the new item shows.
			ProgramDriver.post(() -> new ToolbarItemList(manager.getTmpItems()).add(button));
			ProgramDriver.waitFor(() -> manager.getTmpItems().getArray().getSize() == before + 1, "the added button");
			ProgramDriver.press(settings, "Anuluj");
			ProgramDriver.waitForNoWindow(settings);
			// the list that the window opens on next, and a later Ok saves, holds no cancelled button
			assertEquals(0, manager.getTmpItems().getArray().getSize());
		} finally {
			pe.remove("toolbar-Toolbar", true);
		}
	}

	@Test
	public void c_translationEditedAndWritten() throws Exception {
		// Every file under translation/eng is read into memory first. The finally block then
		// deletes files the test created and writes the old bytes back to the rest.
		Map<Path, byte[]> files = new HashMap<Path, byte[]>();
		try (Stream<Path> s = Files.list(Paths.get("translation/eng"))) {
			for (Path p : (Iterable<Path>) s::iterator)
				files.put(p, Files.readAllBytes(p));
		}
		try {
			ProgramDriver.keys(KeyEvent.VK_J);
			ProgramDriver.waitForWindow("Wybierz j\u0119zyk");
			// The second ImageButton in the language chooser picks the language whose files the
			// check below reads from translation/eng.
			ProgramDriver.click(ProgramDriver.find("Wybierz j\u0119zyk", ImageButton.class).get(1));
			ProgramDriver.waitForNoWindow("Wybierz j\u0119zyk");
			ProgramDriver.keys(KeyEvent.VK_T);
			ProgramDriver.waitForWindow("T\u0142umaczenie modu\u0142\u00f3w");
			// Shift with each letter types WINDOWS in capitals in the module list. Tab with F4
			// then opens an entry for editing.
			for (char c : "WINDOWS".toCharArray())
				ProgramDriver.chord(KeyEvent.VK_SHIFT, c);
			ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_F4);
			ProgramDriver.waitForWindow("T\u0142umaczenie");
			ProgramDriver.type("zzz");
			ProgramDriver.keys(KeyEvent.VK_F10);
			ProgramDriver.waitForNoWindow("T\u0142umaczenie");
			ProgramDriver.press("T\u0142umaczenie modu\u0142\u00f3w", "Ok");
			ProgramDriver.waitForNoWindow("T\u0142umaczenie modu\u0142\u00f3w");
			// The file is decoded as Cp1250 and must hold the edited value as ="zzz"; if not, the
			// message shows the whole file.
			String written = new String(Files.readAllBytes(Paths.get("translation/eng/WINDOWS.eng")), "Cp1250");
			assertTrue(written, written.contains("=\"zzz\""));
		} finally {
			// New files are deleted before every saved file is written back with its old bytes.
			try (Stream<Path> s = Files.list(Paths.get("translation/eng"))) {
				for (Path p : (Iterable<Path>) s::iterator)
					if (!files.containsKey(p))
						Files.delete(p);
			}
			for (Map.Entry<Path, byte[]> e : files.entrySet())
				Files.write(e.getKey(), e.getValue());
		}
	}

	/**
	 * The timeout turns a parse that never ends on these pages into a failure instead of a hang.
	 */
	@Test(timeout = 10000)
	public void d_helpPageWithUnclosedHeadParsed() {
		// as HelpWindow opens a page: a head never closed ends at the end of the input
		assertNotNull(help("<html><head><title>t</title>Pomoc").getElement());
		// A body that is never closed still gives its text. Items 0 up to the count give x once
		// trimmed of the newline around it.
		RootParser plain = help("<html>\n<body>x");
		assertEquals("x", plain.getElement().getItemsText(0, plain.getElement().getItemCount()).trim());
	}

	private static RootParser help(String page) {
		// The parser is given the absolute path of the help folder under the working directory,
		// and reads the page from a string.
		return new RootParser(new File(new java.io.File("help").getAbsolutePath()), new HtmlBreaker(new StringReader(page)));
	}

	/**
	 * Named a0 so it runs before a1, a2 and a_ under NAME_ASCENDING, because digits sort before
	 * the underscore.
	 */
	@Test
	public void a0_formFieldsLaidOutInTheirOrder() {
		ProgramDriver.post(() -> Controls.action(FORM).run());
		ProgramDriver.waitForWindow(FORM);
		// the window engine stacks the fields top down as defined, each as wide as its LEN asks
		Rectangle file = ((StringEdit) ProgramDriver.find(FORM, StringEdit.class).get(0)).getAbsoluteRectangle();
		Rectangle day = ((DateEdit) ProgramDriver.find(FORM, DateEdit.class).get(0)).getAbsoluteRectangle();
		// For example, a file field at y 10 with height 20 needs the date field to start at y 30
		// or lower.
		assertTrue(file.getY() + file.getH() <= day.getY());
		assertTrue(file.getW() > day.getW());
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow(FORM);
	}

	@Test
	public void a2_newFileNamedInTheChooserOfAFileToWrite() throws Exception {
		Param p = new Param();
		// Posted with no parent, p for the chosen path, the two filters made final, and false.
		// With these arguments the test expects a name that does not exist yet to be accepted.
		ProgramDriver.post(new ChooseFileAction(null, p, Array.createArray("PDF file (*.pdf)", "All files (*.*)").makeFinal(), false));
		ProgramDriver.waitForWindow(FILES);
		// The expected path joins the chooser's current folder and the name. A folder /work gives
		// /work/no-such-file.pdf.
		String expected = folder().getCanonicalPath() + "/no-such-file.pdf";
		// The chooser's second StringEdit is its name field. The name is set on its Param in a
		// posted task instead of being typed.
		StringEdit name = (StringEdit) ProgramDriver.find(FILES, StringEdit.class).get(1);
		ProgramDriver.post(() -> name.getParam().set("no-such-file.pdf"));
		ProgramDriver.keys(KeyEvent.VK_F10);
		ProgramDriver.waitForNoWindow(FILES);
		// Both sides are canonical paths, so a relative or dotted path in p still compares equal.
		assertEquals(expected, new java.io.File(p.getString()).getCanonicalPath());
	}

	@Test
	public void e_frozenProgressWindowStoppedEntersItsParentBeforeItExits() {
		// StringBuffer, because the callbacks run in the posted task while the test thread reads
		// the buffer.
		StringBuffer calls = new StringBuffer();
		ModalParent parent = new ModalParent() {
			public void doChildModalEnter() {
				calls.append("enter ");
			}

			public void doChildModalExit() {
				calls.append("exit");
			}
		};
		// runAndFreeze and stop run back to back in one posted task. The parent must see the enter
		// before the exit.
		ProgramDriver.post(() -> {
			ProgressInfoWindow pi = new ProgressInfoWindow(parent, new RecordEditTabDefBlock("FILEEX_INFO"), false);
			pi.runAndFreeze();
			pi.stop();
		});
		// Waits for the final exit, then checks that no other call came before or between, giving
		// exactly "enter exit".
		ProgramDriver.waitFor(() -> calls.toString().endsWith("exit"), "the progress window stopped");
		assertEquals("enter exit", calls.toString());
	}

	@Test
	public void e_titleButtonsInTheSlotsOfTheirTypes() {
		// all four title buttons, as a window has them by default: slot 1 properties, 2 capture
		ClosableWindow w = new ClosableWindow("TEST") {
		};
		// An anonymous subclass is enough to build the window with its default title buttons.
		// Slots 1 and 2 must carry the QLINE translations of these labels.
		assertEquals(Application.app.translate("QLINE", "W\u0142a\u015bciwo\u015bci i ustawienia okna"), w.getAction(1).getLabel());
		assertEquals(Application.app.translate("QLINE", "Wydruk zawarto\u015bci okna"), w.getAction(2).getLabel());
	}

	@Test
	public void e_systemFieldsListedAlphabeticallyInThePicker() {
		String pick = Application.app.translate("QM_LABELS", "Wybierz pole");
		// The picker is started centred over no window, with an empty Param for the choice.
		ProgramDriver.post(() -> new SysParamSelectionWindow(new Param("")).runCenter((Window) null));
		ProgramDriver.waitForWindow(pick);
		// The ordering is the param field of the picker's first RadioPanel. Setting it to 1 is
		// posted and then polled until it holds.
		Param ordering = (Param) ProgramDriver.field(ProgramDriver.find(pick, RadioPanel.class).get(0), "param");
		ProgramDriver.post(() -> ordering.set(1)); // "alfabetycznie"
		ProgramDriver.waitFor(() -> ordering.getInt() == 1, "the ordering");
		// The tree's root comes from the rootElem Param of the picker's STreeWindow, and its first
		// child's children are the fields checked.
		STreeElement root = (STreeElement) ((Param) ProgramDriver.field(ProgramDriver.find(pick, STreeWindow.class).get(0), "rootElem")).get();
		// the fields of SYSED_MOJE_DANE (NIP, COMPANY, ...)
		ReadOnlyArray fields = ((STreeElement) root.getChildren().get(0)).getChildren();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < fields.getSize(); i++)
			names.add(((STreeElement) fields.get(i)).getName());
		List<String> sorted = new ArrayList<String>(names);
		// sort(null) uses String's natural order, which is case-sensitive, so the names must
		// already be in that order as shown.
		sorted.sort(null);
		// The picker is cancelled before the assertion, so a failure still leaves no window open.
		ProgramDriver.press(pick, Application.app.translate("QM_LABELS", "Anuluj"));
		ProgramDriver.waitForNoWindow(pick);
		assertEquals(sorted, names);
	}

	@Test
	public void e_wavingGifStopsWhenItsWindowIsRemoved() {
		WavingGifWindow w = new WavingGifWindow("qtenberg/icon/save.gif");
		// Adding the frame at 50, 50 on the main panel starts the waving, which shows as the
		// anim_phase field moving off 0.
		ProgramDriver.post(() -> Application.app.getMainPanel().add(w.getFrame(), new Point(50, 50)));
		ProgramDriver.waitFor(() -> !Byte.valueOf((byte) 0).equals(ProgramDriver.field(w, "anim_phase")), "the waving");
		ProgramDriver.post(() -> Application.app.getMainPanel().remove(w.getFrame()));
		// hasRoot turning false shows the frame has been taken off the main panel.
		ProgramDriver.waitFor(() -> !w.getFrame().hasRoot(), "the removal");
		Object phase = ProgramDriver.field(w, "anim_phase");
		// The phase must be unchanged 100 ms after the removal, meaning no animation step ran in
		// that time.
		ProgramDriver.pause(100);
		assertEquals(phase, ProgramDriver.field(w, "anim_phase"));
	}
}
