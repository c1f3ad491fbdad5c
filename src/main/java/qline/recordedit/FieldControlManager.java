/*
 * Builds the edit controls for the fields of a record-edit table definition and keeps track of
 * them. It chooses each control from the field's mask, or from its type when no mask is set, then
 * applies read-only state, colours, font and visibility. setForeignManagers must run before any
 * build or status method, because those methods read the params, browser, record and action
 * managers it stores. createFieldControl calls buildFieldControl, which wraps
 * buildRawFieldControl, and registers the result as a FieldInfo in controlArray; status changes,
 * read-only requests, lookups and rebuilds then scan that array by field id. Each full build also
 * appends a FieldControlADMManager to protectedADMObject, while read-only checks look up ADM
 * managers among the parent window's protected children.
 */
package qline.recordedit;

import qline.adm.ADMTableArray;
import qline.adm.FieldControlADMManager;
import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Money;
import qline.basics.Pair;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.browser.EditableBrowserWindow;
import qline.browser.MultiRecordEditBrowserWindow;
import qline.browser.VariantBrowser;
import qline.config.ConfigTableFieldACTION;
import qline.config.ConfigTableFieldATTRIB;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableFieldSHORTCUT;
import qline.config.ConfigTableFieldVIS;
import qline.config.ConfigTableLine;
import qline.qwindows.engine.Window;
import qline.recordedit.action.ButtonFieldActionInfo;
import qline.recordedit.action.CalendarFieldAssociatedAction;
import qline.recordedit.action.FieldAssociatedAction;
import qline.recordedit.action.FileFieldAssociatedAction;
import qline.recordedit.action.LinkFieldAssociatedAction;
import qline.recordedit.action.VocFieldAssociatedAction;
import qline.recordedit.fieldcontrol.ButtonField;
import qline.recordedit.fieldcontrol.FastVocFieldControl;
import qline.recordedit.fieldcontrol.FastVocSuffler;
import qline.recordedit.fieldcontrol.FontField;
import qline.recordedit.fieldcontrol.HTMLField;
import qline.recordedit.fieldcontrol.ImageButtonField;
import qline.recordedit.fieldcontrol.ImageField;
import qline.recordedit.fieldcontrol.TextField;
import qline.recordedit.fieldcontrol.VocFieldControl;
import qline.recordedit.triggers.CreateControlTrigger;
import qline.recordedit.triggers.CreateControlTriggerResult;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.SimplePanel;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.Checkbox;
import qline.win.bricks.ControlEdit;
import qline.win.bricks.DateEdit;
import qline.win.bricks.DescStringEdit;
import qline.win.bricks.EnumShowControl;
import qline.win.bricks.IntegerEdit;
import qline.win.bricks.LineListEdit;
import qline.win.bricks.MaskEdit;
import qline.win.bricks.MoneyEdit;
import qline.win.bricks.PasswordField;
import qline.win.bricks.PushButton;
import qline.win.bricks.StringEdit;
import qline.win.bricks.SuffleStringEdit;
import qline.win.bricks.Suffler;
import qline.win.bricks.TimeEdit;
import qline.win.bricks.calendar.Calendar;
import qline.win.bricks.calendar.CalendarAttribHolder;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.PushButtonsPanel;
import qline.win.graph_conductors.RadioPanel;
import qline.win.Graph3d;
import qline.config.ConfigTableFieldTYPE;

public class FieldControlManager
{
	/**
	 * Background given to read-only controls; both constructors replace this initial value with
	 * the colour they pass in.
	 */
	private Color READONLY_COLOR = new Color(210,210,210);
	
	/**
	 * Source of each field's config line, type, mask, lengths, label, visibility, required flag
	 * and help text.
	 */
	private RecordEditTabDefBlock retdb;
	private Window parentWindow;
	/**
	 * This and the other manager fields stay null until setForeignManagers is called.
	 */
	private RecordEditParamsManager parmgr;
	private BrowserManager bromgr;
	private RecordEditRecordManager recmgr;
	private RecordEditButtonFieldActionManager butactmgr;
	private RecordEditFieldAssociatedActionManager fldactmgr;
	/**
	 * Holds FieldInfo entries, one added per createFieldControl call; lookups scan it in insertion
	 * order and take the first match.
	 */
	private Array controlArray;
	/**
	 * Gets one FieldControlADMManager per buildFieldControl call, including calls made by
	 * rebuildFieldControl, so a rebuilt field adds a second entry.
	 */
	private Array protectedADMObject = new Array();
	
	/**
	 * buildFieldControl reads each field's ADM rights record from here.
	 */
	private ADMTableArray admTableArray;

	/**
	* FieldControlManager constructor.
 	* Same as FieldControlManager(<b>retdb</b>,<b>parentWindow</b>,<b>admTableArray</b>,new Color(210,210,210)).
 	* @param retdb					RecordEditTabDefBlock table definition
 	* @param parentWindow			buffer window
 	* @param admTableArray			array of ADM rights
	*/	
	public FieldControlManager(RecordEditTabDefBlock retdb,Window parentWindow,ADMTableArray admTableArray)
	{
		// Delegates with light grey (210,210,210) as the read-only background.
		this(retdb,parentWindow,admTableArray,new Color(210,210,210));
	}

