/*
 * Non-cancelable modal display of time elapsed since run, as hh:mm:ss beside an info label. After
 * the base run, a Timer on the root's process queue calls doTimeUpdate, which formats the
 * difference to startTime; stop halts the timer before the base stop removes the display. set and
 * update do nothing, as no count is shown.
 */
package qline.application;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Time;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.scm.Timer;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class ProgressTimer extends ProgressBar
{
 private Timer timer;
 private Param valueParam;
 private long startTime;

 public ProgressTimer(ModalParent mp, String title, String info)
 {
  super(mp,title,false);

  Font font=new Font(Win.SERIF_FONT,1,Win.DEFAULT_BIG_FONT_SIZE);


  SerialPanel sp=new SerialPanel(SerialPanel.HORIZ);
  sp.setGap(new Dimension(2,6));

  if ( title!=null )
  {
   Label titleLabel=new Label(title);
   titleLabel.setFont(font);
   sp.add(titleLabel);
  }

  // Empty until the first timer tick.
  valueParam=new Param();

  SerialPanel spV=new SerialPanel(SerialPanel.VERT);
  spV.setGap(new Dimension(6,2));
  Label l1=new Label(info); l1.setAlign(Point.ALIGN_RIGHT_CENTER);
  Label l2=new Label(valueParam);
  spV.add(l1);
  spV.add(l2);
  sp.add(spV);

  Panel3d panel3d=new Panel3d(sp,Graph3d.RAISED_PANEL,6,4);
  setChild(panel3d);
 }

 public void run(Point point)
 {
  super.run(point);
  timer=new Timer(this.getRoot().getProcQueue(),new MethodProc(this,"doTimeUpdate"));
  timer.execute(1,250);
  startTime=System.currentTimeMillis();
 }

 public void stop()
 {
  // The timer stops first so no tick updates the label once the display is removed.
  timer.stop();
  super.stop();
 }

 public void doTimeUpdate() { valueParam.set(new Time(System.currentTimeMillis()-startTime).toString("hh:mm:ss")); }

 @Override
 public void set(long v) { }

 @Override
 public void update() { }
}
