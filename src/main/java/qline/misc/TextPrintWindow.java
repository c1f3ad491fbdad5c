/*
 * Shows a text file in a scrollable view beside a panel of print options, and sends the file to a
 * printer port. The constructor ties the view to two scroll bars and binds the page-range radio,
 * the page edits and the copy count to Param objects. It also registers Escape, Ctrl+P and F10.
 * Printing runs through _doPrint, which first needs a printer settings record: either one passed
 * to setPrintParamsRecord, or one the user fills in through _showPrintInfo, which also saves it as
 * a system record. Those settings pick the port and the output converter, and TxtCopier then
 * copies the file once per requested copy.
 */
package qline.misc;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;
import qline.io.TxtCopier;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.WindowPanel;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.ModalParent;
import qline.win.Win;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.Button;
import qline.win.bricks.IntegerEdit;
import qline.win.bricks.Label;
import qline.win.conductors.ClickCatchPanel;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.RadioPanel;
import qline.win.graph_conductors.ScrollBar;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

public class TextPrintWindow extends ClosableWindow
{
  /**
   * Grey background for the page-number edits while they are read-only, so that state is visible.
   */
  private Color READONLY_COLOR = new Color(210, 210, 210);

  private String filename;
  private ReadOnlyRecord params; //params=null oznacza, ze uzytkownik jeszcze nie uzupelnil tabeli

  /**
   * Values of the option controls; _doPrint reads them through getInt with a fallback argument: 1
   * for the pages and the copy count, 0 for the radio.
   */
  private Param fromPageParam;
  private Param toPageParam;
  private Param radioParam;
  private Param kopieParam;

  /**
   * Kept as fields so _runRadioChange can switch their read-only state and colour.
   */
  private IntegerEdit fromPage;
  private IntegerEdit toPage;

