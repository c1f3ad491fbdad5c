package qline.qwindows.engine;

import qline.win.graph_conductors.Panel3d;
import qline.win.Graph3d;

/**
 * Wraps the window's frame in a Panel3d with the same Graph3d.LOWERED_TOOLBAR the title bar uses.
 */
public class Window3d extends Panel3d
{
  public Window3d(Window c)
  {
    super(c.getFrame(),Graph3d.LOWERED_TOOLBAR);
  };
};
