import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import programtest.ProgramDriver;
import programtest.ProgramState;
import qline.basics.Param;
import qline.scm.Canvas;

/**
 * Address labels from the contacts browser (F9, 5, F2): the placement "Koperty" laid out on a
 * sheet for the current contact.
 */
public class LabelsTest {

	/** Filled texts of a qdraw element and its elements. */
	private static void filled(Object element, List<String> out) {
		if ((Boolean) ProgramState.field(element, "filled") && ProgramState.field(element, "simpleFillout") != null)
			out.add(((Param) ProgramState.field(element, "simpleFillout")).getString());
		Param kids = (Param) ProgramState.field(element, "elements");
		if (kids != null && kids.get() != null)
			for (int i = 0; i < kids.getArray().getSize(); i++)
				filled(kids.getArray().get(i), out);
	}

	@Test
	public void labelSheetLaidOutForTheCurrentContact() throws Exception {
		Thread program = ProgramState.startToDesigners(() -> new Start("./"));
		ProgramDriver.keys(KeyEvent.VK_5);
		ProgramState.waitForWindow("Kontakty");
		ProgramDriver.keys(KeyEvent.VK_F2);
		ProgramState.waitForWindow("Kontakty: etykiety i wydruki");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramState.waitForWindow("QM-Labels");
		ProgramState.press("Podgl\u0105d");
		ProgramState.waitForWindow("Podgl\u0105d wydruku");
		Canvas view = ProgramState.find(Canvas.class, c -> c.getClass().getName().endsWith("PreviewWindow$Pview"));
		Object machine = ProgramState.field(ProgramState.field(view, "this$1"), "this$0");
		List<String> sheet = new ArrayList<String>();
		filled(ProgramState.field(machine, "element"), sheet);
		// one label, for the browser's current record
		assertTrue(sheet.toString(), sheet.contains("Jan Kowalski") && sheet.contains("ul. Polna 1") && sheet.contains("Warszawa"));
		assertFalse(sheet.contains("Anna Nowak"));
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramState.waitForNoWindow("Podgl\u0105d wydruku");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramState.waitForNoWindow("QM-Labels");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramState.waitForNoWindow("Kontakty: etykiety i wydruki");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramState.waitForNoWindow("Kontakty");
		ProgramState.leaveDesigners(program);
	}
}
