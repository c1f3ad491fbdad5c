/*
 * Runs a task on a separate QThread while a ProgressBarWindow is shown centered; the task reports
 * progress through next and set and polls isCanceled. _run calls endProgress after the task ends,
 * even when it throws, but does nothing when no task is set.
 */
package qline.application;

import qline.basics.MethodProc;
import qline.basics.QThread;
import qline.qwindows.ProgressBarWindow;
import qline.scm.ModalParent;

public class RunWithProgressBarWindow
{
private ProgressBarWindow pr;
private ModalParent mp;
private Runnable runProc;
private Runnable cancelProc;
private long max;

public RunWithProgressBarWindow(ModalParent mp,long max,String title,Runnable runProc,boolean cancelable)
{
  this(mp,max,title,runProc,null);
  // The window from the delegated constructor is replaced so its cancel proc is doCancel when
  // cancelable.
  cancelProc=cancelable ? new MethodProc(this,"doCancel") : null;
  pr=new ProgressBarWindow(max,cancelProc,title);
  if (title==null) pr.hideTitle();
}


public RunWithProgressBarWindow(ModalParent mp,long max,String title,Runnable runProc,Runnable cancelProc)
{
 this.runProc=runProc;
 this.cancelProc=cancelProc;
 this.mp=mp;
 this.max=max;
 pr=new ProgressBarWindow(max,cancelProc,title);
 if (title==null) pr.hideTitle();
}

public RunWithProgressBarWindow(ModalParent mp,long max,String title)
{
  // No task is set, so run(Runnable) must supply one.
  this(mp,max,title,null,false);
}


public void run()
{
 QThread.run(new MethodProc(this,"_run"));
 pr.runCenter(null);
}


public void run(Runnable runProc)
{
 this.runProc=runProc;
 QThread.run(new MethodProc(this,"_run"));
 pr.runCenter(null);
}



public void _run()
{
 if (runProc!=null)
 {
  try
  {
   runProc.run();
  }
  finally
  {
   pr.endProgress();
  }
 }
}

public void next() { pr.next(); }

public void set(long cur) { pr.set(cur); }

public long getCurrent() { return pr.getCurrent(); }

public boolean isCanceled() { return pr.isCanceled(); }

/**
 * An already canceled window is not canceled again.
 */
public void doCancel() { if (!pr.isCanceled()) pr.cancel(); }

}
