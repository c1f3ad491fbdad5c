/*
 * Shows a text file in a scrollable, focusable view, with buttons to print it, copy its whole
 * content to the system clipboard, or cancel. Printing is not done here: _doPrint builds a fixed
 * parameter record naming the file, its encoding and a print template. It hands that record to
 * PrintOutLauncher together with this window's modal parent. Ctrl+P and Ctrl+C reach the same
 * actions as the buttons, and Escape ends the modal run.
 */
package qline.misc;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.AutFunString;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.io.ByteToCharConverter;
import qline.print.PrintOutLauncher;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.WindowPanel;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.conductors.ClickCatchPanel;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollBar;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

public class TextWindow extends ClosableWindow
{
  private String filename;
  private ReadOnlyRecord params;
  private ByteToCharConverter b2c;
  /**
   * Kept so _copy2clipboard can read the file text after construction.
   */
  private TextFileView textView;

  /**
   * Created during field initialisation, before the constructor body runs, so the buttons and key
   * shortcuts below share the same Action objects.
   */
  private Action addDrukuj = new Action(new MethodProc(this, "_doPrint"), true, Application.app.translate("QLINE", "Drukuj"));
  private Action copy2clipboard = new Action(new MethodProc(this, "_copy2clipboard"), true, Application.app.translate("QLINE", "Do schowka"));

  //________________________________________
  public TextWindow(String filename)
  {
    this(filename, null);
  }
  //________________________________________
  public TextWindow(String filename, ByteToCharConverter b2c)
  {
    super("TEXTVIEW");
    this.filename = filename;
    TextFileView textView = new TextFileView();
    // b2c may be null, as the one-argument constructor passes it; it affects only how the file is
    // shown here.
    textView.setFile(filename, b2c);
    this.textView = textView;

    ClickCatchPanel mousep = new ClickCatchPanel();
    mousep.setChild(textView);
    mousep.setClickCatchProc(new MethodProc(textView, "needKeyFocus"));

    SerialPanel serial = new SerialPanel(SerialPanel.VERT);
    // The large preferred size lets the text area take all the free space beside the buttons.
    serial.add(new PrefSizePanel(mousep, 5000, 5000), SerialPanel.RESIZABLE);

    SerialPanel serialB = new SerialPanel(SerialPanel.HORIZ);
    // The vertical bar shares the view's first-line value and the horizontal bar its
    // first-character value, so both bars scroll the view.
    ScrollBar sbar = new ScrollBar(textView.getFirstLineValue(), ScrollBar.VERT);
    serial.add(sbar);
    serialB.add(serial, SerialPanel.RESIZABLE);
    sbar = new ScrollBar(textView.getFirstCharValue(), ScrollBar.HORIZ);
    serialB.add(sbar);

    SerialPanel serialC = new SerialPanel(SerialPanel.HORIZ);
    serialC.add(serialB, SerialPanel.RESIZABLE);

    SerialPanel buttonSerial = new SerialPanel(SerialPanel.VERT);
    buttonSerial.setGap(new Dimension(4, 4));

    buttonSerial.add(new Button(addDrukuj));
    buttonSerial.add(new Button(copy2clipboard));

    // Action 0 from ClosableWindow serves as the translated cancel button.
    getAction(0).setLabel(Application.app.translate("QLINE", "Anuluj"));
    buttonSerial.add(new Button(getAction(0)));

    serialC.add(buttonSerial);

    WindowPanel fp = getFrame();
    fp.setChild(serialC);
    fp.getTitleParam().set(Application.app.translate("QLINE", "Podgląd pliku tekstowego:") + " " + filename);

    fp.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE),  new MethodProc(this, "finish"));
    fp.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_P), addDrukuj);
    fp.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_C), copy2clipboard);
  }
  //________________________________________
  public void setPrintParamsRecord(ReadOnlyRecord printParams)
  {
    params = printParams;
  }
  //________________________________________
  public void _doPrint()
  {
    // A new record is built on every call. TEXT_SRC and print_file both carry the file name, and
    // the source is read as CP1250 whatever converter the view uses. The text goes through the
    // print_file.qt template with no page range and no XLS export.
    Record params = new Record();
    params.put("PRINT_TYPE", "SELECT");
    params.put("RANGE", "FALSE");
    params.put("TARGET", "PRINT");
    params.put("XLS_EXPORT", "FALSE");
    params.put("TEXT_SRC", filename);
    params.put("SRC_ENCODING", "CP1250");
    params.put("QTENBERG_SRC", "qtenberg/standard/print_file.qt");
    params.put("ADDITIONAL_PARAMS", Record.createOneElementRecord("print_file", new AutFunString(filename)).makeFinal());
    // The launcher is given this window and its modal parent and is then run; all further print
    // choices happen inside it.
    PrintOutLauncher launcher = new PrintOutLauncher(Window.getModalParentFromWindow(this), this, null, params);
    launcher.runPrintLauncher();
  }
  //________________________________________
  public void _copy2clipboard()
  {
    // The whole file is read into one string, so it is held in memory in full; the clipboard gets
    // no owner callback, so nothing here learns when ownership is lost.
    String strVal = textView.readWholeFile();
    Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection trans = new StringSelection(strVal);
    clip.setContents(trans, null);
  }
  //________________________________________
  public void finish()
  {
    // Stops the frame's modal loop, as Escape does.
    getFrame().stopModal();
  }

}
