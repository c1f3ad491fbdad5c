/*
 * Exports one configured section of a base table to a QtrWriter and recurses into configured
 * subsections for each exported record. openTable builds the source table from the base id, export
 * order and lookups, adding a selection lookup for selected sections, then applies narrowing and
 * optional grouping. exportTable writes a table command and a translated head, then walks the
 * records. It filters each one by conditions, translates it, writes a record command, may update
 * the stored record, and finally writes a table-end command with the count. Each subsection gets a
 * new exporter that shares the sections map, entry parameters and message manager, and its table
 * comes from openSubSectionTable, which follows the parent record's field.
 */
package qline.qtr.cfgexport;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.Basic;
import qline.basics.EmptyProcessCommunicator;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Triplet;
import qline.browser.BrowserTabDefBlock;
import qline.browser.narrower.Narrower;
import qline.config.BaseTabDefBlock;
import qline.config.BasicTokenizer;
import qline.config.ConfigExpressionTree;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.database.EmptyTable;
import qline.database.GroupTable;
import qline.database.LookupInfo;
import qline.database.LookupKeyField;
import qline.database.Selection;
import qline.database.Table;
import qline.database.Transaction;
import qline.qtr.QtrCommandData;
import qline.qtr.QtrStreamUtils;
import qline.qtr.QtrWriter;
import qline.recordedit.AutFunBuilder;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.recordedit.RecordEditTabDefBlock;
import qline.relations.Context;
import qline.relations.ParentRelationData;

public class QtrCfgSectionExporter {
	private FinalRecord sectionParams;
	private FinalRecord sections;
	/**
	 * Filled in lazily by getBaseName. After that it holds the table id of the configured BASE,
	 * not the configured name.
	 */
	private String base = null;
	private QtrCfgErrorAndMessageManager emm = null;
	private FinalRecord entryParams;

	public QtrCfgSectionExporter(FinalRecord sectionParams, FinalRecord sections, FinalRecord entryParams){
		this.sectionParams = sectionParams;
		this.sections = sections;
		// This silent default is replaced through setErrorAndMessageManager. Subsection exporters
		// are given the parent's manager.
		this.emm = new QtrCfgSilentErrorAndMessageManager();
		this.entryParams = entryParams; 
	}
	
	public void setErrorAndMessageManager (QtrCfgErrorAndMessageManager emm){
		this.emm = emm;
	}
	
	private void evalBaseName() {
		base = sectionParams.getString("BASE", "");
		BaseTabDefBlock basetd = Application.app.getBaseTabDefBlock(base);
		if (basetd == null){
			Basic.error("Unknown base name :" + base);
		}
		base = basetd.getTableId();
	}
	
	public String getBaseName() {
		if (base == null){
			evalBaseName();
		}
		return base;
	}
	
	/**
	 * KEY is either an explicit array of order fields or the name of a configured order for the
	 * base. When KEY is missing, "" is used as the order name.
	 */
	private FinalArray evalExportOrder(String base){
		Object key = sectionParams.get("KEY", "");
		if (key instanceof ReadOnlyArray) {
			return ((ReadOnlyArray)key).makeFinal();
		} else {
			return Application.app.getConfigHolder().getOrdersHolder().getTableOrderFields(base, key.toString()); 
		}
	}

	/**
	 * The selection lookup is placed first, and any configured lookups follow it in their own
	 * order.
	 */
	private FinalArray addSelectionLookup(String base, ReadOnlyArray lookups) {
		Array newlooks = Array.createOneElementArray(Selection.createSelectionLookupInfo(base));
		if (lookups != null) {
			lookups.appendTo(newlooks);
		}
		return newlooks.makeFinal();
	}
	
	/**
	 * TRANSLATION_PROCESS names a class that is instantiated through its no-argument constructor
	 * on every exportTable call. A failure is reported through Basic.error and yields null, which
	 * means no extra per-record translation.
	 */
	private QtrSectionTranslationProcess getTranslationProcess () {
		String process = sectionParams.getString("TRANSLATION_PROCESS", "");
		if (process.equals("")) return null; 
		try {
			return (QtrSectionTranslationProcess)Class.forName(process).newInstance();
		} catch (Throwable t) {
			Basic.error(t);
			return null;
		}
	}
	
