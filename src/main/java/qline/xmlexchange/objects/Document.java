/*
 * Base for exchange documents carrying a creation date, number, type and description as
 * attributes. toXML creates the element named by getTagName and writes those four; subclasses call
 * super first, then add their own attributes and children to the returned element, and
 * initializeFromXML reads in the same split.
 */
package qline.xmlexchange.objects;

import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

import qline.basics.Date;
import qline.xmlexchange.XmlExchangeObject;
import qline.xmlexchange.XmlFunctions;

public abstract class Document extends XmlFunctions implements XmlExchangeObject {

	private Date creationDate;
	private String docNumber;
	private String docType;
	private String desc;

	public void initializeFromXML(Element elem) {
		creationDate = getDateAttr(elem, "creationDate");
		docNumber = getStringAttr(elem, "docNumber");
		docType = getStringAttr(elem, "docType");
		desc = getStringAttr(elem, "desc");
	}

	public Element toXML() {
		Element e = new BaseElement(getTagName());
		setDateAttr(e, "creationDate", creationDate);
		setStringAttr(e, "docNumber", docNumber);
		setStringAttr(e, "docType", docType);
		setStringAttr(e, "desc", desc);
		return e;
	}

	/**
	 * Should equal the subclass's factory key, as Contract and Invoice do, so getSubElem can
	 * rebuild the object.
	 */
	protected abstract String getTagName();

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
