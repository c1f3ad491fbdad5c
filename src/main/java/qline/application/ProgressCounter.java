/*
 * Progress display with a bold large title, an optional message and an info label above a counter
 * that set updates. When cancelable, a cancel button calls doCancel and is disabled while the
 * display is canceled.
 */
package qline.application;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class ProgressCounter extends ProgressBar
{
 private Action cancelAction;
 private Param valueParam;
 private Param messageP=null;

public ProgressCounter(ModalParent mp,String stitle,String message,String info,boolean cancelable)
{
 super(mp,stitle,cancelable);

 Font font=new Font(Win.SERIF_FONT,1,Win.DEFAULT_BIG_FONT_SIZE);


 SerialPanel sp=new SerialPanel(SerialPanel.HORIZ);
 sp.setGap(new Dimension(2,6));

 if ( title !=null )
 {
 Label titleLabel=new Label(title);
 titleLabel.setFont(font);
 sp.add(titleLabel);}

if (message!=null)
{
// messageP stays null without a message, so setMessage then throws NullPointerException.
messageP=new Param(message);
sp.add(new Label(messageP));
}

 valueParam=new Param(new Integer(0));

 SerialPanel spV=new SerialPanel(SerialPanel.VERT);
 spV.setGap(new Dimension(6,2));
 Label l1=new Label(info); l1.setAlign(Point.ALIGN_RIGHT_CENTER);
 Label l2=new Label(valueParam);
 spV.add(l1);
 spV.add(l2);
 sp.add(spV);

 if (cancelable)
 {
 // przerywanie
 sp.add(new Line3d(Graph3d.LOWERED_TOOLBAR));
 SerialPanel spV1=new SerialPanel(SerialPanel.VERT);

 cancelAction=new Action(new MethodProc(this,"doCancel"),true,Application.app.translate("QLINE","  Anuluj  "));
 Button cancelButton=new Button(cancelAction);
 spV1.add(cancelButton);
 spV1.add(new Label("  "));
 sp.add(spV1); }

 Panel3d panel3d=new Panel3d(sp,Graph3d.RAISED_PANEL,6,4);
 setChild(panel3d);
}


public void setCanceled(boolean canceled)
{
 super.setCanceled(canceled);
 // The button follows the flag both ways, so setCanceled(false) enables it again.
 if (cancelAction!=null) cancelAction.setEnabled(!isCanceled);
}


 public void update()  {  valueParam.set(value); }


 public void set(long value)
{
 // Negative values are stored as zero, so set(-5) shows 0.
 this.value=Math.max(value,0);
 update();
}


public void setMessage(String s) { messageP.set(s); }

}
