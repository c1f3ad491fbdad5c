/*
 * Declares named-action timing: start and stop per action name, reset, and result display.
 */
package qline.basics;

public interface Profiler {
	
	public void startAction(String actionName);
	public void stopAction(String actionName);
	public void resetTimers();
	public void showResults();
}
