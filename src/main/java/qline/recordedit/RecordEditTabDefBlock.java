package qline.recordedit;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.basics.Triplet;
import qline.browser.BrowserWindow;
import qline.browser.EditableBrowserWindow;
import qline.browser.MultiRecordEditBrowserWindow;
import qline.browser.narrower.Narrower;
import qline.config.BasicTokenizer;
import qline.config.ConfigTableFieldEDILEN;
import qline.config.ConfigTableFieldEVH;
import qline.config.ConfigTableFieldHELP;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableFieldSHORTCUT;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableFieldVIS;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.config.TraverseOrderObject;
import qline.database.Table;
import qline.database.Transaction;
import qline.recordedit.layout.LayoutElement;
import qline.relations.Context;
import qline.relations.FieldReactor;
import qline.relations.ParentRelationData;
import qline.relations.RelationControl;
import qline.scm.ModalParent;
import qline.scm.Rectangle;
import qline.scm.Segment;
import qline.win.FieldControl;

/**
 * Card-level view of a TabDefinitionBlock for record editing. Relation calls build their
 * ParentRelationData from relData, transaction and fldmgr, so set these before calling any
 * relation method.
 */
public class RecordEditTabDefBlock {
	private TabDefinitionBlock tdb;
	private Transaction transaction;
	private LayoutElement tmple;
	private FieldControlManager fldmgr = null;
	private ParentRelationData relData = null;

	public RecordEditTabDefBlock(String tabName) {
		this(Application.app.getTabDefinitionBlock(tabName));
	}
	/**
	 * Construct a tabdefinitionblock from a given TabDefinitionBlock.
	 * 
	 * @param tdb qline.config.TabDefinitionBlock to read table
	 *        from
	 */
	public RecordEditTabDefBlock(TabDefinitionBlock tdb) {
		this.tdb = tdb;
	}
	/**
	 * Set parent relation data.
	 */
	public void setParentRelationData(ParentRelationData parRelData) {
		relData = parRelData;
	}
	/**
	 * Set field control manager.
	 */
	void setFieldControlManager(FieldControlManager fldmgr) {
		this.fldmgr = fldmgr;
	}
	/**
	 * Set transaction
	 */
	public void setTransaction(Transaction tr) {
		transaction = tr;
	}
	/**
	 * Relation data with no separate result record, for calls that only read or browse.
	 */
	private ParentRelationData prepareMyRelationData(Context relContext) {
		return new ParentRelationData(relData, transaction, relContext, this, fldmgr);
	}
	/**
	 * resultRec receives the data the relation copies or looks up.
	 */
	private ParentRelationData prepareMyRelationData(
		Context relContext,
		Record resultRec) {
		return new ParentRelationData(relData, transaction, relContext, resultRec, this, fldmgr);
	}

	/**
	 * Get HELP for this field.
	 */
	public ConfigTableFieldHELP getHelp(String fieldID) {
		return
			(ConfigTableFieldHELP) tdb.getTableLine(fieldID).getColumnOrDefault(
				"HELP");
	}

		/**
		 * Create default layout for this card
		 */
	private LayoutElement createDefaultLayout() {
		// Builds the text "TCP( A B )" from the visible fields in table order and parses it as a
		// layout. With no visible field it is "TCP( )".
		StringUtil util = new StringUtil("TCP( ");
		ReadOnlyArray fields = tdb.getAllTableFields();
		for (int i = 0; i < fields.getSize(); i++) {
			ConfigTableFieldVIS vis = getVisibleElement(fields.getString(i));
			if (vis.isVisible()) {
				util.append(fields.getString(i));
				util.append(' ');
			}
		}
		util.append(')');
		Tokenizer t = new BasicTokenizer(util.toString());
		return LayoutElement.createElement(tdb.getModule(), getName(), t);
	}

