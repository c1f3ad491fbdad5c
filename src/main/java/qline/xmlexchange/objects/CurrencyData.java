/*
 * Holds a currency code, an amount in that currency, an exchange rate and its date as attributes
 * of a single currencyData element. Each field comes back null when its attribute is missing or
 * empty, and is left out on write when null, so null fields round-trip as null.
 */
package qline.xmlexchange.objects;

import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

import qline.basics.Date;
import qline.basics.Money;
import qline.xmlexchange.XmlExchangeObject;
import qline.xmlexchange.XmlFunctions;

public class CurrencyData extends XmlFunctions implements XmlExchangeObject {

	/**
	 * Also the factory key, which lets Invoice rebuild this object through getSubElem.
	 */
	public static final String ELEM_NAME = "currencyData";

	private String currency;
	private Money currencyValue;
	private Double exchangeRate;
	private Date exchangeDate;

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public Double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(Double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public Date getExchangeDate() {
		return exchangeDate;
	}

	public void setExchangeDate(Date exchangeDate) {
		this.exchangeDate = exchangeDate;
	}

	public Money getCurrencyValue() {
		return currencyValue;
	}

	public void setCurrencyValue(Money currencyValue) {
		this.currencyValue = currencyValue;
	}

	public void initializeFromXML(Element e) {
		currency = getStringAttr(e, "currency");
		currencyValue = getMoneyAttr(e, "currencyValue");
		// Parsed with new Double, so non-numeric text throws NumberFormatException.
		exchangeRate = getDoubleAttr(e, "exchangeRate");
		exchangeDate = getDateAttr(e, "exchangeDate");
	}

	public Element toXML() {
		Element e = new BaseElement(ELEM_NAME);
		setStringAttr(e, "currency", currency);
		setDoubleAttr(e, "exchangeRate", exchangeRate);
		setDateAttr(e, "exchangeDate", exchangeDate);
		setMoneyAttr(e, "currencyValue", currencyValue);
		return e;
	}
}
