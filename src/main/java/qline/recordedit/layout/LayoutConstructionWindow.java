/*
 * Edits the layout source text of a record-edit table and rebuilds the live layout from it. The
 * text lives in Param p and is shown in a DescStringEdit. Shortcuts insert field names or layout
 * keywords at the cursor, load the table's stored layout, or save and load a fixed work file.
 * updateRecedit parses the text with LayoutElement.createElement and turns the tree into a
 * component with LayoutBuilder. It installs that component as the child of layoutConductor,
 * replacing the previous one, and reports failures in a message box.
 */
package qline.recordedit.layout;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.FinalArray;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.StringUtil;
import qline.config.BasicTokenizer;
import qline.config.DefineTokenizer;
import qline.config.SyntaxErrorException;
import qline.config.Tokenizer;
import qline.io.BinaryFile;
import qline.io.BufferedInputStream;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.InputStream;
import qline.io.InputStreamReader;
import qline.io.OutputStreamWriter;
import qline.io.Reader;
import qline.qwindows.ListWindow;
import qline.qwindows.MessageWindow;
import qline.qwindows.ModalButtonsWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditRecordManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.BasicConductor;
import qline.scm.Font;
import qline.scm.Segment;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.DescStringEdit;
import qline.win.conductors.KeyShortcut;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

public class LayoutConstructionWindow extends Window {
  private Param p;
  private ModalButtonsWindow mb;
  private RecordEditRecordManager recmgr;
  private RecordEditTabDefBlock retdb;
  private FieldControlManager fldmgr;
  private BasicConductor layoutConductor;
  /**
   * Tells whether layoutConductor holds a child that must be removed before a rebuild. It starts
   * true, so the first rebuild removes the child the conductor holds on entry.
   */
  private boolean haslChild = true;
  private DescStringEdit descEdit;
  