	/**
	 * The layout is resolved once and cached in tmple. A LAYOUT entry wins; otherwise the default
	 * layout is built from the visible fields.
	 */
	public LayoutElement getLayout() {
		if (tmple != null) {
			return tmple;
		}
		ReadOnlyArray roa = tdb.getHeaderRec().getArray("LAYOUT");
		if (roa != null) {
			tmple = (LayoutElement) roa.get(0);
		}
		if (tmple == null) {
			tmple = createDefaultLayout();
		}
		return tmple;
	}
	/**
	 * Get the position in the layout file where layout is described.
	 */
	public Segment getLayoutFilePosition() {
		// LAYOUT holds the layout element at index 0 and file positions at 1 and 2. The Segment is
		// start plus length: start 100 and stop 160 give Segment(100, 60). Both values are
		// narrowed to int.
		ReadOnlyArray arr = tdb.getHeaderRec().getArray("LAYOUT");
		if (arr == null) {
			return null;
		}
		long startpos = arr.getLong(1);
		long stoppos = arr.getLong(2);
		return new Segment(
			(int) startpos,
			(int) (stoppos -  startpos));
	}
	/**
	 * Get title of a card
	 */
	public String getTitle() {
		return tdb.getHeaderRec().getString(
			"TITLE",
			Application.app.translate("QLINE", "Karta"));
	}
	/**
	 * Get the name of a field for presentation
	 */
	public String getLabel(String fieldID) {
		// An unknown field is reported through Basic.error before its NAME is read.
		if (tdb.getTableLine(fieldID) == null) {
			Basic.error(
				"Field:" + fieldID + " in table:" + tdb.getName());
		}
		ConfigTableFieldNAME ctfn =
			(ConfigTableFieldNAME) tdb.getTableLine(fieldID).getColumnOrDefault(
				"NAME");
		return ctfn.getName();
	}
	/**
	 * Get the shortcut for a field
	 */
	public ConfigTableFieldSHORTCUT getShortCutElement(String fieldID) {
		if (tdb.getTableLine(fieldID) == null) {
			Basic.error(
				"Field:" + fieldID + " in table:" + tdb.getName());
		}

		return
			(ConfigTableFieldSHORTCUT) tdb.getTableLine(
				fieldID).getColumnOrDefault(
				"SHORTCUT");
	}
	/**
	 * Get the name of a card
	 */
	public String getName() {
		return tdb.getName();
	}
	/**
	 * Get type of a field
	 */
	public int getType(String fieldID) {
		return getType(fieldID, -1);
	}

	/**
	 * -1 means no default. A field without TYPE then goes to Basic.error. Any other defaultType is
	 * returned instead.
	 */
	public int getType(String fieldID, int defaultType) {
		ConfigTableFieldTYPE ctft =
			(ConfigTableFieldTYPE) tdb.getTableLine(fieldID).getColumnOrDefault("TYPE");
		if (ctft == null) {
			if (defaultType != -1) {
				return defaultType;
			}
			Basic.error("Field \"" + fieldID + "\" has no TYPE");
		}
		return ctft.getType();
	}
	/**
	 * Get mask for a field
	 */
	public int getMask(String fieldID) {
		// -1 when the field has no MASK.
		ConfigTableFieldMASK ctft =
			(ConfigTableFieldMASK) tdb.getTableLine(fieldID).getColumnOrDefault("MASK");
		if (ctft == null) {
			return -1;
		}
		return ctft.getMask();
	}
	/**
	 * Get length of a field
	 */
	public long getLength(String fieldID) {
		ConfigTableFieldLEN ctft =
			(ConfigTableFieldLEN) tdb.getTableLine(fieldID).getColumnOrDefault("LEN");
		if (ctft == null) {
			Basic.error(
				"Column LEN hasn't been definied in field \""
					+ fieldID
					+ "\" from table \""
					+ getName()
					+ "\"");
		}
		return ctft.getValue();
	}
	/**
	 * Get edit length of a field
	 */
	public long getEditLength(String fieldID) {
		// getColumn, not getColumnOrDefault, so only an explicit EDILEN counts. Otherwise the LEN
		// value is used, which must be defined.
		ConfigTableFieldEDILEN ctft =
			(ConfigTableFieldEDILEN) tdb.getTableLine(fieldID).getColumn(
				"EDILEN");
		if (ctft == null) {
			return getLength(fieldID);
		}
		return ctft.getValue();
	}
	
