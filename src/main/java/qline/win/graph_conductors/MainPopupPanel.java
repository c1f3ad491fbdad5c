/*
 * Keeps the popup clients that asked to overpaint and, after the base overpaint, calls each one's
 * overpaint in the order they were added. needOverpaint adds a client only once and dontOverpaint
 * removes it, and both repaint the given bounds.
 */
package qline.win.graph_conductors;

import qline.basics.Array;
import qline.scm.BasicPopupPanel;
import qline.scm.Graphics;
import qline.scm.PopupClient;
import qline.scm.Rectangle;

public class MainPopupPanel extends BasicPopupPanel {
  public Array paintClients = new Array();

  public void needOverpaint(PopupClient client, Rectangle bounds) {
    super.needOverpaint(client, bounds);
    int found = paintClients.find(client);
    if (found == -1) paintClients.add(client);
    needPaint(bounds);
  }
  public void dontOverpaint(PopupClient client, Rectangle bounds) {
    super.dontOverpaint(client, bounds);
    if (paintClients.find(client) != -1) paintClients.remove(client);
    needPaint(bounds);
  }
  public void overpaint(Graphics g) {
    super.overpaint(g);
    for (int i = 0; i < paintClients.getSize(); i++) {
      PopupClient popuper = (PopupClient)paintClients.get(i);
      popuper.overpaint(g);
    }
  }
  /**
   * Removes the client by index without repainting anything.
   */
  public void popupLogout(PopupClient client) {
    int found = paintClients.find(client);
    if (found != -1) paintClients.remove(found);
  }
}
