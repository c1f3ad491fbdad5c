/*
 * One entry of a file listing: its folder flag, icon, name and file, plus painting itself into a
 * row at given offsets, colours and row height.
 */
package qline.win.bricks.file;

import qline.io.File;
import qline.scm.Color;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Image;

public interface Element {
  public boolean isFolder();
  public Image getImage();
  public String getName();
  public File getFile();
  public void paint(Graphics g, int hozOffset, int vertOffset,
                      Color foreground, Color background,
                      FontMetrics fontMetrics, int rowHeight);
}
