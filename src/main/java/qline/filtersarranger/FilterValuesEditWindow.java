/*
 * Builds a modal dialog for editing the values shown by a SimpleFilterFormula. The constructor
 * reads the formula's parallel arrays of field IDs, names and values. It turns each entry into a
 * synthetic edit field F0, F1, … whose type, lengths and mask come from the table's field
 * definition, then lays these out in a new TabDefinitionBlock for an embedded RecordEditWindow.
 * The shared currentRecord is seeded with the values plus SAVE, CLOSE and DESC entries. On accept,
 * the editor state is copied back into currentRecord and pushed into the formula. The getters
 * report the outcome once the modal loop has stopped.
 */
package qline.filtersarranger;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.BasicTokenizer;
import qline.config.ConfigTableFieldEDILEN;
import qline.config.ConfigTableFieldID;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.filtersarranger.filter.SimpleFilterFormula;
import qline.qwindows.engine.ClosableWindow;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.ModalParent;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;
import qline.scm.Input;

public class FilterValuesEditWindow extends ClosableWindow {
	private RecordEditTabDefBlock retdb;
	private Record currentRecord;
	/**
	 * Stays 0 (the int default, or set by doRefuse) unless doAccept sets it to 1.
	 */
	private int result;
	private RecordEditWindow rew;
	private SimpleFilterFormula sff;
	private Param filterParam;
	private FiltersArrangerEngine engine;
	
	/**
	 * MethodProc names the handler by string, so renaming doAccept or doRefuse must be matched in
	 * these two fields.
	 */
	private Action acceptAction = new Action(new MethodProc(this,"doAccept"),true,Application.app.translate("QLINE", "Wykonaj"));
	private Action refuseAction = new Action(new MethodProc(this,"doRefuse"),true,Application.app.translate("QLINE", "Anuluj"));

	public FilterValuesEditWindow(FiltersArrangerEngine engine, Param filterParam, SimpleFilterFormula sff) {
		super("ValuesEdit");
		this.sff=sff;
		this.filterParam=filterParam;
		this.engine=engine;
		TabDefinitionBlock t = engine.getSource().getTabDefinitionBlock();
		
		init(t);
	}

