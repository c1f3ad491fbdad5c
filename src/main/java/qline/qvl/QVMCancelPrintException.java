/*
 * Unchecked exception with no fields, message or constructors of its own.
 */
package qline.qvl;

public class QVMCancelPrintException extends RuntimeException {
}