	/**
	* FieldControlManager constructor.
 	* @param retdb					RecordEditTabDefBlock table definition
 	* @param parentWindow			buffer window
 	* @param admTableArray			array of ADM rights
 	* @param rdOnlyColor			readonly color
	*/	
	public FieldControlManager(RecordEditTabDefBlock retdb,Window parentWindow,ADMTableArray admTableArray,Color rdOnlyColor)
	{
		this.admTableArray = admTableArray;
		READONLY_COLOR = rdOnlyColor;
		controlArray = new Array();
		this.retdb = retdb;
		// Only the table definition, window, rights and colour are set here; build methods also
		// need the managers passed to setForeignManagers.
		this.parentWindow = parentWindow;
	}
	
	/**
	* Connects this manager to the other managers.
 	* @param parmgr						<b>RecordEditParamsManager</b> object
 	* @param bromgr						<b>BrowserManager</b> object
 	* @param recmgr						<b>RecordEditRecordManager</b> object
 	* @param fldactmgr					<b>RecordEditFieldAssociatedActionManager</b> object
 	* @param butactmgr					<b>RecordEditButtonFieldActionManager</b> object
	*/	
	public void setForeignManagers(RecordEditParamsManager parmgr,BrowserManager bromgr,
		RecordEditRecordManager recmgr,RecordEditFieldAssociatedActionManager fldactmgr,RecordEditButtonFieldActionManager butactmgr)
	{
		// Must be called before building controls or changing status, since getFinalReadOnly,
		// buildRawFieldControl and VocSuffler dereference these managers.
		this.recmgr = recmgr;
		this.parmgr = parmgr;
		this.bromgr = bromgr;
		this.butactmgr = butactmgr;
		this.fldactmgr = fldactmgr;
	}
	
	/**
	 * A field is read-only when the record status is read-only (status RecordEditWindow.EDIT_STATUS_VIEW), or its visibility entry
	 * says it is not editable in the current status. When an ADM manager exists for the field, it
	 * is also read-only if that manager is disabled. With no ADM manager, ADM rights are ignored.
	 */
	private boolean getFinalReadOnly(String fieldId)
	{
		// The ADM manager comes from the parent window's protected children, not from
		// protectedADMObject. Example: status not view, VIS editable, ADM manager disabled gives
		// true; with no ADM manager the same field gives false.
		FieldControlADMManager fldADM = getADMFieldControl(fieldId);

		ConfigTableFieldVIS vis = retdb.getVisibleElement(fieldId);
		if (fldADM == null)
		{
			if (isReadOnlyMode() || !vis.isEditable(recmgr.getStatus()))
				return true;
			else
				return false;
		}
		if (!isReadOnlyMode() && vis.isEditable(recmgr.getStatus()) && fldADM.isEnabled())
			return false;
		else	
			return true;	
	}	
	
	/**
	 * Applies the flag to the control, then picks its background by precedence: read-only colour,
	 * else the required colour for required fields, else the ATTRIB background, else the window
	 * area colour.
	 */
	private void setControl2ReadOnlyState(boolean state,FieldControl control,String fieldID)
	{		
		control.setReadOnly(state);
		// setReadOnly above already received the caller's flag; this only forces button fields to
		// take the read-only background.
		if (control instanceof ButtonField)
			state = true;
		ConfigTableFieldATTRIB ctattr = (ConfigTableFieldATTRIB)retdb.getTabDefinitionBlock().getTableLine(fieldID).getColumnOrDefault("ATTRIB");
		Color c = Win.WINDOW_AREA_COLOR;
		if (ctattr != null && ctattr.getBgColor() != null)
			c = ctattr.getBgColor();
		// Example: an editable required field with an ATTRIB background ends with the required
		// colour, because the next check replaces the ATTRIB colour.
		c = state == true ? READONLY_COLOR : c;
		if (!state && retdb.isRequired(fieldID))
			c = Win.CONTROL_REQUIRED_AREA_COLOR();

		control.setBackgroundColor(c);
	}

	/**
	* Gets the information whether mode is readonly or not
 	* @return true or false, depending on the readonly mode
	*/	
	
	public boolean isReadOnlyMode()
	{
		// record status RecordEditWindow.EDIT_STATUS_VIEW means read-only mode
		if (recmgr.getStatus() == RecordEditWindow.EDIT_STATUS_VIEW)
			return true;
		else
			return false;
	}

	/**
	* Sets the record status and updates the readonly state of all controls
 	* @param state			record status
 	* @see RecordEditRecordManager
	*/	
	public void setStatusStates(int state)
	{
		// An unchanged status returns early, so controls are not recoloured or re-flagged in that
		// case.
		if (recmgr.getStatus() == state)
			return;
		recmgr.setStatus(state);
		// Recomputes read-only state for every registered control from the new status, VIS entry
		// and ADM manager.
		for (int i=0;i < controlArray.getSize();i++)
		{
			FieldInfo fld = (FieldInfo)controlArray.get(i);
			setControl2ReadOnlyState(getFinalReadOnly(fld.getFieldId()),fld.getControl(),fld.getFieldId());
		}
	}

