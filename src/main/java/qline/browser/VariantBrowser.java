/*
 * Hosts several browser windows in one shared container and shows the one whose index is the
 * integer held in a switch parameter. The constructor shows the browser for the current value and
 * then registers _runChange, so each later change of that parameter swaps the container's child.
 * Browsers are created on first use from the matching entry of fields and cached by index. Each
 * appearance or read-only setter records its value in a cs_ field and pushes it to every browser
 * already cached, and setBrowser applies the recorded values to each newly created browser.
 */
package qline.browser;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.MethodProc;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;

/**
 * Class prepared for browsers windows which share one window. after runChange, the value is used
 * to choose proper browser.
 */

public class VariantBrowser implements FieldControl {

	/**
	 * Cache of created browsers indexed by switch value; slots for indices never shown stay null.
	 */
	private Array browsers;

	/**
	 * The single component handed out by getComponent; setBrowser replaces its one child with the
	 * selected browser's frame.
	 */
	private BasicConductor conductor;

	/**
	 * Recorded settings replayed onto browsers created later, because a setter only reaches
	 * browsers already in the cache.
	 */
	private boolean cs_readOnly;
	private boolean cs_capital;
	private boolean cs_fcapital;
	private Color cs_background;
	private Color cs_panel;
	private Color cs_text;
	private Font cs_font;

	private qline.basics.Param switchField;

	private qline.basics.FinalArray fields;

	private qline.recordedit.RecordEditTabDefBlock retdb;

	private qline.recordedit.BrowserManager bromgr;

	public VariantBrowser(
			qline.recordedit.RecordEditTabDefBlock retdb,
			qline.recordedit.BrowserManager bromgr,
			qline.basics.Param switchField,
			qline.basics.FinalArray fields) {
		this.switchField = switchField;
		this.browsers = new Array();
		this.bromgr = bromgr;
		this.fields = fields;
		conductor = new BasicConductor();
		// At this point every cs_ setting is still false or null, so the first browser receives
		// those defaults.
		setBrowser(switchField.getInt(0));
		enableProc();
	}

	private void enableProc() {
		switchField.addChangeProc(new MethodProc(this, "_runChange"));
	}

	/**
	 * Called by name through MethodProc when switchField changes; it re-reads the parameter
	 * instead of taking the value as an argument.
	 */
	public void _runChange() {
		int i = switchField.getInt(0);
		setBrowser(i);
	}

	public void setReadOnly(boolean state) {
		this.cs_readOnly = state;
		// Null slots belong to indices never selected; they are skipped and get the recorded state
		// when setBrowser creates them.
		for (int i = 0; i < browsers.getSize(); i++) {
			BrowserWindow bw = getBrowser(i);
			if (bw != null) {
				bw.setReadOnly(state);
			}
		}
	}

	public void setPanelColor(Color c) {
		this.cs_panel = c;
		for (int i = 0; i < browsers.getSize(); i++) {
			BrowserWindow bw = getBrowser(i);
			if (bw != null) {
				bw.setPanelColor(c);
			}
		}
	}

	public void setBackgroundColor(Color c) {
		this.cs_background = c;
		for (int i = 0; i < browsers.getSize(); i++) {
			BrowserWindow bw = getBrowser(i);
			if (bw != null) {
				bw.setBackgroundColor(c);
			}
		}
	}

	public void setCapital(boolean state) {
		this.cs_capital = state;
		for (int i = 0; i < browsers.getSize(); i++) {
			BrowserWindow bw = getBrowser(i);
			if (bw != null) {
				bw.setCapital(state);
			}
		}
	}

	public void setFCapital(boolean state) {
		this.cs_fcapital = state;
		for (int i = 0; i < browsers.getSize(); i++) {
			BrowserWindow bw = getBrowser(i);
			if (bw != null) {
				bw.setFCapital(state);
			}
		}
	}

	public void setTextColor(Color c) {
		this.cs_text = c;
		for (int i = 0; i < browsers.getSize(); i++) {
			BrowserWindow bw = getBrowser(i);
			if (bw != null) {
				bw.setTextColor(c);
			}
		}
	}

	public void setFont(Font font) {
		this.cs_font = font;
		for (int i = 0; i < browsers.getSize(); i++) {
			BrowserWindow bw = getBrowser(i);
			if (bw != null) {
				bw.setFont(font);
			}
		}
	}

	/**
	 * @see qline.win.FieldControl#getAbsoluteRectangle()
	 */
	public Rectangle getAbsoluteRectangle() {
		// Returns null when no browser is cached for the current index.
		if (getCurrentBrowser() == null) {
			return (null);
		}
		return (getCurrentBrowser().getAbsoluteRectangle());
	}

	/**
	 * @see qline.win.FieldControl#needKeyFocus()
	 */
	public void needKeyFocus() {
		if (getCurrentBrowser() == null) {
			return;
		}
		getCurrentBrowser().needKeyFocus();
	}

	/**
	 * Reads the switch value on every call, so it follows the parameter even before the change
	 * proc has run.
	 */
	private BrowserWindow getCurrentBrowser() {
		return (getBrowser(switchField.getInt(0)));
	}

	private BrowserWindow getBrowser(int i) {
		return ((BrowserWindow) browsers.get(i));
	}

	/**
	 * to use positive integers as browser identifier
	 */
	private void setBrowser(int i) {
		// Grows the cache so index i is addressable; for example value 3 on an empty cache sets
		// size 4, leaving slots 0 to 2 null.
		if (browsers.getSize() <= i) {
			browsers.setSize(i + 1);
		}
		// An index with no matching entry in fields is reported through Basic.error.
		if (fields.getSize() <= i) {
			Basic.error("Illegal browser number:" + i
					+ " available browserFields:" + fields);
		}
		if (browsers.get(i) == null) {
			BrowserWindow bw = bromgr.createBrowser(fields.getString(i));
			// When the manager returns no browser, the method returns before touching the
			// conductor, so the previously shown frame stays.
			if (bw == null) {
				return;
			}
			bw.setFont(cs_font);
			bw.setCapital(cs_capital);
			bw.setFCapital(cs_fcapital);
			bw.setTextColor(cs_text);
			bw.setBackgroundColor(cs_background);
			// Panel colour is applied only once set, while the other settings are passed even when
			// still null.
			if (cs_panel != null) {
				bw.setPanelColor(cs_panel);
			}
			bw.setReadOnly(cs_readOnly);
			bw.getFrame().setInnerWindowBehavior();
			browsers.put(i, bw);
		}
		// The conductor holds one child, so the old frame is removed before the selected one is
		// set; reselecting the same index sets the same frame again.
		if (conductor.hasChild()) {
			conductor.removeChild();
		}
		conductor.setChild(getBrowser(i).getFrame());
	}

	/**
	 * @see qline.win.FieldControl#getComponent()
	 */
	public Component getComponent() {
		return conductor;
	}

}
