/*
 * Orders two String values alphabetically with case ignored.
 */
package qline.backup;

import qline.basics.Compare;

public class SmplStringComp extends Compare 
{
	public SmplStringComp() {}
	public int compare(Object l,Object r)
	{
		return ((String)l).compareToIgnoreCase((String)r);
	}
}
