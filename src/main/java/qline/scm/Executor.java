/*
 * Runs a ProcQueue's procedures on whichever thread calls run, looping on executeNext until
 * another thread asks it to stop. The state moves INACTIVE, DISPATCHING, STOPPING, STOPPED, or
 * INACTIVE, STOPPING_WITHOUT_RUN, STOPPED when stop comes first, and every change happens under
 * lock so waitForStop can block on it. A separate suspendMonitor pairs suspend with wake.
 */
package qline.scm;

import qline.application.Crash;
import qline.basics.Basic;
import qline.basics.Monitor;
import qline.basics.ProcList;

public class Executor implements Runnable {
  
  private static final int INACTIVE = 1;
  private static final int DISPATCHING = 2;
  private static final int STOPPING = 3;
  private static final int STOPPING_WITHOUT_RUN = 4;
  private static final int STOPPED = 5;

  public static final int QUEUE_STATE_INACTIVE = 1;
  public static final int QUEUE_STATE_ACTIVE = 2;
  public static final int QUEUE_STATE_BUSY = 3;
  public static final int QUEUE_STATE_SUSPENDED = 4;

  private ProcQueue queue;

  private int state = INACTIVE;
  private int queueState = QUEUE_STATE_INACTIVE;

  private Thread executorThread = null;
  private Thread parentThread = null;

  private Monitor lock = new Monitor(); // monitor dla składowej state
  private Monitor suspendMonitor = new Monitor(); // monitor dla zawieszenia

  public Executor (ProcQueue queue) {
    this.queue = queue;
    parentThread = Thread.currentThread();
  }

  /**
   * Callers must hold lock, since notifyAll on a monitor not held throws
   * IllegalMonitorStateException.
   */
  private void setState (int newState) {
    state = newState;
    lock.notifyAll();
  }

  /**
   * A second run throws IllegalStateException; a run after an early stop only marks STOPPED and
   * returns without touching the queue.
   */
  public void run () {
    synchronized (lock) {
      if (state == STOPPING_WITHOUT_RUN) {
        setState(STOPPED);
        return;
      } else if (state != INACTIVE) {
        throw new IllegalStateException("Already run");
      }
      executorThread = Thread.currentThread();
      setState(DISPATCHING);
      queue.setActive2Busy(parentThread);
      queue.executorLogin(this); 
      queue.executorRunNotify();
    }
    while (true) {
      synchronized (lock) {
        if (state == STOPPING) {
          queue.executorLogout(this);
          executorThread = null;
          setState(STOPPED);
          return;
        }
      }
      // Any throwable from a procedure logs the executor out, reports the crash and ends the
      // process.
      try {
        queue.executeNext(this);
      } catch (Throwable t) {
        queue.executorLogout(this);
        Crash.runErrorRaport(t);
        System.exit(1);
      }
    }
  }

  /**
   * Acts only from INACTIVE or DISPATCHING, so later calls do nothing; wake releases a thread
   * blocked in suspend so the loop can reach its state check.
   */
  public void stop () {
    synchronized (lock) {
      if (state == INACTIVE || state == DISPATCHING) {
        queue.postProc(new ProcList());
        setState(state == INACTIVE ? STOPPING_WITHOUT_RUN : STOPPING);
        wake();
      }
    }
  }

  /**
   * Calling this from the executor's own thread is reported through Basic.error.
   */
  public void waitForStop () {
    synchronized (lock) {
      if (Thread.currentThread() == executorThread) {
        Basic.error("Pr\u00f3ba czekania na zako\u0144czenie Executora w jego w\u0142asnym w\u0105tku");
      }
      while (state != STOPPED) {
        lock.waitFully();
      }
    }
  }

  public void stopAndWait () {
    stop();
    waitForStop();
  }

  // zawieszanie -- dostęp pakietowy

  void setQueueState (int queueState) {
    this.queueState = queueState;
  }

  int getQueueState () {
    return queueState;
  }

  void wake () {
    synchronized (suspendMonitor) {
      suspendMonitor.notifyAll();
    }
  }

  void suspend () {
    synchronized (suspendMonitor) {
      if (queueState == QUEUE_STATE_SUSPENDED) {
        suspendMonitor.waitFully();
      }
    }
  }

  Thread getParentThread () {
    return parentThread;
  }

  Thread getExecutorThread () {
    return executorThread;
  }

  /**
   * True only while a stop is pending; once STOPPED it returns false.
   */
  boolean isStopped () {
    return state == STOPPING_WITHOUT_RUN || state == STOPPING;
  }

}
