package qline.browser.action;

/**
 * BrowserAction a parent of actions for browser windows.
 * BrowserActionBuilder.getAction returns BrowserAction and then it should be
 * instance of BrowserWindowAction.
 *
 */
public interface BrowserAction {
}