	/**
	 * Get edit length of a field
	 * @param defaultlen - what to return in case no edilen has been found.
	 */
	public long getEditLength(String fieldID, int defaultlen) {
		ConfigTableFieldEDILEN ctft =
			(ConfigTableFieldEDILEN) tdb.getTableLine(fieldID).getColumn(
				"EDILEN");
		if (ctft == null) {
			return defaultlen;
		}
		return ctft.getValue();
	}

	public ConfigTableFieldVIS getVisibleElement(String fieldID) {
			return
				(ConfigTableFieldVIS) tdb.getTableLine(fieldID).getColumnOrDefault(
					"VIS");
	}
	public ConfigTableFieldMASK getFieldMASK(String fieldId) {
		return
			(ConfigTableFieldMASK) tdb.getTableLine(fieldId).getColumnOrDefault(
					"MASK");
	}

	public void runLookups(Record r,Application app) {
		runLookups(r,app,true);
	}
	/**
	 * Runs lookups for all fields of the record.
	 */
	public void runLookups(Record r,Application app,boolean lookupsonly) {
		ReadOnlyArray arr = tdb.getAllTableFields();
		RelationControl control = new RelationControl(tdb);
		Context ctx = new Context();
		// The Context is reused, but parent and field are reset on every pass. Each field gets a
		// fresh HashTable, so loop tracking never carries over between fields. r is also the
		// result record, so lookups write into it.
		for (int i = 0; i < arr.getSize(); i++) {
			ctx.setParentRecord( r);
			ctx.setFieldId(arr.getString(i));
			control.setParentRelationData(prepareMyRelationData(ctx,r));
			control.setLoopHt(new HashTable());
			control.doFieldReaction(lookupsonly);
		}
	}
	/**
	 * Runs the browser bound to the field. Multi-record edit and editable
	 * browser fields run their own F2 action and return false; otherwise
	 * returns whether the browser gave a result.
	 */
	public boolean runBrowser(
		String fieldId,
		Record parent,
		ModalParent mp,
		Application app,
		RecordEditTableUpdater upd)	{
		// Masks MASK_MULTI_RECORD_BROWSER and MASK_EDITABLE_BROWSER need a field control of the matching window class. They run that
		// control's own F2 and report false whether or not anything was chosen.
		int mask=getMask(fieldId);
		// multi-record edit browser field
		if (mask == ConfigTableFieldMASK.MASK_MULTI_RECORD_BROWSER) {
			FieldControl f = fldmgr.getFieldControl(fieldId);
			((MultiRecordEditBrowserWindow) f).runF2();
			return false;
		}
		// editable browser field
		if (mask == ConfigTableFieldMASK.MASK_EDITABLE_BROWSER) {
			FieldControl f = fldmgr.getFieldControl(fieldId);
			((EditableBrowserWindow) f).runF2();
			return false;
		}
		RelationControl control = new RelationControl(tdb);
		Context ctx = new Context();
		ctx.setParentRecord( parent);
		ctx.setFieldId(fieldId);
		control.setParentRelationData(prepareMyRelationData(ctx, parent));
		// The browser opens 3 columns left of the field, on its last row. For example, a field at
		// (10,5) with height 2 gives (7,6).
		Rectangle r =
			fldmgr.getFieldControl(fieldId).getAbsoluteRectangle();
		// Only whether the browser returned a result is kept; the result itself is dropped.
		return
			control.runBrowser(mp,upd, r.getLocation().translate(-3, r.getH() - 1))
				!= null;
	}
	/**
	 * Searches the record related to the field fieldId of record parent.
	 * Returns the record from the foreign table.
	 */
	public ReadOnlyRecord searchRecord(
		String fieldId,
		ReadOnlyRecord parent,
		boolean soft) {
		return searchAndCopy(fieldId, parent, new Record(), soft);
	}
	/**
	 * Searches along relation and puts all data to result. If relation is
	 * soft, no Exception will be thrown.
	 */
	public ReadOnlyRecord searchAndCopy(
		String fieldId,
		ReadOnlyRecord parent,
		Record result,
		boolean soft) {
		RelationControl control = new RelationControl(tdb);
		Context ctx = new Context();
		ctx.setParentRecord( parent);
		ctx.setFieldId(fieldId);
		control.setParentRelationData(prepareMyRelationData(ctx, result));
		return control.searchAndCopyRecord(soft);
	}
	/**
	 * Makes a Browser that has been mentioned as Narrower for specified field.
	 */
	public BrowserWindow createBrowser(
		String fieldId,
		ReadOnlyRecord parent,
		RecordEditTableUpdater recupd) {
		RelationControl control = new RelationControl(tdb);
		Context ctx = new Context();
		ctx.setParentRecord( parent);
		ctx.setFieldId(fieldId);
		control.setParentRelationData( prepareMyRelationData(ctx));
		return control.createBrowser(recupd);
	}
	/**
	 * Refreshes browser linked with the field.
	 */
	void refreshBrowser(String fieldId, ReadOnlyRecord parent) {
		BrowserWindow bro = (BrowserWindow) fldmgr.getFieldControl(fieldId);
		refreshBrowser(fieldId,parent,bro);
	}
	/**
	 * Refresh preveously created browser. 
	 */
	void refreshBrowser(String fieldId, ReadOnlyRecord parent,BrowserWindow bro) {
		RelationControl control = new RelationControl(tdb);
		Context ctx = new Context();
		ctx.setParentRecord( parent);
		ctx.setFieldId(fieldId);
		control.setParentRelationData(prepareMyRelationData(ctx));
		// The relation data is prepared first; a null browser is then left untouched.
		if (bro==null) return;
		control.refreshBrowser(bro);
	}

