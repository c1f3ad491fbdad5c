/*
 * Shows an HTML file in a read-only preview window. The constructor opens the file, tokenises it
 * with HtmlBreaker and parses it with RootParser into one Element tree. That tree is displayed in
 * an HtmlView next to a vertical scroll bar and a side toolbar with print and close buttons.
 * Printing passes the same element to HtmlPrint. finish ends the modal loop and disposes the
 * reader, which stays open from construction until then.
 */
package qline.html;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.io.BufferedInputStream;
import qline.io.File;
import qline.io.FileInputStream;
import qline.io.InputStreamReader;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.WindowPanel;
import qline.scm.LayoutPanel;
import qline.scm.Point;
import qline.win.bricks.Button;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.ScrollBar;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

public class HTMLFrame extends Window {

  private String filename;

  private InputStreamReader input;
  
  private Element el;

  public HTMLFrame(String filename) {
    super("HTML");

    this.filename = filename;

    File f = new File(filename);
    // The reader is kept in a field because finish disposes it after the window closes.
    input = new InputStreamReader(new BufferedInputStream(new FileInputStream(filename)));

    HtmlBreaker hb = new HtmlBreaker(input);
    Parser parser = new RootParser(f, hb);

    el = parser.getElement();

    HtmlView hv = new HtmlView(el);

    SerialPanel horSerial = new SerialPanel(SerialPanel.HORIZ);
    SerialPanel serial = new SerialPanel(SerialPanel.VERT);
    serial.add(hv, SerialPanel.RESIZABLE);
    // The scroll bar is built on the view's own yValue, so moving either one moves the other.
    ScrollBar sbar = new ScrollBar(hv.getYValue(), ScrollBar.VERT);
    serial.add(sbar);

    WindowPanel fp = getFrame();

    horSerial.add(serial, SerialPanel.RESIZABLE);

    SerialPanel buttonSerial = new SerialPanel(SerialPanel.VERT);

    Panel3d p3d = new Panel3d(buttonSerial, Graph3d.LOWERED_TOOLBAR, 5, 3);

    // MethodProc names the target method as a string, so _doPrint and finish must keep these exact
    // names.
    Action a = new Action(new MethodProc(this, "_doPrint"), true, Application.app.translate("QLINE", "Drukuj"));
    buttonSerial.add(new Button(a));
    a = new Action(new MethodProc(this, "finish"), true, Application.app.translate("QLINE", "Koniec"));
    buttonSerial.add(new Button(a));

    horSerial.add(p3d);

    fp.setChild(horSerial);

    fp.getTitleParam().set(Application.app.translate("QLINE", "Podgląd wydruku (HTML)- technologia SCM warp V"));
    
    // Escape and Ctrl+P run the same methods as the two toolbar buttons.
    fp.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), new MethodProc(this, "finish"));
    fp.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_P), new MethodProc(this, "_doPrint"));
 }
  
  public void _doPrint(){
    // Passing -1 for both marks makes HtmlPrint print the whole document.
    HtmlPrint htmlPrint = new HtmlPrint(el,-1, -1);
    LayoutPanel mainPanel = Application.app.getMainPanel();
    // The print conductor is added to the main panel only while its modal run lasts, and is
    // removed once runModal returns.
    mainPanel.add(htmlPrint, Point.ALIGN_CENTER);
    htmlPrint.runModal(frame);
    mainPanel.remove(htmlPrint);
  }

  public void finish() {
    getFrame().stopModal();
    input.dispose();
  }

}
