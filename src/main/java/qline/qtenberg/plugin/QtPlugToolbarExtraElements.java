/*
 * On activation, adds one element to the setup server for each record in QtConst.extraElements,
 * using its name field and no icon.
 */
package qline.qtenberg.plugin;

import qline.basics.Record;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugSetupClient;
import qline.qtenberg.QtPlugin;

public class QtPlugToolbarExtraElements extends QtPlugin implements QtPlugSetupClient {

	public boolean activate(QtElement e) {

		for (int i = 0; i < QtConst.extraElements.getSize(); i++) {
			String elemName = QtConst.extraElements.getRecord(i).getString(
					"name");
			Record r = new Record();
			r.put(QtConst.PARAM_NAME, elemName);
			setupS.addElement(elemName, r, null);
		}

		return true;
	}

	public void deactivate(QtElement e) {
	}

}
