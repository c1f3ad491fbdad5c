/*
 * Edits the child elements of a DesktopElement held in a Param. The engine keeps one VElement
 * wrapper per child in tablica and draws through a VDesktop. Procs registered on the owner window
 * rebuild that table when the Param, the element's size or its children list change. It also
 * tracks the interaction mode, the selection, zoom, the grid flags and the tip text published
 * through infoParam. New elements are added by copying the children array, appending, and setting
 * it back.
 */
package qline.qdraw.desktop;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qdraw.ElementImporter;
import qline.qdraw.GetFromBankWindow;
import qline.qdraw.PutToBankWindow;
import qline.qdraw.Qdraw;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.engine.Window;
import qline.scm.Dimension;
import qline.win.conductors.ResizeWatcher;

public class DesktopEngine implements ResizeWatcher {

	/**
	 * setMode shows a drag tip on entering MODE_DETERMINING_SIZE; the engine starts in
	 * MODE_NOTHING.
	 */
	public final static int MODE_NOTHING = 0;
	public final static int MODE_MOVING_BUTTON = 1;
	public final static int MODE_DETERMINING_SIZE = 2;
	
	private int mode;
	/**
	 * True after showTip, false after hideTip or setInfoParam, so callers can tell a tip from
	 * plain info text.
	 */
	private boolean tipActive;
	private boolean isShiftPressed = false;
	
	private DesktopElement selectedElement;
	/**
	 * Element this engine last registered with, so _elementChange can call removeDesktopEngine on
	 * it before switching.
	 */
	private DesktopElement oldElement;
	public Param editedElement;
	/**
	 * VElement wrappers in children order; clear replaces the Array rather than emptying it.
	 */
	public Array tablica;
	private DesktopToolbar toolbar;
	private VDesktop desktop;
	/**
	 * Stays 100x100 until resizeCatch receives a different size.
	 */
	private Dimension windowSize;
	private Dimension underWindowSize;
	private boolean interactive;
	private boolean active;
	private boolean grid;
	private boolean gridmm;
	private boolean fastMode;
	private double zoom;
	
	public Param infoParam;
	private String activeToolbarElement;
	private Window owner;

	/**
	 * The VDesktop is created before _elementChange runs, because that call clears, resizes and
	 * paints through it.
	 */
	public DesktopEngine(Window w, Param element, boolean interactive) {
		owner = w;
		zoom = 1;
		infoParam = new Param(new String());
		tablica = new Array();
		editedElement = element;
		selectedElement = null;
		mode = MODE_NOTHING;
		desktop = new VDesktop(this);
		this.interactive = interactive;
		// Replacing the Param's value reruns _elementChange, which rebuilds everything for the new
		// element.
		w.addParamProc(element, new MethodProc(this, "_elementChange"));
		windowSize = new Dimension(100,100);
		oldElement = null;
		_elementChange();
		activeToolbarElement = null;
	}

	public Window getWindow() {
		return owner;
	}

	public void setToolbar(DesktopToolbar dt) {
		toolbar = dt;
	}
	
	public DesktopToolbar getToolbar() {
		return toolbar;
	}
	
	public VDesktop getDesktop() {
		return desktop;
	}
	
	public int getMode() {
		return mode;
	}
	
	public void setMode(int m) {
		// Returning on an unchanged mode keeps repeated calls from showing the tip again.
		if(mode == m) return;
		if(m == MODE_DETERMINING_SIZE) {
			showTip(Application.app.translate("QM_LABELS", "...wciąż trzymająć wciśnięty lewy przycisk przeciągnij teraz myszką aby ustalić rozmiar."));
		}
		mode = m;
	}
	
