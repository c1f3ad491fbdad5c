/*
 * Runs l then r; nesting these forms the chains built by ProcList.
 */
package qline.basics;

public final class ProcTree implements Runnable {

	private Runnable l;
	private Runnable r;
	
	public ProcTree(Runnable l, Runnable r)
	{
		this.l = l;
		this.r = r;
	}
	
	public void run()
	{
		l.run();
		r.run();
	}
	
	public Runnable getL() { return l; }
	public Runnable getR() { return r; }
}
