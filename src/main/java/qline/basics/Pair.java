/*
 * Holds two objects fixed at construction. Typed getters cast a slot to Number, String,
 * ReadOnlyArray or ReadOnlyRecord, so a slot of another type throws ClassCastException. Equality
 * and hashing cover both slots, each null-safe.
 */
package qline.basics;

public class Pair {

	private Object left;
	private Object right;
	
	public Pair(Object left, Object right) 
	{
		this.left = left;
		this.right = right;
	}
	
	public Pair(int left, int right) 
	{
		this.left = new Integer(left);
		this.right = new Integer(right);
	}
	
	public Pair(double left, double right) 
	{
		this.left = new Double(left);
		this.right = new Double(right);
	}
	
	public Object getLeft() {
		return left;
	}
	
	public int getLeftInt() {
		return ((Number)left).intValue();
	}
	
	public int getRightInt() {
		return ((Number)right).intValue();
	}		
	
	public Object getRight() {
		return right;

	}
	
	public ReadOnlyArray getLeftArray() {
		return (ReadOnlyArray)getLeft();
	}
	
	public ReadOnlyArray getRightArray() {
		return (ReadOnlyArray)getRight();
	}	
	
	public ReadOnlyRecord getLeftRecord() {
		return (ReadOnlyRecord)getLeft();
	}
	
	public ReadOnlyRecord getRightRecord() {
		return (ReadOnlyRecord)getRight();
	}	
	
	public String getRightString() {
		return (String)getRight();
	}	
	
	public String getLeftString() {
		return (String)getLeft();
	}	
	
	public String toString() {
		return "Pair left:"+left+" right:"+right;
	}
	
	public double getLeftDouble() {
		return ((Number)left).doubleValue();
	}	
		
	public double getRightDouble() {
		return ((Number)right).doubleValue();
	}	
	
	public boolean equals(Object o)
	{
		if (o == null) return false;
		if (o instanceof Pair)
		{
			Pair p = (Pair)o;
			// Slots compare by their own equals, so Pair(1, 2) and Pair(1.0, 2.0) differ, since an
			// Integer never equals a Double.
			if ((left == null ? p.getLeft() == null : left.equals(p.getLeft()))
					&& (right == null ? p.getRight() == null : right.equals(p.getRight())))
				return true;
			return false;
		}
		return false;
	}
	
	public int hashCode()
	{
		int code1 = (left == null) ? 0 : left.hashCode();
		int code2 = (right == null) ? 0 : right.hashCode();
		// XOR makes Pair(a, b) and Pair(b, a) hash alike, and any pair whose two slots are equal
		// hashes to 0.
		return code1 ^ code2;
	}	
}
