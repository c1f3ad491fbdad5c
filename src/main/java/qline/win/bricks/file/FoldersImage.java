/*
 * Draws the entries of one folder as rows, one font height tall, on a canvas, and tracks which row
 * has focus. Keys, typed letters and mouse clicks move the focus, and each move writes the focused
 * file name into paramControl.fileParam. Enter, or a second click, opens the focused folder or
 * runs the double-click proc for a file. The vertical scroll lives in the shared Value valueY, and
 * it is derived from two indexes: indexFocusElement and indexModulo. Change procs on the
 * ParamControl rebuild the list when the root, filter or sort changes.
 */
package qline.win.bricks.file;

import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.basics.Value;
import qline.io.File;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.KeyClient;
import qline.win.Win;
import qline.scm.Input;

public class FoldersImage extends Canvas {
	/**
	 * Widok samej listy plików
	 */
	public final static int TYPE_LIST_VIEW = 0;
	/**
	 * Widok listy plików z datą modyfikacji i rozmiarem pliku
	 */
	public final static int TYPE_LONG_LIST_VIEW = 1;
	
	public final static int WIDTH = 420;
	public final static int HEIGHT = 140;
	
	/**
	 * Pixel offset of the first row from the top of the canvas.
	 */
	private final static int START_Y = 1;
	/**
	 * Largest value indexModulo reaches before the list starts to scroll, and the number of rows
	 * one page key moves.
	 */
	private final static int COUNT_FOLDERS = 6;
	
	//Kolory
	private Color backgroundColor = Win.WINDOW_AREA_COLOR;
	private Color textColor = Win.WINDOW_TEXT_COLOR;
	private Color selcetionBackgroundColor = Win.MARK_AREA_COLOR.brighter(50);
	private Color selcetionBackgroundColorFocus = Win.MARK_AREA_COLOR;
	private Color selcetionTextColor =  Win.MARK_TEXT_COLOR;
	
	//File
	private ReadOnlyArray fileList = null;
	/**
	 * Index in fileList of the focused row.
	 */
	private int indexFocusElement = 0;
	/**
	 * Distance in rows from the first visible row down to the focused row, kept between 0 and
	 * COUNT_FOLDERS.
	 */
	private int indexModulo;

	private FontMetrics fontMetrics;
	
	/**
	 * Scroll offset in pixels, shared with whatever scrolls this canvas. It is used without a null
	 * check, so setValueY must be called before any key, click or list refresh.
	 */
	private Value valueY;
	private SortMode sortMode;
	private int typeView;
	private boolean dirWindow;
	private ReadOnlyArray mask;
	private ParamControl paramControl;
	private MethodProc doubleMouseClickProc;
	private MethodProc folderUpProc;
	
	/**
	 * Double-click state: the time of the last counted release, the run of releases on the same
	 * file, and that file's name.
	 */
	private long dt = 0;
	private int clicks = 0;
	private String lastFile = "";
	/**
	 * Set only by a left press here, so a release counts toward a double click only after a press
	 * on this canvas.
	 */
	private boolean firstClicked;
		
	public FoldersImage(ParamControl paramControl, ReadOnlyArray mask) {
		this.paramControl = paramControl;
		// The procs refer to refreshRoot, refreshFileList and refreshFileSort by name as strings.
		paramControl.rootFolder.addChangeProc(new MethodProc(this, "refreshRoot"));
		paramControl.filterParam.addChangeProc(new MethodProc(this, "refreshFileList"));
		paramControl.sortModeParam.addChangeProc(new MethodProc(this, "refreshFileSort"));
		
		this.mask = mask;
		fontMetrics = Win.getScreenFontMetrics(Win.DEFAULT_FONT);
		this.setFocusTraversable(true);
		indexModulo = 0;
		sortMode = new SortMode(paramControl.sortModeParam.getInt(0));
		typeView = TYPE_LIST_VIEW;
		firstClicked = false;
	}
	
	protected void doRootSet() {
		super.doRootSet();
		needPrefSize();
	}

	public void doKeyFocusChange() {
		super.doKeyFocusChange();
		refresh();
	}
	