	public void setActive(boolean b) {
		// Activation re-registers the engine with the edited element, so activating needs a
		// non-null edited element.
		if(active == b) return;
		active = b;
		if(active) {
			getEditedElement().setDesktopEngine(this);
		}
		desktop.paintAll();
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setGrid(boolean b) {
		if(grid == b) return;
		grid = b;
		desktop.paintAll();
	}
	
	public boolean getGrid() {
		return grid;
	}

	public void setGridmm(boolean b) {
		if(gridmm == b) return;
		gridmm = b;
		desktop.paintAll();
	}
	
	public boolean getGridmm() {
		return gridmm;
	}

	public void setFast(boolean b) {
		if(fastMode == b) return;
		fastMode = b;
		desktop.paintAll();
	}
	
	public double getZoom() {
		return zoom;
	}
	
	public void setZoom(double z) {
		// Zoom is compared exactly; a change only resizes the desktop, which handles the repaint.
		if(zoom == z) return;
		zoom = z;
		desktop.updateSize();
	}
	
	public boolean isFast() {
		return fastMode;
	}

	public boolean isInteractive() {
		return interactive;
	}
	
	/**
	 * Deactivates and empties the table, swaps registration from the previous element to the new
	 * one, and hooks size and children procs. With a null element it returns early, leaving the
	 * engine inactive with an empty table. It shows a tip when there are no children.
	 */
	public void _elementChange() {
		setActive(false);
		clear();
		if(oldElement != null) {
			oldElement.removeDesktopEngine(this);
		}
		oldElement = getEditedElement();
		DesktopElement d = getEditedElement();
		if(d == null) return;
		d.setDesktopEngine(this);
		
		_sizeChange();
		
		getWindow().addParamProc(d.width,new MethodProc(this, "_sizeChange"));
		getWindow().addParamProc(d.height,new MethodProc(this, "_sizeChange"));
		getWindow().addParamProc(d.elements,new MethodProc(this, "_kidsChange"));
		_sizeChange();
		_kidsChange();		
		if(d.elements.getArray().getSize() == 0) {
			showTip(Application.app.translate("QM_LABELS", "Aby dodać nowy element, kliknij jego ikonkę na górnym pasku narzędzi"));
		}
		setActive(true);
	}
	
	public void _sizeChange() {
		desktop.updateSize();
		paintAll();
	}
	
	/**
	 * Rebuilds the table from the children Array and restores the previous active flag; addElement
	 * repaints each child's area as it is added.
	 */
	public void _kidsChange() {
		boolean act = this.isActive();
		setActive(false);
		this.clear();
		Array a = (Array) getEditedElement().elements.get();
		for(int i=0; i<a.getSize(); i++) {
			addElement((DesktopElement) a.get(i));
		}
		setActive(act);
	}

	/**
	 * Changing the selection repaints both the old and the new element's areas; passing null
	 * deselects.
	 */
	protected void _select(DesktopElement d) {
		if (selectedElement != d) {
			if(selectedElement != null) {
				elementNeedsPaint(selectedElement);
			}
			selectedElement = d;
			if(selectedElement != null) {
				elementNeedsPaint(selectedElement);
			}
		}
	}
	
	public void setInfoParam(String s) {
		tipActive = false;
		infoParam.set(s);
	}
	
	protected void paintAll() {
		desktop.paintAll();
	}
	
	protected void paintit(double x, double y, double sx, double sy) {
		desktop.paintit(x,y,sx,sy);
	}

	private void addElement(DesktopElement c) {
		tablica.add(new VElement(this, c, desktop));
		elementNeedsPaint(c);
	}
	
	/**
	 * The edited element itself needs a full repaint; a child only needs its x, y, width, height
	 * rectangle.
	 */
	public void elementNeedsPaint(DesktopElement c) {
		if (getEditedElement() == c) {
			paintAll();
		} else {
			paintit(c.x.getDouble(), c.y.getDouble(),c.width.getDouble(), c.height.getDouble());
		}
	}

	private void clear() {
		tablica = new Array();
		_select(null);
		
		paintAll();
	}
	
	/**
	 * Removes only the first wrapper whose element is the same object (==); if none matches,
	 * nothing is removed, but renumbering, deselection and repaint still run.
	 */
	public void removeElement(DesktopElement c) {
		for(int i=0; i<tablica.getSize(); i++) {
			if(((VElement) tablica.get(i)).getElement() == c) {
				tablica.remove(i);
				break;
			}
		}
		// renumber the remaining numbered elements
		for(int i=0; i<tablica.getSize(); i++) {
			DesktopElement d = ((VElement) tablica.get(i)).getElement();
			if(d.hasStyle(DesktopElement.STYLE_ORDERED)) {
				d.number.set(i);
			}
		}
		selectedElement = null;
		paintAll();
	}

	public double getSheetWidth() {
		return getEditedElement().width.getDouble();
	}
	
	public double getSheetHeight() {
		return getEditedElement().height.getDouble();
	}
	
	public DesktopElement getEditedElement() {
		return (DesktopElement) editedElement.get();
	}
	
	public Array getVelementsTable() {
		return tablica;
	}

	public DesktopElement getSelectedElement() {
		return selectedElement;
	}	
	

	/**
	 * An equal dimension is ignored, so repeated resize events do not resize the desktop.
	 */
	public void resizeCatch(Dimension d) {
		if(windowSize.equals(d)) return;
		windowSize = d;
		desktop.updateSize();
	}
	
	public Dimension getWindowSize() {
		return windowSize;
	}
	
	/**
	 * x and y are scaled back by the VDesktop, then divided by the sheet size, so they become
	 * fractions: a scaled-back x of 50 on a sheet 200 wide gives 0.25. w and h stay in scaled-back
	 * units.
	 */
	public void addNewElement(int x, int y, int w, int h) {
		Array a = new Array(((Array)getEditedElement().elements.getArray()));
		double xx = desktop.scaleBackPosX(x);
		xx = xx / getEditedElement().width.getDouble();
		double yy = desktop.scaleBackPosY(y);
		yy = yy / getEditedElement().height.getDouble();
		double ww = desktop.scaleBackSize(w);
		double hh = desktop.scaleBackSize(h);
		DesktopElement e = Qdraw.createElement(activeToolbarElement, xx, yy, ww, hh);
		a.add(e);
		// Setting the copied array replaces the value of the Param that _kidsChange is registered
		// on.
		getEditedElement().elements.set(a);
		
		// Elements with an initial tab open their properties window right after creation.
		if(e.getInitialTab() != null) {
			RightButtonWindow rb = new RightButtonWindow(this, getEditedElement(), e);
			rb.runCenter(getWindow());
		}
		
		paintAll();
	}

	public void toolbarElementActive(String name) {
		activeToolbarElement = name;
		// A null or empty name is still stored, but no tip is shown; isToolbarElementActive checks
		// only for null.
		if(name == null || name.equals("")) return;
		showTip(Application.app.translate("QM_LABELS","W wybranym miejscu na kartce wciśnij i przytrzymaj lewy przycisk myszki..."));
	}
	
	public void runFatherProperties() {
		RightButtonWindow fw = new RightButtonWindow(this, null, getEditedElement(), false);
		fw.runCenter(getWindow());
		// Rebuilds from the edited element after the properties window.
		_elementChange();
	}
	
	public boolean isToolbarElementActive() {
		if(activeToolbarElement != null) return true;
		return false;
	}
	
	public void releaseToolbar() {
		toolbar.release();
	}
	
	public void showTip(String tip) {
		tipActive = true;
		infoParam.set(tip);
	}
	
	public void hideTip() {
		tipActive = false;
		infoParam.set("");
	}
	
	public boolean isTipActive() {
		return tipActive;
	}
	
	public void runFatherBankGet() {
		GetFromBankWindow gbw = new GetFromBankWindow();
		gbw.runCenter(getWindow());
		if(gbw.getResult() != null) {
			ElementImporter ei = new ElementImporter(gbw.getResult());
			ei.importRebuild(getEditedElement(), getWindow());
			// importRebuild changes the edited element itself, so size and children are refreshed
			// here by direct calls.
			_sizeChange();
			_kidsChange();
		}
	}
	
	public void runBankGet() {
		GetFromBankWindow gbw = new GetFromBankWindow();
		gbw.runCenter(getWindow());
		if(gbw.getResult() != null) {
			ElementImporter ei = new ElementImporter(gbw.getResult());
			ei.importIntoContainer(getWindow(), getEditedElement());
		}
	}
	
	
	public void runFatherBankPut() {
		PutToBankWindow pbw = new PutToBankWindow(getEditedElement().toRecord());
		pbw.runCenter(getWindow());
	}
	
	public void setShiftKeyState(boolean state) {
	    this.isShiftPressed = state;
	  }
	
	public boolean getShiftKeyState() {
	  return this.isShiftPressed;
	}
	
}
