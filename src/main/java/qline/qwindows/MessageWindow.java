/*
 * Builds a modal message box whose buttons are given by a style array of the bit values YES, NO,
 * CANCEL and OK. Button labels come from getNames in the same order as the style entries. Each
 * button runs a ButtonRunner that stores its style value in result and stops the modal loop.
 * runModal clears result to 0 before entering the loop, so getResult returns 0 when the window
 * closes without a button press. The first letter of each label becomes a key shortcut, and the
 * arrow keys move focus between buttons.
 */
package qline.qwindows;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalIntArray;
import qline.basics.IntArray;
import qline.basics.MethodProc;
import qline.config.ConfigTableFieldSHORTCUT;
import qline.qwindows.engine.Window;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.ModalParent;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.MultilineLabel;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

public class MessageWindow extends Window
{ public static final int YES=1;
  public static final int NO=2;
  public static final int CANCEL=4;
  public static final int OK=8;

  Object label=null;
  /**
   * Ready-made button sets; the order of the values is the order of the buttons and of their
   * names.
   */
  public static final FinalIntArray
  STYLE_OK=new IntArray(new int[] { OK }).makeFinal(),
  STYLE_YES_NO=new IntArray(new int[] { YES, NO }).makeFinal(),
  STYLE_YES_NO_CANCEL=new IntArray(new int[] { YES, NO, CANCEL }).makeFinal(),
  STYLE_OK_CANCEL=new IntArray(new int[] { OK, CANCEL }).makeFinal();

  public static final String
  NAME_OK = "Ok",
  NAME_CANCEL = "Anuluj",
  NAME_YES = "Tak",
  NAME_NO = "Nie";


  /** Okno z komunikatem i samym przyciskiem OK.
   */
  public MessageWindow (String message) {
    this("QLINE", message, STYLE_OK);
  }

  /** Initializes message window with buttons given by style;
   * the first button is selected by default.
   */
  public MessageWindow (String title, String message, FinalIntArray style) {
    // The first style value becomes the default button, for example YES for STYLE_YES_NO.
    this(title, message, style, getNames(style), style.get(0));
  }

  /** Initializes message window with buttons given by style
   * and the given button selected by default.
   */
  public MessageWindow (String title, String message, FinalIntArray style,
                        int firstElement) {
    this(title, message, style, getNames(style), firstElement);
  }


  private FinalIntArray style;
  private int result;

  /** Otwiera okno z komunikatem i przyciskami.
   * @param title nagłówek okna
   * @param message treść komunikatu
   * @param names nazwy przycisków
   * @param style symbole przycisków (to co dostajemy w akcji po kliknięciu)
   * @param firstElement przycisk który jest domyślnie wybrany przy rozwinięciu
   */
  public MessageWindow (String title, String message, FinalIntArray style,
                        FinalArray names, int firstElement)
  {
    super("Mesg");
    this.style=style;
    setTitle(title);
    // A firstElement that is not in style gives -1, as the checks below treat it, and then no
    // button gets entry focus.
    int firstIndex=style.find(firstElement);
    SerialPanel serial=new SerialPanel(SerialPanel.HORIZ);
    frame.setChild(serial);

    // A message containing '\n' gets a MultilineLabel; setFont and setTextColor later cast label
    // according to which branch ran.
    if (message.indexOf('\n')==-1) {
      Label messageLabel=new Label(message);
      label=messageLabel;
      serial.add(messageLabel);
    }
    else {
      MultilineLabel messageLabel=new MultilineLabel(message);
      label=messageLabel;
      serial.add(messageLabel);
    }

    serial.setGap(new Dimension(5,5));
    serial.setBackgroundColor(Win.CONTROL_AREA_COLOR);

    SerialPanel buttonPanel=new SerialPanel(SerialPanel.VERT);
    buttonPanel.setGap(new Dimension(5,5));
    serial.add(new Panel3d(new Panel3d(buttonPanel, Graph3d.RAISED_TOOLBAR),
                           Graph3d.LOWERED_TOOLBAR));
    buttonPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    int escAction=-1;
    if (style.getSize()==1) escAction=0;
    if (escAction==-1 && style.find(CANCEL)!=-1) escAction=style.find(CANCEL);
    if (escAction==-1 && style.find(NO)!=-1) escAction=style.find(NO);
    for (int i=0; i<style.getSize(); i++) {
      int element=style.get(i);
      // The action carries the style value, not the index, so with STYLE_OK_CANCEL the second
      // button sets result to CANCEL (4).
      Action act=new Action(new ButtonRunner(element), true);
      act.setLabel(names.getString(i));
      // skrót klawiszowy z pierwszej litery nazwy przycisku
      String keyIdent=(names.getString(i)+" ").substring(0,1);
      frame.addKeyShortcut(
        new KeyShortcut(0, ConfigTableFieldSHORTCUT.createVkKey(keyIdent)),
        act);

      Button button=new Button(act);
      // i counts style positions, the same positions that find used to give firstIndex.
      if (i==firstIndex) frame.setEntryFocus(button.getKeyFocusClient());
      buttonPanel.add(button);
    }

    /* Strzałki przenoszą fokus między przyciskami.
       */
    frame.addKeyShortcut(new KeyShortcut(0,Input.VK_LEFT),
      new MethodProc(frame, "traversFocusBackward"));
    frame.addKeyShortcut(new KeyShortcut(0,Input.VK_RIGHT),
      new MethodProc(frame, "traversFocusForward"));

    Runnable escapeAction=null;
  }



  /**
   * Writes into the enclosing window's result, which getResult reads after the modal loop ends.
   */
  public class ButtonRunner implements Runnable
  { private int bstatus;

public ButtonRunner (int status) { bstatus=status; }

    public void run ()
    { result=bstatus;
      stopModal();
    }
  }

  private boolean hasKeyFocus (Button button) {
    if (button==null) return false;
    return button.hasKeyFocus();
  }


  /**
   * Only the four button constants get a label, each translated with "QLINE" as the first
   * argument.
   */
  private static FinalArray getNames (FinalIntArray style) {
    Array names = new Array();
    for (int i=0; i<style.getSize(); i++) {
      int element=style.get(i);
      switch (element) {
        case OK: names.add(Application.app.translate("QLINE", NAME_OK)); break;
        case YES: names.add(Application.app.translate("QLINE", NAME_YES)); break;
        case NO: names.add(Application.app.translate("QLINE", NAME_NO)); break;
        case CANCEL: names.add(Application.app.translate("QLINE", NAME_CANCEL));
          break;
      }
    }
    return names.makeFinal();
  }

  public void runModal (ModalParent mp) {
    // The reset keeps a value from an earlier run from showing up in this one.
    result=0;
    frame.runModal(mp);
  }

  public void stopModal () {
    frame.stopModal();
  }

  public int getResult () {
    return result;
  }

  /**
   * The constructor sets label in both branches, so here it is either a Label or a MultilineLabel
   * and never null.
   */
  public void setFont (Font font) {
    if (label instanceof MultilineLabel)
      ((MultilineLabel) label).setFont(font);
    else
      ((Label) label).setFont(font);
  }

  public void setTextColor (Color c) {
    if (label instanceof MultilineLabel)
      ((MultilineLabel) label).setTextColor(c);
    else
      ((Label) label).setTextColor(c);
  }
}
