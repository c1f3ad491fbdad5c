package qline.basics;

/**
 * A profiler that does nothing - all its methods are empty.
 */
public class EmptyProfiler implements Profiler {

    /**
     * Starts the timer for the given action.
     */
    public void startAction(String actionName) {
    }


    /**
     * Stops the timer for the given action.
     */
    public void stopAction(String actionName) {
    }


    /**
     * Resets the timers/counters. <br>
     *  
     */
    public void resetTimers() {
    }


    /**
     * Shows the timings of the program.
     */
    public void showResults() {
    }
}
