/*
 * Opens an editing window for a page of labels, using an editable SuperDesktopWindow whose toolbar
 * offers labels, images, shapes and texts. Both the accept button and F10 call _accept, which
 * closes the window through the inherited close.
 */
package qline.qdraw.editors;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qdraw.desktop.SuperDesktopWindow;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.engine.ClosableWindow;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.ExpanderConductor;
import qline.scm.Input;

public class PageEditWindow extends ClosableWindow {
	private String sTitle="Edycja : Strona z etykietami";
	public PageEditWindow(DesktopElement element) {
		// Uses the same window name as LabelEditorWindow.
		super("LabelEditor");
		setTitle(Application.app.translate("QM_LABELS",sTitle));
		SuperDesktopWindow w=new SuperDesktopWindow(new Param(element),true);
		w.hideTitle();
		w.addNewToolbarElement("Etykieta");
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
		String sEmpty="             ";
		// Thirteen spaces of padding on each side are part of the translated string.
		Action accept=new Action (new MethodProc(this,"_accept"),true,Application.app.translate("QM_LABELS",sEmpty+"Zatwierd\u017a edycj\u0119 strony z etykietami"+sEmpty));
		w.setAcceptAction(accept);
		//a tutaj shortcut (F11)
		frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), new MethodProc(this,"_accept"));
	}
	/**
	 * Unlike LabelEditorWindow, this class does not override _runClose with an askForClose check.
	 */
	public void _accept() {super._runClose();}
}
