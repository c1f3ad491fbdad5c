/*
 * Company that is written and read back as a supplier element.
 */
package qline.xmlexchange.objects;

public class Supplier extends Company {
	
	public static final String ELEM_NAME = "supplier";
	
	@Override
	public String getElemName() {
		return ELEM_NAME;
	}

}