	/**
	* Sets field to readonly state
 	* @param fieldId		id of field
 	* @param state		flag, readonly state
	*/	
	public void setFieldReadOnly(String fieldId,boolean state)
	{
 		// The flag can only be raised: passing false still leaves the field read-only when status,
 		// VIS or ADM rules require it.
 		state = state || getFinalReadOnly(fieldId);
 
		// Updates every registered entry with this id, not only the first.
		for (int i=0;i < controlArray.getSize();i++)
		{
			FieldInfo fld = (FieldInfo)controlArray.get(i);
			if (fld.getFieldId().equals(fieldId))
				setControl2ReadOnlyState(state,fld.getControl(),fieldId);
		}
	}

	/**
	 * Completion source for string fields whose ATTRIB enables suffle. It searches the table
	 * definition using a copy of the current record in which this field holds the typed prefix.
	 */
	private class VocSuffler implements Suffler
	{
		private String fieldId;
	
		public VocSuffler(String fieldId)
		{
			this.fieldId=fieldId;
		}
	
	    public String suffle(String prefix)
		{
			Record par = new Record(parmgr.getCurrentRecord());
			par.put(fieldId,prefix);
			Record res = new Record();
			// A null search result means no match, so no suggestion is offered.
			if (retdb.searchAndCopy(fieldId,par,res,true) == null)
				return null;		
			String result = res.getString(fieldId);
			// Case-insensitive prefix test: prefix "ab" accepts a found "ABC" but rejects "Xab",
			// which returns null.
			if (!result.toLowerCase().startsWith(prefix.toLowerCase()))
				return null;
			return result;
		}
	
		/**
		 * Leaving the field triggers no validation for this suffler.
		 */
		public void validateOnFieldOut(String value)
		{
		}
		
	}

	/**
	* Builds raw field control.
	* Same as buildRawFieldControl(fieldID, -1)
	* @param fieldID	name of the element
	* @return Control object					
	*/	
	public BuildControlResult buildRawFieldControl(String fieldID)
	{
		// -1 means no forced mask, so the table's mask or the field type decides the control.
		return buildRawFieldControl(fieldID,-1);
	}

	/**
	* Builds raw field control.
 	* @param fieldID		name of the element
 	* @param forcemask		mask for drawing
 	* @return Control object
	*/	
	
