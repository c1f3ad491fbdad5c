package qline.scm;

import qline.basics.Array;
import qline.basics.Compare;
import qline.basics.Heap;
import qline.basics.Monitor;
import qline.basics.ProcList;

/**
 * Runs posted procedures on executors, with at most one executor active at a time
 * (currentActiveExecutor). Items wait in heap ordered by due time, then posting number. Due items
 * move to przeterminowaneHeap, where priority decides first. All state is guarded by lock.
 */
public final class ProcQueue  {

public final static int ITEM_WAITING = 1;
public final static int ITEM_EXECUTING = 2;
public final static int ITEM_MODAL_CALL = 3;
public final static int ITEM_DONE = 4;
public final static int ITEM_REMOVED = 5;

public class Item {

  private final Runnable proc;
  private final long time;
  private final long no; // numer kolejny nadawany w metodzie postProc()
  private final int priority; // priorytet wykonania procedury przeterminowanej
  /**
   * Moves WAITING to EXECUTING, optionally to MODAL_CALL, then DONE; or WAITING to REMOVED. Every
   * change happens under lock with notifyAll, so the waitFor loops re-check.
   */
  private int state = ITEM_WAITING;
  private Heap.Elem heapElem;

  Item(Runnable proc, long time, long no, int priority) {
    this.proc = proc;
    this.time = time;
    this.no = no;
    this.priority = priority;
  }

  /**
   * This is the queue's shared monitor, so any queue change wakes item waiters, and they re-check
   * their state.
   */
  public Monitor getLock() {
    return lock;
  }

  /**
   * Zwraca stan w którym znajduje się proc
   */
  public int getState() {
    return state;
  }

  /**
   * Prubuje usunąć procedurę z kolejki, jeżeli znajduje się ona w stanie
   * ITEM_WAITING. Metoda w przypadku poawodzenia zmienia stan na ITEM_REMOVED.
   * @return <code>true</code> jeżeli sukces
   */
  public boolean remove() {
    synchronized (lock){
      // Once executeNext has taken the item this returns false and the procedure still runs.
      // heapElem points into whichever heap currently holds the item.
      if (state != ITEM_WAITING) return false;
      heapElem.remove();
      state = ITEM_REMOVED;
      // Wakes waitForFinish callers, which count REMOVED as finished.
      lock.notifyAll();
      return true;
    }
  }

  /**
   * Wstrzymuje bieżący wątek dopóki stan procedury nie jest ITEM_DONE, ITEM_REMOVED.
   * NIE WOLNO WYWOŁYWAĆ TEJ METODY PROCEDURY QLISTY, CZYLI TEJ DLA KTÓREJ JEST WYWOŁYWANA!!!
   */
  public void waitForFinish() {
    // From inside the item's own procedure this never returns, because the state stays EXECUTING
    // until run() ends.
    synchronized (lock) {
      while (state == ITEM_WAITING
      || state == ITEM_EXECUTING
      || state == ITEM_MODAL_CALL) {
        lock.waitFully();
      }
    }
  }

  /**
   * Wstrzymuje bieżący wątek dopóki stan procedury nie jest ITEM_DONE, ITEM_REMOVED lub ITEM_MODAL_CALL
   * (czyli jest to oddanie sterowania ze strony procedury na potrzeby wykonania wywołania modalnego (modal call).
   * NIE WOLNO WYWOŁYWAĆ TEJ METODY PROCEDURY QLISTY, CZYLI TEJ DLA KTÓREJ JEST WYWOŁYWANA!!!
   */
  public void waitForModalCall() {
    // Also returns on MODAL_CALL, which executorRunNotify sets while the procedure is still
    // running.
    synchronized (lock) {
      while (state == ITEM_WAITING
      || state == ITEM_EXECUTING) {
        lock.waitFully();
      }
    }
  }

  /**
   * Wstrzymuje bieżący wątek dopóki procedura nie rozpocznie się wykonywać, czyli dopóki stan nie będzie inny niż ITEM_WAITING.
   * NIE WOLNO WYWOŁYWAĆ TEJ METODY PROCEDURY QLISTY, CZYLI TEJ DLA KTÓREJ JEST WYWOŁYWANA!!!
   */
  public void waitForExecution() {
    synchronized (lock) {
      while (state == ITEM_WAITING) {
        lock.waitFully();
      }
    }
  }
}  // end Item

/**
 * Wewnętrzna klasa obliczająca kolejność wywoływania procedur
 */
private static class ItemComp extends Compare {

  public static final ItemComp INSTANCE = new ItemComp();

