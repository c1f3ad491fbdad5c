/*
 * Adds one element to the setup server when activated, using the element name from the init record
 * and an icon if the record has one.
 */
package qline.qtenberg.plugin;

import qline.basics.Record;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugSetupClient;
import qline.qtenberg.QtPlugin;

public class QtPlugToolbarElement extends QtPlugin implements QtPlugSetupClient {

	public final String FIELD_ELEMENT = "element";

	public final String FIELD_ICON = "icon";

	/**
	 * The icon stays null when the record has no icon field; the new record carries only the name
	 * parameter.
	 */
	public boolean activate(QtElement e) {
		String name = initRecord.getString(FIELD_ELEMENT);
		String icon = null;
		if (initRecord.getFields().find(FIELD_ICON) != -1)
			icon = initRecord.getString(FIELD_ICON);
		Record r = new Record();
		r.put(QtConst.PARAM_NAME, name);
		setupS.addElement(name, r, icon);
		return true;
	}

	public void deactivate(QtElement e) {
	}

}
