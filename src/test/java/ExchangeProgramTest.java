import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

import programtest.Controls;
import programtest.ProgramDriver;
import qline.application.Application;
import qline.backup.BackupWindow;
import qline.basics.Date;
import qline.basics.EmptyProcessCommunicator;
import qline.basics.FinalRecord;
import qline.basics.Param;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.browser.triggers.AfterModifyTrigger;
import qline.database.Table;
import qline.database.Transaction;
import qline.menu.DefaultMenuActionFunction;
import qline.misc.MzuTextExporter;
import qline.misc.RawTextExportPlugin;
import qline.misc.SysActionRunner;
import qline.qtr.QtrImporter;
import qline.qwindows.engine.WindowPanel;
import qline.scm.ProcQueue;
import qline.traces.FuncEksportSladyRewizyjne;
import qline.win.bricks.StringEdit;

/**
 * The exchange jobs as the running program runs them from its menus (each job is posted to the
 * program's own queue, as a menu item would run it), on firms added to the demo table: the QTR
 * export read back into the emptied table and analysed, a change traced by the audit trail and the
 * trail exported, the text exports and a backup.
 */
public class ExchangeProgramTest {

	/** Runs the job in the program and answers each of its windows, in turn, with Enter. */
	private static void run(Runnable job, String... windows) {
		answer(Application.app.getProcQueue().postProc(job), windows);
	}

	private static void answer(ProcQueue.Item item, String... windows) {
		for (String window : windows) {
			ProgramDriver.waitForWindow(window);
			WindowPanel shown = ProgramDriver.find(WindowPanel.class, w -> window.equals(w.getTitleParam().getString()));
			// Enter again while that window stays open: a key pressed before it takes the focus is lost
			ProgramDriver.waitFor(() -> {
				ProgramDriver.keys(KeyEvent.VK_ENTER);
				ProgramDriver.pause(1000);
				return ProgramDriver.find(WindowPanel.class, w -> w == shown) == null;
			}, "closing of \"" + window + "\", open: ");
		}
		item.waitForFinish();
	}


	private static FinalRecord addFirm(String code, String name, String city) {
		Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
		Table t = tr.openTable("EXC_FIRMS", "ID");
		Record r = t.newRecord();
		r.put("CODE", code);
		r.put("NAME", name);
		r.put("CITY", city);
		r.put("AMOUNT", 1.25);
		t.add(r);
		t.dispose();
		tr.acceptTransaction();
		tr.dispose();
		return r.makeFinal();
	}

	private static File newest(String dir, String prefix) {
		File newest = null;
		for (File f : new File(dir).listFiles())
			if (f.getName().startsWith(prefix) && (newest == null || f.lastModified() >= newest.lastModified()))
				newest = f;
		return newest;
	}

	private static FileDialog fileDialog() {
		for (Window w : Window.getWindows())
			if (w instanceof FileDialog && w.isVisible())
				return (FileDialog) w;
		return null;
	}

	private static String text(String file) throws Exception {
		return new String(Files.readAllBytes(new File(file).toPath()), Charset.forName("windows-1250"));
	}

