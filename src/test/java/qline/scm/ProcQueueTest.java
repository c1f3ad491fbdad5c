package qline.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/**
 * The queue that every window's procedures run through.
 */
public class ProcQueueTest {

	/**
	 * As ProgressInfoWindow.unFreeze: the freeze executor ran an item to the end and stopped, then
	 * runModal starts another executor on the same queue; the done item stays done, so whoever waits
	 * for it (TopComponent's paint) goes on.
	 */
	@Test(timeout = 10000)
	public void doneItemStaysDoneWhenAnotherExecutorStarts() throws Exception {
		ProcQueue queue = new ProcQueue();
		ProcQueue.Item item = queue.postProc(() -> { });
		Executor freeze = new Executor(queue);
		new Thread(freeze).start();
		item.waitForFinish();
		freeze.stopAndWait();
		Executor modal = new Executor(queue);
		queue.postProc(modal::stop);
		modal.run();
		assertEquals(ProcQueue.ITEM_DONE, item.getState());
	}

	/**
	 * As ProgressBar.run during a send: the main thread starts the bar's executor while the freeze
	 * executor, of another thread, runs a procedure (a layout); the bar's waits, so the two
	 * procedures never run at once.
	 */
	@Test(timeout = 10000)
	public void anExecutorOfAnotherThreadKeepsItsProcedureAlone() throws Exception {
		ProcQueue queue = new ProcQueue();
		CountDownLatch running = new CountDownLatch(1), release = new CountDownLatch(1);
		queue.postProc(() -> {
			running.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
			}
		});
		Executor freeze = new Executor(queue);
		new Thread(freeze).start();
		running.await();
		AtomicBoolean together = new AtomicBoolean();
		ProcQueue.Item next = queue.postProc(() -> together.set(release.getCount() > 0));
		Executor bar = new Executor(queue);
		new Thread(bar).start();
		Thread.sleep(300);
		release.countDown();
		next.waitForFinish();
		assertFalse(together.get());
	}
}
