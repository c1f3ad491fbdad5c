/*
 * Contract for tree elements: children, name, folder flag, a refresh callback hook and a drawing
 * canvas.
 */
package qline.qwindows;

import qline.basics.Array;
import qline.scm.Canvas;

/**
 * Interface dla elementów struktury drzewa.
 */

public interface TreeElement
{
  public Array getChildren();
  public String getName();
  public boolean isFolder();
  public void setRefreshMethod(Runnable r);
  public Canvas getCanvas();
}