	/**
	 * Returns null when LOOKUPS is absent, and callers read null as no lookups. Each entry becomes
	 * a LookupInfo with a single PARENT_FIELD to SEARCH_FIELD key. Its COPY_FLD FROM and TO names
	 * fill two parallel arrays, index for index.
	 */
	private FinalArray evalConfLookups () {
		ReadOnlyArray cfglooks = sectionParams.getArray("LOOKUPS");
		if (cfglooks == null) return null;
		Array arr = new Array();
		for (int li = 0; li < cfglooks.getSize(); li++){
			ReadOnlyRecord lookParams = cfglooks.getRecord(li);
			Array srcArrFld = new Array();
			Array dstArrFld = new Array();
			ReadOnlyArray copyArr = lookParams.getArray("COPY_FLD");
			for (int i = 0; i < copyArr.getSize(); i++){
				ReadOnlyRecord record = copyArr.getRecord(i);
				srcArrFld.add(record.getString("FROM", ""));
				dstArrFld.add(record.getString("TO", ""));
			}
			String lbase = lookParams.getString("LOOK_BASE", "");
			if (Application.app.getBaseTabDefBlock(lbase) == null){
				Basic.error("Unknown lookup base:" +lbase + " in base:" + this.getBaseName());
			}
			arr.add(new LookupInfo(
				lookParams.getString("LOOK_BASE", ""),
				Array.createOneElementArray(
					new LookupKeyField(
						lookParams.getString("PARENT_FIELD"),
						lookParams.getString("SEARCH_FIELD"),null)),
					srcArrFld,
                    dstArrFld));
		}
		return arr.makeFinal();
	}
	
	private FinalArray evalLookups(String base, boolean withselection) {
		FinalArray looks = evalConfLookups();
		if (withselection) {
			looks = addSelectionLookup(base, looks);
		}
		return looks;
	}
	
	private QtrCfgNarrower evalNarrower(){
		return new QtrCfgNarrower(
				sectionParams.getString ("TYPE"), 
				this.getBaseName(), 
				this.entryParams, 
				sectionParams.getFinalArray ("NARROW"));
	}

	/**
	 * Writes two commands in order. The first is the table command, with the TABLE_OPTIONS entries
	 * copied onto its default options. The second is the translated head, which is returned so
	 * that every record command can refer to it.
	 */
	private QtrCommandData writeTableHeader(QtrWriter qw, TabDefinitionBlock tabdef, ParentRelationData parentRelationData){
		ReadOnlyRecord tableOptionsRec = sectionParams.getRecord("TABLE_OPTIONS");
		String importType = tableOptionsRec == null ? "" : tableOptionsRec.getString("IMPORTTYPE", "");
		QtrCommandData qtcd = QtrStreamUtils.createCommand_Table(this.getBaseName(), importType);
		Record options = new Record(qtcd.getOptions());
		if (tableOptionsRec != null) {
			tableOptionsRec.copyTo(options);
		}
		qtcd = new QtrCommandData (qtcd.getCommandBindings(), options.makeFinal(), qtcd.getBodyData());
		qw.writeCommand(qtcd);
		QtrCommandData headcommand = QtrCfgUtils.createTransaltedHead (
				tabdef,
				this.isTranslationCopySourceMode(),
				sectionParams,
				entryParams,
				parentRelationData);
		qw.writeCommand(headcommand);
		return headcommand;
	}
	
	/**
	 * Uses TAB if given, otherwise the base. When there are lookups, the fields are appended to a
	 * copy, one lookup at a time with its source and destination arrays, so the shared definition
	 * is left as it was.
	 */
	private TabDefinitionBlock extendTabDefinitionBlock(String basename, String tabname, ReadOnlyArray looks){
		TabDefinitionBlock tabdef = Application.app.getTabDefinitionBlock(tabname != null ? tabname : basename);
		if (tabdef == null) Basic.error("TAB "+tabname+" not found!");
		if (looks == null) return tabdef;
		tabdef = tabdef.createTabDefCopy();
		for (int i=0;i<looks.getSize();i++)	{
			LookupInfo look = (LookupInfo)looks.get(i);
			TabDefinitionBlock foreignTabDef = Application.app.getBaseTabDefBlock(look.getTableId()).getTabDefinitionBlock();
			tabdef.appendFields(foreignTabDef, look.getSrcArray(), look.getDstArray());
		}
		return tabdef;
	}
	
