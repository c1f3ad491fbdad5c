/*
 * Builds a node description by replacing each "%s" in the mask, left to right, with the next
 * configured field's value. Colour comes from a RecordNodeColorizer, which by default always
 * returns black.
 */
package qline.qwindows.treebrowser;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.scm.Color;

/**
 * Dekorator "standardowy" - formatuje tekst z maski, gdzie kolejne "%s"
 * zastepuje kolejnymi polami rekordu.
 *
 */

public class StandardRecordNodeDecorator implements RecordNodeDecorator {

	private String mask;
	private Array fields;
	private RecordNodeColorizer colorizer;
	
	public StandardRecordNodeDecorator(String mask, ReadOnlyArray fields) {
		this.mask= mask;
		this.fields= new Array(fields);
		colorizer= new RecordNodeColorizer();
	}
	
	public StandardRecordNodeDecorator(String mask) {
		this.mask= mask;
		this.fields= new Array();
		colorizer= new RecordNodeColorizer();
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}
	
	public void addField(String f) {
		fields.add(f);
	}

	/**
	 * Stops when the mask has no more "%s"; extra placeholders stay literal, and an absent field
	 * is read with the default "". Example: mask "%s - %s", fields CODE and NAME, and a record
	 * with A1 and Pump give "A1 - Pump".
	 */
	public String getDesc(ReadOnlyRecord r) {
		String s= mask;
		
		for (int i=0; i < fields.getSize(); i++) {
			int pos= s.indexOf("%s");
			if (pos == -1)
				return s;
			s= 
				s.substring(0, pos) +
				r.get(fields.getString(i), "").toString()+
				s.substring(pos+2);
		}

		return s;
	}

	public Color getColor(ReadOnlyRecord r) {
		return colorizer.getColor(r);
	}

	public void setColorizer(RecordNodeColorizer colorizer) {
		this.colorizer = colorizer;
	}
}
