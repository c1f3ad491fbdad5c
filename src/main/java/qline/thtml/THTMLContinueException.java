package qline.thtml;

/**
 * Marker subtype of THTMLException with no fields or message.
 */
public class THTMLContinueException extends THTMLException {
}
