/*
 * A ProgressWatcher that does nothing and never reports a cancel, for exports run without a
 * progress display. The shared EMPTY_PROGRESS_WATCHER instance can be reused because it holds no
 * state.
 */
package qline.qtr.cfgexport;

public class EmptyProgressWatcher implements ProgressWatcher
{
  public EmptyProgressWatcher()
  {
  }

  public void inc()
  {
  }

  public boolean isCanceled()
  {
    return false;
  }

  public void setMaxValue(long maxValue)
  {
  }

  public void finalMessage(String message)
  {
  }

  public void setMessage(String message)
  {
  }

  public void start()
  {
  }

  public void stop()
  {
  }

  public static final EmptyProgressWatcher EMPTY_PROGRESS_WATCHER=new EmptyProgressWatcher();
}
