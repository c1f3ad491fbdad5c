/*
 * Shows a borderless progress window whose canvas draws a bar for how far the current param has
 * got towards the max param, with the job title and counts written over it. Changes to current or
 * max make the indicator recompute the bar width in logical pixels and store it in its own painted
 * param. A change of painted repaints only while the indicator is started. start() puts the main
 * window into a child-modal state while the application's procedure queue is suspended, then runs
 * an executor thread on the root's queue. stop() resets the params, stops that thread and leaves
 * the modal state.
 */
package qline.qtenberg;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.QThread;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Executor;
import qline.scm.Font;
import qline.scm.Graphics;
import qline.win.Win;

// class for a window that shows progress of some long longer-run job
public class QtProgressWindow extends qline.qwindows.engine.Window
{ 
 /**
  * Divides the width in recount and multiplies it back in paint, so the bar grows in steps of this
  * many pixels.
  */
 public static int STEP_FACTOR=1; // how many pixels on monitor equals one logical px             
 private Param current,max;
 private Param jobtitle;
 private ProgressIndicator p;
 private QtSetupManager setupMan;
 
 // creates window
 public QtProgressWindow(Param current, Param max, Param jobtitle, QtSetupManager setupman, boolean interactive)
 { super("progressWindow");
   
   this.jobtitle=jobtitle;
   this.current=current;
   this.max=max;
   this.setupMan=setupman;
   
   p=new ProgressIndicator();    
   frame.setChild(p); 
   hideTitle();
 }

  // starts the progress indicator
  public void start()
  { p.start(); } 

  // stops the progress indicator
  public void stop()
  { p.stop(); } 

  public boolean isStarted() { return p.isStarted(); }

  public class ProgressIndicator extends Canvas 
  { private Param painted;
    private Executor executor;
    private boolean started=false;    
    private Font f;
 
    public ProgressIndicator()
    { 
      // Either param changing recomputes the bar, so callers only need to set current and max.
      current.addChangeProc(new MethodProc(this,"recount"));
      max.addChangeProc(new MethodProc(this,"recount"));
      painted=new Param(new Integer(0));
  
      painted.addChangeProc(new MethodProc(this,"_needPaint"));
  
      setPrefSize(new Dimension(50,14));
      f = new Font(Win.MONOSPACED_FONT,0,11);    
    }
  
    public void recount()
    { painted.set(getSize().getW()*current.getInt()/(max.getInt()+1)/STEP_FACTOR);
      // Past the maximum, a repaint is requested directly in addition to any that the painted
      // param triggers.
      if (current.getInt()>max.getInt())
      {
        _needPaint(); 
      }
    }    
    
    public boolean isStarted() { return started; }
    
    /**
     * Requests from param changes are dropped until start() has succeeded.
     */
    public void _needPaint() 
    { if (started) needPaint(); }   
    
    public void paint(Graphics g)
    { int w=getSize().getW();
      int h=getSize().getH();
    
      g.setColor(Color.GRAY);
      g.fillRect(0,0,w,h);     
      
      g.setColor(Color.LIGHT_BLUE);
      g.fillRect(0,0,painted.getInt()*STEP_FACTOR,h);
      
      g.setColor(Color.BLUE);
      g.drawRect(0,0,painted.getInt()*STEP_FACTOR,h);
      
      // stop() sets max to 0, so a reset indicator shows only the bar.
      if (max.getInt()==0) // no maximum known - no text
            return;
      
      
      // For example, title "Job", current 3 and max 10 give "Job 3/10".
      String s=jobtitle.getString("?")+" "+current.getInt()+"/"+max.getInt();
      g.setColor(Color.WHITE);
      g.setFont(f);
      g.drawString(s,2,11);
    }    
  
    public void start() 
    { // does nothing until the indicator is attached to a root
      // A second start while already started returns without entering the modal state again.
      if (!hasRoot()) return;
      if (started)
       return;   
      
      // The modal state is entered only while no other queued procedure is active, and the queue
      // is resumed right after.
      Application.app.getProcQueue().suspendAndWaitForNoOtherActive();
      setupMan.getMainWindow().getFrame().doChildModalEnter();      
      Application.app.getProcQueue().removeSuspension(); // resume
      
      // The executor is bound to the queue of the window tree the indicator is attached to.
      executor=new Executor(getRoot().getProcQueue());
      QThread.run(executor);
      started=true;      
    }
  
    public void stop() 
    {
      // Resetting happens before the started check, so even an unstarted indicator clears its
      // title and counts, which also triggers recount.
      jobtitle.set("");
      current.set(0);
      max.set(0);
      
      if (!started)  return;      
      // The executor thread is stopped and waited for before the main window leaves its modal
      // state.
      executor.stopAndWait();
      Application.app.getProcQueue().suspendAndWaitForNoOtherActive();     
      setupMan.getMainWindow().getFrame().doChildModalExit();
      Application.app.getProcQueue().removeSuspension(); // resume
      started=false;
    }
 

 }

}
