/*
 * Shared base for parties written as one element: the tag comes from the subclass, with a code
 * attribute plus whatever attributes CompanyData writes onto the same element.
 */
package qline.xmlexchange.objects;

import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

import qline.xmlexchange.XmlExchangeObject;
import qline.xmlexchange.XmlFunctions;

public abstract class Company extends XmlFunctions implements XmlExchangeObject {

	private String code;
	private CompanyData cData = new CompanyData();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public CompanyData getCustData() {
		return cData;
	}

	public void setCustData(CompanyData data) {
		cData = data;
	}

	@Override
	public Element toXML() {
		Element e = new BaseElement(getElemName());
		setStringAttr(e, "code", code);
		cData.setAttributes(e);
		return e;
	}

	@Override
	public void initializeFromXML(Element elem) {
		code = getStringAttr(elem, "code");
		// A fresh CompanyData replaces the old one, so no earlier values are kept in this object.
		cData = new CompanyData();
		cData.readAttributes(elem);
	}

	@Override
	public String toString() {
		return "[" + getCode() + "] " + cData.getName();
	}

	/**
	 * Must equal the subclass's factory key so getSubElem can read the element back.
	 */
	public abstract String getElemName();

}
