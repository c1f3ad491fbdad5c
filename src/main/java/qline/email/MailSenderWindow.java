/*
 * Builds and drives a mail-composition form on top of a RecordEditWindow configured from a deep
 * copy of the "MAILSENDER_EDIT" tab definition. The constructor changes field visibility in that
 * copy using the params record and the data source's current record and selection, then creates
 * the editor and rebinds its buttons to the do* methods here. Before the form is shown, runAtPoint
 * hooks the attachment browser so it is either filled from EmailParams or emptied. doSend checks
 * the subject and the attachment files, then hands the editor's values to an EMailManager.
 * Templates are saved and loaded through the TEMPLATES browser and the MAILTEMPLATT table, whose
 * rows are tied to a template by LINK = ID.
 */
package qline.email;

import qline.application.ActionDataSource;
import qline.application.Application;
import qline.application.WindowDataAction;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.config.ConfigTableFieldACTION;
import qline.config.ConfigTableFieldHELP;
import qline.config.ConfigTableFieldVIS;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.io.File;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditParamsManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.triggers.CreateControlTriggerPlugin;
import qline.recordedit.triggers.CreateControlTriggerResult;
import qline.recordedit.triggers.CreateControlTriggerSelector;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.win.bricks.LineListEdit;
import qline.win.conductors.KeyShortcut;
import qline.scm.Input;

public class MailSenderWindow extends ClosableWindow implements CreateControlTriggerPlugin {

	public MailSenderWindow(Window _parentWindow, ActionDataSource ads) {
		this(new Record(), _parentWindow, ads);
	}	

	public MailSenderWindow(ReadOnlyRecord params, Window _parentWindow, ActionDataSource ads) {
		this(params, _parentWindow, ads, null);
	}

