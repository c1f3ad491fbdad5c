/*
 * Builds a vertical toolbar that reads and changes the engine's shared zoom Param, and optionally
 * toggles the engine's centimetre and millimetre grid Params. The zoom moves in steps of 0.5. A
 * change procedure on the Param enables or disables the "+" and "-" actions whenever the zoom
 * changes, keeping zoom within MIN_ZOOM..MAX_ZOOM. Other Window3d panels can be appended below the
 * controls.
 */
package qline.qtenberg;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window3d;
import qline.scm.BasicConductor;
import qline.scm.Conductor;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.ImageButton;
import qline.win.bricks.Label;
import qline.win.layout.SerialPanel;

public class QtZoomPanel extends Conductor
{

 /**
  * These bounds apply only through the buttons' enabled state in setActiveButtons. zoomPlus and
  * zoomMinus add or subtract 0.5 without checking them.
  */
 public static int MIN_ZOOM = 1;
 public static int MAX_ZOOM = 10;

 private QtEngine engine;
 private Param zoomParam;

 private SerialPanel infoPanel;

 private Action zoomPlus;
 private Action zoomMinus;

 private BasicConductor doctorConductor;

 public void addWindow(Window3d w)
 {
  // Windows go into the same vertical panel, below the zoom controls.
  infoPanel.add(w,SerialPanel.RESIZABLE);
 }

 public void removeWindow(Window3d w)
 {
  infoPanel.remove(w);
 }

 public QtZoomPanel(QtEngine e,boolean withgrid)
 {
  engine = e;
  zoomParam = engine.getZoomParam();
  SerialPanel panel = new SerialPanel(SerialPanel.VERT);
  infoPanel = panel;
  panel.add(new Label("Zoom:"));

  panel.setGap(new Dimension(2,1));
  panel.setBackgroundColor(Win.CONTROL_AREA_COLOR);

  zoomParam.set(1.0);
  panel.add(new Label(" "));
  // The label is bound to zoomParam, so it shows the current zoom value.
  panel.add(new Label(zoomParam));

  zoomPlus = new Action(new MethodProc(this,"zoomPlus"),true,"+");
  zoomMinus = new Action(new MethodProc(this,"zoomMinus"),true,"-");
  zoomParam.addChangeProc(new MethodProc(this,"setActiveButtons"));

  panel.add(new BubbleHelp
   (new ImageButton(zoomPlus,"icon/qdraw/zoom_plus.gif",new Dimension(30,30)),
   QtConst.translate("Powiększ widok (+)")));

  panel.add(new BubbleHelp
   (new ImageButton(zoomMinus,"icon/qdraw/zoom_minus.gif",new Dimension(30,30)),
   QtConst.translate("Zmniejsz widok (-)")));

  if(withgrid)
  {
   panel.add(new BubbleHelp
    (new ImageButton(new Action(new MethodProc(this,"_grid"),true,"#cm"),
     "icon/qdraw/grid.gif",new Dimension(30,30)),
     QtConst.translate("Włącz/wyłącz\nsiatkę centymetrową")));

   panel.add(new BubbleHelp
    (new ImageButton(new Action(new MethodProc(this,"_gridmm"),true,"#mm"),
     "icon/qdraw/gridmm.gif",new Dimension(30,30)),
     QtConst.translate("Włącz/wyłącz\nsiatkę milimetrową")));

  }

  setConductorBody(panel);
  setActiveButtons();
 }

 /**
  * For example, zoom 1.0 disables "-" because 0.5 < 1. Zoom 9.5 keeps "+" enabled because 10 <=
  * 10. Zoom 10.0 disables "+".
  */
 public void setActiveButtons()
 {
  double zoom = zoomParam.getDouble();

  boolean enabled = zoom-0.5>=MIN_ZOOM;
  zoomMinus.setEnabled(enabled);

  enabled = zoom+0.5<=MAX_ZOOM;
  zoomPlus.setEnabled(enabled);
 }

 public void plus()
 {
  zoomPlus.run();
 }

 public void minus()
 {
  zoomMinus.run();
 }

 public void _grid()
 {
  // Switches between 1 and 0. Any value other than 1 becomes 1.
  if(engine.getGridParam().getInt()==1)
   engine.getGridParam().set(new Integer(0));
  else
   engine.getGridParam().set(new Integer(1));
 }

 public void _gridmm()
 {
  if(engine.getGridmmParam().getInt()==1)
   engine.getGridmmParam().set(new Integer(0));
  else
   engine.getGridmmParam().set(new Integer(1));
 }


 public void zoomPlus()
 {

  // Passes 1.0 as the fallback value. For example, 1.0 becomes 1.5.
  double zoom = zoomParam.getDouble(1.0)+0.5;
  zoomParam.set(zoom);
 }

 public void zoomMinus()
 {
  double zoom = zoomParam.getDouble(1.0)-0.5;
  zoomParam.set(zoom);
 }
}