  public int compare(Object lo, Object ro) {
    Item l = (Item)lo;
    Item r = (Item)ro;
    // Equal due times fall back to posting order, so procedures posted for the same moment run
    // first-in, first-out.
    int c = Compare.compLong(l.time, r.time);
    if (c == 0) {
      c = Compare.compLong(l.no, r.no);
    }
    return c;
  }
}

/**
 * Wewnętrzna klasa obliczająca kolejność wywoływania procedur
 * (w przypadku procedur przeterminowanych wg ich priorytetu)
 */
private static class PrzeterminowaneItemComp extends Compare {

  public static final PrzeterminowaneItemComp INSTANCE = new PrzeterminowaneItemComp();

  public int compare(Object lo, Object ro) {
    Item l = (Item)lo;
    Item r = (Item)ro;
    // Priority decides first, then due time; the posting number breaks any remaining tie.
    int c = Compare.compInt(l.priority, r.priority);
    if (c == 0) {
      c = Compare.compLong(l.time, r.time);
    }
    if (c == 0) {
      c = Compare.compLong(l.no, r.no);
    }
    return c;
  }
}

private Monitor lock = new Monitor();
private Heap heap;
private Heap przeterminowaneHeap;
private Array executors;
private Executor currentActiveExecutor = null;
private boolean suspendActiveExecutors = false;
private Item currentItem;
/**
 * Shared by every ProcQueue instance and incremented under the ProcQueue class lock.
 */
private static long nextItemNo;

public ProcQueue() {
  executors = new Array();
  heap = new Heap(ItemComp.INSTANCE);
  przeterminowaneHeap = new Heap(PrzeterminowaneItemComp.INSTANCE);
}

public Monitor getLock() {
  return lock;
}

/**
 * Dodaje daną procedurę do kolejki na czas bieżący+waitTime.
 * Wewnątrz procedury nie wolno wywoływać metod waitFor...() !!!
 */
public Item postProc(Runnable proc, long waitTime, int priority) {
  synchronized (lock) {
    if (proc == null) {
      throw new IllegalArgumentException("proc == null");
    }
    // Due time is absolute. For example, now=1000 and waitTime=250 give 1250; waitTime 0 or
    // negative makes the item due at once.
    long time = System.currentTimeMillis() + waitTime;
    long no;
    synchronized (ProcQueue.class) {
      no = nextItemNo++;
    }
    Item item = new Item(proc, time, no, priority);
    item.heapElem = heap.add(item);
    // Wakes an executor in waitForFirstProc so it recomputes its timeout against a possibly
    // earlier head.
    lock.notifyAll();
    return item;
  }
}

public Item postProc(Runnable proc, long waitTime) {
  return postProc(proc, waitTime, 0);
}

public Item postProc(Runnable proc) {
  return postProc(proc, 0, 0);
}

/**
 * Czeka aż pierwsza procedura zostanie zwolniona, przy czym w przypadku, gdy istnieje
 * choćby jedna procedura przeterminowana, wtedy nie czeka.
 */
private void waitForFirstProc() {
  // Caller holds lock. The timeout is recomputed on every pass. For example, with the head due at
  // 1250 and now 1100, it waits at most 150 ms.
  for (;;) {
    if (heap.getSize() == 0 && przeterminowaneHeap.getSize() == 0) {
      lock.waitFully();
    } else if (przeterminowaneHeap.getSize() > 0) {
      return;
    } else {
      Item item = (Item)heap.peekFirst();
      long time = System.currentTimeMillis();
      if (item.time > time) {
        lock.waitFully(item.time - time);
      } else {
        return;
      }
    }
  }
}

/**
 * Wywoływana przez wszystkie procedury Executor'a. W momencie rozpoczęcia procedury wewnątrz Exa.
 * Jeżeli kolejka mogła by mogła zostać wykonana, to metoda wstrzymuje bieżący watek dopóki
 * wyżej wymieniona procedura się nie zakończy.
 */
void executeNext(Executor exe) {
  // Called with lock not held. Either takes the active slot or marks exe with state 4, making it a
  // candidate for wakeIfnoActive. During a suspension the active executor gives up its slot here
  // and wakes suspendAndWaitForNoOtherActive.
  Item item;

  synchronized (lock) {
    exe.setQueueState(2);
    if (currentActiveExecutor != null && currentActiveExecutor != exe
    || suspendActiveExecutors) {
      exe.setQueueState(4);
      if (suspendActiveExecutors && currentActiveExecutor == exe) {
        currentActiveExecutor = null;
        lock.notifyAll();
      }
    } else {
      exe.setQueueState(2);
      currentActiveExecutor = exe;
    }
  }
  exe.suspend();
  synchronized (lock) {
    // A stopped executor leaves without taking an item.
    if (exe.isStopped()) {
      exe.setQueueState(1);
      return;
    }
    exe.setQueueState(2);
    currentActiveExecutor = exe;
    waitForFirstProc();
    // przenosimy wygasłe procedury do odpowiedniego heap'a
    long time = System.currentTimeMillis();
    // Moves every item due by one snapshot time into the priority heap, so among due items
    // priority wins over due time. The loop stops at the first head that is not yet due.
    for (;;) {
      if (heap.getSize() == 0) break;
      Item tmp = (Item)heap.peekFirst();
      if (tmp.time > time) break;
      tmp.heapElem.remove();
      tmp.heapElem = przeterminowaneHeap.add(tmp);
    }
    // Not empty here: waitForFirstProc returned only with something due, and the loop above moved
    // it.
    item = (Item)przeterminowaneHeap.getFirst();
    item.state = ITEM_EXECUTING;
    currentItem = item;
    lock.notifyAll();
  }
  // Runs without the lock, so the procedure can post items and other threads can wait on this
  // item.
  item.proc.run();
  synchronized (lock) {
    item.state = ITEM_DONE;
    // A done item is no longer running: an executor started later must not turn it into a modal
    // call.
    if (currentItem == item) currentItem = null;
    lock.notifyAll();
  }
}  // executeNext()

/**
 * Marks the running item as yielding for a modal call. Clearing currentItem makes repeated calls
 * do nothing until the next item starts.
 */
void executorRunNotify() {
  synchronized (lock) {
    if (currentItem == null) {
      return;
    }
    currentItem.state = ITEM_MODAL_CALL;
    currentItem = null;
    lock.notifyAll();
  }
}

/**
 * Caller holds lock. Picks the last executor in state 4 and makes it active before waking it, so
 * only one is woken.
 */
private void wakeIfnoActive() {
  if (suspendActiveExecutors) return; // uśpione
  if (currentActiveExecutor != null) return; // jakiś wątek aktywny
  Executor e = null;
  for (int i = 0; i < executors.getSize(); i++) {
    Executor tm = (Executor)executors.get(i);
    if (tm.getQueueState() == 4) {
      e = tm; // trzeba dojść do ostatniego
    }
  }
  if (e == null) return; // nie ma nikogo
  currentActiveExecutor = e;
  e.setQueueState(2);
  e.wake();
}

void executorLogin(Executor executor) {
  synchronized (lock) {
    executor.setQueueState(1);
    executors.add(executor);
  }
}

void executorLogout(Executor executor) {
  synchronized (lock) {
    executors.remove(executor);
    // Frees the active slot and hands it to a waiting executor.
    if (currentActiveExecutor == executor) {
      currentActiveExecutor = null;
      lock.notifyAll();
    }
    executor.setQueueState(1);
    wakeIfnoActive();
  }
}

/**
 * Wywoływana w momencie zabierania aktywności z procedury zatrzymanej przez wywołanie modalne.
 */
void setActive2Busy(Thread executorThread) {
  // Acts only when the active executor runs on executorThread (the new executor's parent, now in
  // the modal call); it is set to state 3 and the slot is freed without waking anyone. An executor
  // of another thread keeps its slot, so its procedure never runs beside the new executor's.
  synchronized (lock) {
    if (currentActiveExecutor == null) return;
    if (currentActiveExecutor.getExecutorThread() == executorThread) {
      currentActiveExecutor.setQueueState(3);
      currentActiveExecutor = null;
    }
  }
}

/**
 * Usypia wszystkie (inne niż bieżący) wątki, które mają wejść do automatu.
 */
public void suspendAndWaitForNoOtherActive() {
  // Does nothing if no executor is active or the caller's thread owns the active one. The posted
  // ProcList gives an idle active executor work, so it reaches executeNext again and releases the
  // slot.
  synchronized (lock) {
    if (currentActiveExecutor == null) return;
    if (currentActiveExecutor.getExecutorThread() == Thread.currentThread()) return;
    suspendActiveExecutors = true;
    postProc(new ProcList()); // to pozwoli na zwolnienie wszystkich zblokowanych
    for (;;) {
      if (currentActiveExecutor == null) break;
      if (currentActiveExecutor.getExecutorThread() == Thread.currentThread()) break;
      lock.waitFully();
    }
  }
}

/**
 * Clears the flag and wakes the last executor in state 4, if no executor is active.
 */
public void removeSuspension() {
  synchronized (lock) {
    if (!suspendActiveExecutors) return;
    suspendActiveExecutors = false;
    wakeIfnoActive();
  }
}

} //class
