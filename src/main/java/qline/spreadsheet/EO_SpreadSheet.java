/*
 * Exposes a SpreadSheet to script calls. init stores the target sheet and must run before any
 * other call. Each qtg_ method turns its numeric arguments into zero-based Coordinates and
 * forwards to the matching SpreadSheet method.
 */
package qline.spreadsheet;

import qline.basics.AutFunBool;
import qline.basics.AutFunDate;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.Date;
import qline.basics.Money;
import qline.scm.Font;

public class EO_SpreadSheet {
	private SpreadSheet ss;

	public void init(SpreadSheet ss){
		this.ss= ss;
	}

	public SpreadSheet getSpreadSheet(){
		return ss;
	}

	/**
	 * Date and money wrappers become Date and Money values, other object wrappers give their
	 * parameter object, and anything else becomes null. The checks run in order, so the first
	 * matching type wins.
	 */
	public void qtg_put(AutFunLong x, AutFunLong y, Object val){
		Coordinates c= new Coordinates(x.intValue(), y.intValue());
		Object o;
		if (val instanceof AutFunDate)
			o= new Date(((AutFunDate) val).longValue());
		else
			if (val instanceof AutFunMoney)
				o= new Money(((AutFunMoney) val).toDouble());
			else
				if (val instanceof AutFunObject)
					o= ((AutFunObject) val).getObjectForParam();
				else
					o= null;
		ss.putCellValue(c, o);
	}

	public void qtg_setFont(AutFunLong x, AutFunLong y, AutFunString font){
		Coordinates c= new Coordinates(x.intValue(), y.intValue());
		ss.setFont(c, Font.create(font.stringValue()));
	}

	public void qtg_setBold(AutFunLong x, AutFunLong y, AutFunBool bold){
		Coordinates c= new Coordinates(x.intValue(), y.intValue());
		ss.setBold(c, bold.booleanValue());
	}

	public void qtg_setBackgroundColor(AutFunLong x, AutFunLong y, AutFunString color){
		Coordinates c= new Coordinates(x.intValue(), y.intValue());
		ss.setBackgroundColor(c, color.stringValue());
	}

	public void qtg_setColumnWidth(AutFunLong x, AutFunLong width){
		ss.setColumnWidth(x.intValue(), width.intValue());
	}

}