	/**
	 * emailParams may be null, in which case the form starts blank except for CURRENT and
	 * SELECTED.
	 */
	public MailSenderWindow(ReadOnlyRecord params, Window _parentWindow, ActionDataSource ads, EmailParams emailParams) {
		super("MailSender", _parentWindow);
		this.parentWindow = _parentWindow;
		this.params = params;
		// AFTERACTION names a class that ConfigTableFieldACTION instantiates. When it yields null,
		// no after-action is passed on and setParams is skipped.
		this.afterAction = (WindowDataAction) ConfigTableFieldACTION.createClassInstance(params.getString("AFTERACTION"));
		if (this.afterAction != null)
			this.afterAction.setParams(this);
		this.ads = ads;
		this.emailParams = emailParams;
		// propEngine must exist before prepareModuleWindow runs, because findAddresseeData reads
		// ADRESAT_ID from its send params.
		this.propEngine = new EMailPropertiesEngine(this.ads);

		// Creates recEd, so every later use of recEd depends on this call. It also fills
		// currentAddresse, selectedCount and curRec.
		prepareModuleWindow();

		Record rr = new Record();
		// Without preset params the record holds only the addressee and the selection count. Both
		// keep their field defaults (null and 0) when the data source has no current record.
		if (emailParams == null) {
			rr.put("CURRENT", currentAddresse);
			rr.put("SELECTED", selectedCount);
			this.recEd.setRecord(rr);
		} else {
			setRecordEditWindow();
		}

		this.recEd.setContext("MailSender");
                // sendAction and cancelAction are already set here, because field initializers run
                // before the constructor body that follows super(). F10 sends and Escape cancels.
                this.recEd.getFrame().addKeyShortcut(new KeyShortcut(0, Input.VK_F10), this.sendAction);
                this.recEd.getFrame().addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), this.cancelAction);
	}

        @Override
        public void runAtPoint(ModalParent mp, Window parentWin, Point p) {
            // The choice between loading the preset attachments and emptying the table follows
            // whether EmailParams was given.
            if (emailParams != null){
                ((BrowserWindow)recEd.getFieldControlManager().getFieldControl("ATTACHMENT")).addRootSetProc(new MethodProc(this, "setAttachments"));                
            }else{
                ((BrowserWindow)recEd.getFieldControlManager().getFieldControl("ATTACHMENT")).addRootSetProc(new MethodProc(this, "clearAttachments"));
            }
            recEd.runAtPoint(mp, parentWin, p);
        }
    
	private void setRecordEditWindow() {
		// Starts from a copy of the preset record and puts in CURRENT the addressee found in the
		// data source. When fields are marked not editable, each table field of the tab definition
		// is set read-only.
		if (this.emailParams == null)
			return;

		Record rr = new Record(this.emailParams.getSetRecord());
		rr.put("CURRENT", currentAddresse);
		this.recEd.setRecord(rr);

		if (!this.emailParams.arrFieldsEditable()) {
			ReadOnlyArray fields = recEd.getFieldControlManager().getRecordEditTabDefBlock().getTabDefinitionBlock().getAllTableFields();

			for(int i = 0; i < fields.getSize(); i++)
				recEd.getFieldControlManager().setFieldReadOnly(fields.getString(i), true);
		}
	}

	public void clearAttachments() {
		// Empties the attachment table through deletePrefix with an empty record and length 0,
		// then redraws. setAttachments and doClear rely on this.
		BrowserWindow bw = (BrowserWindow)recEd.getFieldControlManager().getFieldControl("ATTACHMENT");
		Table t = bw.getTable();
		t.deletePrefix(new Record(), 0);
		bw.doRefresh();
	}

	public void setAttachments() {
		// Clearing first keeps repeated calls from duplicating rows. Each attachment path becomes
		// one row whose FILE column holds it. Only registered when emailParams is non-null.
		clearAttachments();
		Table table = ((BrowserWindow)recEd.getFieldControlManager().getFieldControl("ATTACHMENT"))
			.getTable();

		ReadOnlyArray array = emailParams.getAttachments();
		for(int i = 0; i < array.getSize(); i++) {
			Record r = table.newRecord();
			r.put("FILE", array.getString(i));
			table.tryAdd(r);
		}

		((BrowserWindow)recEd.getFieldControlManager().getFieldControl("ATTACHMENT")).doRefresh();
	}

	public void setMailFields(String subject, String message) {
		// Writes through control params and creates them if absent, so it works even before those
		// fields have a control param.
		recEd.getParamManager().getOrCreateControlParam("SUBJECT").set(subject);
		recEd.getParamManager().getOrCreateControlParam("MESSAGE").set(message);
	}

	public boolean checkAttachments() {
		// Walks the attachment table from its first row and fails at the first row whose FILE is
		// null, missing on disk or a directory. For example, rows "a.pdf" (present) then a folder
		// path return false on the second row. An empty table returns true. The cursor is left
		// where the walk stopped.
		BrowserWindow bw = (BrowserWindow)recEd.getFieldControlManager().getFieldControl("ATTACHMENT");
		Table table = bw.getTable();

		table.setFirst();
		while (table.isCurrent()) {
			String s = table.get().getString("FILE");
			if (s == null)
				return false;

			File f = new File(s);
			if (!f.exists() || f.isDirectory())
				return false;

			table.next();
		}

		return true;
	}

	/////////////////////////////////////////////////  PUBLICS
	/////////////////////////////////////////////////////////
	public void doSend() {
		// Copies the editor's current values into a fresh record. An absent or empty SUBJECT stops
		// sending with a message box and the form stays open.
		RecordEditParamsManager parmgr = recEd.getParamManager();
		Record record = new Record();
		parmgr.writeRecord(record);
		if (record.get("SUBJECT", "").equals("")) {
			Application.app.messageBox(Window.getModalParentFromWindow(recEd), 
					Application.app.translate("EMAIL", "Uwaga"), 
					Application.app.translate("EMAIL", "Należy podać temat listu."),
					MessageWindow.STYLE_OK);
			return;
		}

		if (!checkAttachments()) {
			Application.app.messageBox(Window.getModalParentFromWindow(recEd), 
					Application.app.translate("EMAIL", "Uwaga"), 
					Application.app.translate("EMAIL", "Nie wszystkie załączniki są dostępne."),
					MessageWindow.STYLE_OK);
			return;
		}

		// A new manager is built for each send, sharing the properties engine, the editor's field
		// controls, the data source and the after-action.
		EMailManager emailMgr = new EMailManager(propEngine, recEd.getFieldControlManager(), ads, afterAction);

		// If initialisation fails, an error window is shown and the form stays open, so the user
		// can retry.
		boolean proceed = emailMgr.initParams();
		if (!proceed) {
			MessageWindow mw = new MessageWindow( 
							 Application.app.translate("EMAIL", "Uwaga"), 
							 Application.app.translate("EMAIL", "Wystąpiły błędy przy wysyłaniu poczty. Proszę spróbować ponownie."), 
							 MessageWindow.STYLE_OK);
			mw.runCenter(recEd);
			return;
		}

		proceed = emailMgr.send(record);

		// The messager's outcome is shown whether or not sending succeeded. The window closes only
		// on success.
		EMailMessager messager = emailMgr.getMessager();
		EMailConst.messageWindow(recEd, messager);
	
		if (proceed) 
			recEd._runClose();
	}

	public void doCancel() {
		// Closes the editor without sending anything.
		recEd._runClose();
	}

	public void doClear() {
		// Only the subject, message and attachments are reset. The addressee and other fields keep
		// their values.
		recEd.getParamManager().setField("SUBJECT", null);
		recEd.getParamManager().setField("MESSAGE", null);

		clearAttachments();
	}

	public void doAdd() {
		// Saves the current subject, message and attachments as a new template, using a name
		// dialog built from MAIL_ASK_NAME_WINDOW. A null result from that dialog means nothing is
		// saved.
		ReadOnlyRecord leftRec = recEd.getRecordManager().getCurrentRecord();
		BrowserWindow browser = (BrowserWindow)recEd.getFieldControlManager().getFieldControl("TEMPLATES");
		Table tempTab = browser.getTable();
		Record rec = new Record();
		
		RecordEditTabDefBlock tabdef = new RecordEditTabDefBlock("MAIL_ASK_NAME_WINDOW");
		RecordEditWindow recedit = new RecordEditWindow(tabdef, false, RecordEditWindow.EDIT_STATUS_INSERT);
		recedit.setRecord(rec);
		recedit.runCenter(this);

		if (recedit.getResult() != null) {
			// The template row combines the dialog's result with the editor's SUBJECT and MESSAGE.
			// Its ID is read after add and stamped into LINK on each attachment copy.
			rec = tempTab.newRecord(recedit.getResult());
			rec.put("SUBJECT", leftRec.get("SUBJECT"));
			rec.put("MESSAGE", leftRec.get("MESSAGE"));
			tempTab.add(rec);

			Object id = rec.get("ID"); 

			BrowserWindow attachBrowser = (BrowserWindow)recEd.getFieldControlManager().getFieldControl("ATTACHMENT");
			Table leftAttachTab = attachBrowser.getTable();

			// Attachment rows go into MAILTEMPLATT inside the templates' transaction. They are
			// gathered into one array and added as a block, then the table is disposed.
			Table attachTab = browser.getTableSource().getTransaction().openTable("MAILTEMPLATT", "LINK");
			leftAttachTab.setFirst();
			Array attArr = new Array();

			while(leftAttachTab.isCurrent()) {
				Record nrec = attachTab.newRecord(leftAttachTab.get());
				nrec.put("LINK", id);
				attArr.add(nrec);
				leftAttachTab.next();
			}

			attachTab.addBlock(attArr);
			attachTab.dispose();
	
			browser.refreshAll();
		}
	}

	public void doSelect() {
		// Clears the form first, and the editor record is copied only after that, so it reflects
		// the cleared fields. When no template row is current, only the clear happens.
		doClear();

		Record leftRec = new Record(recEd.getRecordManager().getCurrentRecord());
		BrowserWindow browser = (BrowserWindow)recEd.getFieldControlManager().getFieldControl("TEMPLATES");
		BrowserWindow attachBrowser = (BrowserWindow)recEd.getFieldControlManager().getFieldControl("ATTACHMENT");
		Table tempTab = browser.getTable();
		if (tempTab.isCurrent()) {
			ReadOnlyRecord rec = tempTab.get();
			leftRec.put("SUBJECT", rec.get("SUBJECT"));
			leftRec.put("MESSAGE", rec.get("MESSAGE"));
			recEd.getRecordManager().setRecord(leftRec);
		
			// Loads the rows of MAILTEMPLATT whose LINK equals the template's ID, using a
			// one-field prefix search, and appends them to the attachment table.
			Table attachTab = browser.getTableSource().getTransaction().openTable("MAILTEMPLATT", "LINK");
			ReadOnlyRecord searchRec = Record.createOneElementRecord("LINK", rec.get("ID"));

			Table leftAttachTab = attachBrowser.getTable();
			leftAttachTab.addBlock(attachTab.getPrefix(searchRec, 1));
			attachTab.dispose();
		
			attachBrowser.refreshAll();
		}
	}
		
	//////////////////  PROPERTY
	//////////////////////////////////////////////////
	@Override
	public void _runProperties() {
		// Edits the send parameters in MAILSENDER_PROPERTIES_EDIT, with TABLE set to the data
		// source's save context.
		final Record r = new Record(propEngine.getSendParams());
		r.put("TABLE", ads.getSaveContext());
		// Registers this object as the control creator for ADRESAT_MAIL and MESSAGE_MAIL only
		// around the dialog run. Both handles are unregistered once runCenter returns.
		TriggerPluginHandle trghandleAdresat = TriggerManager.register(new CreateControlTriggerSelector("MAILSENDER_PROPERTIES_EDIT", "ADRESAT_MAIL"), this, false);
		TriggerPluginHandle trghandleMessage = TriggerManager.register(new CreateControlTriggerSelector("MAILSENDER_PROPERTIES_EDIT", "MESSAGE_MAIL"), this, false);
		RecordEditWindow propRecEd = EMailConst.getRecordEditWindow("MAILSENDER_PROPERTIES_EDIT");
		propRecEd.setRecord(r);
		propRecEd.runCenter(recEd);
		TriggerManager.unregister(trghandleAdresat);
		TriggerManager.unregister(trghandleMessage);
		// When the dialog is accepted, the params are saved. If a current record exists, the
		// addressee is recomputed from the possibly changed ADRESAT_ID field and pushed into
		// CURRENT.
		if (propRecEd.getResult() != null) {
			propEngine.saveSendParams(propRecEd.getResult());
				
			if (curRec != null) {
				String receiverField = propEngine.getSendParams().getString("ADRESAT_ID", "");
				this.currentAddresse = curRec.getString(receiverField, "");
				this.recEd.getParamManager().getOrCreateControlParam("CURRENT").set(currentAddresse);
			}
		}
	}

	///////////////////////////////////////////
	private Action sendAction = new Action(new MethodProc(this, "doSend"), true, Application.app.translate("QLINE", "Ok"));
	/**
	 * Bound to Escape in the constructor.
	 */
	private Action cancelAction = new Action(new MethodProc(this, "doCancel"), true, Application.app.translate("QLINE", "Anuluj"));
	private RecordEditWindow recEd;
	/**
	 * Value of the data source's current record in the field named by ADRESAT_ID.
	 */
	private String  currentAddresse;
	private Window  parentWindow;
	private ReadOnlyRecord params;
	private EmailParams emailParams;
	/**
	 * Row count of the data source's selection table, or 0 when it cannot be opened.
	 */
	private long selectedCount;
	private EMailPropertiesEngine propEngine;
	private WindowDataAction afterAction;
	private ActionDataSource ads;
	/**
	 * The data source's current record captured at construction, or null when there is none.
	 */
	private ReadOnlyRecord curRec;

	/////////////////////////////////////////
	private boolean checkConfig(ReadOnlyRecord mailcfg) {
		// A null mail configuration shows a message over the editor and returns false.
		if (mailcfg == null) {
			MessageWindow mess = new MessageWindow(Application.app.translate("EMAIL", "Brak konfiguracji dla QM-Mailer! "));
			mess.runCenter(recEd);
			return false;
		}
		return true;
	}

	/////////////////////////////////////////
	private void findAddresseeData(TabDefinitionBlock tabdef) {
		// Does nothing when the data source has no current record. The selection table is opened
		// only to count rows and is disposed right away.
		this.curRec = ads.get();
		if (curRec != null) {
			String receiverField = propEngine.getSendParams().getString("ADRESAT_ID", "");
			this.currentAddresse = curRec.get(receiverField, "").toString();
			this.selectedCount = 0;
				
			Table t = ads.openSelectionTable();
			if (t != null) {
				selectedCount = t.getRecordCount();
				ads.disposeSelectionTable();
			}
				
			// Runs after the CHOICEMODE check, so when a current record exists this setting
			// replaces the CAST visibility chosen there.
			if (this.selectedCount == 0)
				tabdef.putFieldColumn("CAST", "VIS", new ConfigTableFieldVIS(1));
			else
				tabdef.putFieldColumn("CAST", "VIS", new ConfigTableFieldVIS(3));
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//// play on triggers
	public CreateControlTriggerResult createControl(Param controlParam, String fieldId, int mask, FieldControlManager fldmgr) {
		// Both field ids get a LineListEdit offered the data source's field names. Any other id
		// returns null.
		if (fieldId.equals("ADRESAT_MAIL")) 
			return new CreateControlTriggerResult(new LineListEdit(controlParam, ads.getFieldNames().makeFinal(), fldmgr.getParentWindow(), fldmgr));

		if (fieldId.equals("MESSAGE_MAIL")) 
			return new CreateControlTriggerResult(new LineListEdit(controlParam, ads.getFieldNames().makeFinal(), fldmgr.getParentWindow(), fldmgr));

		return null;		
	}

    //=====================================================================================
	private void prepareModuleWindow() {
		// The deep copy keeps these visibility and help changes local to this window.
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(
							   	      "MAILSENDER_EDIT").createDeepTabDefCopy();

		// Defaults: TEMPLATES and both template buttons get VIS 3 and no HELP. The branches below
		// then override them.
		tabdef.putFieldColumn("TEMPLATES", "VIS", new ConfigTableFieldVIS(3));
		tabdef.putFieldColumn("ADD_BUTTON", "VIS", new ConfigTableFieldVIS(3));
		tabdef.putFieldColumn("SELECT_BUTTON", "VIS", new ConfigTableFieldVIS(3));
		tabdef.putFieldColumn("TEMPLATES", "HELP", null);
		tabdef.putFieldColumn("ADD_BUTTON", "HELP", null);
		tabdef.putFieldColumn("SELECT_BUTTON", "HELP", null);

		// A missing SIMPLE counts as "FALSE". With programme version 0, TEMPLATES gets VIS 2, the
		// buttons VIS 1, and all three get the version help; any other version keeps the defaults.
		// An explicit non-"FALSE" SIMPLE sets all three to VIS 1.
		if (params.getString("SIMPLE", "FALSE").equals("FALSE")) {
			if (Application.app.getProgrammeVersion() == 0) {
				tabdef.putFieldColumn("TEMPLATES", "VIS", new ConfigTableFieldVIS(2));
				tabdef.putFieldColumn("ADD_BUTTON", "VIS", new ConfigTableFieldVIS(1));
				tabdef.putFieldColumn("SELECT_BUTTON", "VIS", new ConfigTableFieldVIS(1));
				tabdef.putFieldColumn("TEMPLATES", "HELP", new ConfigTableFieldHELP(EMailConst.VERSION_TEMPLATES_HELP));
				tabdef.putFieldColumn("ADD_BUTTON", "HELP", new ConfigTableFieldHELP(EMailConst.VERSION_TEMPLATES_HELP));
				tabdef.putFieldColumn("SELECT_BUTTON", "HELP", new ConfigTableFieldHELP(EMailConst.VERSION_TEMPLATES_HELP));
			}
		} else {
			tabdef.putFieldColumn("TEMPLATES", "VIS", new ConfigTableFieldVIS(1));
			tabdef.putFieldColumn("ADD_BUTTON", "VIS", new ConfigTableFieldVIS(1));
			tabdef.putFieldColumn("SELECT_BUTTON", "VIS", new ConfigTableFieldVIS(1));
		}
	
		// Only an explicit "FALSE" changes these fields, since the default is "TRUE". The same
		// rule applies to BCMODE.
		if (params.getString("CHOICEMODE", "TRUE").equals("FALSE")) {
			tabdef.putFieldColumn("CAST", "VIS", new ConfigTableFieldVIS(1));
			tabdef.putFieldColumn("SELECTED", "VIS", new ConfigTableFieldVIS(1));
		}

		if (params.getString("BCMODE", "TRUE").equals("FALSE")) {
			tabdef.putFieldColumn("BC", "VIS", new ConfigTableFieldVIS(1));
		}

		// Must run before the RecordEditTabDefBlock is built, because it edits tabdef.
		findAddresseeData(tabdef);
	    
		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);

		recEd = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT, 
			      		     null, true); 

		// Replaces the configured procedures of these buttons so that they call this window's
		// methods.
		recEd.getButtonFieldActionManager().getActionInfo("SEND_BUTTON").getAction().replaceProc(
        		         new MethodProc(this, "doSend"));
		recEd.getButtonFieldActionManager().getActionInfo("CANCEL_BUTTON").getAction().replaceProc(
         	             new MethodProc(this, "doCancel"));
		recEd.getButtonFieldActionManager().getActionInfo("CLR_BUTTON").getAction().replaceProc(
        	             new MethodProc(this, "doClear"));
		recEd.getButtonFieldActionManager().getActionInfo("ADD_BUTTON").getAction().replaceProc(
        	             new MethodProc(this, "doAdd"));
		recEd.getButtonFieldActionManager().getActionInfo("SELECT_BUTTON").getAction().replaceProc(
        	             new MethodProc(this, "doSelect"));
		recEd.getButtonFieldActionManager().getActionInfo("PROPERTIES_BUTTON").getAction().replaceProc(
        	             new MethodProc(this, "_runProperties"));
	}
}
