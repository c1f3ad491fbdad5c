/*
 * Paints a flat shape across its whole size in one colour, either a filled rectangle or a 1 px
 * line along the bottom edge, chosen by type. Other type values paint nothing.
 */
package qline.win.bricks;

import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.win.Win;

public class SimpleShape extends Canvas {
  public static final int SIMPLE_RECTANGLE = 1;
  public static final int BOTTOM_LINE = 2;
  
  protected int type;
  protected Color color;

  public SimpleShape(int type, Color color) {
    this.type = type;
    this.color = color;

  }

  public SimpleShape(int type) {
    this.type = type;
    // Without a given colour, the shadow colour of the default 3D scheme is used.
    color = Win.DEFAULT_COLOR_3D.getShadow();

  }

  public void doResize() {
    super.doResize();
    // Repaints on resize because both shapes depend on the current size.
    needPaint();
  }

  public void paint(Graphics g) {
    Dimension size = getSize();
    switch (type) {
      case SIMPLE_RECTANGLE:
        g.setColor(color);
        g.fillRect(0, 0, size.getW(), size.getH());
      case BOTTOM_LINE:
        g.setColor(color);
        g.fillRect(0, size.getH() - 1, size.getW(), 1);        
        break;
    }
  }


}
