/*
 * Thread that runs a given Runnable and hands any Throwable it throws to Crash.runErrorRaport;
 * run(proc) creates and starts one, and joinFully waits, reporting an interrupt.
 */
package qline.basics;

import qline.application.Crash;

public final class QThread extends Thread {

	private Runnable proc;
	
	public QThread(Runnable proc)
	{
		this.proc = proc;
	}
	
	public QThread(String name, Runnable proc)
	{
		this(proc);
		setName(name);
	}
	
	public void run()
	{
		try
		{
			proc.run();
		}
		catch (Throwable t)
		{
			Crash.runErrorRaport(t);
		}
	}
	
	public void joinFully()
	{
		try
		{
			join();
		}
		catch (InterruptedException e)
		{
			Crash.runErrorRaport(e);
			Basic.error(e);
		}
	}
	
	public static QThread run(Runnable proc)
	{
		QThread t = new QThread(proc);
		t.start();
		return t;
	}
}