	public BuildControlResult buildRawFieldControl(String fieldID,int forcemask)
	{
		ConfigTableLine ctl = retdb.getTabDefinitionBlock().getTableLine(fieldID);
		// Reports an error for an unknown field id; the code below then reads this line.
		if (ctl == null)
			Basic.error("Field \""+fieldID+"\" doesn't exist");
			
		ConfigTableFieldMASK ctft = (ConfigTableFieldMASK)ctl.getColumnOrDefault("MASK");
		int type = retdb.getType(fieldID);
		// Mask resolution: a forced mask wins, else the table mask, else the type. Example:
		// forcemask -1 and getMask -1 for a string field give TYPE_STRING, which selects the
		// string branch.
		int mask = forcemask;
		if (mask == -1)
			mask = retdb.getMask(fieldID);

        String fieldName = retdb.getLabel(fieldID);
     	if (mask == -1)
			mask = type;
		Param p = parmgr.getOrCreateControlParam(fieldID);
		// Checkboxes get their param wrapped so changes run the field's lazy "runChangeProc"
		// procedure.
		if (ConfigTableFieldMASK.isEnumField(mask) && ConfigTableFieldMASK.MASK_CHECKBOX == mask)
            p = new FieldControlParam(p,new MethodProc(parmgr.getOrCreateLazyAutFunParam(fieldID),"runChangeProc"));

        // Makes sure the record-side param exists before any control binds to the control param.
        parmgr.getOrCreateRecordParam(fieldID);
		
		FieldControl control = null;
		Component comp = null;
		int length = (int)retdb.getLength(fieldID);
		int editlength = (int)retdb.getEditLength(fieldID);
		// The trigger gets the first chance; a non-null result skips every mask branch below.
		CreateControlTriggerResult trgres = CreateControlTrigger.trigger.createControl(p,fieldID,mask,this);
		if (trgres != null)
		{
           control = trgres.control;
           comp = trgres.comp;
		}
		else if (mask == ConfigTableFieldMASK.MASK_BROWSER)
			{
				// inner browser
				BrowserWindow bro = bromgr.createBrowser(fieldID);
				// When no browser can be created, an empty-action button field stands in for it.
				if (bro == null)
					control = new ButtonField(new Action());
				else
				{
					// The additional param is a record read for F2MENU, TITLE, XSIZE, YSIZE and
					// SAVECONFIG; a size of -1 leaves the browser's own size.
					bro.setF2Menu(((FinalRecord)ctft.getAdditionalParam()).getString("F2MENU"));
					String newTitle = ((FinalRecord)ctft.getAdditionalParam()).getString("TITLE");
					if (newTitle != null)
					{
						bro.getFrame().getTitleParam().set(newTitle);
					}
					int xs = ((FinalRecord)ctft.getAdditionalParam()).getInt("XSIZE",-1);
					int ys = ((FinalRecord)ctft.getAdditionalParam()).getInt("YSIZE",-1);
					if (xs != -1)
						bro.defineWidth(xs);
					if (ys != -1)
						bro.setPrefRowCount(ys);
// SAVECONFIG is read from the config table, the default comes from the application
					String saveConfigStr = ((FinalRecord)ctft.getAdditionalParam()).getString("SAVECONFIG",Application.app.getSaveInnerBrowserConfig());
					bro.setSaveConfig(saveConfigStr);
					// The frame becomes the layout component, while the browser itself is the
					// field control.
					bro.getFrame().setInnerWindowBehavior();
					comp = bro.getFrame();
					control = bro;				
				}
			}
			else if (mask == ConfigTableFieldMASK.MASK_BROWSERBUTTON)
			{
				// button
				ButtonFieldActionInfo info = butactmgr.getActionInfo(fieldID);
				// The icon path decides between a plain button and an image button; only the plain
				// one shows a shortcut label.
				if (info.getIconPath() == null)
				{
					ButtonField but = new ButtonField(info.getAction());
					but.setAlwaysActive(info.isAlwaysActive());
					if (info.getKeyShortcut() != null)
						but.setShortcutLabel(info.getKeyShortcutLabel());
					control = but;
				}
				else
				{
					ImageButtonField but = new ImageButtonField(info.getAction(),info.getIconPath());
					but.setAlwaysActive(info.isAlwaysActive());
					but.setButtonStyle(true);
					control = but;
				}
			}
			else if (mask == ConfigTableFieldMASK.MASK_VARIANTBROWSER)
			{
				// variant browser
				ReadOnlyRecord rec = (ReadOnlyRecord)ctft.getAdditionalParam();
				FinalArray browserFields = rec.getFinalArray("Browsers");
				String ctrlField = rec.getString("ControlField");
				VariantBrowser vb = new VariantBrowser(retdb,bromgr,parmgr.getOrCreateControlParam(ctrlField),browserFields);
				control = vb;
				comp = vb.getComponent();
			}
			else if (mask == ConfigTableFieldMASK.MASK_EDITABLE_BROWSER)
			{
				// editable inner browser
				EditableBrowserWindow bro = bromgr.createEditableBrowser(fieldID);
				if (bro == null)
					control = new ButtonField(new Action());
				else
				{
					// GROWABLE is only switched on by "TRUE" and GROWABLE_ROWS only switched off
					// by "FALSE"; a missing key leaves the browser default.
					if ( "TRUE".equalsIgnoreCase(((FinalRecord)ctft.getAdditionalParam()).getString("GROWABLE")))
						bro.setGrowable(true);
					if ( "FALSE".equalsIgnoreCase(((FinalRecord)ctft.getAdditionalParam()).getString("GROWABLE_ROWS")))
						bro.setGrowableRows(false);
					bro.setAutoEditMode(true);
					bro.setF2Menu(((FinalRecord)ctft.getAdditionalParam()).getString("F2MENU"));
					String newTitle = ((FinalRecord)ctft.getAdditionalParam()).getString("TITLE");
					if (newTitle != null)
					{
						bro.getFrame().getTitleParam().set(newTitle);
					}
					int xs = ((FinalRecord)ctft.getAdditionalParam()).getInt("XSIZE",-1);
					int ys = ((FinalRecord)ctft.getAdditionalParam()).getInt("YSIZE",-1);
					if (xs != -1)
						bro.defineWidth(xs);
					if (ys != -1)
						bro.setPrefRowCount(ys);

					bro.getFrame().setInnerWindowBehavior();
					comp = bro.getFrame();
					control = bro;				
				}
			}
			else if (mask == ConfigTableFieldMASK.MASK_MULTI_RECORD_BROWSER)
			{
				// multi record edit inner browser
				MultiRecordEditBrowserWindow bro = bromgr.createMultiRecordEditBrowser(fieldID);
				if (bro == null)
					control = new ButtonField(new Action());
				else
				{
					bro.setF2Menu(((FinalRecord)ctft.getAdditionalParam()).getString("F2MENU"));
					String newTitle = ((FinalRecord)ctft.getAdditionalParam()).getString("TITLE");
					if (newTitle != null)
					{
						bro.getFrame().getTitleParam().set(newTitle);
					}
					int xs = ((FinalRecord)ctft.getAdditionalParam()).getInt("XSIZE",-1);
					int ys = ((FinalRecord)ctft.getAdditionalParam()).getInt("YSIZE",-1);
					if (xs != -1)
						bro.defineWidth(xs);
					if (ys != -1)
						bro.setPrefRowCount(ys);
					bro.getFrame().setInnerWindowBehavior();
					comp = bro.getFrame();
					control = bro;				
				}
			}
			else if (mask == ConfigTableFieldMASK.MASK_SDESC)
			{
				// description string
				ReadOnlyArray ra = ctft.getArray();
				ConfigTableFieldATTRIB attr = (ConfigTableFieldATTRIB)retdb.getTabDefinitionBlock().getTableLine(fieldID).getColumnOrDefault("ATTRIB");
				DescStringEdit desc = new DescStringEdit(p,fieldName,length,ra.getInt(1),ra.getInt(2));
            	ConfigTableFieldSHORTCUT ctfs = retdb.getShortCutElement(fieldID);
            	if (ctfs != null)
            		desc.setShortCutLabel(ctfs.getShortcutLabel());
				if (ra.getString(0).equals("NE"))
					desc.setNoEnters(true);
				if (ra.getString(0).equals("SIMPLE"))
					desc.setSimple();
				if (ra.getString(0).equals("SIMPLEGROWING"))
				{
					desc.setNo3D();
					desc.setGrowing();
					desc.setSimple();
				}				
				// GROWING differs from SIMPLEGROWING only by the extra setNoEnters(false).
				if (ra.getString(0).equals("GROWING"))
				{
					desc.setNo3D();
					desc.setGrowing();
					desc.setSimple();
					desc.setNoEnters(false);
				}			
				control = desc;
				Component child = desc.getChild();
				// When the edit's child is a SimplePanel, its inner component is detached and used
				// as the layout component instead.
				if (child instanceof SimplePanel)
				{
					comp = ((SimplePanel)desc.getChild()).getChild();
					((SimplePanel)desc.getChild()).removeChild();
				}								
			}
			else if (mask == ConfigTableFieldMASK.MASK_TIME)
			{
				// time
				String format = (String)ctft.getAdditionalParam();
				control = new TimeEdit(p, format);
			}
			else if (mask == ConfigTableFieldMASK.MASK_FILE)
			{
				// file chooser
				FieldAssociatedAction fileAction = new FileFieldAssociatedAction(ctft.getArray().makeFinal());
				fldactmgr.addAction(fieldID,fileAction);	
				control = new StringEdit(p, length,editlength);

				control = new  VocFieldControl((StringEdit)control,control,new Action(fldactmgr,true),this,1,false);
			}
			else if (mask == ConfigTableFieldMASK.MASK_MONEY)
			{
				// money
				int decPlaces = ((Integer)ctft.getAdditionalParam()).intValue();
				MoneyEdit me=new MoneyEdit(p,decPlaces);
				// The -1 default tests whether an edit length is configured. The preferred width
				// is editlength*4/3 with integer division, e.g. 12 gives 16.
				if (retdb.getEditLength(fieldID,-1) != -1)
				{
				me.setMaxLength(editlength);
				me.setPrefWidth(editlength*4/3);
				}
				control = me;
			}
			else if (mask == ConfigTableFieldMASK.MASK_DOUBLE)
			{
				// float
				int decPlaces = ((Integer)ctft.getAdditionalParam()).intValue();
				MoneyEdit money=new MoneyEdit(p,decPlaces);
				// Same as money, but formatted with '.' and Money.EMPTY_SEPARATOR.
				money.setFormat('.',Money.EMPTY_SEPARATOR ,decPlaces);
				if (retdb.getEditLength(fieldID,-1) != -1)
				{
					money.setMaxLength(editlength);
					money.setPrefWidth(editlength*4/3);
				}
				control = money;
			}
			else if (mask == ConfigTableFieldMASK.MASK_RADIOH || mask == ConfigTableFieldMASK.MASK_RADIOV)
			{				
				// radio buttons
				RadioPanel radio = new RadioPanel(p,((Integer)ctft.getAdditionalParam()).intValue());
				ReadOnlyArray ra = ctft.getArray();
				for (int i=0;i < ra.getSize();i+=2)
					radio.addRadio(ra.getString(i),ra.getInt(i+1));
				control = radio;												
			}
			else if (mask == ConfigTableFieldMASK.MASK_OPTBUTTONS_H || mask == ConfigTableFieldMASK.MASK_OPTBUTTONS_V)
			{				
				// push buttons
				PushButtonsPanel buttons = new PushButtonsPanel(p,((Integer)ctft.getAdditionalParam()).intValue());
				ReadOnlyArray ra = ctft.getArray();
				for (int i=0;i < ra.getSize();i+=2)
					buttons.addButton(ra.getString(i),ra.getInt(i+1));
				control = buttons;												
			}
			else if (mask == ConfigTableFieldMASK.MASK_PUSHBUTTON)
			{
				control = new PushButton(p,fieldName);
			}
			else if (mask == ConfigTableFieldMASK.MASK_FASTVOC)
			{
				// fast vocabulary
				FastVocSuffler suffler = new FastVocSuffler(fieldID,this);
				SuffleStringEdit strEdiCtrl =new SuffleStringEdit(new Param(),editlength, editlength,suffler);
				StringEdit mainCtrl = new StringEdit(p, length, editlength);
				Pair addParam = (Pair)ctft.getAdditionalParam();
				FieldAssociatedAction vocAction = new VocFieldAssociatedAction();
				fldactmgr.addAction(fieldID,vocAction);
				FastVocFieldControl fastVoc = new FastVocFieldControl(strEdiCtrl,mainCtrl,
										suffler,new Action(fldactmgr,true),this,addParam.getLeftString(),fieldID);
				// The Pair's left string is passed to the control, and its right Boolean hides the
				// buttons; array pairs of strings add buttons.
				if (((Boolean)addParam.getRight()).booleanValue())
					fastVoc.hideButtons();
				ReadOnlyArray ra = ctft.getArray();
				for (int i=0;i < ra.getSize();i+=2)
					fastVoc.addButton(ra.getString(i),ra.getString(i+1));
				suffler.setFastVocFieldControl(fastVoc);
				control = fastVoc;
			}
			else if (mask == ConfigTableFieldMASK.MASK_LLIST || mask == ConfigTableFieldMASK.MASK_ENUM)
			{
				// line lists
				ReadOnlyArray ra = ctft.getArray();
				Array arr = new Array();
				// Only the even-index labels are taken; the odd-index entries are skipped here.
				for (int i=0;i < ra.getSize();i+=2)
					arr.add(ra.getString(i));
				if (mask == ConfigTableFieldMASK.MASK_LLIST)
				{
					LineListEdit ledit = new LineListEdit(p,arr.makeFinal(),parentWindow,this);
					control = ledit;					
				}
				else if (mask == ConfigTableFieldMASK.MASK_ENUM)
				{
					EnumShowControl ledit = new EnumShowControl(p,arr.makeFinal(),parentWindow,this);
					control = ledit;					
				}
			}
			else if (mask == ConfigTableFieldMASK.MASK_PASSWORD)
			{
				control = new PasswordField(p,false);
			}
			else if (mask == ConfigTableFieldTYPE.TYPE_STRING)
			{				
				// string, optionally with suffler
				ConfigTableFieldATTRIB attr = (ConfigTableFieldATTRIB)retdb.getTabDefinitionBlock().getTableLine(fieldID).getColumnOrDefault("ATTRIB");
				if (attr != null && attr.isSuffle())
					control = new SuffleStringEdit(p, length, editlength,new VocSuffler(fieldID));
				else
					control = new StringEdit(p, length,editlength);
			}	
			else if (mask == ConfigTableFieldTYPE.TYPE_INT)
			{				
				control = new IntegerEdit(p,editlength);
			}			
			else if (mask == ConfigTableFieldMASK.MASK_DATE)
			{				
				// date, optionally with calendar button
				ReadOnlyRecord rec = (ReadOnlyRecord)ctft.getAdditionalParam();
				control = new DateEdit(p, rec);
				if (rec.getString("CALENDAR","FALSE").equals("TRUE"))
				{
					FieldAssociatedAction calendarAction = new CalendarFieldAssociatedAction();
					fldactmgr.addAction(fieldID,calendarAction);
					control = new VocFieldControl((DateEdit)control,control,
							new Action(fldactmgr,true),this,1,false);
				}
			}
			else if (mask == ConfigTableFieldMASK.MASK_CHECKBOX)
			{
				control = new Checkbox(p);
			}
			else if (mask == ConfigTableFieldMASK.MASK_MASK)
			{
				ReadOnlyArray arr = ctft.getArray();
				// One element is the mask pattern alone; a second element's first character is
				// passed as an extra argument.
				if (arr.getSize() == 1)
					control = new MaskEdit(p,arr.getString(0));
				else
					control = new MaskEdit(p,arr.getString(0),arr.getString(1).charAt(0));
                ((ControlEdit)control).setPrefWidth(editlength);
			}
			else if (mask == ConfigTableFieldMASK.MASK_IMAGE)
			{
				// image
				ReadOnlyArray arr = ctft.getArray();
				// Elements 0 and 1 are int sizes and element 2 a Boolean preservexy; the
				// additional param is the resizable flag.
				boolean resizable = ((Boolean)ctft.getAdditionalParam()).booleanValue();
				boolean preservexy = ((Boolean)arr.get(2)).booleanValue();
					
				control = new ImageField(p,arr.getInt(0),arr.getInt(1),resizable,preservexy);
			}
			else if (mask == ConfigTableFieldMASK.MASK_TEXT)
			{
				ReadOnlyArray arr = ctft.getArray();
				// Text and HTML fields take their caption from the NAME column, not from getLabel.
				ConfigTableFieldNAME ctfn = (ConfigTableFieldNAME)ctl.getColumnOrDefault("NAME");
				String name = ctfn.getName();
				control = new TextField(p,name,arr.getInt(0),arr.getInt(1));
			}
			else if (mask == ConfigTableFieldMASK.MASK_HTML)
			{
				ReadOnlyArray arr = ctft.getArray();
				ConfigTableFieldNAME ctfn = (ConfigTableFieldNAME)ctl.getColumnOrDefault("NAME");
				String name = ctfn.getName();
				control = new HTMLField(p,name,arr.getInt(0),arr.getInt(1));
			}
			else if (mask == ConfigTableFieldMASK.MASK_FONT)
			{
				control = new FontField(p,editlength, parentWindow);
			}
			else if (mask == ConfigTableFieldMASK.MASK_CALENDAR)
			{
				// calendar
				ReadOnlyRecord rec = (ReadOnlyRecord)ctft.getAdditionalParam();
				String str = rec.getString("ATTRIBHOLDER");
				// ATTRIBHOLDER names a class that is instantiated and cast to
				// CalendarAttribHolder.
				control = new Calendar(p,parentWindow,(CalendarAttribHolder)ConfigTableFieldACTION.createClassInstance(str));
			}
			else if (mask == ConfigTableFieldMASK.MASK_LINK)
			{
				// link
				ReadOnlyRecord rec = (ReadOnlyRecord)ctft.getAdditionalParam();

			// Built like the file field, but with the action bound to a link action and the
			// wrapper's last argument set to true.
			control = new StringEdit(p, length, editlength);	
			FieldAssociatedAction linkAction = new LinkFieldAssociatedAction();
			fldactmgr.addAction(fieldID,linkAction);			
			control = new  VocFieldControl((StringEdit)control,control,new Action(fldactmgr,true),
								this,1,true);
			}
			else
				Basic.error("Unknown field type: table="+retdb.getName()+" field="+fieldID+" type="+type+" mask="+mask);
			
			// Branches that set no separate component use the control itself, so those controls
			// must also be Components.
			if (comp == null)
				comp = (Component)control;
				
		return new BuildControlResult(comp,control);
	}		

