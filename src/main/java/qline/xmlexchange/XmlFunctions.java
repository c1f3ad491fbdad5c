/*
 * Typed get/set helpers for dom4j element attributes, inherited by the exchange classes so they
 * can call them unqualified. Getters treat a missing attribute and an empty value alike, returning
 * null, the given default or false; setters for object types write nothing for null, so an unset
 * field reads back as null. The sub-element pair nests exchange objects: addSubElem appends an
 * object's own element, while getSubElem takes the first child with a tag and fills a fresh object
 * of the class ExchangeObjectFactory maps to that tag.
 */
package qline.xmlexchange;

import org.dom4j.Attribute;
import org.dom4j.Element;

import qline.basics.Date;
import qline.basics.Money;
import qline.xmlexchange.objects.ExchangeObjectFactory;

public class XmlFunctions {

	public static Date getDateAttr(Element e, String attrName) {
		Attribute attr = e.attribute(attrName);
		if (attr == null || attr.getValue().equals("")) {
			return null;
		} else {
			// The YYYY.MM.DD pattern must match the one in setDateAttr so that written dates read
			// back.
			return new Date(attr.getStringValue(), "YYYY.MM.DD");
		}
	}

	public static void setDateAttr(Element e, String attrName, Date d) {
		if (d != null) {
			e.addAttribute(attrName, d.toString("YYYY.MM.DD"));
		}
	}

	public static int getIntAttr(Element e, String attrName, int defaultVal) {
		Attribute attr = e.attribute(attrName);
		if (attr == null || attr.getValue().equals("")) {
			return defaultVal;
		} else {
			// Non-numeric text throws NumberFormatException rather than falling back to the
			// default.
			return Integer.parseInt(attr.getValue());
		}
	}

	public static void setIntAttr(Element e, String attrName, int i) {
		e.addAttribute(attrName, "" + i);
	}

	public static Money getMoneyAttr(Element e, String attrName) {
		Attribute attr = e.attribute(attrName);
		if (attr == null || attr.getValue().equals("")) {
			return null;
		} else {
			return new Money(attr.getStringValue());
		}
	}

	public static void setMoneyAttr(Element e, String attrName, Money m) {
		if (m != null) {
			e.addAttribute(attrName, m.toString());
		}
	}

	public static String getStringAttr(Element e, String attrName) {
		Attribute attr = e.attribute(attrName);
		if (attr == null || attr.getValue().equals("")) {
			return null;
		} else {
			return attr.getStringValue();
		}
	}

	public static void setStringAttr(Element e, String attrName, String s) {
		// Empty strings are skipped too, matching getStringAttr, so "" reads back as null.
		if (s != null && !s.equals("")) {
			e.addAttribute(attrName, s);
		}
	}

	public static boolean getBooleanAttr(Element e, String attrName) {
		Attribute attr = e.attribute(attrName);
		if (attr == null || attr.getValue().equals("")) {
			return false;
		} else {
			// Only the exact text "true" is true; "TRUE" or "1" read as false.
			return attr.getStringValue().equals("true");
		}
	}

	public static void setBooleanAttr(Element e, String attrName, boolean b) {
		e.addAttribute(attrName, b ? "true" : "false");
	}

	public static Double getDoubleAttr(Element e, String attrName) {
		Attribute attr = e.attribute(attrName);
		if (attr == null || attr.getValue().equals("")) {
			return null;
		} else {
			return new Double(attr.getStringValue());
		}
	}

	public static void setDoubleAttr(Element e, String attrName, Double d) {
		if (d != null) {
			e.addAttribute(attrName, d.toString());
		}
	}
	
	public static void addSubElem(Element e, XmlExchangeObject xeo) {
		if (xeo != null) {
			e.add(xeo.toXML());
		}
	}
	
	public static XmlExchangeObject getSubElem(Element e, String tagName) {
		Element ee = e.element(tagName);
		if (ee == null)
			return null;
		
		// An unregistered tag throws here, but only when such a child exists.
		XmlExchangeObject result = ExchangeObjectFactory.instance().getObjectForTag(tagName);
		result.initializeFromXML(ee);
		return result;
	}
	
	public static Enum getEnumAttr(Element e, String attrName, Class enumClass) {
		String s = getStringAttr(e, attrName);
		if (s == null) {
			return null;
		} else {
			// Names are case-sensitive and must match a constant, as written by setEnumAttr
			// through name(); otherwise IllegalArgumentException is thrown.
			return Enum.valueOf(enumClass, s);
		}
	}

	public static void setEnumAttr(Element e, String attrName, Enum<?> val) {
		if (val != null) {
			e.addAttribute(attrName, val.name());
		}
	}

}
