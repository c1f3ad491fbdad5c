/*
 * Conductor whose body is a vertical panel, with each added child resizable in it.
 */
package qline.application;

import qline.scm.Component;
import qline.scm.Conductor;
import qline.win.layout.SerialPanel;

public class TopWindow extends Conductor
{
private SerialPanel box;

public TopWindow()
{
box=new SerialPanel(SerialPanel.VERT);
setConductorBody(box);
}

public void add(Component child)
{
 box.add(child,SerialPanel.RESIZABLE);
}

}
