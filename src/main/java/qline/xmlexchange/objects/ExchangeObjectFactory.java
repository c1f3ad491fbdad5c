/*
 * Lazily created single registry from tag names to exchange classes; each lookup builds a new
 * empty instance by reflection, which the caller fills through initializeFromXML.
 */
package qline.xmlexchange.objects;

import java.util.HashMap;
import java.util.Map;

import qline.xmlexchange.XmlExchangeObject;

public class ExchangeObjectFactory {
	private static ExchangeObjectFactory instance;

	public static ExchangeObjectFactory instance() {
		if (instance == null) {
			instance = new ExchangeObjectFactory();
		}
		return instance;
	}

	/**
	 * Each key must be the same tag the class writes, e.g. "employee" as used by InvoiceSpec.
	 */
	private Map<String, Class<? extends XmlExchangeObject>> classes = new HashMap<String, Class<? extends XmlExchangeObject>>();

	private ExchangeObjectFactory() {
		classes.put(Receiver.ELEM_NAME, Receiver.class);
		classes.put(Supplier.ELEM_NAME, Supplier.class);
		classes.put("employee", Employee.class);
		classes.put(Invoice.ELEM_NAME, Invoice.class);
		classes.put(InvoiceSpec.ELEM_NAME, InvoiceSpec.class);
		classes.put(CurrencyData.ELEM_NAME, CurrencyData.class);
		classes.put(Contract.ELEM_NAME, Contract.class);
	}

	public XmlExchangeObject getObjectForTag(String tagName) {
		if (!classes.containsKey(tagName)) {
			throw new RuntimeException("Nieznany element: " + tagName);
		} else {
			try {
				// Needs a public no-argument constructor; reflection failures come back wrapped in
				// a RuntimeException.
				return classes.get(tagName).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

}
