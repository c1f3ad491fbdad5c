/*
 * Pairs a report's data table with a record of parameters, using FinalRecord.ZERO when null is
 * passed, and fills parameter values into text.
 */
package qline.simplereport;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;

public class SRDataSource{
	
	private ReadOnlyRecord params = FinalRecord.ZERO;
	private SRDataTable table;
	
	public SRDataSource(ReadOnlyRecord params,SRDataTable table){
		if(params!=null){
			this.params = params;
		}
		this.table = table;
	}
	
	public ReadOnlyRecord getParams(){
		return params;
	}
	
	public SRDataTable getDataTable(){
		return table;
	}
	
	//zastępuje [nazwa] wartością parametru o tej nazwie
	public String insertParams(String text){
		String result = "";
		int pos = 0;
		while(pos>-1){
			pos = text.indexOf('[',pos);
			if(pos>-1){
				result += text.substring(0,pos);
				int posE = text.indexOf(']',pos);
				if(posE<0){
					result += text.substring(pos);
					break;
				}
				result += params.getString(text.substring(pos+1,posE),"");
				text = text.substring(posE+1);
				pos=0;
			}else{
				result += text;
			}
		}
		return result;
	}

}
