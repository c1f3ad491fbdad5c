/*
 * Lets the user pick, create and save named layouts of the columns in a text import window. All
 * saved layouts are records in an array stored in one config record, which the application's
 * params engine reads and writes under a fixed key. Each layout holds its name, the encoding and,
 * for each field, its ID with OFFSET and LENGTH. The buttons call doSelect, doNew, doSave and
 * doSaveAs; load copies a stored layout onto the window's field records, and createConfigRecord
 * copies the fields back. isNamed and isSaved track whether the current layout has a name and
 * whether it has unsaved edits.
 */
package qline.misc;

import qline.application.Application;
import qline.application.ParamsEngine;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Record;
import qline.qwindows.ListWindow;
import qline.qwindows.MessageWindow;
import qline.qwindows.RequestStringWindow;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
 * Konfigurator formatu importu tekstowego
 * 
 */
public class TextImportConfig extends BasicConductor {
	/**
	 * Key of the whole config record in the params engine; the constants after it are keys used
	 * inside that record and inside each format.
	 */
	private static final String TEXT_IMPORT_CONFIG = "TextImportConfig";
	private static final String RECENT_FORMAT = "RecentFormat";
	private static final String FORMATS_ARRAY = "Formats";
	private static final String CONF_COLUMNS = "Columns";
	private static final String CONF_NAME = "Name";
	private static final String CONF_ENCODING = "Encoding";
	
	/**
	 * Runs only while the panel is attached to a root, when the format name changes.
	 */
	private Runnable paramChangeProc = new MethodProc(this, "doParamChange");
	private TextImportWindow tiw;
	private Param formatNameParam;
	private Action selectAction;
	private Action newAction;
	private Action saveAction;
	private Action saveAsAction;
	private ParamsEngine pe;
	
	/**
	 * isNamed lets doSave reuse the shown name without asking; isSaved, cleared by doUpdate,
	 * decides whether doNew offers to save first.
	 */
	private boolean isNamed;
	private boolean isSaved;
	
	private Record config;
	/**
	 * This is the same Array object that is stored in config under Formats, so changing it changes
	 * config before it is written.
	 */
	private Array formatArray;
	
	public TextImportConfig(TextImportWindow tiw) {
		this.tiw = tiw;
		formatNameParam = new Param( Application.app.translate("QLINE", "bez nazwy") );
		pe = Application.app.getParamsEngine();
		selectAction =  new Action(new MethodProc(this, "doSelect"), true, 
									Application.app.translate(
											"QLINE",
										   "Wybierz"));
		newAction =  new Action(new MethodProc(this, "doNew"), true, 
								Application.app.translate("QLINE",
										                  "Nowy"));
		saveAction =  new Action(new MethodProc(this, "doSave"), true, 
								 Application.app.translate("QLINE", 
										                   "Zapisz"));
		saveAsAction = new Action(new MethodProc(this, "doSaveAs"), true, 
								  Application.app.translate("QLINE", 
										                    "Zapisz jako"));
		
		SerialPanel spTools;
		SerialPanel spV = new SerialPanel( SerialPanel.VERT );
			spV.add( new Label(Application.app.translate("QLINE", "Format: ")) );
			spV.add( new Panel3d(new Label( formatNameParam ), Graph3d.LOWERED_TOOLBAR,4,1), 
						SerialPanel.RESIZABLE);
			spTools = new SerialPanel( SerialPanel.VERT );
				spTools.add( new Button( selectAction) );
				spTools.add( new Button( newAction) );
				spTools.add( new Button( saveAction) );
				spTools.add( new Button( saveAsAction) );
				spTools.setGap( new Dimension(3, 2) );
			spV.add( spTools );
			spV.setGap( new Dimension(3, 2) );
		setChild(spV);
		// Reads stored formats after the widgets exist; the flags start false, so doNew offers to
		// save and the first save asks for a name.
		initConfig();
	}
	
	protected void doRootSet() {
		super.doRootSet();
		formatNameParam.addChangeProc( paramChangeProc );
	}
	
	protected void doRootRemove() {
		formatNameParam.removeChangeProc( paramChangeProc );
		super.doRootRemove();
	}
	
	public void doParamChange() {
		// Changes only the in-memory config; it reaches the params engine the next time doSave
		// writes the whole record.
		config.put(RECENT_FORMAT, formatNameParam.getString());
	}
	
	public void doSelect() {
		if (formatArray.getSize() == 0) {
			Application.app.
			messageBox(Window.getModalParentFromWindow(tiw), 
						Application.app.translate("QLINE",
												  "Wybór formatu"),
						Application.app.translate("QLINE",
												  "Nie ma żadnego " +
												  "formatu do wybrania"),
						MessageWindow.STYLE_OK);
			return;
		}
		// The names keep formatArray order, so the index returned by the list maps straight back
		// into elements.
		Array elements = new Array();
		for (int i = 0; i < formatArray.getSize(); i++) {
			elements.add(formatArray.getRecord(i).getString(CONF_NAME));
		}
		ListWindow lw = new ListWindow(elements.makeFinal());
		lw.setTitle( Application.app.translate("QLINE", "Wybór formatu"));
		lw.runCenter( tiw );
		// A result of -1 leaves the current format and fields unchanged.
		if (lw.getResult() == -1) return;

		String name = elements.getString(lw.getResult());
		formatNameParam.set(name);
		load(name);
	}
	