  public LayoutConstructionWindow(String layout, RecordEditRecordManager recmgr, RecordEditTabDefBlock retdb, FieldControlManager fldmgr, BasicConductor layoutConductor) {
    super("LAYOUT_CONSTR");
    this.recmgr = recmgr;
    this.retdb = retdb;
    this.fldmgr = fldmgr;
    this.layoutConductor = layoutConductor;
    p = new Param();
    p.set(layout);
    SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
    descEdit = new DescStringEdit(p, -1, 200, 15);
    descEdit.setFont(new Font(Win.MONOSPACED_FONT, 0, Win.DEFAULT_FONT_SIZE));
    sp.add(descEdit, SerialPanel.RESIZABLE);
    // The button and the Ctrl+L shortcut share this action. Like the shortcuts below, it names its
    // target method by a string, so renaming updateRecedit or an underscore method also needs that
    // string changed.
    Action act = new Action(new MethodProc(this, "updateRecedit"), true, Application.app.translate("QLINE", "buduj")); 
    sp.add(new Button(act));
    mb = new ModalButtonsWindow(this);
    sp.add(mb.getFrame());
    // Ctrl + M, G, D, S, X, [
    frame.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_L), act);
    frame.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_F), new MethodProc(this, "_insertField"));
    frame.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_C), new MethodProc(this, "_insertCommand"));
    frame.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_R), new MethodProc(this, "_cfgLoad"));
    frame.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_W), new MethodProc(this, "_workWrite"));
    frame.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_Z), new MethodProc(this, "_workLoad"));
    frame.setChild(sp);
  }

  
  public boolean getResult() {
    if (mb.getResult() == ModalButtonsWindow.OK) return true;
    return false;
  }
  
  
  /**
   * Returns the entry picked in a centred list window, or null when the window reports -1;
   * insertString then ignores the null.
   */
  private String getChosenString(FinalArray fields) {
    ListWindow lw = new ListWindow(fields);
    lw.runCenter(this);
    int pos = lw.getResult();
    if (pos == -1) return null;
    return fields.getString(pos);
  }
  
  /**
   * Splices s into the text at the editor's absolute cursor position and moves the cursor to just
   * after it. For example, "AB" with the cursor at 1 and s "xyz" becomes "AxyzB" with the cursor
   * at 4.
   */
  private void insertString(String s) {
    if (s == null) return;
    int pos = descEdit.getCursorAbsPos();
    String all = p.getString("");
    StringUtil utl = new StringUtil(all);
    utl.insert(pos, s);
    p.set(utl.toString());
    descEdit.setCursorAtAbsPos(pos + s.length());
  }
  
  
  public void _insertField() {
    String s = getChosenString(retdb.getTabDefinitionBlock().getAllTableFields().makeFinal());
    insertString(s);
  }
  
  
  public void _insertCommand() {
    String s = getChosenString(LayoutElement.getCommandList());
    insertString(s);
  }
  

  /**
   * Removes the old child and clears haslChild before parsing. If parsing or building then fails,
   * the conductor has no child and the next call skips removeChild. The flag becomes true only
   * after the new child is set.
   */
  public void updateRecedit() {
    Tokenizer t = null;
    try {
      LayoutBuilder layoutBuilder = new LayoutBuilder(recmgr, retdb, fldmgr);
      if (haslChild) layoutConductor.removeChild();
      haslChild = false;
      t = new DefineTokenizer(new BasicTokenizer(p.getString()));
      // The root element gets the table's module and name as its declaration point, and
      // createLayout is called with null as its second argument.
      layoutConductor.setChild(layoutBuilder.createLayout(LayoutElement.createElement(retdb.getTabDefinitionBlock().getModule(), retdb.getName(), t), null));
      haslChild = true;
    } catch (Throwable e) {
      long pos = 0;
      e.printStackTrace();
      if (e instanceof SyntaxErrorException) {
        // Puts the cursor one character before the tokenizer's previous read count, never below 0.
        // A count of 42 gives 41 and a count of 0 gives 0; if the tokenizer was never created, the
        // cursor goes to 0.
        if (t != null) pos = Math.max(t.getPrevCharsRead() - 1L, 0L); 
        descEdit.setCursorAtAbsPos((int)pos);
      }
      Application.app.messageBox(Window.getModalParentFromWindow(this), Application.app.translate("QLINE", "Błąd!"), e.toString(), MessageWindow.STYLE_OK);
    }
  }


  public void _cfgLoad() {
    Segment seg = retdb.getLayoutFilePosition();
    if (seg == null) return;
    ReadOnlyArray arr = retdb.getTabDefinitionBlock().getHeaderRec().getArray("LAYOUT");
    // The layout file name is entry 3 of the header record's LAYOUT array; the segment supplies
    // the start (X) and length (W).
    String filename = arr.getString(3);
    BinaryFile f = new BinaryFile(filename, 1);
    InputStream in = f.openInputStream(seg.getX());
    Reader re = new InputStreamReader(in);
    StringUtil util = new StringUtil("");
    // The limit counts bytes read, not characters. Carriage returns are dropped, so the loaded
    // text separates lines with \n only, as _workLoad does.
    while (re.getBytesRead() < seg.getW()) {
      char c = (char)re.read();
      if (c != '\r') util.append(c);
    }
    re.dispose();
    p.set(util.toString());
  }


  
  /**
   * Saves the text to workshop.qcon, replacing any older copy. Each \n goes through writeln, so
   * the file holds the writer's line ending; _workLoad drops any \r, so a \r\n ending reads back
   * as \n.
   */
  public void _workWrite() {
    String s = p.getString();
    File f = new File("workshop.qcon");
    if (f.exists()) f.delete();
    OutputStreamWriter wri = new OutputStreamWriter(new BufferedOutputStream(f.openOutputStream(false)));
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == '\n') {
        wri.writeln();
      } else {
        wri.write(s.charAt(i));
      }
    }
    wri.close();
  }
  
  
  /**
   * Reads workshop.qcon until read returns -1; if the file is missing, the text stays unchanged.
   */
  public void _workLoad() {
    File f = new File("workshop.qcon");
    if (!f.exists()) return;
    InputStream in = new BufferedInputStream(f.openInputStream());
    Reader re = new InputStreamReader(in);
    StringUtil util = new StringUtil("");
    for (int ci = re.read(); ci != -1; ci = re.read()) {
      char c = (char)ci;
      if (c != '\r') util.append(c);
    }
    re.dispose();
    p.set(util.toString());
    
  }
}
