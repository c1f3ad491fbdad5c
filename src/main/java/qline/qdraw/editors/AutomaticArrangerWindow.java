/*
 * Builds the settings window for automatic label placement on a page: page size, label size,
 * margins, spacing, counts and orientation, plus previews of the single label and of the whole
 * arrangement. The edit fields are bound to the edited element's own Param objects, so every
 * change goes straight into that element with no copy or apply step. _edit opens the label editor
 * for the element's label and then refreshes both previews. _ok warns about invalid parameters or
 * an empty label and then closes the window.
 */
package qline.qdraw.editors;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Money;
import qline.basics.Param;
import qline.qdraw.desktop.SuperDesktopWindow;
import qline.qdraw.elements.AutoLabelsPlacementElement;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.IntegerEdit;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.bricks.MoneyEdit;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.ExpanderConductor;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;
import qline.scm.Input;

/**
 * Okno konfiguracyjne automatycznego edytora etykiet.
 */


public class AutomaticArrangerWindow extends ClosableWindow {
	/**
	 * Each Param below is the same object as the matching field of the edited element, assigned in
	 * the constructor.
	 */
	private Param pageW;
	private Param pageH;
	private Param labelW;
	private Param labelH;
	private Param deltaX;
	private Param deltaY;
	private Param countX;
	private Param countY;
	private Param odlX;
	private Param odlY;
	/**
	 * The radio panel sets this to 1 for portrait or 2 for landscape.
	 */
	private Param pageOrientation;
	private Action ok;
	private AutoLabelsPlacementElement edited;
	private SuperDesktopWindow labelPreviewWindow;
	private SuperDesktopWindow previewWindow;
	private Window parentW;
	private Param labelPreviewParam;

	/**
	 * Base title; _edit also builds the label editor's title from it.
	 */
	private String sTitle="Edycja : Szablon Etykiet";

