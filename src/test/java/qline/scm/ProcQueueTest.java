package qline.scm;

import static org.junit.Assert.assertEquals;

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
}