	@Test
	public void exchangeJobsRunFromTheProgram() throws Exception {
		ProgramDriver.emptyTables("EXC_FIRMS", "TRACES", "TRACES_SPEC");
		Controls.welcome();
		FinalRecord alfa = addFirm("A1", "Alfa", "Gdynia");
		addFirm("B2", "Beta \u0141\u00f3d\u017a", "Sopot");
		List<String> firms = ProgramDriver.rows("EXC_FIRMS");

		// SYS QTR_EXPORT (qtr_export.cfg), then the archive imported into the emptied table
		run(() -> SysActionRunner.runSysAction("QTR_EXPORT", null), "KONIEC!");
		File archive = newest("export", "export_");
		ProgramDriver.emptyTables("EXC_FIRMS");
		assertTrue(new QtrImporter().doImport(archive.getPath(), new EmptyProcessCommunicator()));
		assertEquals(firms, ProgramDriver.rows("EXC_FIRMS"));

		// both archive analysers, as the menu runs them on the archive picked in the file dialog, fill the
		// memory table the result browser shows and show the archive's options
		for (int i = 0; i < 2; i++) {
			DefaultMenuActionFunction analyser = i == 0 ? new qline.backup.QtrArchiveAnalyser() : new qline.qtr.QtrArchiveAnalyser();
			analyser.setParams(null, null, null, null);
			ProcQueue.Item item = Application.app.getProcQueue().postProc(analyser);
			ProgramDriver.waitFor(() -> fileDialog() != null, "the file dialog");
			FileDialog dialog = fileDialog();
			dialog.setDirectory(archive.getAbsoluteFile().getParent() + "/");
			dialog.setFile(archive.getName());
			dialog.setVisible(false);
			ProgramDriver.waitForWindow("Archiwum QTR");
			String date = Date.getCurrent().toString();
			assertTrue(ProgramDriver.find(StringEdit.class, e -> date.equals(((Param) ProgramDriver.field(e, "param")).get())) != null);
			answer(item, "Archiwum QTR");
			List<String> tables = ProgramDriver.rows("QTRANALYSER_TABLES");
			assertEquals(1, tables.size());
			assertTrue(tables.get(0), tables.get(0).contains("NAME = EXC_FIRMS; IMPORTTYPE = 2; AUTOINC = null; RECCOUNT = 2;"));
		}

		// a file that is no archive: the analyser shows why, and the program goes on
		File noArchive = new File("../target/no_archive.qtr");
		Files.write(noArchive.toPath(), "HELLO 1 2 3\n".getBytes());
		qline.qtr.QtrArchiveAnalyser qtrAnalyser = new qline.qtr.QtrArchiveAnalyser();
		qtrAnalyser.setParams(null, null, null);
		answer(Application.app.getProcQueue().postProc(() -> qtrAnalyser.run(noArchive.getPath())), "Wyst\u0105pi\u0142y b\u0142\u0119dy:");
		// the backup's analyser set up as the menu sets it up, its verification failed
		qline.backup.QtrArchiveAnalyser backupAnalyser = new qline.backup.QtrArchiveAnalyser();
		backupAnalyser.setParams(null, null, null, null);
		answer(Application.app.getProcQueue().postProc(() -> backupAnalyser.run(noArchive.getPath())), "Wyst\u0105pi\u0142y b\u0142\u0119dy:");
		assertTrue(backupAnalyser.getError() != null);

		// a change as a browser reports it, traced, and the trail exported
		Record changed = new Record(alfa);
		changed.put("NAME", "Alfa 2");
		Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
		AfterModifyTrigger.trigger.runAfterModifyRecord(tr,
				new BrowserTabDefBlock(Application.app.getTabDefinitionBlock("EXC_FIRMS_BROWSE")), alfa, changed, null);
		tr.acceptTransaction();
		tr.dispose();
		FuncEksportSladyRewizyjne export = new FuncEksportSladyRewizyjne();
		export.setParams(null, null, null, null);
		ProcQueue.Item item = Application.app.getProcQueue().postProc(() -> export.run());
		ProgramDriver.waitForWindow("Okres \u015blad\u00f3w rewizyjnych");
		ProgramDriver.type("20000101");
		ProgramDriver.keys(KeyEvent.VK_TAB);
		ProgramDriver.type("20991231");
		ProgramDriver.keys(KeyEvent.VK_TAB, KeyEvent.VK_ENTER);
		// the file written, then "delete the period?" answered with its default, no
		answer(item, "Archiwizacja \u015blad\u00f3w rewizyjnych.", "Archiwizacja \u015blad\u00f3w rewizyjnych.");
		String trail = text(newest("Traces", "Traces-").getPath());
		assertTrue(trail, trail.contains("AKCJA: MOD") && trail.contains("KLUCZ: A1 ")
				&& trail.contains("WART_PRZED: |Alfa| WART_PO: |Alfa 2|"));

		// RawTextExport "FIRMS" (raw_export.cfg) and MZUEXPORT FIRMS (export.cfg) read the tables with
		// their selections, the browsers' tables SELECTION and SELECTIONNAME
		Assume.assumeTrue(Application.app.getBaseTabDefBlock("SELECTIONNAME") != null);
		run(() -> new RawTextExportPlugin().runMenuAction("RawTextExport", "FIRMS", null, null, null),
				"Informacja", "Raport");
		assertEquals("CODE\tNAME\tCITY\tAMOUNT\tFDATE\r\nA1\tAlfa\tGdynia\t1,25\t\r\n"
				+ "B2\tBeta \u0141\u00f3d\u017a\tSopot\t1,25\t\r\n", text("export/firms.txt"));
		Application.app.getProcQueue().postProc(() -> MzuTextExporter.runTextExporter(null, "FIRMS")).waitForFinish();
		assertTrue(text("export/firms_mzu.txt").startsWith("A1        ;Alfa      "));

		// SYS QTR_BACKUP with its form as it opens ("Wszystkie tabele" not ticked): the tables of
		// qtr_backup.cfg, which leaves out only the selection tables, then the result window
		ProcQueue.Item backup = Application.app.getProcQueue().postProc(() -> SysActionRunner.runSysAction("QTR_BACKUP", null));
		ProgramDriver.waitForWindow("Kopia bezpiecze\u0144stwa");
		ProgramDriver.press("Kopia bezpiecze\u0144stwa", "OK");
		answer(backup, "Wynik operacji");
		assertTrue(text(BackupWindow.BACKUP_LOG).contains("Archiwizacja tabeli EXC_FIRMS : SUKCES"));
	}
}
