package qline.browser.action;

/**
 * BasicBrowserAction is a basic action for browsers which runs a given procedure.
 */

public class BasicBrowserAction extends BrowserWindowAction {

	private Runnable proc;

	/**
	 * Adapts a plain Runnable. It keeps the default shouldRefresh, so wrappers flush and refresh
	 * around it.
	 */
	public BasicBrowserAction(Runnable proc) {
		this.proc = proc;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		proc.run();
	}

}
