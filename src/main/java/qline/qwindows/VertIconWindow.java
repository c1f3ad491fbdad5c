/*
 * Builds a vertical toolbar of 34x34 image buttons followed by a lowered 3D line and a label. The
 * label shows the state Param, which every added button also gets as its bubble help. addButton
 * removes and re-adds the line and label so they stay below the buttons.
 */
package qline.qwindows;

import qline.basics.Action;
import qline.basics.Param;
import qline.scm.Conductor;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.ImageButton;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class VertIconWindow extends Conductor
{
 private SerialPanel spanel;
 private Param state;
 private Line3d linia;
 private Label label;

 public VertIconWindow()
 {
  spanel=new SerialPanel(SerialPanel.VERT);
  spanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
  spanel.setGap(new Dimension(2,2));
  state=new Param("");
  label=new Label(state);
  linia=new Line3d(Graph3d.LOWERED_TOOLBAR);
  spanel.add(linia);
  spanel.add(label);
  setConductorBody(spanel);
 }

 public void addButton(Action action, String filename)
 {

  spanel.remove(linia);
  spanel.remove(label);
  ImageButton ib=new ImageButton(action, filename, new Dimension(34,34));
  ib.setBubbleHelp(state);
  spanel.add(ib);
  spanel.add(linia);
  spanel.add(label);

 }

}