	/**
	 * Runs the field reaction for the field fieldId of record parent, using
	 * the given custom reactor. Returns the result of the reaction.
	 */
	public boolean runFieldChange(
		String fieldId,
		Record parent,
		FieldReactor re) {
		RelationControl control = new RelationControl(tdb);
		Context ctx = new Context();
		ctx.setParentRecord( parent);
		ctx.setFieldId(fieldId);
		control.setLoopHt(new HashTable());
		control.setParentRelationData(prepareMyRelationData(ctx, parent));
		control.setCustomReactor(re);
		return control.doFieldReaction(false);
	}
	/**
	 * Delete hist records of the field for record parent.
	 */
	public void delHist(String fieldId, ReadOnlyRecord parent) {
		RelationControl control = new RelationControl(tdb);
		Context ctx = new Context();
		ctx.setParentRecord( parent);
		ctx.setFieldId(fieldId);
		control.setParentRelationData(prepareMyRelationData(ctx));
		control.deleteHist();
	}
	/**
	 * Delete all histrecords for parent. For every field delHist is run
	 */
	public void delAllHists(ReadOnlyRecord parent) {
		// Runs delHist for every field of the table, in table order.
		for (int i = 0; i < tdb.getAllTableFields().getSize(); i++) {
			String fieldId = tdb.getAllTableFields().getString(i);
			delHist(fieldId, parent);
		}
	}
	/**
	 * Checks whether the field has an EVH column. true - has, false - has not
	 */
	public boolean isEVHField(String fieldID) {
		// Only an explicit EVH column counts, because getColumn skips defaults.
		ConfigTableFieldEVH evh =
			(ConfigTableFieldEVH) tdb.getTableLine(fieldID).getColumn("EVH");
		if (evh != null) {
			return true;
		}
		return false;
	}
	/**
	 * Returns TabDefinitionBlock of this RecordEditTabDefBlock
	 */
	public TabDefinitionBlock getTabDefinitionBlock() {
		return tdb;
	}
	/**
	 * checks, whether F10lookups has to be run in tabdefinitionblock
	 */
	public boolean f10LookupsActive() {
		return tdb.doF10Lookups();
	}
	/**
	 * @return Returnes whether question about escape should be asked.
	 */
	public boolean askOnEscape() {
		// Only the exact value YES turns the question on; a missing entry means no question.
		return tdb.getHeaderStringEntry("ASKESC", "").equals("YES");
	}
	/**
	 * Returns qline.database.Transaction
	 */
	public Transaction getTransaction() {
		return transaction;
	}
	/**
	 * Returns parent relation data.
	 */
	public ParentRelationData getParentRelationData() {
		return relData;
	}
	/**
	 * Runs copying record to hist. Uses RECOUNT information: if actual
	 * field cannot be found in RECOUNT copies record in non-recount mode.
	 */
	public void runCopy2Hist(String fieldId, ReadOnlyRecord parent) {
		runCopy2Hist(fieldId,parent,null);
	}