	/**
	* Builds field control.
 	* @param fieldID		name of the element
	*/	
	public BuildControlResult buildFieldControl(String fieldID)
	{
		ConfigTableLine ctl = retdb.getTabDefinitionBlock().getTableLine(fieldID);
		if (ctl == null)
			Basic.error("Field \""+fieldID+"\" doesn't exist");
			
		// Mask resolution is repeated without a forced mask because the wrapper decision below
		// depends on it.
		ConfigTableFieldMASK ctft = (ConfigTableFieldMASK)ctl.getColumnOrDefault("MASK");
		int type = retdb.getType(fieldID);
		int mask = retdb.getMask(fieldID);
		retdb.getLabel(fieldID);
		if (mask == -1)
			mask = type;
		parmgr.getOrCreateControlParam(fieldID);
		parmgr.getOrCreateRecordParam(fieldID);
		FieldControl control;
		Component comp;
		BuildControlResult bcr = buildRawFieldControl(fieldID);
		comp = bcr.getComponent();
		control = bcr.getFieldControl();
		// buttons, inner browsers and fast vocabularies get no vocabulary wrapper
   		if (retdb.isEVHField(fieldID) && mask != ConfigTableFieldMASK.MASK_BROWSERBUTTON && mask != ConfigTableFieldMASK.MASK_BROWSER && mask != ConfigTableFieldMASK.MASK_EDITABLE_BROWSER && mask != ConfigTableFieldMASK.MASK_MULTI_RECORD_BROWSER
											&& mask != ConfigTableFieldMASK.MASK_FASTVOC)
   		{
			FieldAssociatedAction vocAction = new VocFieldAssociatedAction();
			fldactmgr.addAction(fieldID,vocAction);
   	    	control = new VocFieldControl(comp,control,new Action(fldactmgr,true),this);
       		comp = (Component)control;
       	}
       	boolean readOnlyField;
       	// Computed once and reused for the read-only state, the required colour, the ADM manager
       	// and the final reapply.
       	readOnlyField = getFinalReadOnly(fieldID);
		setControl2ReadOnlyState(readOnlyField,control,fieldID);
		if (!readOnlyField && retdb.isRequired(fieldID))
			control.setBackgroundColor(Win.CONTROL_REQUIRED_AREA_COLOR());
		ConfigTableFieldATTRIB ctattr = (ConfigTableFieldATTRIB)retdb.getTabDefinitionBlock().getTableLine(fieldID).getColumnOrDefault("ATTRIB");
		// Trace: a read-only field with an ATTRIB background gets READONLY_COLOR, then the ATTRIB
		// colour, then READONLY_COLOR again at the end; an editable required field keeps the
		// ATTRIB background over the required colour.
		if (ctattr != null)
		{
			control.setFont(ctattr.getFont());
        	if (ctattr.getColor() != null)
        		control.setTextColor(ctattr.getColor());
        	if (ctattr.getBgColor() != null)
        		control.setBackgroundColor(ctattr.getBgColor());
        	if (ctattr.isCapital())
        		control.setCapital(true);
        	if (ctattr.isFCapital())
        		control.setFCapital(true);
        }
        // Checkboxes never get a 3D panel; other controls get one unless ATTRIB turns it off.
        if (mask != ConfigTableFieldMASK.MASK_CHECKBOX && (ctattr == null || !ctattr.hasNo3DPanel()))
			comp = new Panel3d(comp,Graph3d.LOWERED_TOOLBAR);
		FieldControlADMManager fieldADM = new FieldControlADMManager(control,admTableArray.getADMObjectRightsRecord(fieldID),fieldID,readOnlyField);
		// Hidden fields, by VIS or by ADM, are still built and bound, but wrapped in a 0x0 panel
		// so they take no space.
		if (!retdb.getVisibleElement(fieldID).isVisible() || !fieldADM.isVisible())
			comp = new PrefSizePanel(comp,0,0);
		bcr = new BuildControlResult(comp,control);
		if (readOnlyField)
			setControl2ReadOnlyState(true,control,fieldID);
			
		
		// Appended on every build, so rebuilds add entries here as well.
		protectedADMObject.add(fieldADM);

		return bcr;
	}

