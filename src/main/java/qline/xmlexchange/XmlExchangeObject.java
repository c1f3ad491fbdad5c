/*
 * Two-way mapping between an object and one dom4j element.
 */
package qline.xmlexchange;

import org.dom4j.Element;

public interface XmlExchangeObject {

	public Element toXML();

	public void initializeFromXML(Element elem);

}
