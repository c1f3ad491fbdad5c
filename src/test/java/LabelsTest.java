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
		if ((Boolean) ProgramDriver.field(element, "filled") && ProgramDriver.field(element, "simpleFillout") != null)
			out.add(((Param) ProgramDriver.field(element, "simpleFillout")).getString());
		Param kids = (Param) ProgramDriver.field(element, "elements");
		if (kids != null && kids.get() != null)
			for (int i = 0; i < kids.getArray().getSize(); i++)
				filled(kids.getArray().get(i), out);
	}

	@Test
	public void labelSheetLaidOutForTheCurrentContact() throws Exception {
		Thread program = ProgramState.startToDesigners();
		ProgramDriver.keys(KeyEvent.VK_5);
		ProgramDriver.waitForWindow("Kontakty");
		ProgramDriver.keys(KeyEvent.VK_F2);
		ProgramDriver.waitForWindow("Kontakty: etykiety i wydruki");
		ProgramDriver.keys(KeyEvent.VK_ENTER);
		ProgramDriver.waitForWindow("QM-Labels");
		ProgramDriver.press("Podgl\u0105d");
		ProgramDriver.waitForWindow("Podgl\u0105d wydruku");
		Canvas view = ProgramDriver.find(Canvas.class, c -> c.getClass().getName().endsWith("PreviewWindow$Pview"));
		Object machine = ProgramDriver.field(ProgramDriver.field(view, "this$1"), "this$0");
		List<String> sheet = new ArrayList<String>();
		filled(ProgramDriver.field(machine, "element"), sheet);
		// one label, for the browser's current record
		assertTrue(sheet.toString(), sheet.contains("Jan Kowalski") && sheet.contains("ul. Polna 1") && sheet.contains("Warszawa"));
		assertFalse(sheet.contains("Anna Nowak"));
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Podgl\u0105d wydruku");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("QM-Labels");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Kontakty: etykiety i wydruki");
		ProgramDriver.keys(KeyEvent.VK_ESCAPE);
		ProgramDriver.waitForNoWindow("Kontakty");
		ProgramState.leaveDesigners(program);
	}
}
