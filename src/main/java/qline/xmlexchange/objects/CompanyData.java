package qline.xmlexchange.objects;

import org.dom4j.Element;

import qline.xmlexchange.XmlFunctions;

/**
 * Name, address and registry numbers of a party. Not an element of its own: the attributes are
 * read from and written to the element of the Company that holds it, next to its code.
 */
public class CompanyData extends XmlFunctions {

	private String nip;
	private String name;
	private String address;
	private String regon;
	private String zipCode;
	private String postOffice;

	/**
	 * Null fields are left out, so a round trip keeps them null.
	 */
	public void setAttributes(Element e) {
		setStringAttr(e, "nip", nip);
		setStringAttr(e, "name", name);
		setStringAttr(e, "address", address);
		setStringAttr(e, "regon", regon);
		setStringAttr(e, "zipCode", zipCode);
		setStringAttr(e, "postOffice", postOffice);
	}

	/**
	 * Each field is null when its attribute is missing or empty.
	 */
	public void readAttributes(Element e) {
		nip = getStringAttr(e, "nip");
		name = getStringAttr(e, "name");
		address = getStringAttr(e, "address");
		regon = getStringAttr(e, "regon");
		zipCode = getStringAttr(e, "zipCode");
		postOffice = getStringAttr(e, "postOffice");
	}

	public String getNip() {
		return nip;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getRegon() {
		return regon;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getPostOffice() {
		return postOffice;
	}
}
