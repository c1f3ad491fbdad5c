/*
 * Wraps a report sorted by its grouping fields and inserts an aggregate line after each group. The
 * first getGroupingLength order fields define a group. next collects each normal line's raw values
 * per aggregated column into arrays. When the inner report leaves the group or ends, the wrapper
 * stays on a virtual sum line, which evaluates each column's function over the collected values.
 * The next call after that sum line starts a new group without moving the inner cursor.
 */
package qline.simplereport;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.simplereport.settings.SRColumnSettings;

public class SRGroupSumReport extends SRTunnelReport{
	
	private ReadOnlyRecord groupRec;//rekord stanowiący konkretny zestaw grupujący (pola grupujące mają wartości konkretne, więc nie są Array)
	private boolean onSumRec = false;		
	private Record sum;//w każdym polu - Array zawierająca zebrane wartości danej kolumny

	public SRGroupSumReport(SRReport report){
		super(report);
	}
	
	public void setFirst(){
		super.setFirst();
		if(super.isCurrent()) initNewGroup();
		onSumRec = false;
	}
	
	public void open(){
		super.open();
		if(super.isCurrent()) initNewGroup();
	}
	
	public SRReportLine getLine(){
		if(onSumRec) return getGroupSum();
		else return getNormalLine();	
	}
	
	private SRReportLine getNormalLine(){
		return super.getLine();
	}
	
	private SRReportLine getGroupSum(){
		Record sumRec = new Record();
		ReadOnlyArray cols = getColsToSum();
		for(int i=0;i<cols.getSize();i++){
			String id = ((SRColumnSettings)(cols.get(i))).getId();
			Array a = (Array)sum.get(id);
			// A column with no collected values has its function evaluated over an empty array.
			if(a==null) a = new Array();
			sumRec.put(id, ((SRColumnSettings)(cols.get(i))).getFunction().eval(a, getCTL(id)));
		}
		return new SRGroupSumLine(sumRec, this);
	}
	
	private void addLineToSumRec(SRReportLine line){
		ReadOnlyArray cols = getColsToSum();
		for(int i=0;i<cols.getSize();i++){
			String id = ((SRColumnSettings)(cols.get(i))).getId();
			Array a = (Array)sum.get(id);
			if(a==null){
				a = new Array();
				sum.put(id,a);
			}
			a.add(line.getRawValue(id));
		}
	}
	
	private ReadOnlyArray getColsToSum(){
		Array result = new Array();
		for(int i=0; i<report.getSettings().getColumnCount();i++){
			if(report.getSettings().getColumn(i).getFunction()!=null){
				result.add(report.getSettings().getColumn(i));
			}
		}
		return result;
	}
	
	/**
	 * At the end of the data a sum is due once, unless the sum line was just shown. Otherwise a
	 * sum is due when the current row's grouping values differ from those of the group being
	 * summed.
	 */
	private boolean groupSumNeeded(){
		if(!super.isCurrent()) return !onSumRec;
		return !groupRec.equals(getGroupRec(super.getLine()));
	}
	
	private void initNewGroup(){
		if(super.isCurrent()){
			groupRec = getGroupRec(super.getLine());
			sum = new Record();
		}
	}
	
	public void next(){
		if(onSumRec){
			initNewGroup();//po wierszu sumy kursor stoi już na nowej grupie
		}else{//doliczenie bieżącego wiersza do sumy i przejście dalej
			if(isCurrent()){
				if(super.getLine().isNormalLine()){
					addLineToSumRec(super.getLine());
				}
			}
			super.next();
		}
		if(groupSumNeeded()){
			onSumRec = true;//następny wiersz to suma grupy
		}else{
			onSumRec = false;
		}
	}
	
	/**
	 * Stays current past the end of the inner report while the last group's sum line is pending.
	 */
	public boolean isCurrent(){
		if(!super.isCurrent() && !onSumRec) return false;
		return true;
	}
	
	private ReadOnlyRecord getGroupRec(SRReportLine line){
		Record groupRec = new Record();
		for(int i=0; i<getSettings().getGroupingLength(); i++){
			String fieldId = getSettings().getOrderFields().getString(i);
			groupRec.put(fieldId,line.getRawValue(fieldId));
		}
		return groupRec;
	}

}