	/**
	 * Grouping needs the table ordered with the group fields first. If the current order does not
	 * begin with them, the order is reset to the group fields plus ID. For example, group [A,B]
	 * with order [A,C] fails at index 1 and becomes [A,B,ID], while order [A,B,X] is kept.
	 */
	private Table addGroupByTable(Table t, TabDefinitionBlock tabdef, FinalRecord sectionRecord) {
		FinalRecord grouprec = sectionRecord.getFinalRecord("GROUP");
		if (grouprec == null) return t;
		FinalArray grp_fields =  grouprec.getFinalArray("GROUP_FIELDS");
		FinalArray sum_fields =  grouprec.getFinalArray("SUM_FIELDS");
		ReadOnlyArray oldOrder = t.getOrder();
		boolean ok = true;
		for (int i=0;(i<grp_fields.getSize()) && ok; i++){
			ok = (i<oldOrder.getSize()) && (grp_fields.getString(i).equals(oldOrder.getString(i)));
		}
		if (!ok) {
			Array arr = new Array(grp_fields);
			arr.add("ID");
			t.setOrder(arr);
		}
		t = new GroupTable(t, grp_fields, sum_fields, tabdef);
		return t;
	}
	
	/**
	 * The lookups are chosen before the table is opened because they are passed to openTable. The
	 * tab definition is extended with the same lookups so that it describes the looked-up fields.
	 * Grouping comes last, so it works on the narrowed rows.
	 */
	public TabdefAndTable openTable (Transaction tr){
		String base = this.getBaseName();
		String tabname = sectionParams.getString ("TAB");
		QtrCfgNarrower narrower = this.evalNarrower(); 
		FinalArray order = this.evalExportOrder(base);
		FinalArray looks = this.evalLookups(base, narrower.isSelected());
		Table t = tr.openTable(base, order , looks ); 
		t = narrower.makeNarrowTable(t);
		TabDefinitionBlock tabdef = this.extendTabDefinitionBlock(base, tabname, looks);
		t = this.addGroupByTable(t, tabdef, sectionParams);
		return new TabdefAndTable(tabdef,t);
	}

	/**
	 * Resolves the subsection's source through the parent section's TAB. The record-edit
	 * definition yields the narrower and browser base for the subsection FIELD of the parent
	 * record r. The lookups are the subsection exporter's configured ones plus the browser column
	 * lookups. Type "H" exports all narrowed rows, "V" exports only the single record the field
	 * points to, and any other type returns null.
	 */
	private TabdefAndTable openSubSectionTable (Transaction tr, FinalRecord r, FinalRecord subSectionEntry, QtrCfgSectionExporter qcse){
		String tabname = sectionParams.getString("TAB");
		String subsection_name = subSectionEntry.getString("SECTION");
		String subsection_field = subSectionEntry.getString("FIELD");
		String subsection_type = subSectionEntry.getString("TYPE");
		FinalRecord subsectionParams = sections.getFinalRecord(subsection_name);
		RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(tabname);
		retdb.setTransaction(tr);
		Triplet trip = retdb.getForeignNarrowerAndBrowserBase (subsection_field, r);
		Narrower narr = (Narrower)trip.getA();
		String bname = ((TabDefinitionBlock)trip.getB()).getBaseTableName();
		String subsectionTab = subsectionParams.getString("TAB", bname);
		FinalArray looks = qcse.evalLookups (bname, false);
		
		BrowserTabDefBlock btabd=new BrowserTabDefBlock((TabDefinitionBlock)trip.getB());
		ReadOnlyArray blooks = btabd.getColumnManager().getBrowserColumner().getLookups(false,null);
		if (blooks != null) {
			if (looks == null) {
				// Starts from an empty array so the browser lookups can still be appended when no
				// configured lookups exist.
				looks = FinalArray.ZERO;
			}
			Array arr = new Array (looks);
			blooks.appendTo(arr);
			looks = arr.makeFinal();
		}
		
		TabDefinitionBlock tabdef = extendTabDefinitionBlock (bname, subsectionTab, looks);
		Table t = tr.openTable (bname, narr.getAnyTableOrder(bname),looks);
		t = narr.makeTable (t);
		t = this.addGroupByTable(t, tabdef, subsectionParams);
		if (subsection_type.equals("H")){
			return new TabdefAndTable (tabdef, t);
		} else if (subsection_type.equals("V")){
			// For "V", the referenced record is exported only if it is also found in the narrowed
			// table. Otherwise an EmptyTable is used. The narrowed table is disposed in both
			// cases.
			ReadOnlyRecord oner = retdb.searchRecord(subsection_field, r, false);
			if (oner != null){
				boolean ok = t.search(oner);
				t.dispose();
				if (ok) {
					t = new SingleRecordTable (oner);	
				} else {
					t = new EmptyTable();
				}
				return new TabdefAndTable (tabdef, t);
			} else {
				t.dispose();
				return new TabdefAndTable (tabdef, new EmptyTable());
			}
		}
		return null;
	}
	
