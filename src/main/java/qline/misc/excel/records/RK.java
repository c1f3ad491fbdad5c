/*
 * Builds the header of a 14-byte record, with number 638, payload length 10, row, column and XF
 * index, and then derives an integer form of the value according to type.
 */
package qline.misc.excel.records;

import qline.basics.Basic;
import qline.misc.excel.BiffRecord;
import qline.misc.excel.BinBuilder;

public class RK extends BiffRecord {
    static int rec_number = 638;
    
    private int rw=0;
    private int col=0;
    private int xf=0x7fff;
    double val = 0;

    public static final int TYPE_IEEE = 0;
    public static final int TYPE_IEEE_100 = 1;
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_INTEGER_100 = 3;

    int type = TYPE_INTEGER_100;
    
    public void build() {
	Basic.error("unfinished business");
	bin = new BinBuilder(14);
	bin.put2(0, rec_number);
	bin.put2(2,10);
	bin.put2(4,rw);
	bin.put2(6,col);
	bin.put2(8,xf);
	double thisval = val;
	// The cases have no break until TYPE_INTEGER, so TYPE_INTEGER_100 first scales by 100 and then
	// goes on to truncate, multiply by 4 and OR in the type; for example, 1.5 becomes 150, then
	// 600, then 603.
	switch(type) {
	case TYPE_IEEE_100: thisval *= 100;
	case TYPE_IEEE: 
	    Basic.error("IEEE not implemented");
	case TYPE_INTEGER_100: thisval *= 100;
	case TYPE_INTEGER: {
	    int intval = (int)thisval;
	    intval *= 4;
	    intval |= type;
	    break;
	}
	default:
	    break;
	}
    }
}
