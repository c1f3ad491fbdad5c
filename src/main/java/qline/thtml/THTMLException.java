/*
 * Unchecked base of the break and continue exception types; it adds no members.
 */
package qline.thtml;

public class THTMLException extends RuntimeException {

}
