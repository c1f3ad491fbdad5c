package qline.xmlexchange.objects;

import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

import qline.xmlexchange.XmlExchangeObject;
import qline.xmlexchange.XmlFunctions;

/**
 * Employee a spec line is assigned to, stored as an employee child of the line with its code as
 * attribute. Two employees are equal when their codes are, so lines group by employee.
 */
public class Employee extends XmlFunctions implements XmlExchangeObject {

	private String code;

	/**
	 * code is null when the attribute is missing or empty.
	 */
	public void initializeFromXML(Element e) {
		code = getStringAttr(e, "code");
	}

	public Element toXML() {
		Element e = new BaseElement("employee");
		setStringAttr(e, "code", code);
		return e;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Employee))
			return false;
		String c = ((Employee) o).code;
		return code == null ? c == null : code.equals(c);
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.hashCode();
	}
}