	/**
	 * Each SUBSECTIONS entry may have a CONDITION expression, which is evaluated against the
	 * parent record with the parent's tab definition. Each exported subsection runs on a new
	 * exporter between startSubSection and stopSubSection, with an EmptyProcessCommunicator in
	 * place of the caller's.
	 */
	private void exportSubSections(QtrWriter qw, Transaction tr, FinalRecord r, TabDefinitionBlock tabdef, ParentRelationData parreldata) {
		FinalArray subsections_list = sectionParams.getFinalArray("SUBSECTIONS");
		if (subsections_list == null) return;
		for (int i=0;i<subsections_list.getSize();i++){
			FinalRecord subsection = subsections_list.getFinalRecord(i);
			String subsection_name = subsection.getString("SECTION");
			String cond = subsection.getString("CONDITION");
			boolean doexport = true;
			if (cond != null){
				AutFunEvaluator eval = new AutFunEvaluator(tabdef, r);
				Tokenizer tokenizer = new BasicTokenizer(cond);
				AutFunTree tree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(tokenizer, new AutFunBuilder()));
				tokenizer.dispose();
				doexport = ((AutFunBool)tree.evalTree(eval)).booleanValue();
			}
			if (!doexport) continue;
			QtrCfgSectionExporter qtce = new QtrCfgSectionExporter(sections.getFinalRecord(subsection_name), sections, entryParams);
			TabdefAndTable tt = openSubSectionTable (tr, r, subsection, qtce);
			qtce.setErrorAndMessageManager(emm);
			emm.startSubSection(subsection_name);
			qtce.exportTable (tr, new EmptyProcessCommunicator(), tt, qw, parreldata);
			emm.stopSubSection();
		}
	}

	/**
	 * MODIFY.SET is a list of FLD and VALUE pairs whose values are written into the record as
	 * given, without any evaluation.
	 */
	private void modify (Record evalRecord){
		ReadOnlyRecord paramModify = this.sectionParams.getRecord ("MODIFY");
		if (paramModify == null) return;
		ReadOnlyArray modifyFldArr = paramModify.getArray ("SET");
		if (modifyFldArr == null) return;
		for (int i=0;i<modifyFldArr.getSize();i++) {
			ReadOnlyRecord rec = modifyFldArr.getRecord(i);
			evalRecord.put(rec.getString("FLD",""), rec.get("VALUE"));
		}
	}
	
	/**
	 * Evaluates the MODIFY.AUTFUN expression against the record, or returns false when MODIFY is
	 * absent. It reads the base field directly, so getBaseName must have run first, as exportTable
	 * does at its start.
	 */
	private boolean isModify (ReadOnlyRecord evalRecord){
		ReadOnlyRecord paramModify = this.sectionParams.getRecord ("MODIFY");
		if (paramModify == null) return false;
		Tokenizer tokenizer = new BasicTokenizer(paramModify.getString ("AUTFUN"));		   
		AutFunTree tree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(tokenizer, new AutFunBuilder()));
		tokenizer.dispose();
		AutFunEvaluator eval = new AutFunEvaluator(
				Application.app.getBaseTabDefBlock(base).getTabDefinitionBlock(),
				evalRecord);
		return ((AutFunBool)tree.evalTree(eval)).booleanValue();
	}
	
	/**
	 * Returns true when the run was cancelled. Cleanup and the table-end command happen either
	 * way.
	 */
	public boolean exportTable (Transaction tr, ProcessCommunicator pcomm, TabdefAndTable tt, QtrWriter qw, ParentRelationData parentRelationData){
		Table t = tt.getTable();
		// Updates go to this separate table, which is ordered by ID, and not to t, which may be a
		// narrowed, grouped or single-record view.
		Table modTable = tr.openTable (this.getBaseName(), "ID");
		QtrCommandData headCommand = this.writeTableHeader(qw, tt.getTabDefinitionBlock(), parentRelationData);
		pcomm.startProgressBar(t.getRecordCount());
		FinalArray condArr = QtrCfgUtils.buildConditionTreeArray(this.sectionParams);
		long reccount = 0;
		t.setFirst();
		QtrSectionTranslationProcess transProcess = getTranslationProcess();
		if (transProcess != null) transProcess.startSection(tr, tt.getTabDefinitionBlock().getBaseTableName());
		while (t.isCurrent() && !pcomm.isCanceled()){
			FinalRecord r = t.get();
			// With EVALREC set to YES, the record is recomputed before the conditions, translation
			// and subsections see it.
			boolean doEvalRec = sectionParams.getString("EVALREC", "NO").equals("YES");
			if (doEvalRec) {
				RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(tt.getTabDefinitionBlock());
				retdb.setTransaction(tr);
				r = retdb.recountAll (r, true).makeFinal();
			}
			boolean doadd = true;
        	RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(tt.getTabDefinitionBlock()); 
        	Context context = new Context();
        	context.setCurrentRecord(r);
        	context.setParentRecord(r);
        	// Subsections receive this child relation data, built from the untranslated record.
        	// The conditions and translation in this section use the incoming parentRelationData.
        	ParentRelationData childData = new ParentRelationData (parentRelationData, tr, context, new Record(r) , retdb, null);
			// Without conditions, every record is exported.
			if (condArr != null){
			doadd = QtrCfgUtils.analizeConditions (emm, condArr, r, tt.getTabDefinitionBlock(),parentRelationData);
			}
			if (doadd) {
				ReadOnlyRecord recToAdd = QtrCfgUtils.translateFields(
						r,
						this.isTranslationCopySourceMode(),
						sectionParams.getArray("TRANSLATION"),
						tt.getTabDefinitionBlock(),
						this.entryParams,
						parentRelationData);
				if (transProcess != null) {
					recToAdd = transProcess.translateRecord(recToAdd);
				}
				qw.writeCommand(QtrStreamUtils.createCommand_Rec(recToAdd.makeFinal(), headCommand));
				// The condition is tested on the source record, and the stored row is found by its
				// ID. If no row is found, nothing is modified.
				if (isModify(r)){
					if (modTable.search(r.get("ID"))){
						Record rec = new Record (modTable.get());
						this.modify(rec);
						modTable.modify (rec);
					}
				}
				// Only records that were written are counted, and this count goes into the
				// table-end command.
				reccount ++;
				this.exportSubSections(qw, tr, r, tt.getTabDefinitionBlock(), childData);
			}
			t.next();
			pcomm.incProcess();
		}
		qw.writeCommand (QtrStreamUtils.createCommand_TableEnd(reccount));
		if (transProcess != null) transProcess.endSection();
		pcomm.stop();
		modTable.dispose();
		t.dispose();
		return pcomm.isCanceled();
	}

	private boolean isTranslationCopySourceMode () {
		return this.sectionParams.getString ("TRANSLATION_MODE", "CLEAR_DESTINATION").equals("COPY_SOURCE");
	}
	
}
