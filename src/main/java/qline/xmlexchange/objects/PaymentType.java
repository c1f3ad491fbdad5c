/*
 * Payment methods, stored in XML by constant name as paymentType.
 */
package qline.xmlexchange.objects;

public enum PaymentType {
	CASH, TRANSFER, CREDIT_CARD, COMPENSATION, UNKNOWN;
}
