/*
 * Collapses repeated run() calls into a single pending entry on a ProcQueue. run() posts execProc
 * and switches to WAITING only when IDLE, so further calls before execution are ignored. execute()
 * is the queued work: it resets to IDLE and then runs the wrapped proc. remove() withdraws a
 * pending entry. The state field and item are guarded by the private lock.
 */
package qline.scm;

import qline.basics.MethodProc;
import qline.basics.Monitor;

public class QueuedProc implements Runnable {

  private static final int IDLE = 1;
  private static final int WAITING = 2;

  private ProcQueue queue;
  private Runnable proc;
  private Monitor lock = new Monitor();
  private int state = IDLE;
  private ProcQueue.Item item;
  /**
   * Built from this object and the method name execute; this is the Runnable handed to postProc().
   */
  private Runnable execProc = new MethodProc(this, "execute");

  public QueuedProc(ProcQueue queue, Runnable proc) {
    if (queue == null) {
      throw new NullPointerException("Kolejka nie może być nullem");
    }
    this.queue = queue;
    this.proc = proc;
  }

  public void run() {
    synchronized (lock) {
      // A request is already queued, so this call is absorbed into it rather than posting a second
      // entry.
      if (state == WAITING) {
        return;
      }
      state = WAITING;
      item = queue.postProc(execProc);
    }
  }

  public void execute() {
    synchronized (lock) {
      if (state == IDLE) {
        return;
      }
      state = IDLE;
      item.remove();
      item = null;
    }
    // Runs after the lock is released and after state is back to IDLE, so a run() call made during
    // proc queues a fresh execution instead of being dropped.
    proc.run();
  }

  public void remove() {
    synchronized (lock) {
      if (state == IDLE) {
        return;
      }
      item.remove();
      item = null;
      state = IDLE;
    }
  }

}