	/**
	* Creates a new field control and registers it.
 	* @param fieldID			name of the element
 	* @param grpInfo			group info of the field
	*/	
	public Pair createFieldControl(String fieldID,GroupInfo grpInfo)
	{
		// Returns a Pair whose left part goes into the layout, a BubbleHelp around the FieldInfo
		// when help text exists, and whose right part is the FieldInfo.
		BuildControlResult result = buildFieldControl(fieldID);
		FieldInfo fi = new FieldInfo(fieldID,result.getComponent(),result.getFieldControl(),recmgr);
		fi.setGroupControl(grpInfo);
		// Registration makes the field reachable by lookups and status updates; buildFieldControl
		// alone does not register it.
		controlArray.add(fi);
		if (retdb.getHelp(fieldID) != null)
		{
			BubbleHelp bh = new BubbleHelp(fi,retdb.getHelp(fieldID).getText());
			return new Pair(bh,fi);
		}
		else
			return new Pair(fi,fi);
	}

	/**
	* Creates new field control for the element if it exists. 
 	* @param fieldId		name of the element
 	* @return 'true' if field control is rebuilt, 'false' if not.
	*/	
	public boolean rebuildFieldControl(String fieldId)
	{
		// Only the first matching entry is rebuilt; the FieldInfo is kept and only its child is
		// swapped.
		for (int i=0;i < controlArray.getSize();i++)
		{
			FieldInfo fld = (FieldInfo)controlArray.get(i);
			if (fld.equals(fieldId))
			{
				fld.removeControlChild();
				BuildControlResult result = buildFieldControl(fieldId);
				fld.setControlChild(result.getComponent(),result.getFieldControl());
				return true;
			}
		}
		return false;
	}

