/*
 * Reads one nested layout element between the opening and closing tokens. If there are several,
 * only the last is kept.
 */
package qline.recordedit.layout;

import qline.config.Tokenizer;

public class LayoutCENTER extends LayoutElement {
	private LayoutElement elem = null;

	protected void read(Tokenizer t) {
		t.test(18);
		while (t.getType() != 19) {
			elem = LayoutElement.createElement(module, tabname, t);
		}
		t.test(19);
	}

	public LayoutElement getElement() {
		return elem;
	}
}
