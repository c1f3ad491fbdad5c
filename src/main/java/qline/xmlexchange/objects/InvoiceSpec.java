/*
 * One invoice line: amounts such as netto, VAT, goods value and tariff, a VAT rate, a description,
 * and the sector, warehouse, region and nested employee it belongs to. All of these are attributes
 * of a spec element except the employee, which is a child element. getGroupingKey and addTo let
 * callers merge lines that share a key into one summed line.
 */
package qline.xmlexchange.objects;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

import qline.basics.Money;
import qline.xmlexchange.XmlExchangeObject;
import qline.xmlexchange.XmlFunctions;

public class InvoiceSpec extends XmlFunctions implements XmlExchangeObject {

	public static final String ELEM_NAME = "spec";

	private Money netto;
	private Money nettoCur;
	private Money vat;
	private Money vatCur;
	/**
	 * Kept as text, so in the grouping key "23" and "23.0" count as different rates.
	 */
	private String vatRate;
	private Money wareValue;
	private Money tariff;
	private String desc;

	private String sector;
	private Employee employee;

	private String warehouse;
	private String region;

	public void initializeFromXML(Element e) {
		netto = getMoneyAttr(e, "netto");
		vat = getMoneyAttr(e, "vat");
		nettoCur = getMoneyAttr(e, "nettoCur");
		vatCur = getMoneyAttr(e, "vatCur");
		wareValue = getMoneyAttr(e, "wareValue");
		tariff = getMoneyAttr(e, "tariff");
		vatRate = getStringAttr(e, "vatRate");
		desc = getStringAttr(e, "desc");
		sector = getStringAttr(e, "sector");
		warehouse = getStringAttr(e, "warehouse");
		region = getStringAttr(e, "region");
		
		// The employee child is built by the factory from its "employee" key; if it is absent, the
		// field is null.
		employee = (Employee) getSubElem(e, "employee");
	}

	public Element toXML() {
		Element e = new BaseElement(ELEM_NAME);
		setMoneyAttr(e, "netto", netto);
		setMoneyAttr(e, "vat", vat);
		setMoneyAttr(e, "nettoCur", nettoCur);
		setMoneyAttr(e, "vatCur", vatCur);
		setMoneyAttr(e, "wareValue", wareValue);
		setMoneyAttr(e, "tariff", tariff);
		setStringAttr(e, "vatRate", vatRate);
		setStringAttr(e, "sector", sector);
		setStringAttr(e, "warehouse", warehouse);
		setStringAttr(e, "region", region);
		setStringAttr(e, "desc", desc);
		addSubElem(e, employee);
		return e;
	}

	public Money getNetto() {
		return netto;
	}

	public void setNetto(Money netto) {
		this.netto = netto;
	}

	public Money getVat() {
		return vat;
	}

	public void setVat(Money vat) {
		this.vat = vat;
	}

	public String getVatRate() {
		return vatRate;
	}

	public void setVatRate(String vatRate) {
		this.vatRate = vatRate;
	}

	public Money getWareValue() {
		return wareValue;
	}

	public void setWareValue(Money wareValue) {
		this.wareValue = wareValue;
	}

	public String getSector() {
		return sector;
	}

	public void setSector(String sector) {
		this.sector = sector;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public String getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(String warehouse) {
		this.warehouse = warehouse;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * Needs a non-null netto; unlike addTo, this method does not treat null as zero.
	 */
	public Money getBrutto() {
		return getNetto().addTo(getVat());
	}

	/**
	 * Lines with equal lists share a group: List equality compares the four items in order with
	 * equals, nulls included, and employee matching depends on Employee's equals. Region and desc
	 * are not part of the key.
	 */
	public List<Object> getGroupingKey() {
		List<Object> result = new ArrayList<Object>();
		result.add(vatRate);
		result.add(warehouse);
		result.add(sector);
		result.add(employee);
		return result;
	}

	/**
	 * Key fields come from this line, not from s; desc and region are not copied and stay null.
	 * Amounts are summed with nulls as zero, e.g. a netto of 100 plus a null netto gives 100.
	 */
	public InvoiceSpec addTo(InvoiceSpec s) {
		InvoiceSpec result = new InvoiceSpec();
		result.setVatRate(this.vatRate);
		result.setWarehouse(warehouse);
		result.setSector(sector);
		result.setEmployee(employee);

		result.setNetto(sum(netto, s.getNetto()));
		result.setVat(sum(vat, s.getVat()));
		result.setNettoCur(sum(nettoCur, s.getNettoCur()));
		result.setVatCur(sum(vatCur, s.getVatCur()));
		result.setWareValue(sum(wareValue, s.getWareValue()));
		result.setTariff(sum(tariff, s.getTariff()));
		return result;
	}

	/**
	 * Treats a null operand as Money.ZERO, so sum(null, null) is zero.
	 */
	private Money sum(Money m1, Money m2) {
		if (m1 == null) {
			m1 = Money.ZERO;
		}
		if (m2 == null) {
			m2 = Money.ZERO;
		}
		return m1.addTo(m2);
	}

	public Money getNettoCur() {
		return nettoCur;
	}

	public void setNettoCur(Money nettoCur) {
		this.nettoCur = nettoCur;
	}

	public Money getVatCur() {
		return vatCur;
	}

	public void setVatCur(Money vatCur) {
		this.vatCur = vatCur;
	}

	public Money getTariff() {
		return tariff;
	}

	public void setTariff(Money tariff) {
		this.tariff = tariff;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