  //________________________________________
  public TextPrintWindow(String filename)
  {
    this(filename, null);
  }
  //________________________________________
  public TextPrintWindow(String filename, ByteToCharConverter b2c)
  {
    super("TEXTVIEW");
    this.filename = filename;
    TextFileView textView = new TextFileView();
    // b2c may be null, as the one-argument constructor passes it; it only governs how the view
    // decodes the file, since the printed bytes use the source standard fixed in _doPrint.
    textView.setFile(filename, b2c);

    ClickCatchPanel mousep = new ClickCatchPanel();
    mousep.setChild(textView);
    // A click anywhere over the view gives the view keyboard focus.
    mousep.setClickCatchProc(new MethodProc(textView, "needKeyFocus"));

    SerialPanel serial = new SerialPanel(SerialPanel.VERT);
    // The very large preferred size lets the text area take all the space left over by the option
    // panel and the scroll bars.
    serial.add(new PrefSizePanel(mousep, 5000, 5000), SerialPanel.RESIZABLE);

    SerialPanel serialB = new SerialPanel(SerialPanel.HORIZ);
    // Each scroll bar shares a value with the view, the vertical one its first visible line and
    // the horizontal one its first visible column, so moving either one changes what the view
    // shows.
    ScrollBar sbar = new ScrollBar(textView.getFirstLineValue(), ScrollBar.VERT);
    serial.add(sbar);
    serialB.add(serial, SerialPanel.RESIZABLE);
    sbar = new ScrollBar(textView.getFirstCharValue(), ScrollBar.HORIZ);
    serialB.add(sbar);

    SerialPanel serialC = new SerialPanel(SerialPanel.HORIZ);
    serialC.add(serialB, SerialPanel.RESIZABLE);

    SerialPanel buttonSerial = new SerialPanel(SerialPanel.VERT);
    buttonSerial.setGap(new Dimension(4, 4));

    // One Action backs the print button and both the Ctrl+P and F10 shortcuts, so all three run
    // _doPrint.
    Action addDrukuj = new Action(new MethodProc(this, "_doPrint"), true, Application.app.translate("QLINE", "Drukuj"));
    buttonSerial.add(new BubbleHelp(new Button(addDrukuj), Application.app.translate("QLINE", "Klawisz F10")));

    // Action 0 comes from ClosableWindow; it is relabelled and reused as the cancel button.
    getAction(0).setLabel("Anuluj");
    buttonSerial.add(new Button(getAction(0)));

    SerialPanel serialD = new SerialPanel(SerialPanel.VERT);
    serialD.setGap(new Dimension(4, 4));
    // 0 selects all pages and 1 a page range; the change procedure keeps the page edits in step
    // with that choice.
    radioParam = new Param(0);
    radioParam.addChangeProc(new MethodProc(this, "_runRadioChange"));
    RadioPanel radioP = new RadioPanel(radioParam, SerialPanel.VERT);
    radioP.addRadio("Wszystkie strony", 0);
    radioP.addRadio("Od strony do strony", 1);
    serialD.add(radioP);

    SerialPanel serialH = new SerialPanel(SerialPanel.VERT);
    serialH.setGap(new Dimension(4, 4));
    serialH.add(new Label("Od strony"));
    fromPageParam = new Param(1);
    fromPage = new IntegerEdit(fromPageParam, 3);
    serialH.add(new Panel3d(fromPage, Graph3d.LOWERED_TOOLBAR));
    serialH.add(new Label("Do strony"));
    toPageParam = new Param(1);
    toPage = new IntegerEdit(toPageParam, 3);
    serialH.add(new Panel3d(toPage, Graph3d.LOWERED_TOOLBAR));

    SerialPanel serialE = new SerialPanel(SerialPanel.VERT);
    serialE.setGap(new Dimension(4, 4));
    serialE.add(new Label("Kopie"));
    kopieParam = new Param(1);
    IntegerEdit kopie = new IntegerEdit(kopieParam, 2);
    serialE.add(new Panel3d(kopie, Graph3d.LOWERED_TOOLBAR));

    SerialPanel serialF = new SerialPanel(SerialPanel.VERT);
    serialF.setGap(new Dimension(4, 4));
    serialF.add(new Panel3d(serialD, Graph3d.LOWERED_TOOLBAR));
    serialF.add(new Panel3d(serialH, Graph3d.LOWERED_TOOLBAR));
    serialF.add(new Panel3d(serialE, Graph3d.LOWERED_TOOLBAR));

    SerialPanel serialG = new SerialPanel(SerialPanel.VERT);
    serialG.setGap(new Dimension(4, 4));
    serialG.add(buttonSerial);
    serialG.add(serialF);

    serialC.add(serialG);

    WindowPanel fp = getFrame();
    fp.setChild(serialC);
    fp.getTitleParam().set(Application.app.translate("QLINE", "Podgląd pliku tekstowego:") + " " + filename);

    // Escape ends the frame's modal run through finish.
    fp.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE),  new MethodProc(this, "finish"));
    fp.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_P), addDrukuj);
    fp.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), addDrukuj);

    // Run once by hand so that the initial choice, all pages, already locks and greys the page
    // edits.
    radioParam.runChangeProc();
  }
  //________________________________________
  public void setPrintParamsRecord(ReadOnlyRecord printParams)
  {
    params = printParams;
  }
  //________________________________________
  private void _showPrintInfo()
  {
    // Opens an insert-mode editor on the DRUKARKI table, prefilled from the saved system record
    // when one exists, and keeps what the user accepts.
    TabDefinitionBlock tab = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock("DRUKARKI");
    RecordEditTabDefBlock recDef = new RecordEditTabDefBlock(tab);
    RecordEditWindow recEd = new RecordEditWindow(recDef, false, RecordEditWindow.EDIT_STATUS_INSERT, this);

    ReadOnlyRecord rr = Application.app.getParamsEngine().getSystemRecord("DRUKARKI",true);
    Record record;
    if (rr==null) record = new Record();
             else record = new Record(rr);
    // The stream field is set to 0, and both it and the XLS export field are locked, so the user
    // cannot change either one here.
    recEd.getFieldControlManager().getFieldControl("XLSEXPORT").setReadOnly(true);
    recEd.getFieldControlManager().getFieldControl("STRUMIEN").setReadOnly(true);
    record.put("STRUMIEN", 0);
    recEd.setRecord(record);

    recEd.runCenter(Window.getModalParentFromWindow(this), this);

    // A non-null result is saved as the system DRUKARKI record. A null result leaves params null,
    // so _doPrint stops and the next print attempt opens this editor again.
    ReadOnlyRecord result = recEd.getResult();
    if (result!=null) {
      Application.app.getParamsEngine().putSystemRecord("DRUKARKI", result, true);
    }

    params = result;
  }
  //________________________________________
  public void _doPrint()
  {
    // The first check fills params on demand; the second catches an editor that was closed without
    // a result.
    if (params==null) _showPrintInfo();
    if (params==null) return;

    ModalParent mp = Window.getModalParentFromWindow(this);
    TabDefinitionBlock tab = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock("DRUKARKI");
    // The port falls back to LPT1 when the record lacks it; the PL value is turned into its text
    // form through the table definition and names the output converter.
    String port = params.getString("PORT", "LPT1");
    String Pl = tab.getStringRepresentation(params.get("PL"), "PL");

    TxtCopier txt = new TxtCopier();
    txt.setDstStandard(CharToByteConverter.getInstance(Pl));
    // Source bytes are read as MAZOVIA, whatever converter the view used.
    txt.setSrcStandard(ByteToCharConverter.MAZOVIA);

    // The copy count is re-read on each pass, and a count of 0 or less prints nothing. With the
    // radio at 0 the whole file goes out through copyWithBar; otherwise only the chosen range is
    // sent, so from 2 to 4 with 3 copies sends pages 2 to 4 three times in a row.
    for (int i = 0; i<kopieParam.getInt(1); i++)
    {
      if (radioParam.getInt(0)==0)
           txt.copyWithBar(filename, port, mp);
      else txt.copy(filename, port, fromPageParam.getInt(1), toPageParam.getInt(1), mp);
    }
  }
  //________________________________________
  public void _runRadioChange()
  {
    // Radio value 0 locks both page edits and greys them; any other value unlocks them with the
    // normal window background.
    boolean readOnly = radioParam.getInt(0)==0;
    fromPage.setReadOnly(readOnly);  toPage.setReadOnly(readOnly);
    fromPage.setBackgroundColor(readOnly?READONLY_COLOR:Win.WINDOW_AREA_COLOR);
    toPage.setBackgroundColor(readOnly?READONLY_COLOR:Win.WINDOW_AREA_COLOR);
  }
  //________________________________________
  public void finish()
  {
    // Only stops the frame's modal loop; it neither prints nor saves anything.
    getFrame().stopModal();
  }

}
