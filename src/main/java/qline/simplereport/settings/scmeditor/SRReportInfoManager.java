/*
 * Keeps the report info fields of the record-edit window (name, order, grouping, data source,
 * output, page layout) in step with the wrapped SRReportSettings. initRecEdit fills the order and
 * output lists, writes the settings into the window's record, then hooks recEdDataChanged to every
 * field so each edit is copied back and broadcast to wrapper listeners. The grouping list depends
 * on the chosen order and is rebuilt when the order changes.
 */
package qline.simplereport.settings.scmeditor;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.narrower.Narrower;
import qline.config.TabDefinitionBlock;
import qline.recordedit.RecordEditWindow;
import qline.simplereport.SRDataSourceManager;
import qline.simplereport.output.SROutputManager;
import qline.win.bricks.LineListEdit;

/**
 * Manager okna RecEd z informacjami o raporcie
 * (nazwa, sortowanie itp)
 *
 */
public class SRReportInfoManager {
	private Runnable recEdChangedProc = new MethodProc(this,"recEdDataChanged");
	private RecordEditWindow recEdWin;
	private SROrderManager orderManager;
	private SRSettingsWrapper settings;
	/**
	 * Set while recEdDataChanged runs, so change procs fired by its own list updates or broadcasts
	 * return at once instead of recursing.
	 */
	private boolean ownChange=false;

	public SRReportInfoManager(SRSettingsWrapper settings, RecordEditWindow recEdWin, TabDefinitionBlock browserTabDef, Narrower narrower){
		this.settings=settings;
		this.recEdWin=recEdWin;
		orderManager=new SROrderManager(browserTabDef,narrower);
		initRecEdit(recEdWin);
		
	}

	private String getString(String id, String def){
		return ((Param)recEdWin.getParamManager().getParamControlRecord().get(id)).getString(def);
	}

	private int getInt(String id, int def){
		return ((Param)recEdWin.getParamManager().getParamControlRecord().get(id)).getInt(def);
	}
	
	public void recEdDataChanged(){
		if(ownChange) return;
		
		ownChange=true;

		settings.getSettings().setName(getString("NAME",null));
		// Comparing first means the grouping list is rebuilt only when the chosen order differs
		// from the stored one, not on each edit of another field.
		if(!orderManager.getOrderFields(getInt("ORDER",0)).equals(settings.getSettings().getOrderFields())) {
			settings.getSettings().setOrderFields(orderManager.getOrderFields(getInt("ORDER",0)));
			updateGroupingList(getInt("ORDER",0));
		}
		settings.getSettings().setGroupingLength(orderManager.getGroupingLengthFromPos(getInt("GROUP",0)));
		settings.getSettings().setDataSource(SRDataSourceManager.numberToCode(getInt("DATASOURCE",0)));
		settings.getSettings().setOutput(new SROutputManager().getOutput(getInt("OUTPUT",0)).getCode());
		// LANDSCAPE holds 1 for landscape; 297 and 210 are the defaults passed for page height and
		// width in millimetres.
		settings.getSettings().setLandscape(getInt("LANDSCAPE",0)==1);
		settings.getSettings().setPageHeightInMM(getInt("PAGE_HEIGHT",297));
		settings.getSettings().setPageWidthInMM(getInt("PAGE_WIDTH",210));
		settings.getSettings().setPageSizeNo(getInt("PAGE_SIZE",0));
		
		settings.broadcastSettingChanges();
		ownChange=false;
	}
	
	private void updateGroupingList(int orderNo){
		((LineListEdit)recEdWin.getFieldControlManager().getFieldControl("GROUP")).setFieldList(orderManager.getGroupingNames(orderNo).makeFinal());
	}
	
	private void updateRecEdData(RecordEditWindow recEd){
		ReadOnlyRecord lastRec=recEd.getRecordManager().getCurrentRecord();
		// Starts from the window's current record so fields not written below keep their values; a
		// fresh Record is used when none exists.
		Record r=(lastRec==null)?new Record():new Record(lastRec);
		
		
		r.put("NAME",settings.getSettings().getName());
		int orderNo=orderManager.getOrderNo(settings.getSettings().getOrderFields());
		r.put("ORDER", orderNo);
		// The grouping list is refilled for this order before GROUP is written, so the stored
		// position points into labels built for the same order.
		updateGroupingList(orderNo);
		r.put("GROUP", orderManager.getPosFromGroupingLength(settings.getSettings().getGroupingLength()));
		
		r.put("DATASOURCE", SRDataSourceManager.codeToNumber(settings.getSettings().getDataSource()));
		r.put("OUTPUT", new SROutputManager().codeToNum(settings.getSettings().getOutput()));
		r.put("LANDSCAPE", settings.getSettings().isLandscape()?1:0);
		r.put("PAGE_HEIGHT", settings.getSettings().getPageHeightInMM());
		r.put("PAGE_WIDTH", settings.getSettings().getPageWidthInMM());
		r.put("PAGE_SIZE", settings.getSettings().getPageSizeNo());

		recEd.getRecordManager().setRecord(r);
	}
	
	private void setOrderNames(){
		((LineListEdit)recEdWin.getFieldControlManager().getFieldControl("ORDER")).setFieldList(orderManager.getNames().makeFinal());
	}
	
	private void setOutputNames(){
		((LineListEdit)recEdWin.getFieldControlManager().getFieldControl("OUTPUT")).setFieldList(new SROutputManager().getNamesList().makeFinal());
	}
	

	public void initRecEdit(RecordEditWindow recEd){
		// Lists are filled before the record is set so ORDER and OUTPUT values index populated
		// lists; change procs are attached afterwards, and one recEdDataChanged call copies the
		// window's values back and broadcasts them.
		setOrderNames();
		setOutputNames();
		updateRecEdData(recEd);
	
		setChangeProcs(recEd);
		recEdDataChanged();
	}
	
	private void addChangeProc(RecordEditWindow recEd, String fid){
		((Param)recEd.getParamManager().getParamControlRecord().get(fid)).addChangeProc(recEdChangedProc);
	}
	
	private void setChangeProcs(RecordEditWindow recEd){
		addChangeProc(recEd, "NAME");
		addChangeProc(recEd, "ORDER");
		addChangeProc(recEd, "GROUP");
		addChangeProc(recEd, "DATASOURCE");
		addChangeProc(recEd, "OUTPUT");
		addChangeProc(recEd, "LANDSCAPE");
		addChangeProc(recEd, "PAGE_HEIGHT");
		addChangeProc(recEd, "PAGE_WIDTH");
		addChangeProc(recEd, "PAGE_SIZE");
	}
	
}
