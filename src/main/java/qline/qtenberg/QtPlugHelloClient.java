package qline.qtenberg;

/** <i>QtPlugHelloClient</i> marks that an element
 * wants to be informed when it enters or leaves a cache.
 */

public interface QtPlugHelloClient {
	
	/** Informs an element that it has been put into a cache.
	 * @param e element informed
	 */
	public void helloInCache(QtElement e);
	
	/** Informs an element that it is leaving a cache.
	 * @param e element informed
	 */
	public void byebyeFromCache(QtElement e);

}
