/*
 * The progress contract used during an export: counting steps, checking for a cancel, setting a
 * maximum, showing messages, and starting or stopping the display.
 */
package qline.qtr.cfgexport;

public interface ProgressWatcher
{
  public void inc();
  public boolean isCanceled();
  public void setMaxValue(long maxValue);
  public void finalMessage(String message);
  public void setMessage(String message);
  public void start();
  public void stop();
}
