package qline.basics;

/**
 * The class allows to give a trace messages with informication about time when messages
 * are shown.
 * 
 * 
 */
public abstract class DebugTimer {

    /**
     * Both times start at 0, so print before reset reports milliseconds since the epoch. The
     * fields are static and shared by every caller.
     */
    private static long resetTime;

    private static long lastTime;  

    /**
     * Resets the timers and prints header messages for fields of the output.
     *  
     */
    public static void reset() {
        resetTime = getCurrentTime(); // current time
        lastTime = resetTime; 
        System.out.println("****************************");
        System.out.println("time\tdiff\tmsg");
    }


    /**
     * Prints a line with T (time from <code>reset</code>), D (time difference from last
     * <code>print</code>) and a message. The fields are tab-separated.
     */
    public static void print(String msg) {
        long t = getCurrentTime();
        System.out.println((t - resetTime) + "\t" + (t - lastTime) + "\t" + msg);
        // diff measures from the previous print, or from reset if there was none.
        lastTime = t;
    }

    public static long getCurrentTime() {
        
        return System.currentTimeMillis();
    }

}
