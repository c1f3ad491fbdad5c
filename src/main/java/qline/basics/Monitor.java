/*
 * Wraps Object.wait so that interruption is caught and passed to Basic.error instead of
 * propagating; callers must hold this object's lock.
 */
package qline.basics;

/** Monitor -> zbior narzedzi do lepszego sterowania watkami.
 */
public final class Monitor {

    public void waitFully() {
        try {
            wait();
        } catch (InterruptedException e) {Basic.error(e);}
    }
    
    public void waitFully(long timeout) {
        try {
            wait(timeout);
        } catch (InterruptedException e) {Basic.error(e);}
    }
    
}