	private void init(TabDefinitionBlock tdb) {
		retdb = new RecordEditTabDefBlock(tdb);
		currentRecord = new Record();
		
		setTitle(Application.app.translate("QLINE", "Filtrowanie"));

		
		// A fresh block that holds only the dialog's own fields, separate from the source table's
		// definition block.
		TabDefinitionBlock tdb2 = new TabDefinitionBlock("FLR_VALUES_WND", "QLINE");
		
		sff.buildShowArrays();
		ReadOnlyArray f = sff.getShowFieldIDs();
		ReadOnlyArray l = sff.getShowNames();
		ReadOnlyArray v = sff.getShowValues();
		// Column names that readTableLine maps, in order, to the tokens of each definition string
		// below: "SAVE \"…\" INT 8 CHECKBOX -" gives ID=SAVE, NAME=label, TYPE=INT, LEN=8,
		// MASK=CHECKBOX, VIS=-.
		Array pola = new Array();
		pola.add("ID");
		pola.add("NAME");
		pola.add("TYPE");
		pola.add("LEN");
		pola.add("MASK");
		pola.add("VIS");
		
		// With two shown fields the finished header is LAYOUT=HPAN (GRP("Pola filtru" HPAN(TCP(F0
		// F1 ))) TCP(SAVE CLOSE) VALUE(DESC)); with none it is LAYOUT=HPAN ( VALUE(DESC)).
		String layout="LAYOUT=HPAN (";
		if(f.getSize()>0){
			layout+= "GRP(\"Pola filtru\" HPAN(TCP(";
			
			for(int i = 0; i < f.getSize(); i++) {
				String s = f.getString(i);
				// IDs are positional, so F<i> ties the control to index i of the show arrays;
				// updateFormula depends on this same numbering.
				String nazwa = "F" + i;

				// The formula's field ID selects the table's definition line, whose TYPE, LEN,
				// EDILEN and MASK columns are copied only when present.
				ConfigTableLine line = engine.getTabFieldsManager().getTableLine(s);
				Record rec = new Record();
				Record cols = line.getColumns();

				rec.put("ID", new ConfigTableFieldID(nazwa));
				rec.put("NAME", new ConfigTableFieldNAME(l.getString(i)));
				Object o = cols.get("TYPE");
				if(o != null) rec.put("TYPE", (ConfigTableFieldTYPE)o);
				o = cols.get("LEN");
				if(o != null) rec.put("LEN", (ConfigTableFieldLEN)o);
				o = cols.get("EDILEN");
				if(o != null) rec.put("EDILEN", (ConfigTableFieldEDILEN)o);
				o = cols.get("MASK");
				// appropriateMASK rejects browser-style masks, so such a field is added without
				// its MASK column.
				if(appropriateMASK(o)) rec.put("MASK", (ConfigTableFieldMASK)o);

				tdb2.appendField(new ConfigTableLine(rec));
				layout+=nazwa + " ";
			}
			
			layout+= "))) TCP(SAVE CLOSE)";
			// The SAVE and CLOSE checkboxes are defined only in this branch, matching the TCP(SAVE
			// CLOSE) part of the layout.
			tdb2.readTableLine(new BasicTokenizer("SAVE  \"" + Application.app.translate("QLINE","Zapamiętaj wartości") + "\" INT 8 CHECKBOX -;"), pola);
			tdb2.readTableLine(new BasicTokenizer("CLOSE  \"" + Application.app.translate("QLINE","Zamknij po filtrowaniu") + "\" INT 8 CHECKBOX -;"), pola);
		}
		layout+=" VALUE(DESC))";
		
		tdb2.readTableLine(new BasicTokenizer("DESC  \"" + Application.app.translate("QLINE","Opis filtru") + "\" STRING 350 SDESC(50 6) SHOW;"), pola);
		
		// The dialog supplies its own accept and refuse buttons in createControls.
		tdb2.readHeaderEntry(new BasicTokenizer("BUTTONS=NONE"));
		tdb2.readHeaderEntry(new BasicTokenizer(layout));
		
		retdb = new RecordEditTabDefBlock(tdb2);
		
		// Pre-fills each F<i> with the formula's current value. SAVE starts at 0 and CLOSE at 1,
		// and DESC comes from the filter parameter's desc entry.
		for(int i = 0; i < f.getSize(); i++) {
			currentRecord.put("F"+i, v.get(i));
		}
		currentRecord.put("SAVE",0);
		currentRecord.put("CLOSE",1);
		currentRecord.put("DESC", filterParam.getRecord().getString("desc"));
		
		frame.setChild(createControls());
		frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), acceptAction);
	}

	/**
	 * Returns false for null and for the four browser or fast-vocabulary mask kinds, and true for
	 * any other mask; e.g. MASK_BROWSER yields false.
	 */
	private boolean appropriateMASK(Object o) {
		if(o == null) return false;
		int type = ((ConfigTableFieldMASK)o).getMask();

		switch(type) {
		case ConfigTableFieldMASK.MASK_BROWSER:
		case ConfigTableFieldMASK.MASK_FASTVOC:
		case ConfigTableFieldMASK.MASK_EDITABLE_BROWSER:
		case ConfigTableFieldMASK.MASK_MULTI_RECORD_BROWSER:
			return false;
		}

		return true;
	}
	
	/**
	 * Delegates to rew, which exists only after createControls has run during construction.
	 */
	public void setRecord(Record r) {
		rew.setRecord(r);
	}

	public void runModal(ModalParent mp) {
		frame.runModal(mp);
	}
	
	private Component createControls() {
		SerialPanel serial = new SerialPanel(SerialPanel.HORIZ);
		// Needs the final retdb and the seeded currentRecord, which is why init calls this last.
		rew = new RecordEditWindow(retdb, false, RecordEditWindow.EDIT_STATUS_MODIFY);
		rew.setRecord(currentRecord);
		rew.hideTitle();
		PrefSizePanel s2 = new PrefSizePanel(rew.getFrame());
		
		serial.add(s2);
		serial.setGap(new Dimension(5,5));
		serial.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		SerialPanel buttons = new SerialPanel(SerialPanel.VERT);
		serial.add(new Panel3d(buttons, Graph3d.LOWERED_TOOLBAR));
		buttons.setGap(new Dimension(5,5));
		buttons.add(new Button(acceptAction));
		buttons.add(new Button(refuseAction));
		return serial;
	}
	
	public void doRefuse() {
		result = 0;
		frame.stopModal();
	}

	/**
	 * Order matters: updateCurrent must copy the edited controls into currentRecord before
	 * updateFormula reads the F<i> entries from it.
	 */
	public void doAccept() { 
		result = 1;
		updateCurrent();
		updateFormula();
		frame.stopModal();
	}
	
	/**
	 * Collects values in show-array order; with three shown fields it gathers F0, F1 and F2 and
	 * passes them to fillShowValues.
	 */
	private void updateFormula(){
		ReadOnlyArray ids = sff.getShowFieldIDs();
		
		Array a= new Array();
		for(int i = 0; i < ids.getSize(); i++) {
			a.add(currentRecord.get(("F" + i)));
		}
		sff.fillShowValues(a);
	}
	
	/**
	 * Writes the editor's state into currentRecord, which updateFormula, shouldSaveValues and
	 * shouldClose then read.
	 */
	public void updateCurrent() {
		rew.getParamManager().writeRecord(currentRecord);
	}
	
	public int getResult() {
		return result;
	}
	
	/**
	 * After doRefuse, currentRecord still holds the seeded values, so this returns false and
	 * shouldClose returns true.
	 */
	public boolean shouldSaveValues(){
		if(currentRecord.getInt("SAVE")==1) return true;
		return false;
	}
	
	public boolean shouldClose(){
		if(currentRecord.getInt("CLOSE")==1) return true;
		return false;
	}

	public SimpleFilterFormula getSimpleFilterFormula(){
		return sff;
	}
}
