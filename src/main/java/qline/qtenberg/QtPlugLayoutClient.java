package qline.qtenberg;

/** <i>QtPlugLayoutClient</i> is an interface for objects supporting layout managment.
 */
 
public interface QtPlugLayoutClient {

	
	/** Asks the client to count its preferable height.
	 * @return false if the preferable height could not be counted
	 */
	public boolean countPrefHeight(QtElement client);

	/** Asks the client if it can work with the preferred height
	 * already set on it.
	 */
	public boolean checkPrefHeight(QtElement client); 
	
	/** Checks the current layout and make any possible steps for it.
	 * The startpoint for running this method is the method QtLayoutManager.doLayout(QtElement e);
	 */
	public void doLayout(QtElement client);

	/** Asks the client to count its preferable width.
	 * @return false if the preferable width could not be counted
	 */
	public boolean countPrefWidth(QtElement client);

	/** Asks the client if it can work with the preferred width
	 * already set on it.
	 */
	public boolean checkPrefWidth(QtElement client);
	
}
