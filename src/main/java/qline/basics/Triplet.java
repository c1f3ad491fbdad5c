/*
 * Holds three values fixed at construction, with no setters; toString gives text such as "Triplet
 * a:1 b:x c:null".
 */
package qline.basics;

/**
 * Holds three untyped values, like Pair holds two.
 */
public class Triplet {

	private Object a;
	private Object b;
	private Object c;

	public Triplet(Object a, Object b, Object c)
	{
		this.a = a;
		this.b = b;
		this.c = c;
	}

	public Object getA() {
		return a;
	}

	public Object getB() {
		return b;
	}

	public Object getC() {
		return c;
	}

	public String toString() {
		return "Triplet a:"+a+" b:"+b+" c:"+c;
	}
}
