/*
 * Opens an editing window for one label, built around an editable SuperDesktopWindow with a
 * toolbar of element types such as barcode, image, shapes and several texts. Closing asks the
 * desktop first, while accepting through the button or F10 closes without asking.
 */
package qline.qdraw.editors;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qdraw.desktop.SuperDesktopWindow;
import qline.qdraw.elements.LabelElement;
import qline.qwindows.engine.ClosableWindow;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.ExpanderConductor;
import qline.scm.Input;

/**
 * OKNO EDCYJNE ETYKIETY
 * Okno edycyjne etykiety dziala niczego sobie  - ma toolbox i pulpit i wszystko (uzywa SuperDesktopWindow)
 * ---------------------------------------------------------------------------------------------------------
 */


public class LabelEditorWindow extends ClosableWindow {
	private SuperDesktopWindow w;
	private String sTitle;
	private String sButtonTitle;

	/**
	 * Konstruktor z domyslnymi opisami - pojedyncza etykieta
	 * @param label
	 */

	public LabelEditorWindow(LabelElement label) {
		super("LabelEditor");
		// Descriptions must be set before init, because init reads sTitle and sButtonTitle.
		this.setDescriptions("Edycja : Etykieta","Zatwierd\u017a edycj\u0119 etykiety");
		init(label);
	}
	public LabelEditorWindow(LabelElement label,String sTitle,String sButtonTitle) {
		super("LabelEditor");
		// The caller's title gets "Etykieta" appended; AutomaticArrangerWindow passes a title
		// ending in " -> ".
		this.setDescriptions(sTitle+"Etykieta",sButtonTitle);
		init(label);
	}
	private void init(LabelElement label) {
		setTitle(Application.app.translate("QM_LABELS",sTitle));
		// Passes true here, unlike the previews in AutomaticArrangerWindow, which pass false.
		w=new SuperDesktopWindow(new Param(label),true);
		w.hideTitle();
		w.addNewToolbarElement("Kod kreskowy");
		w.addNewToolbarElement("Obraz");
		w.addNewToolbarElement("Prostok\u0105t");
		w.addNewToolbarElement("Owal");
		w.addNewToolbarElement("Tekst");
		w.addNewToolbarElement("Tekst rozstrzelony");
		w.addNewToolbarElement("Tekst z\u0142o\u017cony");

		ExpanderConductor expander=new ExpanderConductor();
		expander.defineChild(w.getFrame());
		frame.setChild(expander);
		/* a tu akcja na przycisku  */
		String sEmpty="      ";
		
		// Six spaces pad the button text on each side and are part of the string that is
		// translated.
		Action accept=new Action (new MethodProc(this,"_accept"),true,Application.app.translate("QM_LABELS",sEmpty+sButtonTitle+sEmpty));
		w.setAcceptAction(accept);

		//a tutaj shortcut (F11)
		frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), new MethodProc(this,"_accept"));
	}
	private void setDescriptions(String sTitle,String sButtonTitle) {
		this.sTitle=sTitle;
		this.sButtonTitle=sButtonTitle;
	}
	@Override
	public void _runClose() {
		// The window closes only if the desktop's askForClose agrees.
		if (w.askForClose()) {
			super._runClose();
		}
	}
	public void _accept() {
		// Calls the superclass close directly, skipping the askForClose check in the override
		// above.
		super._runClose();
	}

}
