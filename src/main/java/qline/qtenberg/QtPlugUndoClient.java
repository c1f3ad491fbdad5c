/*
 * Declares no methods, so implementing it requires no added code.
 */
package qline.qtenberg;

public interface QtPlugUndoClient
{
}