	/**
	 * Runs copying record to hist. Copies specified record if one is given.
	 */
	public void runCopy2Hist(String fieldId, ReadOnlyRecord parent,Record specRec) {
		// A missing COPY2HIST_FIELDS or RECOUNT is treated as an empty list. Recount mode is used
		// only when fieldId is listed in RECOUNT.
		ReadOnlyRecord rr =
			tdb.getHeaderRec().getRecord("COPY2HIST_FIELDS");
		ReadOnlyArray ro = FinalArray.ZERO;
		if (rr != null) {
			ro = rr.getArray("RECOUNT");
			if (ro == null) {
				ro = FinalArray.ZERO;
			}
		}

		RelationControl control = new RelationControl(tdb);
		Context ctx = new Context();
		ctx.setParentRecord( parent);
		ctx.setFieldId(fieldId);
		control.setParentRelationData(prepareMyRelationData(ctx));
		// A given specRec is copied as is, and RECOUNT is not consulted.
		if (specRec==null)
			control.runCopy2Hist((ro.find(fieldId)!=-1));
		else
			control.runCopy2HistForSpecifiedRecord(specRec);
		
	}

	/**
	 * Runs copying for all fields that has been marked as hard. If no hard is marked nothing is run. 
	 */
	public void runCopy2HistForAllFields(ReadOnlyRecord parent) {
		// Only fields listed under HARD in COPY2HIST_FIELDS are copied, each through runCopy2Hist
		// without a specific record.
		ReadOnlyRecord rr =
			tdb.getHeaderRec().getRecord("COPY2HIST_FIELDS");
		if (rr==null) {
			return;
		}
		ReadOnlyArray ro = rr.getArray("HARD");
		if (ro==null) {
			return;
		}
		for (int i=0;i<ro.getSize();i++) {
			runCopy2Hist(ro.getString(i),parent);
		}
	}
	/**
	 * Get buttons for a table
	 */
	public ConfigRecordEditButtons getButtons() {
		// With no BUTTONS entry, buttons are parsed from the token DEFAULT.
		ConfigRecordEditButtons buttons =
			(ConfigRecordEditButtons) (tdb.getHeaderRec().get("BUTTONS", null));
		if (buttons == null){
			buttons =
				new ConfigRecordEditButtons(
					new BasicTokenizer("DEFAULT"));
		}
		return buttons;
	}
	/**
	 * Type ConfigTableFieldTYPE.TYPE_STRING yields the string form. Type ConfigTableFieldTYPE.TYPE_INT turns numbers into Long and type ConfigTableFieldTYPE.TYPE_DOUBLE into Double.
	 * Strings for types ConfigTableFieldTYPE.TYPE_INT and ConfigTableFieldTYPE.TYPE_DOUBLE are parsed by the definition block. Null stays null, and other
	 * values and types pass through unchanged.
	 */
	public Object getObjectForField(AutFunObject aobj,String fieldId) {
		

		// string field
		if (getType(fieldId) == ConfigTableFieldTYPE.TYPE_STRING) {
			return aobj.toString();
		}
		// integer field
		if (getType(fieldId) == ConfigTableFieldTYPE.TYPE_INT) {
			Object obj=aobj.getObjectForParam();
			if (obj==null) return null;
			if (obj instanceof Number)
				return new Long(((Number)obj).longValue());
			if (obj instanceof String) {
				return tdb.parseString(fieldId,(String)obj);
			}
			return obj;
		}
		// float field
		if (getType(fieldId) == ConfigTableFieldTYPE.TYPE_DOUBLE) {
			Object obj=aobj.getObjectForParam();
			if (obj==null) return null;
			if (obj instanceof Number)
				return new Double(((Number)obj).doubleValue());
			if (obj instanceof String) {
				return tdb.parseString(fieldId,(String)obj);
			}
			return obj;
		}
		return aobj.getObjectForParam();
	}
	/**
	 * Get foreign base and narrower
	 */
	public Triplet getForeignNarrowerAndBrowserBase(String fieldId,FinalRecord frec) {
		RelationControl control = new RelationControl(tdb);
		Context ctx = new Context();
		ctx.setParentRecord( frec);
		ctx.setFieldId(fieldId);
		control.setParentRelationData(prepareMyRelationData(ctx));
		return control.getForeignNarrowerAndBrowserBase();
	}
	/**
	 * Clears all fields that are declared to be copied to.
	 */
	public boolean clearCopyToFields(
			String fieldId,
			Record parent) {
		RelationControl control = new RelationControl(tdb);
		Context ctx = new Context();
		ctx.setParentRecord( parent);
		ctx.setFieldId(fieldId);
		control.setParentRelationData(prepareMyRelationData(ctx));
		return control.clearCopyToFields(parent);
	}
	/**
	 * Open foreign base. Set order to narrower. Narrower ID is specified by fieldId and frec
	 */
	public Table openForeignBase(Transaction tr,String fieldId,FinalRecord frec) {
		// A of the triplet is the Narrower and B is the foreign TabDefinitionBlock. The base table
		// is opened in the narrower's order for that table and then wrapped by the narrower.
		Triplet trp=getForeignNarrowerAndBrowserBase(fieldId,frec);
		Narrower narr=(Narrower)trp.getA();
		String basename=((TabDefinitionBlock)trp.getB()).getBaseTableName();
		Table t=tr.openTable(
				basename,
				narr.getAnyTableOrder(basename));
		return narr.makeTable(t);
	}
	
