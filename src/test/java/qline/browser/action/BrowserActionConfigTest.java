package qline.browser.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import programtest.ProgramDriver;
import qline.application.Application;
import qline.basics.ReadOnlyArray;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.browser.action.editable.DeleteEditableBrowserAction;
import qline.browser.action.standard.DeleteBrowserAction;
import qline.config.ConfigBrowserActionLines;
import qline.database.Transaction;
import qline.win.conductors.KeyShortcut;

/**
 * app/browser_action.cfg as the browsers read it: every action of each profile's full set builds
 * its class; the editable profile takes the standard one's actions, replaces DELETE and adds the
 * in-place editing; a removed name leaves the set; a read-only browser unbinds its modify keys.
 */
public class BrowserActionConfigTest {

	@Test
	public void profilesBuildTheirActions() {
		new Application(true, false, "./");
		ConfigBrowserActionLines standard = full("STANDARD");
		ConfigBrowserActionLines editable = full("EDITABLE");
		full("GROUP_BY");
		assertEquals(standard.getActions().getFields().getSize() + 2, editable.getActions().getFields().getSize());
		assertEquals(DeleteBrowserAction.class, action(standard, "DELETE").getClass());
		assertEquals(DeleteEditableBrowserAction.class, action(editable, "DELETE").getClass());
		assertEquals(action(standard, "INSERT").getClass(), action(editable, "INSERT").getClass());
		assertTrue(editable.hasAction("IN_PLACE_INSERT") && !standard.hasAction("IN_PLACE_INSERT"));

		standard.addActionOrSet("MODIFY_SET", false);
		assertFalse(standard.hasAction("INSERT") || standard.hasAction("MULTI_DELETE"));
		assertTrue(standard.hasAction("VIEW") && standard.hasAction("SELECT"));
	}

	/** A read-only browser (the groups') leaves Insert unbound, and binds it again when writable. */
	@Test
	public void readOnlyUnbindsTheModifyKeys() {
		Application app = ProgramDriver.openWithoutFrame();
		Transaction tr = app.getBaseTabDefBlock("PB_GROUPS").getBaseNode().createTransaction();
		BrowserWindow bw = new BrowserWindow(new BrowserTabDefBlock(app.getTabDefinitionBlock("PB_GROUPS_BRO")), tr);
		bw.getActionManager().fillKeyPanel(bw.getKeys()); // as the browser does when it opens
		KeyShortcut insert = bw.getActionManager().getActionInfo("INSERT").getKeyShortcut();
		assertNotNull(bw.getKeys().get(insert));
		bw.setReadOnly(true);
		assertNull(bw.getKeys().get(insert));
		bw.setReadOnly(false);
		assertNotNull(bw.getKeys().get(insert));
		tr.dispose();
		app.dispose();
	}

	private static ConfigBrowserActionLines full(String profile) {
		ConfigBrowserActionLines lines = new ConfigBrowserActionLines(profile);
		lines.addActionOrSet("FULL_SET", true);
		ReadOnlyArray names = lines.getActions().getFields();
		for (int i = 0; i < names.getSize(); i++)
			action(lines, names.getString(i));
		return lines;
	}

	private static BrowserAction action(ConfigBrowserActionLines lines, String name) {
		return ((BrowserActionBuilder) lines.getActions().get(name)).getAction();
	}
}
