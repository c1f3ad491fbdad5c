/*
 * Lets the user choose a Qtenberg print file and shows its stored metadata before the choice is
 * confirmed. The embedded InsideWindow mirrors each folder or file change into currentFile. A
 * change proc on currentFile runs _currentChange, which fills the description, author, version,
 * date, remarks and modification Params through QtIO. Read-only widgets show those Params. Closing
 * the chooser calls finish, which stores the file name in the caller's result Param and closes
 * this window.
 */
package qline.qtenberg;

import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window3d;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Point;
import qline.win.bricks.DescStringEdit;
import qline.win.bricks.Label;
import qline.win.bricks.file.FileWindow;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class QtFilesPreviewWindow extends ClosableWindow {
	public static final boolean PREVIEW_ENABLED = false;
	/**
	 * Each Param backs one read-only widget; _currentChange refills them from the chosen file.
	 */
	private Param currentFile,currentRecord,currentDesc,currentDate,currentVersion,currentAuthor,currentMods,currentUwagi;
	/**
	 * Supplied by the caller; it receives the chosen file name when the chooser closes.
	 */
	private Param result;
	private QtEngine engine;
	private QtIO io;
	
	public QtFilesPreviewWindow(Param result) {
		super("QtLoad");
		this.result = result;
		currentRecord = new Param();
		currentDesc = new Param("");
		currentFile = new Param("");
		currentDate = new Param("");
		currentVersion = new Param("");
		currentAuthor = new Param("");
		currentMods = new Param("");
		currentUwagi = new Param("");
		io = new QtIO();
		Record r = new Record();
		// Two filter entries in one record: Qtenberg prints matched by the QtIO mask, and all
		// files.
		r.put("QT","Wydruki Qtenberga ("+io.getMask()+")");
		r.put("ALL","All files (*.*)");
		Array a = Array.createOneElementArray(r);
		// InsideWindow's constructor already calls change(), so currentFile is set before the proc
		// below is registered.
		iw = new InsideWindow(io.getDefaultPath(),a);
		addParamProc(currentFile,new MethodProc(this,"_currentChange"));
		// This explicit call loads metadata for the file selected during construction, because
		// that first change fired before the proc existed.
		_currentChange();
		// The top row holds the chooser and the description side by side; the author, date,
		// version and remarks panel sits below it.
		SerialPanel P = new SerialPanel(SerialPanel.VERT);
		SerialPanel S = new SerialPanel(SerialPanel.HORIZ);
		SerialPanel S2 = new SerialPanel(SerialPanel.VERT);
		S.setGap(new Dimension(5,5));
		S2.setGap(new Dimension(5,5));
		S.add(S2);
		S.add(getDescription());
		S2.add(getChooser());
		P.add(S);
		P.add(getRightPanel());
		setTitle(QtConst.translate("Wybierz plik"));
		frame.setChild(P);
	}

	private  Component getPreview() {
		PrefSizePanel psp = new PrefSizePanel();
		psp.defineWidth(250);
		psp.defineHeight(300);
		engine.getWindow().hideTitle();
		psp.setChild(new Window3d(engine.getWindow()));
		return psp;
	}

	private Component getDescription() {
		PrefSizePanel psp = new PrefSizePanel();
		psp.defineHeight(150);
		psp.defineWidth(400);
		DescStringEdit dee = new DescStringEdit(currentDesc,"OPIS",-1,100,10);
		dee.setReadOnly(true);
		psp.setChild(dee);
		return psp;
	}
	
	private Component getRightPanel() {
		PrefSizePanel psp = new PrefSizePanel();
		psp.defineWidth(300);
		SerialPanel main = new SerialPanel(SerialPanel.HORIZ);
		main.setGap(new Dimension(5,5));
		DescStringEdit dee = new DescStringEdit(currentUwagi,"UWAGI",-1,100,10);
		DescStringEdit dee2 = new DescStringEdit(currentMods,"MODYFIKACJE",-1,100,10);
		SerialPanel s1 = new SerialPanel(SerialPanel.VERT);
		s1.setGap(new Dimension(5,5));
		SerialPanel s1a = new SerialPanel(SerialPanel.HORIZ);
		s1a.setGap(new Dimension(5,5));		
		SerialPanel s1b = new SerialPanel(SerialPanel.HORIZ);
		s1b.setGap(new Dimension(5,5));		
		Label l1 = new Label("autor wydruku:");
		l1.setAlign(new Point(100,0));
		Label l2 = new Label("data ostatniej mod.:");
		l2.setAlign(new Point(100,0));
		Label l3 = new Label("stworzony w qtenbergu:");
		l3.setAlign(new Point(100,0));
		s1a.add(l1);
		s1a.add(l2);
		s1a.add(l3);
		s1b.add(new Label(currentAuthor));
		s1b.add(new Label(currentDate));
		s1b.add(new Label(currentVersion));
		s1.add(s1a); 
		s1.add(s1b,SerialPanel.RESIZABLE);
		main.add(new Panel3d(s1,Graph3d.LOWERED_TOOLBAR));
		dee.setReadOnly(true);
		dee2.setReadOnly(true);
		main.add(dee,SerialPanel.RESIZABLE);
		main.add(dee2,SerialPanel.RESIZABLE);
		psp.setChild(main);
		return psp;
	}
	
	private InsideWindow iw;
	
	private Component getChooser() {
		return new Window3d(iw);
	}
	
	public void _currentChange() {
		String file = currentFile.getString("");
		// With an empty name nothing is loaded, and the fields keep their previous values.
		if (!file.equals("")) {
			currentDesc.set(io.loadDescription(file));
			currentAuthor.set(io.loadAuthor(file));
			// Concatenating with an empty string turns whatever loadVersion returns into a String
			// for the label.
			currentVersion.set(""+io.loadVersion(file));
			currentDate.set(io.loadDate(file));
			currentUwagi.set(io.loadUwagi(file));
			currentMods.set(io.loadMods(file));
		}
	}
	
	/**
	 * InsideWindow._runClose calls this with the chooser's result. The result is stored before the
	 * window closes.
	 */
	public void finish(String filename) {
		result.set(filename);
		_runClose();
	}
	
	public void _runClose() {
		super._runClose();
	}
	
	/**
	 * A FileWindow whose folder and file changes are copied into currentFile, and whose closing
	 * hands the result to the outer window.
	 */
	public class InsideWindow extends FileWindow {
		public InsideWindow(String path, ReadOnlyArray mask) {
			super(path,mask);
			paramControl.currentFolderParam.addChangeProc(new MethodProc(this,"change"));
			paramControl.fileParam.addChangeProc(new MethodProc(this,"change"));
			hideTitle();
			change();
		}
		public void change() {
			// Joins the folder and the file name with '/': for example, folder docs and file a.qt
			// give docs/a.qt.
			currentFile.set(paramControl.getCurrentFolderName()+'/'+paramControl.fileParam.getString());
		}
		public void _runClose(){
			// Closing the chooser closes the whole preview window through finish.
			finish(getResult());
		}
	}
}