	/**
	* Returns field control of particular element.
 	* @param fieldId	name of element
	*/	
	public FieldControl getFieldControl(String fieldId)
	{
		// Returns null when no registered entry matches.
		for (int i=0;i < controlArray.getSize();i++)
		{
			FieldInfo fld = (FieldInfo)controlArray.get(i);
			if (fld.equals(fieldId))
				return fld.getControl();
		}
		return null;
	}

	private FieldControlADMManager getADMFieldControl(String fieldId)
	{
		// Each protected child is cast to FieldControlADMManager; the first one whose ADM id
		// equals the field id is returned, else null.
		ReadOnlyArray protectedObjects = getParentWindow().getProtectedChildrenObjects();
		
		for (int i=0;i < protectedObjects.getSize();i++)
		{
			FieldControlADMManager fldADM = (FieldControlADMManager)protectedObjects.get(i);
			if (fldADM.getADMId().equals(fieldId))
				return fldADM;
		}		
		return null;	
	}


	/**
	* Returns field info of the element
 	* @param fieldId		name of element
 	* @return FieldInfo object					
	*/	
	
	public FieldInfo getFieldInfo(String fieldId)
	{
		// Returns the first matching entry, or null when the field was never registered through
		// createFieldControl.
		for (int i=0;i < controlArray.getSize();i++)
		{
			FieldInfo fld = (FieldInfo)controlArray.get(i);
			if (fld.equals(fieldId))
				return fld;
		}
		return null;
	}
	