	public AutomaticArrangerWindow(AutoLabelsPlacementElement edited) {
		super("AutoArranger");
		this.edited=edited;
		parentW=parent;

		pageW=edited.width;
		pageH=edited.height;
		labelW=edited.labelWidth;
		labelH=edited.labelHeight;
		deltaX=edited.spacingX;
		deltaY=edited.spacingY;
		countX=edited.countX;
		countY=edited.countY;
		odlX=edited.fromLeft;
		odlY=edited.fromTop;
		pageOrientation=edited.pageOrientation;


		// Top row: page size, placement parameters, the label preview in a PrefSizePanel given a
		// width of 200, and the edit button added after it.
		SerialPanel sleft=new SerialPanel(SerialPanel.HORIZ);
		sleft.setGap(new Dimension(5,5));
		sleft.add(new Window3d(getPageSizeWindow()));
		sleft.add(new Window3d(getParamsWindow()));
		PrefSizePanel psp=new PrefSizePanel();
		sleft.add(psp,SerialPanel.RESIZABLE);

		labelPreviewWindow=getLabelPreviewWindow();
		psp.setChild(new Window3d(labelPreviewWindow));
		psp.defineWidth(200);


		SerialPanel sright=new SerialPanel(SerialPanel.HORIZ);
		sright.setGap(new Dimension(5,5));
		previewWindow=getPreviewWindow();


		sright.add(new Window3d(previewWindow),SerialPanel.RESIZABLE);


		// The two rows stack vertically inside main. Main's second column holds a 210-space label,
		// used as a spacer, above the OK button.
		SerialPanel main=new SerialPanel(SerialPanel.HORIZ);
		main.setGap(new Dimension(5,5));
		SerialPanel mvert=new SerialPanel(SerialPanel.VERT);
		mvert.setGap(new Dimension(5,5));
		main.add(mvert,SerialPanel.RESIZABLE);
		mvert.add(sleft);
		mvert.add(sright,SerialPanel.RESIZABLE);


		Action edit=new Action (new MethodProc(this,"_edit"),true,
								Application.app.translate("QM_LABELS","Edycja etykiety"));
		sleft.add(new Button(edit));

		ok=new Action (new MethodProc(this,"_ok"),true,Application.app.translate("QM_LABELS","Zatwierd\u017a edycj\u0119 szablonu etykiety"));

		SerialPanel spVert=new SerialPanel(SerialPanel.VERT);
		spVert.add(new Label(getEmptyString(210)));
		spVert.add(new Button(ok));

		main.add(spVert);

		setTitle(Application.app.translate("QM_LABELS",sTitle));
		ExpanderConductor expander=new ExpanderConductor();
		expander.defineChild(main);
		frame.setChild(expander);
		//F11 zatwierdza
		frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), new MethodProc(this,"_ok"));

	}
	private Window getPageSizeWindow() {
		Window w=new Window("KreatorKartka");
		SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
		w.getFrame().setChild(s);
		s.setGap(new Dimension(5,5));
		s.add(getParamPanel(Application.app.translate("QM_LABELS","Szeroko\u015b\u0107 kartki (mm)"),pageW));
		s.add(getParamPanel(Application.app.translate("QM_LABELS","Wysoko\u015b\u0107 kartki (mm)"),pageH));
		w.hideTitle();
		return w;
	}

	private SuperDesktopWindow getPreviewWindow() {
		// The whole-page preview shows the edited element itself. Both previews pass false,
		// whereas the editor windows pass true.
		SuperDesktopWindow sd=new SuperDesktopWindow(new Param(edited),false);
		sd.setTitle(Application.app.translate("QM_LABELS","Orientacyjny podgl\u0105d ustawienia"));
		return sd;

	}
	public SuperDesktopWindow getLabelPreviewWindow() {
		// Kept in a field so that _edit can call runChangeProc on it after the label has been
		// edited.
		labelPreviewParam=new Param(edited.getLabelElement());
		SuperDesktopWindow sd=new SuperDesktopWindow(labelPreviewParam,false);
		sd.setTitle(Application.app.translate("QM_LABELS","Wybrana etykieta"));
		return sd;

	}


	private Window getParamsWindow() {
		Window w=new Window("KreatorParams",this);
		SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
		w.getFrame().setChild(s);
		s.setGap(new Dimension(5,5));
		s.add(getParamPanel(Application.app.translate("QM_LABELS","Szeroko\u015b\u0107 etykiety (mm)"),labelW));
		s.add(getParamPanel(Application.app.translate("QM_LABELS","Wysoko\u015b\u0107 etykiety (mm)"),labelH));
		s.add(getParamPanel(Application.app.translate("QM_LABELS","Odleg\u0142o\u015b\u0107 od lewej (mm)"),odlX));
		s.add(getParamPanel(Application.app.translate("QM_LABELS","Odleg\u0142o\u015b\u0107 od g\u00f3ry (mm)"),odlY));
		s.add(getParamPanel(Application.app.translate("QM_LABELS","Skok poziomy etykiet (mm)"),deltaX));
		s.add(getParamPanel(Application.app.translate("QM_LABELS","Skok pionowy etykiet (mm)"),deltaY));
		// Counts use IntegerEdit, while all the millimetre values above use MoneyEdit.
		s.add(getParamPanelInt(Application.app.translate("QM_LABELS","Liczba etykiet w poziomie"),countX));
		s.add(getParamPanelInt(Application.app.translate("QM_LABELS","Liczba etykiet w pionie"),countY));

		s.add(new Line3d(Graph3d.LOWERED_TOOLBAR));
		RadioPanel rp=new RadioPanel(pageOrientation,SerialPanel.HORIZ);
		// These values, 1 and 2, are what pageOrientation receives.
		rp.addRadio(Application.app.translate("QM_LABELS","Portret"),1);
		rp.addRadio(Application.app.translate("QM_LABELS","Pejza\u017c"),2);
		s.add(rp);


		w.hideTitle();
		return w;
	}

	private SerialPanel getParamPanel(String name,Param p) {
		SerialPanel s=new SerialPanel(SerialPanel.VERT);
		// An empty resizable label above the caption takes the spare height, so captions and
		// fields line up along the bottom across panels.
		s.add(new Label(""),SerialPanel.RESIZABLE);
		s.add(new Label(name+": "));
		MoneyEdit e=new MoneyEdit(p);
		e.setFormat('.',Money.EMPTY_SEPARATOR,2);
		e.setPrefWidth(7);
		s.add(e);
		return s;
	}
	private SerialPanel getParamPanelInt(String name,Param p) {
		SerialPanel s=new SerialPanel(SerialPanel.VERT);
		s.add(new Label(""),SerialPanel.RESIZABLE);
		s.add(new Label(name+": "));
		IntegerEdit e=new IntegerEdit(p);

		e.setPrefWidth(7);
		s.add(e);
		return s;
	}



	public void _edit () {
		//spawn the label's editor

		labelPreviewWindow.setActive(false);
		// Both previews are deactivated while the label editor runs and are reactivated only after
		// it returns.
		previewWindow.setActive(false);
		String sButtonTitle="Powr\u00f3t do szablonu etykiet";
		// LabelEditorWindow appends "Etykieta" to this title, and sButtonTitle becomes the text of
		// its accept button.
		String sLabelTitle=sTitle+" -> ";

		edited.getLabelElement().getEditWindow(sLabelTitle,sButtonTitle).runCenter(this);
		// After editing, the element is told its data changed and the label preview's change
		// procedure runs, so both previews show the new label.
		edited._dataChange();
		labelPreviewWindow.setActive(true);
		previewWindow.setActive(true);
		labelPreviewParam.runChangeProc();
	}

	public void _ok() {
		// Neither warning stops the close: each message is shown and the method still goes on to
		// close the window.
		if (edited.good.get().equals(new Boolean(false))) {
			MessageWindow mw=new MessageWindow(Application.app.translate("QM_LABELS","UWAGA !"),
											   Application.app.translate("QM_LABELS","UWAGA! Niepoprawne parametry ustawienia !"),
											   MessageWindow.STYLE_OK);
			mw.runCenter(this);
		}
		// An empty element list on the label means it has not been edited yet.
		if (edited.getLabelElement().elements.getArray().getSize()==0) {
			MessageWindow mw=new MessageWindow(Application.app.translate("QM_LABELS","UWAGA !"),
											   Application.app.translate("QM_LABELS","UWAGA! Nie wykonano edycji etykiety !"),
											   MessageWindow.STYLE_OK);
			mw.runCenter(this);
		}
		// Previews are deactivated and the frame's child removed before the close.
		labelPreviewWindow.setActive(false);
		previewWindow.setActive(false);
		frame.removeChild();
		_runClose();

	}
	/**
	 * Returns iLen spaces built by repeated concatenation; zero or a negative length gives an
	 * empty string.
	 */
	private String getEmptyString (int iLen) {
		String sEmpty="";
		for (int i=0;i<iLen;i++) {
			sEmpty=sEmpty+" ";
		}
		return sEmpty;
	}
}
