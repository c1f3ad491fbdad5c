/*
 * Shows export progress in a SimpleProgressBar over a modal parent. Counting, cancel checks, the
 * maximum and title changes are passed on to the bar, and the final message appears as an OK
 * message box on the same parent. The shorter constructors default to cancelable and a maximum of
 * 0.
 */
package qline.qtr.cfgexport;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.qwindows.MessageWindow;
import qline.scm.ModalParent;

public class DefaultProgressWatcher implements ProgressWatcher
{
  private SimpleProgressBar spg;
  private ModalParent mp;

  public DefaultProgressWatcher(ModalParent mp, String title)
  {
    this(mp,title,true);
  }

  public DefaultProgressWatcher(ModalParent mp, String title, boolean cancelable)
  {
    this(mp,title,0L,cancelable);
  }

  public DefaultProgressWatcher(ModalParent mp, String title, long maxValue, boolean cancelable)
  {
    spg=new SimpleProgressBar(mp,title,maxValue,cancelable);
    this.mp=mp;
  }

  public void inc()
  {
    spg.inc();
  }

  public boolean isCanceled()
  {
    return spg.isCanceled();
  }

  public void setMaxValue(long maxValue)
  {
    spg.setMaxValue(maxValue);
  }

  public void start()
  {
    // The counter is reset to 0 before the bar runs.
    spg.set(0L);
    spg.run();
  }

  public void stop()
  {
    spg.stop();
  }

  public void finalMessage(String message)
  {
    Application.app.messageBox(mp,"",message,MessageWindow.STYLE_OK);
  }

  public void setMessage(String message)
  {
    spg.setTitle(message);
  }

  public ModalParent getModalParent()
  {
    return mp;
  }
}
