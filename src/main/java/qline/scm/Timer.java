/*
 * Runs a proc through a ProcQueue, once after a delay or repeatedly. The pending item is kept, so
 * a new schedule or stop cancels it, and every public method locks the timer.
 */
package qline.scm;

import qline.basics.MethodProc;

/**
 * Executes a proc once or repeatedly through a ProcQueue,
 * till stopped.
 */
public class Timer {
	/**
	 * The interWait value meaning no further repeats.
	 */
	private static final long STOP = Long.MIN_VALUE;

	private ProcQueue queue;
	private ProcQueue.Item item;
	private Runnable proc;
	private Runnable timeProc = new MethodProc(this, "doTime");
	private long interWait = STOP;

	public Timer(ProcQueue queue, Runnable proc) {
		this.queue = queue;
		this.proc = proc;
	}

	public synchronized void executeOnce(long time) {
		stop();
		item = queue.postProc(proc, time);
	}

	public synchronized void execute(long firstWait, long interWait) {
		stop();
		// The first run comes after firstWait through doTime, and later runs come every interWait.
		item = queue.postProc(timeProc, firstWait);
		this.interWait = interWait;
	}

	public synchronized void stop() {
		if (item == null) {
			return;
		}
		item.remove();
		item = null;
		interWait = STOP;
	}

	public synchronized void doTime() {
		// The next run is posted before proc runs, so proc can call stop to cancel it.
		if (interWait != STOP) {
			item = queue.postProc(timeProc, interWait);
		} else {
			item = null;
		}
		proc.run();
	}
}
