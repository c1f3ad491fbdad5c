package qline.win.bricks;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.FinalArray;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.qwindows.ListWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldControlManager;
import qline.recordedit.FieldInfo;
import qline.scm.Color;
import qline.scm.Conductor;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.conductors.KeyShortcut;
import qline.win.conductors.KeyShortcutPanel;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

/** Kontrolka umożliwiająca wybór jednego elementu z listy tekstów.
 * Umieszczana w oknie dysponuje przyciskiem otwierającym oddzielne okno wyboru
 * oraz miejscem, w którym widoczny jest dokonany wybór.
 */
public class LineListEdit extends Conductor implements FieldControl, Runnable {	
	/** Skrót klawiszowy wywołania okna listy.
	 */
	private static final KeyShortcut SELECT_KEY_SHORTCUT = new KeyShortcut(0, Input.VK_F2); 

	/** Wskaźnik metody wywołującej okno.
	 */
	private Runnable selectFieldProc = new MethodProc(this, "doSelectField");
	
	/** Lista tekstów źródłowych w miejscu generowania kontrolki.
	 */
	private FinalArray fieldList;
	
	/** Lista tekstów wydrukowana w otwieranym oknie.
	 */
	private FinalArray descFieldList;
	
	/** Panel zawierający właściwą listę i przycisk.
	 */
	private SerialPanel sp1;
	
	/** Wskaźnik do parametru odczytu i zapisu wybranego pola.
	 */
	private Param p;
	
	/** Wskaźnik do okna rodzica tworzonego okna wyboru.
	 */
	private Window pw;
	
	/** Akcja startująca okno wyboru (używane do wygenerowania guzika).
	 */
	private Action selectAction;
	
	/** Managger pól, z których to pole jest częścią.
	 */
	private FieldControlManager fldmgr;

	/** Lista do pokazania elementów i określenia wybranego.
	 */
	protected qline.filtersarranger.filter.List list;
	
	private String chooseWindowTitle = Application.app.translate("QLINE", "Wybierz pole");
	
	/** Szerokość listy.
	 */
	private int iWidth = 0;
	
	/** Tworzy kontrolkę.
	 * @param p parametr określający wybraną pozycję listy. Jeśli nie jest ustawiony, to zostaje ustawiony na 0.
	 * @param fieldList lista pól
	 * @param parentWindow okno docelowe, w którym będą tworzone okna wyboru itp.
	 */	
	public LineListEdit(Param p, FinalArray fieldList, Window parentWindow) {
		this(p, fieldList, parentWindow, null);		
	}

	/** Tworzy kontrolkę.
	 * @param p parametr określający wybraną pozycję listy. Jeśli nie jest ustawiony, to zostaje ustawiony na 0.
	 * @param fieldList lista pól
	 * @param parentWindow okno docelowe, w którym będą tworzone okna wyboru itp.
	 * @param fldmgr menager pola; może być null
	 */
	public LineListEdit(Param p, FinalArray fieldList, Window parentWindow, FieldControlManager fldmgr) {
		this(p, fieldList, fieldList, parentWindow, fldmgr, false);
	}
	
	/** Tworzy kontrolkę.
	 * @param p parametr określający wybraną pozycję listy. Jeśli nie jest ustawiony, to zostaje ustawiony na 0.
	 * @param fieldList lista pól
	 * @param descFieldList lista, na podstawie której wyświetlane są pozycje w oknie wyboru
	 * @param parentWindow okno docelowe, w którym będą tworzone okna wyboru itp.
	 * @param fldmgr menager pola; może być null
	 * @param multipleChoices czy lista dopuszcza wielokrotny wybór
	 */
	public LineListEdit(Param p, FinalArray fieldList, FinalArray descFieldList, Window parentWindow, FieldControlManager fldmgr,
			boolean multipleChoices) {
		this.p = p;
		pw = parentWindow;
		this.fieldList = fieldList;
		this.descFieldList = descFieldList;
		this.fldmgr = fldmgr;
		// iWidth is at least 3 here, so the zero check in doSelectField never recomputes it from
		// descFieldList; the selection window uses the width of fieldList.
		iWidth = getPrefFieldW(fieldList);
		
		sp1 = new SerialPanel(SerialPanel.VERT);
		KeyShortcutPanel ksp1 = new KeyShortcutPanel();
		list = new qline.filtersarranger.filter.List(fieldList, iWidth, 1, p, multipleChoices);
		ksp1.setChild(list);
		// The selection shortcut runs this control's run(), so it goes through the field manager
		// when there is one.
		ksp1.add(SELECT_KEY_SHORTCUT, this);
		// This second shortcut moves focus to the next field through leaveField.
		ksp1.add(new KeyShortcut(0, Input.VK_ENTER), new MethodProc(this, "leaveField"));
		sp1.add(ksp1);
		selectAction = new Action(this, true);
		sp1.add(new SignButton(selectAction, 0));
		
		sp1.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		
		setConductorBody(sp1);
		// A param with no value gets index 0, so p.getInt() in doSelectField always has a position
		// to preselect.
		if (p.get() == null) p.set(new Integer(0));
	}

