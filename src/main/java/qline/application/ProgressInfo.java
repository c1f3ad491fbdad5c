/*
 * Modal progress display with a title and a message line that setMessage replaces; it shows no
 * count, so set and update do nothing. A cancel button, when requested, calls doCancel and is
 * disabled while canceled.
 */
package qline.application;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.ModalParent;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class ProgressInfo extends ProgressBar
 {
 private Action cancelAction;
 /**
  * Starts empty so the label can be built before the first setMessage.
  */
 private Param messageParam=new Param("");

public ProgressInfo(ModalParent mp,String title,boolean cancelable)
{
 super(mp,title,cancelable);

 Font font=new Font(Win.SERIF_FONT,1,Win.DEFAULT_BIG_FONT_SIZE);

 SerialPanel sp=new SerialPanel(SerialPanel.HORIZ);
 sp.setGap(new Dimension(2,6));

 if ( title !=null )
 {
  Label titleLabel=new Label(title);
  titleLabel.setFont(font);
  sp.add(titleLabel);
 }
 sp.add(new Label(messageParam));

 if (cancelable)
 {
  // przerywanie
  sp.add(new Line3d(Graph3d.LOWERED_TOOLBAR));
  SerialPanel spV=new SerialPanel(SerialPanel.VERT);

  cancelAction=new Action(new MethodProc(this,"doCancel"),true,Application.app.translate("QLINE","  Anuluj  "));
  Button cancelButton=new Button(cancelAction);
  spV.add(cancelButton);
  spV.add(new Label("  "));
  sp.add(spV);
 }

 Panel3d panel3d=new Panel3d(sp,Graph3d.RAISED_PANEL,6,4);
 setChild(panel3d);
}


public void setCanceled(boolean canceled)
{
 super.setCanceled(canceled);
 // The button follows the flag both ways, so setCanceled(false) enables it again.
 if (cancelAction!=null) cancelAction.setEnabled(!isCanceled);
}


public void setMessage(String mess)
{
 messageParam.set(mess);
}


// dummy
@Override
public void set(long value) { }

@Override
protected void update() { }

}
