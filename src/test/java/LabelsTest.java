/*
 * Checks the address label designer and the contacts printout by driving the program's windows
 * with keys, then reading the designers' inner objects by reflection. Each test starts the program
 * up to the designers and leaves them again at its end. openLabels and closeLabels open and close
 * the same chain of three windows. The sheet test gathers the filled texts through the recursive
 * filled. The last test uses no windows and works on placement files copied under other table
 * names.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import programtest.Controls;
import programtest.ProgramDriver;
import programtest.ProgramState;
import qline.application.Application;
import qline.basics.Param;
import qline.labels.LabelsEngine;
import qline.qdraw.Qdraw;
import qline.qdraw.desktop.DesktopEngine;
import qline.qdraw.desktop.VDesktop;
import qline.qdraw.elements.DesktopElement;
import qline.qtenberg.QtDesktop;
import qline.qtenberg.QtEngine;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.Canvas;
import qline.win.bricks.LineListEdit;

/**
 * Address labels from the contacts browser (F9, 5, F2): the placement "Koperty" laid out on a
 * sheet for the current contact; its printouts menu's PRINT item on the graphic path to the
 * Qtenberg preview.
 */
public class LabelsTest {

	/** Filled texts of a qdraw element and its elements. */
	private static void filled(Object element, List<String> out) {
		// Adds an element's text when it is marked filled and has one, then recurses into its
		// elements array, so the list follows the tree depth first.
		if ((Boolean) ProgramDriver.field(element, "filled") && ProgramDriver.field(element, "simpleFillout") != null)
			out.add(((Param) ProgramDriver.field(element, "simpleFillout")).getString());
		Param kids = (Param) ProgramDriver.field(element, "elements");
		if (kids != null && kids.get() != null)
			for (int i = 0; i < kids.getArray().getSize(); i++)
				filled(kids.getArray().get(i), out);
	}

	/** QM-Labels opened from the contacts browser (5, F2, Enter). */
	private static void openLabels() {
		// 5 opens the contacts browser, F2 its label and printout menu, and Enter the item chosen
		// there. Each wait keeps the next key from reaching the window before it.
		ProgramDriver.keys(KeyEvent.VK_5);
		ProgramDriver.waitForWindow("Kontakty");
		ProgramDriver.keys(KeyEvent.VK_F2);
		ProgramDriver.waitForWindow("Kontakty: etykiety i wydruki");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("QM-Labels");
	}

