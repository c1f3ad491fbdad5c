/*
 * Edit control that puts a drawing field beside a vertical column of shape buttons. Three Params
 * for colour, shape name and marker size are shared by the DrawField and the buttons. Clicking a
 * button writes its size and shape name into those Params, which the drawing field receives at
 * construction. The file name given to the drawing field is computed once, by evaluating an
 * AutFunTree against the record editor's parameter record.
 */
package qline.misc;

import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.recordedit.FieldControlManager;
import qline.scm.BasicConductor;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Graphics;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

public class DrawEdit extends BasicConductor implements FieldControl {
  public static final String
      ELEM_CROSS = "CROSS",
      ELEM_CIRCLE = "CIRCLE";
  /**
   * A shape's int code is its index in this array, so the order of entries fixes the codes that
   * buttons pass to drawMarker.
   */
  public static final Array getElements() {
    Array a=new Array();
    a.add(ELEM_CROSS);
    a.add(ELEM_CIRCLE);
    return a;
  }
  public static int DEFAULT_SIZE=5;
  private Param color,type,size;
  private SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
  private DrawField df;

  public DrawEdit(Param aParam, ReadOnlyArray elems, ReadOnlyArray sizes, ReadOnlyArray descs,
                  AutFunTree file, Dimension prefSize, FieldControlManager man) {
    // These start values are replaced at once when ShapeSelectComponent selects its first button.
    color = new Param(Color.CYAN);
    type = new Param(elems.getString(0));
    size = new Param(new Integer(sizes.getInt(0)));
    // Evaluated once here, so later changes to the parameter record do not change the file name.
    String filename = file.evalTree(
      new AutFunEvaluator(man.getRecordEditTabDefBlock(),man.getRecordEditParamsManager().getParamControlRecord(),-1)
        ).toString();
    df = new DrawField(aParam, prefSize, new Param(filename), color,size,type);
    s.add(new Panel3d(df,Graph3d.LOWERED_TOOLBAR));
    s.add(new ShapeSelectComponent(elems,sizes,color,type,size));
    setChild(s);
  }

  public void setReadOnly(boolean state) {
    df.setReadOnly(state);
  }

  public void setBackgroundColor(Color c) {
    s.setBackgroundColor(c);
  }
  /**
   * These FieldControl settings have no effect on this control.
   */
  public void setCapital(boolean state) {}
  public void setFCapital(boolean state) {}
  public void setPanelColor(Color c) {}
  public void setTextColor(Color c) {}
  public void setFont(Font font) {}

  public class ShapeSelectComponent extends BasicConductor {
    private ShapeSelectButton selected;
    private Param shape,size;
    /**
     * Builds one button per entry of shapes, pairing it with the size at the same index in sizes,
     * so sizes needs at least as many entries as shapes.
     */
    public ShapeSelectComponent(ReadOnlyArray shapes, ReadOnlyArray sizes,Param color,Param shape, Param size) {
      SerialPanel s = new SerialPanel(SerialPanel.VERT);
      s.setBackgroundColor(Win.WINDOW_AREA_COLOR);
      this.size=size;
      this.shape=shape;
      for (int i = 0; i < shapes.getSize(); i++) {
        ShapeSelectButton ssb = new ShapeSelectButton(this, DrawEdit.getElements().find(shapes.getString(i)),
                                                      sizes.getInt(i),color);
        // Only the first button created is selected, which also loads its size and shape into the
        // shared Params.
        if (selected == null) click(ssb);
        s.add(ssb);
      }
      setChild(new Panel3d(s,Graph3d.LOWERED_TOOLBAR));
    }
    /**
     * Keeps exactly one button selected and pushes its size and shape name into the shared Params.
     */
    public void click(ShapeSelectButton clicked) {
      if (selected!=null) selected.unselect();
      selected=clicked;
      selected.select();
      size.set(selected.getSelSize());
      shape.set(DrawEdit.getElements().getString(selected.getSelShape()));
    }
    public int getSize() {
      return selected.getSelSize();
    }
    public int getShape() {
      return selected.getSelShape();
    }
  }

  public class ShapeSelectButton extends Canvas {
    public static final int WIDTH=30,HEIGHT=30;
    private ShapeSelectComponent comp;
    private int shape,size;
    private Param color;
    private boolean selected;
    public int getSelShape() {
      return shape;
    }
    public int getSelSize() {
      return size;
    }
    public ShapeSelectButton(ShapeSelectComponent comp,int shape,int size,Param color) {
      this.comp=comp;
      this.size=size;
      this.shape=shape;
      this.color=color;
      // The procedure is looked up by the name "_needPaint", so renaming that method would break
      // repainting on colour changes.
      color.addChangeProc(new MethodProc(this,"_needPaint"));
      setPrefSize(new Dimension(WIDTH,HEIGHT));
      selected=false;
    }
    public void select() {
      selected=true;
      needPaint();
    }
    public void unselect() {
      selected=false;
      needPaint();
    }
    public void _needPaint() {
      needPaint();
    }
    /**
     * A yellow background marks the selected button; the marker is drawn at the centre, (15,15),
     * in the current shared colour.
     */
    public void paint(Graphics g) {
      if (selected) g.setColor(Color.YELLOW);
      else g.setColor(Win.WINDOW_AREA_COLOR);
      g.fillTransparentRect(0,0,WIDTH,HEIGHT);
      df.drawMarker(g, WIDTH/2, HEIGHT/2, shape, size,(Color)color.get());
    }
    public void doMouseButtonChange() {
      if (getMouseButton()==Input.MOUSE_LEFT) comp.click(this); //lewy przycisk
    }
  }

  /**
   * Position and key focus are taken from the drawing field, not the whole panel.
   */
  public Rectangle getAbsoluteRectangle() {
    return df.getAbsoluteRectangle();
  }

  public void needKeyFocus() {
    df.needKeyFocus();
  }

}