	public void doNew() {
		// Either answer continues to the reset; choosing No discards the current layout's edits.
		if (!isSaved) {
			int result = Application.app.
						 messageBox(Window.getModalParentFromWindow(tiw), 
									Application.app.translate("QLINE", "Nowy"),
									Application.app.translate("QLINE",
															  "Czy chcesz zapisać obecny " +
															  "format? Wybranie \"Nie\" " +
															  "spowoduje jego utratę."),
									MessageWindow.STYLE_YES_NO);
			// If the save prompt is cancelled, doSave returns without saving and the reset below
			// still runs.
			if (result == MessageWindow.YES) doSave();
		}
		Array fieldsArray = tiw.getFieldsArray();
		for (int i = 0; i < fieldsArray.getSize(); i++) {
			Record field = (Record)fieldsArray.get(i);
			// Every field loses its offset and length, but the field list itself stays.
			field.put("OFFSET", null);
			field.put("LENGTH", null);
		}
		tiw.setActive(-1);
		// A blank layout counts as saved, so another doNew does not ask; isNamed false makes the
		// next doSave ask for a name.
		isSaved = true;
		isNamed = false;
		formatNameParam.set(Application.app.translate("QLINE", "brak formatu"));
	}
	
	public void doSave() {
		if (!isNamed) {
			String name = askName(Application.app.translate("QLINE", "Zapisz format"));
			// A null, empty or blank name cancels the save without changing the flags or the shown
			// name.
			if (name == null || name.trim().equals("")) return;
			isNamed = true;
			formatNameParam.set(name);
		}
		String name = formatNameParam.getString();
		Record conf = createConfigRecord();
		conf.put(CONF_NAME, name);
		// Only the first format with the same name is removed, and the new one is appended, so an
		// overwritten format moves to the end. For example, saving B into [A, B, C] gives [A, C,
		// B].
		for (int i = 0; i < formatArray.getSize(); i++) {
			Record c = (Record)formatArray.get(i);
			if(name.equals(c.getString(CONF_NAME))) {
				formatArray.remove(i);
				break;
			}
		}
		formatArray.add(conf);
		isSaved = true;
		// Writes the whole config, including every format and the recent format name.
		pe.putParam(TEXT_IMPORT_CONFIG, config);
	}
	
	public void doSaveAs() {
		// Always asks for a name, even for a named format; after a valid name, doSave skips its
		// own prompt because isNamed is true.
		String result = askName(Application.app.translate("QLINE", "Zapisz format jako"));
		if(result != null && !result.trim().equals("")) {
			isNamed = true;
			formatNameParam.set(result);
			doSave();
		}
	}
	
	public void doUpdate() {
		// Marks the layout as changed, so doNew will offer to save it.
		isSaved = false;
	}

	private String askName(String title) {
		RequestStringWindow rsw = 
				new RequestStringWindow(
						title,
						Application.app.translate("QLINE", 
												  "Podaj nazwę, pod jaką chcesz zapisać obecny format"),
						40);
		rsw.runCenter(tiw);
		// The result may be null, which both callers treat as a cancel.
		return rsw.getResult();
	}

	private Record createConfigRecord() {
		// Copies only ID, LENGTH and OFFSET of each field plus the current encoding; doSave adds
		// the name.
		Record result = new Record();
		Array fieldsArray = tiw.getFieldsArray();
		Array arr = new Array();
		for (int i = 0; i < fieldsArray.getSize(); i++) {
			Record field = (Record)fieldsArray.get(i);
			Record f = new Record();
			f.put("ID", field.get("ID"));
			f.put("LENGTH", field.get("LENGTH"));
			f.put("OFFSET", field.get("OFFSET"));
			arr.add(f);
		}
		result.put(CONF_COLUMNS, arr);
		result.put(CONF_ENCODING, tiw.getEncoding());
		return result;
	}
	
	private void initConfig() {
		isSaved = false;
		isNamed = false;
		config = (Record)pe.getParam(TEXT_IMPORT_CONFIG);
		// Without a stored config, a new record is used, and the Formats array is put into it so
		// later saves persist it.
		if (config == null) config = new Record();
		formatArray = (Array)config.get(FORMATS_ARRAY);
		if (formatArray == null) {
			formatArray = new Array();
			config.put(FORMATS_ARRAY, formatArray);
		}
		config.getString(RECENT_FORMAT, null);
	}
	
	private void load(String name) {
		Array fieldsArray = tiw.getFieldsArray();
		for (int i = 0; i < formatArray.getSize(); i++) {
			Record conf = (Record)formatArray.get(i);
			// Uses the first format with a matching name; when none matches, the fields and flags
			// stay as they were.
			if (name.equals(conf.get(CONF_NAME))) {
				Array columns = (Array)conf.get(CONF_COLUMNS);
				for (int j = 0; j < columns.getSize(); j++) {
					Record f = (Record)columns.get(j);
					Record field = findField(fieldsArray, f.getString("ID"));
					// Stored columns whose ID matches no current field are skipped, and fields
					// absent from the format keep their current offset and length.
					if (field == null) continue;
					field.put("OFFSET", f.get("OFFSET"));
					field.put("LENGTH", f.get("LENGTH"));
				}
				tiw.setActive(-1);
				isSaved = true;
				isNamed = true;
				// A format stored without an encoding falls back to "DEFAULT".
				tiw.setEncoding(conf.getString(CONF_ENCODING, "DEFAULT"));
				return;
			}
		}
	}
	
	private Record findField(Array fieldsArray, String fieldId) {
		// Returns the first field whose ID equals fieldId, or null; a null fieldId throws
		// NullPointerException when the list is not empty.
		for (int i = 0; i < fieldsArray.getSize(); i++) {
			if (fieldId.equals(
				    fieldsArray.getRecord(i).get("ID")))
				return (Record) fieldsArray.get(i);
		}
		return null;
	}
}