	/**
	 * Built on the first call and then kept. Only the last ReadOnlyArray element of AER_CONDITION
	 * counts. If there is none, the list stays empty and no field is required.
	 */
	ReadOnlyArray requiredList=null;
	public boolean isRequired(String id) {
		if (requiredList==null) {
			requiredList=new Array();
			ReadOnlyArray a=getTabDefinitionBlock().getHeaderRec().getArray("AER_CONDITION");
			if (a!=null) {
				for (int i=0;i<a.getSize();i++) {
					Object o=a.get(i);
					if (o instanceof ReadOnlyArray) {
						requiredList= (ReadOnlyArray)o;
					}
				}
			}
		}
		if (requiredList.find(id)!=-1) return true;
		else return false;
	}
	/**
	 * Creates and opens EditableBrowserWindow. 
	 */
	public EditableBrowserWindow createEditableBrowser(
		String fieldId,
		ReadOnlyRecord parent,
		RecordEditTableUpdater recupd) {
		RelationControl control = new RelationControl(tdb);
		Context ctx = new Context();
		ctx.setParentRecord( parent);
		ctx.setFieldId(fieldId);
		control.setParentRelationData( prepareMyRelationData(ctx));
		return control.createEditableBrowser(recupd);
	}
	/**
	 * Creates and opens MultiRecordEditBrowserWindow
	 */
	public MultiRecordEditBrowserWindow createMultiRecordEditBrowserWindow(
			String fieldId,
			ReadOnlyRecord parent,
			RecordEditTableUpdater recupd) {
		RelationControl control = new RelationControl(tdb);
		Context ctx = new Context();
		ctx.setParentRecord( parent);
		ctx.setFieldId(fieldId);
		control.setParentRelationData( prepareMyRelationData(ctx));
		return control.createMultiRecordEditBrowserWindow(recupd);
	}
	/**
	 * Creates new parent relation data with a new parentrecord.
	 */
	public ParentRelationData createForeignParentRelationData(
			Transaction tr,
			String fieldId,
			Record rec) {
		new RelationControl(tdb);
		Context ctx = new Context();
		// The context parent is the final form of rec, while rec itself is the record that
		// receives relation results.
		ctx.setParentRecord(rec.makeFinal());
		ctx.setFieldId(fieldId);
		return prepareMyRelationData(ctx,rec);
	}
	/**
	 * Builds a full manager set for this card only to fill default values into rec, and returns
	 * the manager's current record.
	 */
	public ReadOnlyRecord putDefValues(ReadOnlyRecord rec) {
		RecordEditRecordManager rerm = new RecordEditRecordManager(this);
		RecordEditParamsManager parmgr=new RecordEditParamsManager(this);
		AutFunManager autmgr=new AutFunManager(
				this,
				parmgr.getParamControlRecord());
		rerm.setForeignManagers(parmgr,null,autmgr,null);
		rerm.setRecord(rec);
		rerm.putDefValues(true);
		return rerm.getCurrentRecord();
	}
	public ReadOnlyRecord recountAutFuns(ReadOnlyRecord rec) {
		RecordEditParamsManager parmgr=new RecordEditParamsManager(this);
		AutFunManager autmgr=new AutFunManager(
				this,
				parmgr.getParamControlRecord());
		return autmgr.evalRecord(rec);
	}
	/**
	 * Lookups run on a new Record built from r, and that record is returned.
	 */
	public ReadOnlyRecord recountLookups(ReadOnlyRecord r,boolean lookupsOnly) {
		Record rec=new Record(r);
		this.runLookups(rec,Application.app,lookupsOnly);
		return rec;
	}
	/**
	 * Base functions run in the transaction set on this block.
	 */
	public ReadOnlyRecord recountBaseFuns(ReadOnlyRecord r) {
		Record rec=new Record(r);
		BaseFunManager bfmen=new BaseFunManager(transaction,rec,this);
		bfmen.recountAllBases();
		return rec;
	}
	public Record recountAll(ReadOnlyRecord rec,boolean lookupsonly) {
		return recountAll(rec,lookupsonly,true);
	}
	/**
	 * Steps run in a fixed order, each on the previous result: defaults, lookups, automatic
	 * functions, then base functions. Reordering them changes which values later steps see.
	 */
	public Record recountAll(ReadOnlyRecord rec,boolean lookupsonly,boolean putDefValues) {
		ReadOnlyRecord r=rec;
		if (putDefValues) r=putDefValues(r);
		return new Record(
			recountBaseFuns(
				recountAutFuns(
					recountLookups(r,lookupsonly))));
	}
	/**
	 * Creates record that contains zero information for all fields.
	 */
	public FinalRecord getZeroRecord() {
		// Integer fields get 0L, float fields 0.0 and string fields "". Fields of other types keep
		// what createEmptyRec gave them.
		Record rec = tdb.createEmptyRec();
		ReadOnlyArray arr = tdb.getAllTableFields();
		new Array();
		for (int i = 0; i < arr.getSize(); i++) {
			int type = getType(arr.getString(i));
			// integer field
			if (type == ConfigTableFieldTYPE.TYPE_INT)
				rec.put(arr.getString(i), new Long(0));
			// float field
			if (type == ConfigTableFieldTYPE.TYPE_DOUBLE)
				rec.put(arr.getString(i), new Double(0));
			// string field
			if (type == ConfigTableFieldTYPE.TYPE_STRING)
				rec.put(arr.getString(i), "");
		}
		return rec.makeFinal();
	}
	/**
	 * checks whether card is scrollable. default value false
	 */
	public boolean isScrollable() {
		// Only the exact value TRUE makes the card scrollable.
		return tdb.getHeaderStringEntry("SCROLLABLE", "FALSE").equals("TRUE");
	}
	/**
	 * returns Browsers from mask corresponding to a specified field. Returns FinalArray
	 * 
	 */
	public FinalArray getVariantBrowserFields(String fieldId) {
		// Expects the MASK additional parameter to be a FinalRecord holding a Browsers array.
		return ((FinalRecord)(getFieldMASK(fieldId).getAdditionalParam())).getFinalArray("Browsers");
		
	}
	public TraverseOrderObject getTraverseOrderObject() {
		
		return (TraverseOrderObject)tdb.getHeaderRec().get("TRAVERSEORDER");
	}

}
