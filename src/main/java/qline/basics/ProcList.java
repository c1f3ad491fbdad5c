/*
 * Static helpers chain Runnables into ProcTree pairs, treating null as the empty chain; an
 * instance wraps one chain whose add appends at the end.
 */
package qline.basics;

// List of procedures

public class ProcList implements Runnable {

	private Runnable list;
	
	public static void run(Runnable proc)
	{
		if (proc == null) return;
		proc.run();
	}
	
	public static Runnable join(Runnable l, Runnable r)
	{
		if (l == null) return r;
		if (r == null) return l;
		return new ProcTree(l, r);
	}
	
	public static Runnable cut(Runnable list, Runnable elem)
	{
		// Removes at most the first occurrence, matched by identity: cutting b from ((a,b),c)
		// leaves (a,c).
		if (list == elem) return null;
		if (!(list instanceof ProcTree)) return list;
		ProcTree tree = (ProcTree)list;
		Runnable l = tree.getL();
		Runnable r = tree.getR();
		l = cut(l, elem);
		if (l == tree.getL())
		{
			r = cut(r, elem);
		}
		if (l == tree.getL() && r == tree.getR()) 
			return tree;
		return join(l, r);
	}
	
	public void run()
	{
		run(list);
	}
	
	public synchronized void add(Runnable proc)
	{
		list = join(list, proc);
	}

	public synchronized void remove(Runnable proc)
	{
		list = cut(list, proc);
	}
}