    public ReadOnlyArray getControlArray()
	{
		// Returns the internal array itself, so callers see later registrations.
		return controlArray;
	}

/**
* Returns <b>RecordEditTabDefBlock</b> object
 	* @return RecordEditTabDefBlock object
*/	

public RecordEditTabDefBlock getRecordEditTabDefBlock()
	{
		return retdb;
	}
	
/**
* Returns <b>RecordEditParamsManager</b> object
 	* @return RecordEditParamsManager object
*/		

public RecordEditParamsManager getRecordEditParamsManager()
	{
		return parmgr;
	}
	
/**
* Returns <b>RecordEditRecordManager</b> object
 	* @return RecordEditRecordManager object
*/	
	public RecordEditRecordManager getRecordEditRecordManager()
	{
		return recmgr;
	}
	
/**
* Returns <b>BrowserManager</b> object
 	* @return BrowserManager object
*/	
	
	public BrowserManager getRecordEditBrowserManager()
	{
		return bromgr;
	}
	
	public Window getParentWindow()
	{
		// getADMFieldControl reads the protected children of this window.
		return parentWindow;
	}
	
	public ReadOnlyArray getProtectedArrayObjects()
	{
		// Returns the internal list itself, including the entries added by rebuilds.
		return protectedADMObject;
	}
}
