/*
 * One callback, rescale, receiving the QtElement it concerns as sender.
 */
package qline.qtenberg;

public interface QtPlugRescalingClient
{
	void rescale(QtElement sender);
}
