/*
 * Company that is written and read back as a receiver element.
 */
package qline.xmlexchange.objects;

public class Receiver extends Company {

	public static final String ELEM_NAME = "receiver";

	@Override
	public String getElemName() {
		return ELEM_NAME;
	}
}
