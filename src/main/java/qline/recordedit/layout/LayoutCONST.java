/*
 * Reads one quoted constant between the opening and closing tokens, translated through the
 * application's config translation under the "_HEADER_" and "LAYOUT" keys.
 */
package qline.recordedit.layout;

import qline.application.Application;
import qline.config.Tokenizer;

public class LayoutCONST extends LayoutElement {
	String ident;

	public void read(Tokenizer t) {
		t.test(18);
		ident = Application.app.translateConfig(module, tabname, "_HEADER_", "LAYOUT", t.testString());
		t.test(19);
	}

	public String getElement() {
		return ident;
	}
}