	/** QM-Labels, its menu and the contacts browser closed (Esc three times). */
	private static void closeLabels() {
		// Each Esc is waited out, closing the windows in the reverse of the order openLabels
		// opened them.
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("QM-Labels");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Kontakty: etykiety i wydruki");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Kontakty");
	}

	@Test
	public void labelSheetLaidOutForTheCurrentContact() throws Exception {
		// The returned thread is handed back to leaveDesigners at the end.
		Thread program = ProgramState.startToDesigners();
		openLabels();
		ProgramDriver.press("Podgl\u0105d");
		ProgramDriver.waitForWindow("Podgl\u0105d wydruku");
		// The preview's drawing canvas, found by its class name. The two fields read next are the
		// enclosing instances of that inner class, leading to the object that holds the laid-out
		// element.
		Canvas view = ProgramDriver.find(Canvas.class, c -> c.getClass().getName().endsWith("PreviewWindow$Pview"));
		Object machine = ProgramDriver.field(ProgramDriver.field(view, "this$1"), "this$0");
		List<String> sheet = new ArrayList<String>();
		filled(ProgramDriver.field(machine, "element"), sheet);
		// one label, for the browser's current record
		assertTrue(sheet.toString(), sheet.contains("Jan Kowalski") && sheet.contains("ul. Polna 1") && sheet.contains("Warszawa"));
		// With the other contact absent, the sheet is shown to hold the current record only.
		assertFalse(sheet.contains("Anna Nowak"));
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Podgl\u0105d wydruku");
		closeLabels();
		ProgramState.leaveDesigners(program);
	}

	@Test
	public void labelPreviewLetsGoOfThePlacementItShowedBefore() throws Exception {
		Thread program = ProgramState.startToDesigners();
		openLabels();
		// The engine behind the placement view that QM-Labels shows.
		DesktopEngine preview = (DesktopEngine) ProgramDriver.field(ProgramDriver.find(VDesktop.class, d -> true), "engine");
		DesktopElement shown = preview.getEditedElement();
		// A copy built from the shown placement's record, so setting it swaps the element without
		// changing what is drawn.
		DesktopElement first = Qdraw.createElement(shown.toRecord());
		// Set through ProgramDriver.post; the next line waits until the engine has taken the
		// element.
		ProgramDriver.post(() -> preview.editedElement.set(first));
		ProgramDriver.waitFor(() -> first.getDesktopEngine() == preview, "the placement in the preview");
		// another placement in the preview, as when another one is picked in the list
		ProgramDriver.post(() -> preview.editedElement.set(Qdraw.createElement(shown.toRecord())));
		ProgramDriver.waitFor(() -> preview.getEditedElement() != first, "the other placement");
		// Once another placement has replaced it, the earlier one no longer refers to the
		// preview's engine.
		assertNull(first.getDesktopEngine());
		closeLabels();
		ProgramState.leaveDesigners(program);
	}

	@Test
	public void contactsPrintedThroughPrintsGraphicPathToThePreview() throws Exception {
		Thread program = ProgramState.startToDesigners();
		ProgramDriver.keys(KeyEvent.VK_5);
		ProgramDriver.waitForWindow("Kontakty");
		ProgramDriver.keys(KeyEvent.VK_F9);
		ProgramDriver.waitForWindow("Wydruki");
		// The menu action is run through ProgramDriver.post rather than through keys.
		ProgramDriver.post(() -> Controls.action("Lista kontakt\u00f3w (PRINT)").run());
		ProgramDriver.waitForWindow("Drukarka");
		// "Rodzaj wydruku" is "Graficzny" (read-only), "Cel" set to "Podgl\u0105d"
		LineListEdit target = (LineListEdit) ProgramDriver.find("Drukarka", LineListEdit.class).get(1);
		ProgramDriver.post(() -> ((Param) ProgramDriver.field(target, "p")).set(0));
		ProgramDriver.press("Drukarka", "Ok");
		ProgramDriver.waitForWindow("Podgl\u0105d Wydruku - Qtenberg ver.1.18");
		QtEngine engine = (QtEngine) ProgramDriver.field(ProgramDriver.find(QtDesktop.class, d -> true), "engine");
		// Waits until the preview holds at least one page element before its texts are read.
		ProgramDriver.waitFor(() -> engine.getPreviewElement().getRealKidsArray().getSize() > 0, "page");
		List<String> page = new ArrayList<String>();
		QtenbergTest.texts(engine.getPreviewElement(), page);
		assertTrue(page.toString(), page.contains("Jan Kowalski@10") && page.contains("Anna Nowak@10"));
		// The preview is closed through its close method; Esc then closes the printouts menu and
		// the browser.
		ProgramDriver.post(() -> ((ClosableWindow) engine.getWindow())._runClose());
		ProgramDriver.waitForNoWindow("Podgl\u0105d Wydruku - Qtenberg ver.1.18");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Wydruki");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Kontakty");
		ProgramState.leaveDesigners(program);
	}

	@Test
	public void placementsOfALongerTableNameAreNotListedForTheShorterOne() throws Exception {
		// Copies of the contacts placement, named for VAT and for VAT_REG_SALE, whose name begins
		// with VAT. Files.copy fails if a copy is left over from an earlier run.
		Path vat = Paths.get("labels/VATKoperty.la"), sale = Paths.get("labels/VAT_REG_SALEKoperty.la");
		Files.copy(Paths.get("labels/DESIGN_CONTACTSKoperty.la"), vat);
		Files.copy(vat, sale);
		// The finally block removes both copies even when the assertion fails.
		try {
			Thread program = ProgramState.startToDesigners();
			Qdraw.setTabDef(Application.app.getTabDefinitionBlock("VAT"));
			LabelsEngine engine = new LabelsEngine();
			engine.loadPlacementsAndNames();
			// One name, Koperty, which comes from VATKoperty.la; the VAT_REG_SALE copy is not
			// listed for VAT.
			assertEquals("{ Koperty; }", engine.getElementsNames().toString());
			ProgramState.leaveDesigners(program);
		} finally {
			Files.delete(vat);
			Files.delete(sale);
		}
	}
}
