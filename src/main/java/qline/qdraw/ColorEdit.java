/*
 * Shows a compact colour swatch with a button. A resizable Label inside a horizontal panel shows
 * the Param's colour as its background. The SignButton opens a ColorSelectionWindow on that same
 * Param, centred over the parent window. The swatch follows the Param through a change proc that
 * is added in doRootSet and removed in doRootRemove, so it listens while attached to a root.
 */
package qline.qdraw;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.bricks.SignButton;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

//================================================================
public class ColorEdit extends BasicConductor
{private Window mp;
 private Param color;
 private Label l;
 private SerialPanel inn;
 private Action a;

/**
 * Kept in a field so that the same Runnable instance is passed to both addChangeProc and
 * removeChangeProc.
 */
private Runnable colorChange=new MethodProc(this,"_colorChange");

public ColorEdit(Window parentWindow,Param color)
 {this.mp= parentWindow; this.color=color; 
  SerialPanel s=new SerialPanel(SerialPanel.VERT);
  inn=new SerialPanel(SerialPanel.HORIZ);
  inn.setGap(new Dimension(3,1));
  l=new Label("     ");
  inn.add(l,SerialPanel.RESIZABLE); s.add(inn,SerialPanel.RESIZABLE);
  a=new Action(new MethodProc(this,"_expand"),true);
  s.add(new SignButton(a,0)); setChild(new Panel3d(s,Graph3d.LOWERED_TOOLBAR));
 }

protected void doRootSet()
 { super.doRootSet(); color.addChangeProc(colorChange); _colorChange(); }

/**
 * Disabling paints the swatch in the control area colour instead of the param's colour;
 * re-enabling repaints it from the param.
 */
public void setEnabled(boolean state)
 {a.setEnabled(state);
  if (state) _colorChange();
  else {l.setBackgroundColor(Win.CONTROL_AREA_COLOR);inn.setBackgroundColor(Win.CONTROL_AREA_COLOR);}
 }

protected void doRootRemove()
 { super.doRootRemove(); color.removeChangeProc(colorChange); }

/**
 * The Param must hold a Color. Both the label and the panel around it are painted, so the whole
 * swatch shows the colour.
 */
public void _colorChange()
 { l.setBackgroundColor((Color)color.get()); 
   inn.setBackgroundColor((Color)color.get()); 
 }

public void _expand()
 {ColorSelectionWindow c=new ColorSelectionWindow(color); c.runCenter(mp);}

}