	/**
	 * Result is the longest name plus one, never below 3. For example, "ab" and "abcde" give 6,
	 * and an empty list gives 3.
	 */
	private int getPrefFieldW(FinalArray names) {
		int len = 3;
		for (int i = 0; i < names.getSize(); i++) {
			len = Math.max(names.getString(i).length() + 1, len);
		}
		return len;
	}
	
	/** Aktualizuje listę pól w trakcie wpisu.
	 */
	public void setFieldList(FinalArray namelist){
		// Both lists are replaced, so the selection window then shows the new names rather than
		// the old descriptions.
		fieldList = namelist;
		descFieldList = namelist; 
		list.setElements(namelist); 
		// The old index has no meaning in the new list, so the selection is reset to the first
		// entry.
		p.set(0);
	}

	/** Metoda obsługująca wyświetlenie okna wyboru.
	 */
	public void doSelectField() {
		if (iWidth == 0) iWidth = getPrefFieldW(descFieldList);
		
		ListWindow lw = new ListWindow(descFieldList, p.getInt(), iWidth);
		lw.setTitle(chooseWindowTitle);
		lw.runCenter(pw);
		// A result of -1 means the window closed without a choice, and the current selection is
		// kept.
		if (lw.getResult() != -1) p.set(lw.getResult());
	}
	
	/** Szuka info o kontrolce.
	 * 
	 * @return względnie null jeśli nie znaleziono.
	 */
	private FieldInfo findFieldInfo() {
		// This needs a non-null fldmgr; both callers return earlier when it is null. The match is
		// by identity with this control.
		ReadOnlyArray ro = fldmgr.getControlArray();
		for(int i = 0; i < ro.getSize(); i++) {
			FieldInfo fldinfo = (FieldInfo)ro.get(i);
			if (fldinfo.getControl() == this)
				return fldinfo;
		}
		//not found
		return null;
	}
	
	/** Otwiera okno wyboru; przy managerze pól najpierw przenosi fokus na kontrolkę. */
	public void run() {
		if (fldmgr == null) {
			selectFieldProc.run();
			return;
		}
		FieldInfo fldinfo = findFieldInfo();
		// If the control is not registered with the manager, the shortcut does nothing.
		if (fldinfo == null) return;
		// With a manager, the window is opened through the field's startup proc. It runs at once
		// when the field has key focus; otherwise the field first requests focus.
		fldinfo.setStartupProc(selectFieldProc, true);
		
		if (fldinfo.hasKeyFocus())
			fldinfo.runStartupProc();
			else {
				fldinfo.needKeyFocus();
				fldinfo.traversFocusToFirst();
			}
	}

	/** Przechodzenie do następnego pola. Kontrolka wywołana kiedy kursor jest w polu listy.
	 */
	public void leaveField() {
		if (fldmgr == null) return;
		
		FieldInfo fldinfo = findFieldInfo();
		if (fldinfo == null) return;
		fldinfo.traversFocusForward();
	}

	public void setReadOnly(boolean state) {
		// Read-only disables both the button and keyboard changes in the list.
		selectAction.setEnabled(!state);
		list.setReadOnly(state);
	}

	public void setBackgroundColor(Color c) {
		sp1.setBackgroundColor(c);
	}

	public void setFocusTraversable(boolean t) {
		list.setFocusTraversable(t);
	}
	
	public void setPanelColor(Color c) {
	
	}

	public void setCapital(boolean state) {
		
	}

	public void setFCapital(boolean state) {
	
	}

	public void setTextColor(Color c) {
		
	}

	public void setFont(Font font) {
		
	}

	public Rectangle getAbsoluteRectangle() {
		return list.getAbsoluteRectangle();
	}

	public void needKeyFocus() {
		list.needKeyFocus();
	}

	/** Zmienia tytuł okna wyboru
	 * 
	 * @param chooseWindowTitle
	 */
	public void setChooseWindowTitle(String chooseWindowTitle) {
		// The new title is used the next time the selection window opens.
		this.chooseWindowTitle = chooseWindowTitle;
	}
}
