/*
 * Base for progress conductors shown as modal overlays. run places the conductor on the main
 * panel, tells the modal parent a child entered, and starts an Executor thread on the root's
 * process queue; stop undoes these steps. Subclasses show progress through set and update, while
 * the value and cancel flag live here.
 */
package qline.application;

import qline.basics.Param;
import qline.basics.QThread;
import qline.scm.BasicConductor;
import qline.scm.Executor;
import qline.scm.ModalParent;
import qline.scm.Point;

abstract public class ProgressBar extends BasicConductor
{
protected ModalParent mp;

protected Param title;
protected Executor executor;
protected long value;
protected boolean cancelable;
protected boolean isCanceled;

protected ProgressBar(ModalParent mp,String title,boolean cancelable)
{
 this.cancelable=cancelable;
 isCanceled=false;
 this.mp=mp;
 this.title=new Param(title);
}

public void run() { run(Point.ALIGN_CENTER);}

public void run(Point point)
{
 // Each panel change runs while the main process queue is suspended with no other process active.
 Application.app.getProcQueue().suspendAndWaitForNoOtherActive();
 Application.app.getMainPanel().add(this,point);
 if ( mp!=null ) mp.doChildModalEnter();
 Application.app.getProcQueue().removeSuspension();
 executor=new Executor(getRoot().getProcQueue());
 QThread.run(executor);

}

public void stop()
{
 executor.stopAndWait();
 Application.app.getProcQueue().suspendAndWaitForNoOtherActive();
 Application.app.getMainPanel().remove(this);
 if ( mp!=null ) mp.doChildModalExit();
 Application.app.getProcQueue().removeSuspension();
 }

public void inc() { inc(1); }

/**
 * Any clamping is left to the subclass's set.
 */
public void inc(long step) { set(value+step); }

abstract public void set(long value);

abstract protected void update();

public void doCancel() { setCanceled(true); }

public boolean isCanceled() { return isCanceled; }

public void setCanceled(boolean canceled) { isCanceled=canceled; }

public long getValue() { return value; }


public void setTitle(String s) { title.set(s); }

}
