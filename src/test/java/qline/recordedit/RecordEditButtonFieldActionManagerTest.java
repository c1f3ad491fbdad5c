package qline.recordedit;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import qline.basics.Action;
import qline.recordedit.action.BasicButtonFieldActionInfo;
import qline.scm.Input;
import qline.win.conductors.KeyShortcut;

/**
 * The button infos of a record form, as RecordEditWindow merges its defaults (OK, NEXT, CANCEL)
 * into those read from the form's button fields.
 */
public class RecordEditButtonFieldActionManagerTest {

	@Test
	public void storedAlwaysActiveKeptWhenTheDefaultIsMerged() {
		RecordEditButtonFieldActionManager m = new RecordEditButtonFieldActionManager(null, null, null);
		// an OK button field with ALWAYSACTIVE = "TRUE" and no action of its own, as initActions stores it
		m.addActionInfo("OK", new BasicButtonFieldActionInfo((Action) null, null, null, null, true, null));
		m.addDefaultActionInfo("OK", new BasicButtonFieldActionInfo(new Action(), new KeyShortcut(0, Input.VK_F10), null, null, false, null));
		assertTrue(m.getActionInfo("OK").isAlwaysActive());
	}
}
