/*
 * Invoice document: the base Document attributes plus receiver, supplier and currencyData child
 * elements, sale, VAT and due date attributes, a payment type and one spec child per line. Reading
 * fills the parties and currency data through the factory and builds spec lines directly; the sum
 * methods total the netto and VAT of the lines.
 */
package qline.xmlexchange.objects;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

import qline.basics.Date;
import qline.basics.Money;

public class Invoice extends Document {
	
	public static final String ELEM_NAME = "invoice";
	
	/**
	 * Held as Company; the element written uses the held object's own getElemName.
	 */
	private Company supplier;

	private Company receiver;

	private Date saleDate;

	private Date vatDate;

	private Date dueDate;

	private PaymentType paymentType;

	private CurrencyData currencyData;

	/**
	 * Starts empty, so a new invoice writes no spec children and all its sums are zero.
	 */
	private List<InvoiceSpec> specification = new ArrayList<InvoiceSpec>();

	public Date getVatDate() {
		return vatDate;
	}

	public void setVatDate(Date vatDate) {
		this.vatDate = vatDate;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public PaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(PaymentType paymentType) {
		this.paymentType = paymentType;
	}

	public CurrencyData getCurrencyData() {
		return currencyData;
	}

	public void setCurrencyData(CurrencyData currencyData) {
		this.currencyData = currencyData;
	}

	public List<InvoiceSpec> getSpecification() {
		return specification;
	}

	public void setSpecification(List<InvoiceSpec> specification) {
		this.specification = specification;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initializeFromXML(Element e) {
		super.initializeFromXML(e);
		
		// Each child is looked up by name, so a missing one just leaves its field null.
		receiver = (Company) getSubElem(e, Receiver.ELEM_NAME);
		supplier = (Company) getSubElem(e, Supplier.ELEM_NAME);
		currencyData = (CurrencyData) getSubElem(e, CurrencyData.ELEM_NAME);
	
		saleDate = getDateAttr(e, "saleDate");
		vatDate = getDateAttr(e, "vatDate");
		dueDate = getDateAttr(e, "dueDate");
		
		// An unknown payment type name throws IllegalArgumentException.
		paymentType = (PaymentType) getEnumAttr(e, "paymentType", PaymentType.class);
		
		// A new list replaces the old one, so reading twice does not duplicate lines.
		specification = new ArrayList<InvoiceSpec>();
		for (Element specElem : e.elements(InvoiceSpec.ELEM_NAME)) {
			InvoiceSpec spec = new InvoiceSpec();
			spec.initializeFromXML(specElem);
			specification.add(spec);
		}
	}

	@Override
	public Element toXML() {
		Element e = super.toXML();
		addSubElem(e, receiver);
		addSubElem(e, supplier);
		addSubElem(e, currencyData);
		
		setDateAttr(e, "saleDate", saleDate);
		setDateAttr(e, "vatDate", vatDate);
		setDateAttr(e, "dueDate", dueDate);	
		
		setEnumAttr(e, "paymentType", paymentType);
		
		// Written without addSubElem, so the list must not hold null entries.
		for (InvoiceSpec spec : specification) {
			e.add(spec.toXML());
		}

		return e;
	}

	@Override
	public String toString() {
		return this.getDocNumber();
	}

	/**
	 * Starts from Money.ZERO and adds each line's netto; lines of 100 and 50 give 150.
	 */
	public Money getNettoSum() {
		Money sum = Money.ZERO;
		for (InvoiceSpec spec : specification) {
			sum = sum.addTo(spec.getNetto());
		}
		return sum;
	}

	public Money getVatSum() {
		Money sum = Money.ZERO;
		for (InvoiceSpec spec : specification) {
			sum = sum.addTo(spec.getVat());
		}
		return sum;
	}

	/**
	 * Walks the lines twice; a netto of 150 and VAT of 34.50 give 184.50.
	 */
	public Money getBruttoSum() {
		return getNettoSum().addTo(getVatSum());
	}

	@Override
	protected String getTagName() {
		return ELEM_NAME;
	}

	public Company getSupplier() {
		return supplier;
	}

	public void setSupplier(Company supplier) {
		this.supplier = supplier;
	}

	public Company getReceiver() {
		return receiver;
	}

	public void setReceiver(Company receiver) {
		this.receiver = receiver;
	}

}
