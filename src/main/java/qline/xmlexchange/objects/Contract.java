/*
 * Document with a money amount attribute and a nested supplier element, added on top of the base
 * Document attributes.
 */
package qline.xmlexchange.objects;

import org.dom4j.Element;

import qline.basics.Money;
import qline.xmlexchange.XmlExchangeObject;

public class Contract extends Document implements XmlExchangeObject {


	public static final String ELEM_NAME = "contract";
	
	private Money amount;
	private Supplier supplier;

	public void initializeFromXML(Element e) {
		super.initializeFromXML(e);
		// The cast holds because the factory maps "supplier" to Supplier; a missing child leaves
		// null.
		supplier = (Supplier) getSubElem(e, "supplier");
		amount = getMoneyAttr(e, "amount");	
	}

	public Element toXML() {
		// The base element, named "contract", already holds the shared attributes.
		Element e = super.toXML();
		addSubElem(e, supplier);
		setMoneyAttr(e, "amount", amount);
		return e;
	}

	@Override
	protected String getTagName() {
		return ELEM_NAME;
	}
	
	public Money getAmount() {
		return amount;
	}

	public void setAmount(Money amount) {
		this.amount = amount;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

}