	/**Zwraca wysokość potrzebną do wyświetleniu wszystkich plików.*/
	private int getPrefHeight() {
		int height = HEIGHT;
		if(fileList != null) {
			// For example, 20 entries at font height 12 give 241 pixels, while 5 entries give 61,
			// which is raised to HEIGHT.
			height =  fileList.getSize() * fontMetrics.getHeight() + 1;
			if(height < HEIGHT)
				height = HEIGHT;
		}
		return height;
	}

	protected void doCountPrefSize() {
		super.doCountPrefSize();
		setPrefSize(new Dimension(WIDTH, getPrefHeight()));
	}

	public void setValueY(Value v) {
		valueY = v;
	}

	
	/**Ustawia rodzaj widoku, TYPE_LIST_VIEW i TYPE_LONG_LIST_VIEW*/
	public void setViewType(int type) {
		typeView = type;
		refresh();
	}
	
	/**Zwraca rodzaj widoku, TYPE_LIST_VIEW i TYPE_LONG_LIST_VIEW*/
	public int getViewType() {
		return typeView;
	}
	
	/**Ustawia typ okna, okno wyboru katalogu*/
	public void setWindowDirType(boolean b) {
		dirWindow = b;
	}

	public void paint(Graphics g) {
		super.paint(g);
		// The preferred size is recomputed on every paint, so the canvas grows or shrinks with the
		// current list.
		doCountPrefSize();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getSize().getW(), getPrefHeight());
		paintFileList(g);
	}
	
	private void paintFileList(Graphics g) {
		if(fileList == null)
			return;
		for(int i = 0; i < fileList.getSize(); i++) {
			Element e = (Element)fileList.get(i);
			if(i == indexFocusElement) {
				// The focused row uses the full selection colour only while this canvas has key
				// focus, and the lighter variant otherwise.
				e.paint(g, 5, i * fontMetrics.getHeight() + START_Y, selcetionTextColor, hasKeyFocus() ? selcetionBackgroundColorFocus : selcetionBackgroundColor, fontMetrics, typeView);
			}
			else {
				e.paint(g, 5, i * fontMetrics.getHeight() + START_Y, textColor, backgroundColor, fontMetrics, typeView);
			}
		}
	}
	
	/**Zwraca wybrany plik*/
	private qline.io.File getSelectedFile() {
		// Returns null for an empty or missing list or an index out of range; refreshCurrentFile
		// then writes "" into fileParam.
		if(fileList == null || indexFocusElement < 0 || indexFocusElement > fileList.getSize() - 1) {
			return null;
		}
		return ((Element)fileList.get(indexFocusElement)).getFile();
	}
	
	public void keyPress(int c) {
		super.keyPress(c);
		// Any key first takes key focus.
		if(!hasKeyFocus()) {
			needKeyFocus();
			needPaint();
		}
		//Kody klawiszy: Input.VK_UP/Input.VK_DOWN - o jeden, Input.VK_PAGE_UP/Input.VK_PAGE_DOWN - o stronę, Input.VK_HOME/Input.VK_END - początek/koniec, Input.VK_ENTER - wejście
		if(c == Input.VK_UP || c == Input.VK_DOWN) {
			go(c == Input.VK_UP);
		}
		else if (c == Input.VK_PAGE_UP || c == Input.VK_PAGE_DOWN) {
			goPage(c == Input.VK_PAGE_UP);			
		}
		else if (c == Input.VK_HOME || c == Input.VK_END) {
			goHomeEnd(c == Input.VK_HOME);		
		}
		else if (c == Input.VK_ENTER) {
			enter();
		}
		
		// After every key the scroll is reset from indexFocusElement and indexModulo, so those two
		// indexes decide where the view ends up.
		checkScrollValue();
	}


	
	public void keyType(char c) {
		searchName(c);
	}
	
	/**
	 * Moves focus to the next entry whose name starts with the typed character, ignoring case,
	 * then wraps to the top. For example, with focus on row 3 and matches on rows 1 and 5, the
	 * first press goes to 5 and the next press wraps to 1. If nothing else matches, nothing
	 * changes.
	 */
	private void searchName(char zn) {
		if(fileList == null)
			return;
		zn = Character.toLowerCase(zn);
		int k = indexFocusElement;
		for (int i = indexFocusElement + 1; i < fileList.getSize(); i++) {
			if(Character.toLowerCase((((FolderElement)fileList.get(i)).getName().charAt(0)))== zn){
				k = i;
				break;
			}
		}
		if(k == indexFocusElement){
			for (int i = 0; i < indexFocusElement; i++) {
				if(Character.toLowerCase((((FolderElement)fileList.get(i)).getName().charAt(0))) == zn){
					k = i; 
					break;
				}
			}
		}

		if(k == indexFocusElement)
			return;
		
		indexFocusElement = k;
		refreshCurrentFile();
		checkScrollValue();
		this.refresh();
	}
	
	public void doMouseButtonChange() {
		super.doMouseButtonChange();
		//1 - wciśnięty pierwszy przycisk, 0 - przycisk zwolniony
		if(getMouseButton() == Input.MOUSE_LEFT) {
			if(!hasKeyFocus()) {
				needKeyFocus();
				needPaint();
			}
			if(fileList == null)
				return;
			int y = getMousePoint().getY();
			// The row is found from the pixel height: a y of 50 with a font height of 12 gives row
			// 4. A click below the last row selects the last entry.
			indexFocusElement = y / fontMetrics.getHeight();
			if(indexFocusElement > fileList.getSize() - 1)
				indexFocusElement = fileList.getSize() - 1;
			// The row's place in the view is its index minus the rows scrolled off. For example,
			// row 4 with valueY at 24 and height 12 gives 4 - 2 = 2.
			indexModulo = indexFocusElement - valueY.getValue() / fontMetrics.getHeight();
			refreshCurrentFile();
			firstClicked = true;
		}
		
		if(getMouseButton() == 0 && firstClicked) {

			// dt and lastFile are refreshed on each counted release, so a release is compared with
			// the release just before it. The second such release in a row runs enter.
			if(System.currentTimeMillis() - dt < 1000 && paramControl.fileParam.getString().equals(lastFile)) {
				// For example, two releases 400 ms apart on the same file give clicks 1 and then
				// 2, so enter runs and the count restarts.
				clicks++;
			} else {
				clicks = 1;
			}
			lastFile = paramControl.fileParam.getString();
			dt = System.currentTimeMillis();
				
			if(clicks == 2) {
				enter();
				clicks = 0;
			}
			refresh();
			firstClicked = false;
		}
		
	}
	
	private void goHomeEnd(boolean b) {
		if(b) {
			indexFocusElement = 0;
			indexModulo = 0;
		} else if(fileList != null){
			indexFocusElement = fileList.getSize() - 1;
			// At the end, the focused row is placed at most COUNT_FOLDERS rows below the top of
			// the view.
			if(indexFocusElement < COUNT_FOLDERS)
				indexModulo = indexFocusElement;
			else indexModulo = COUNT_FOLDERS;
		}
		refreshCurrentFile();
		refresh();
		valueY.setValue(b ? 0 : getPrefHeight() - 10);
	}
	
	private void go(boolean b) {
		if(fileList == null)
			return;

		// Moving past the edge of the visible window scrolls by one row instead of changing
		// indexModulo.
		if(!b && indexFocusElement < fileList.getSize() - 1) {
			indexFocusElement++;
			if(indexModulo < COUNT_FOLDERS)
				indexModulo++;
			else tryMoveScrollPanel(b);
		} else if(b && indexFocusElement > 0) {
			indexFocusElement--;
			if(indexModulo > 0)
				indexModulo--;
			else tryMoveScrollPanel(b);
		}
		refreshCurrentFile();
		refresh();
	}
	
	private void goPage(boolean b) {
		if(fileList == null)
			return;

		if(!b && indexFocusElement < fileList.getSize() - 1) {
			indexFocusElement += COUNT_FOLDERS;
			// Paging down past the end clamps to the last entry. Otherwise indexModulo is left as
			// it is, so the focus keeps its place in the view.
			if(indexFocusElement >= fileList.getSize() - 1) {
				indexFocusElement = fileList.getSize() - 1;
				indexModulo = Math.min(COUNT_FOLDERS, indexFocusElement);
			}
		} else if(b && indexFocusElement > 0) {
			indexFocusElement -= COUNT_FOLDERS;
			if(indexFocusElement < 0) {
				indexFocusElement = 0;
				indexModulo = 0;
			}
		}
		tryMoveScrollPanel(b, COUNT_FOLDERS);
		refreshCurrentFile();
		refresh();
	}
	
	private void tryMoveScrollPanel(boolean b) {
		tryMoveScrollPanel(b, 1);
	}
	
	/**
	 * Shifts the scroll by count rows, measured in font heights. For example, count 6 at height 12
	 * moves it 72 pixels.
	 */
	private void tryMoveScrollPanel(boolean b, int count) {
		if(b) {
			valueY.setValue(valueY.getValue() - count * fontMetrics.getHeight());
		} else {
			valueY.setValue(valueY.getValue() + count * fontMetrics.getHeight());
		}
	}
	
	private void enter() {
		File f = getSelectedFile();
		if(f == null)
			return;
		
		// Row 0 holds the parent entry whenever the current folder has a parent, so entering it
		// runs folderUpProc before the folder changes.
		if(indexFocusElement == 0 && ((File)paramControl.currentFolderParam.get()).hasParent() && folderUpProc != null)
			folderUpProc.run();
		
		// For a file with a registered proc, the proc runs and the folder and list stay as they
		// are.
		if(f.isFile() && doubleMouseClickProc != null) {
			doubleMouseClickProc.run();
			return;
		}
		
		// The entered entry becomes the current folder, and its contents are listed with focus and
		// scroll back at the top.
		paramControl.currentFolderParam.set(f);
		refreshFileList(f);
		setIndexZero();
		refreshCurrentFile();
		refresh();
	}
	
	public void refreshRoot() {
		refreshFileList((File)paramControl.rootFolder.get());
		paramControl.currentFolderParam.set(paramControl.rootFolder.get());
		setIndexZero();
		refreshCurrentFile();
		refresh();
	}
	
	private void refreshCurrentFile() {
		qline.io.File f = getSelectedFile();
		if(f != null)  {
			paramControl.fileParam.set(f.getName());
		} else paramControl.fileParam.set("");
	}
	
	public void refresh() {
		needPaint();
	}
	
	private void refreshFileList(qline.io.File f) {
		// A null result leaves fileList null, so painting and navigation do nothing until the next
		// refresh.
		fileList = FileManager.getFolderElements(f, sortMode);
		if(fileList == null)
			return;
		// The mask is picked by the index held in filterParam, and the default mask is used when
		// there is no entry at that index.
		fileList = (new Filter(mask.getString(paramControl.filterParam.getInt(0), PropertiesFileEngine.DEFAULT_MASK_STRING),
				dirWindow)).getFilterList(fileList);
		
		// The parent is inserted after filtering, so it is never masked out and it takes row 0.
		if(f.hasParent())
			((Array)fileList).insert(0, new FolderElement(f.getParent(), false));
	}
	
	public void refreshFileList() {
		refreshFileList((File)paramControl.currentFolderParam.get());
		setIndexZero();
		refreshCurrentFile();
		refresh();
	}
	
	public void refreshFileSort() {
		// sortModeParam is read without a default here, unlike in the constructor.
		this.sortMode = new SortMode(paramControl.sortModeParam.getInt());
		refreshFileList();
	}
	
	private void setIndexZero() {
		indexModulo = 0;
		indexFocusElement = 0;
		valueY.setValue(0);
	}
	
	private boolean checkScrollValue() {
		// For example, focus 10 with indexModulo 6 and height 12 gives a scroll of 48 pixels.
		int value = ((indexFocusElement - indexModulo) * fontMetrics.getHeight());
		int valueScroll = valueY.getValue();
		if(value != valueScroll)
			valueY.setValue(value);
		return false;
	}
	

	public void setDoubleMouseClickProc(MethodProc m) {
		doubleMouseClickProc = m;
	}
	
	public void setFolderUpProcProc(MethodProc m) {
		folderUpProc = m;
	}

	public KeyClient getKeyClient() {
		return myKeyFocusClient;
	}
}
