/*
 * Writes a sample spreadsheet file by filling one Worksheet with text cells, number cells and cell
 * formats, and then saving it to a buffered file stream. Each XF is registered with addXF, and the
 * index it returns is handed to setXF on a LABEL or NUMBER, so a format has to be added before any
 * cell that refers to it. The stream is opened before anything is built, and the finally block
 * closes and disposes it whether building and saving succeed or throw.
 */
package qline.misc.excel;

import qline.io.BufferedOutputStream;
import qline.io.FileOutputStream;
import qline.io.OutputStream;
import qline.misc.excel.records.LABEL;
import qline.misc.excel.records.NUMBER;
import qline.misc.excel.records.XF;
import qline.misc.excel.records._FILE;

public class XLTest {
    public XLTest() {

	System.out.println("Opening !eru.xls");
	OutputStream fos =
	    new BufferedOutputStream(new FileOutputStream("!eru.xls", false));
	try {
	
	
	System.out.println("Creating worksheet");
	Worksheet ws = new Worksheet();
	System.out.println("Created worksheet");
	
	LABEL label = new LABEL();
	label.setString("dupa.8");
	label.setCol(1);
	ws.addDataRecord(label);

	label = new LABEL();
	label.setString("zupa7");
	label.setRw(1);
	ws.addDataRecord(label);

	XF xf = new XF();
	xf.setTopBorder(1, 192);
	ws.addXF(xf);

	xf = new XF();
	xf.setLeftBorder(3, 192);
	xf.setRightBorder(2, 128);
	// The index is kept in xfp because it is reused later, by the label at row 3, column 3 and by
	// the number at column 9.
	int xfp = ws.addXF(xf);

	xf = new XF();
	xf.setRightBorder(5, 6);
	ws.addXF(xf);

	label = new LABEL();
	label.setString("hejahej");
	label.setCol(3);
	label.setRw(3);
	label.setXF(xfp);
	ws.addDataRecord(label);

	//------ borders
	label = new LABEL();
	label.setString("Ramki");
	label.setCol(1);
	label.setRw(5);
	ws.addDataRecord(label);
	// This gives eight rows, 6 to 13 in column 1, whose left and right borders use style i from 0
	// to 7, all in colour 192.
	for (int i=0;i<8;i++) {
	    xf = new XF();
	    xf.setLeftBorder(i, 192);
	    xf.setRightBorder(i, 192);
	    int z = ws.addXF(xf);
	    label = new LABEL();
	    label.setString("ramka "+i);
	    label.setCol(1);
	    label.setRw(6+i);
	    label.setXF(z);
	    ws.addDataRecord(label);
	}

	//------ border colors
	label = new LABEL();
	label.setString("Kolory");
	label.setCol(3);
	label.setRw(5);
	ws.addDataRecord(label);
	// i runs from 8 to 15, so i*8 goes from 64 to 120, which are the BORDER_BLACK through
	// BORDER_MAGENTA values in XF; 6+i-8 places the cells in rows 6 to 13.
	for (int i=8;i<16;i++) {
	    xf = new XF();
	    xf.setLeftBorder(2, i*8);
	    xf.setRightBorder(2, i*8);
	    int z = ws.addXF(xf);
	    label = new LABEL();
	    label.setString("kolor "+i);
	    label.setCol(3);
	    label.setRw(6+i-8);
	    label.setXF(z);
	    ws.addDataRecord(label);
	}

	//------ patterns
	label = new LABEL();
	label.setString("Patterny");
	label.setCol(5);
	label.setRw(5);
	ws.addDataRecord(label);
	for (int i=0;i<16;i++) {
	    xf = new XF();
	    xf.setPattern(i);
	    int z = ws.addXF(xf);
	    label = new LABEL();
	    label.setString("pat."+i);
	    label.setCol(5);
	    label.setRw(6+i);
	    label.setXF(z);
	    ws.addDataRecord(label);
	}


	//------ pattern colors
	label = new LABEL();
	label.setString("Kolory patternow");
	label.setCol(7);
	label.setRw(5);
	ws.addDataRecord(label);
	// Pattern 4 stays fixed here, so only the value given to setColor changes from row 6 to row
	// 21.
	for (int i=0;i<16;i++) {
	    xf = new XF();
	    xf.setColor(i);
	    xf.setPattern(4);
	    int z = ws.addXF(xf);
	    label = new LABEL();
	    label.setString("kp."+i);
	    label.setCol(7);
	    label.setRw(6+i);
	    label.setXF(z);
	    ws.addDataRecord(label);
	}

	//-------matrix
	for (int i=0;i<32;i++) {
	    for (int j=0;j<2;j++) {
		xf = new XF();
		xf.setPattern(i);
		xf.setColor(j);
		int z = ws.addXF(xf);
		label = new LABEL();
		label.setString("["+i+","+j+"]");
		label.setCol(10+i);
		label.setRw(10+j);
		label.setXF(z);
		ws.addDataRecord(label);
	    }
	}
	//------ numbers
	NUMBER number = new NUMBER();
	number.setCol(7);
	number.setRw(1);
	number.setValue(123456.123);
	ws.addDataRecord(number);

	number = new NUMBER();
	number.setCol(8);
	number.setRw(1);
	number.setValue(123456.0);
	ws.addDataRecord(number);

	number = new NUMBER();
	number.setCol(9);
	number.setRw(1);
	number.setValue(-123456.0);
	number.setXF(xfp);
	ws.addDataRecord(number);

	number = new NUMBER();
	number.setCol(10);
	number.setRw(1);
	number.setValue(-123456.1);
	xf = new XF();
	xf.setFormat(6);
	// 112 is the BORDER_PURPLE value, and these calls give the cell at column 10 its own format
	// index and medium side borders.
	xf.setRightBorder(2, 112);
	xf.setLeftBorder(2, 112);
	int zz = ws.addXF(xf);
	number.setXF(zz);
	ws.addDataRecord(number);

	//------ drawing
	_FILE grafa = new _FILE("add/grafa.biff");
	ws.addDataRecord(grafa);


	ws.save(fos);

	} finally {
	fos.close();
	fos.dispose();
	}
    }
}
