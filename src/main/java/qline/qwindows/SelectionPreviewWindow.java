/*
 * A closable selection window: on the left, a preview window sits in a size-fixed panel above a
 * SelectionWindow list bound to the focused and selections Params; on the right is a column of
 * buttons. Accepting, through F10, a double-click in the list or the accept button, copies the
 * focused value into accepted. The add, modify and remove setters each install a button whose
 * action runs the given procedure and then _refresh. _refresh enables or disables accept, modify
 * and remove depending on whether the selections array is empty. Buttons are inserted at
 * increasing positions, so they appear in the order they are added.
 */
package qline.qwindows;


import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;
import qline.scm.Input;

/**
 * <p>Selection window with a preview and action buttons.</p>
 */
public class SelectionPreviewWindow extends ClosableWindow
{
  /**
   * Receives the focused value on accept and is cleared again right after.
   */
  private Param accepted;
  /**
   * Value highlighted in the list; the list writes it and accept reads it.
   */
  private Param focused;
  private PrefSizePanel ps;
  private SerialPanel buttons;
  private Runnable addProc = null;
  private Runnable modifyProc = null;
  private Runnable removeProc = null;
  /**
   * Param holding the array of choices; whether it is empty drives which buttons are enabled.
   */
  private Param selections;
  /**
   * Stay null until their setters run, which is why _refresh checks each one for null.
   */
  public Action rem;
  public Action mod;
  public Action add;
  public Action acc;
  public Action can;
  private Array akcje;
  private Button acceptButton;
  /**
   * 1-based position at which the next button is inserted; starts at 0 and is incremented before
   * each insert.
   */
  private int lastButton;


  /**
   * Instance initializers run after super() but before the constructor body, so this exists when
   * buildBody passes it to the list and when the F10 shortcut is bound.
   */
  private Runnable acceptProc = new MethodProc(this, "_wybierz");


  public SelectionPreviewWindow(Param accepted, Param selections, Param focused, Window preview)
  {
    super("SelectPrev");
    this.selections = selections;
    akcje = new Array();
    this.accepted = accepted;
    this.focused = focused;

    frame.setChild(buildBody(preview));
    // Must follow buildBody, because acc is created inside buildButtons.
    _refresh();
    frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), acceptProc);
  }


  protected Component buildBody(Window preview)
  {
    SerialPanel s1 = new SerialPanel(SerialPanel.HORIZ);
    s1.setGap(new Dimension(5, 5));
    s1.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    s1.add(buildSelectionBody(preview));
    s1.add(buildButtons());
    return s1;
  }


  protected Component buildButtons()
  {
    buttons = new SerialPanel(SerialPanel.VERT);
    buttons.setGap(new Dimension(5, 5));

    acc = new Action(acceptProc, true, Application.app.translate("QLINE", "Wybierz"));
    akcje.add(acc);
    // Created here but shown only when addAcceptButton is called.
    acceptButton = new Button(acc);
    lastButton = 0;

    can = new Action(new MethodProc(this, "_anuluj"), true, Application.app.translate("QLINE", "Anuluj"));
    akcje.add(can);
    // The column starts empty; buttons appear only through the add methods.
    return new Panel3d(buttons, Graph3d.LOWERED_TOOLBAR);
  }


  protected Component buildSelectionBody(Window preview)
  {
    // Registers the preview as a child window and embeds its frame in the size panel below.
    addChild(preview);
    // lewa czesc- selectionbody
    SerialPanel s2 = new SerialPanel(SerialPanel.VERT);

    ps = new PrefSizePanel();
    ps.setChild(preview.getFrame());
    s2.add(new Panel3d(ps, Graph3d.LOWERED_TOOLBAR));

    s2.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    s2.add(new Label("  "));

    // Double-clicking a list entry runs acceptProc, just like the accept button.
    SelectionWindow sw = new SelectionWindow(focused, selections, acceptProc);

    s2.add(new Panel3d(sw.getFrame(), Graph3d.LOWERED_TOOLBAR));

    return s2;
  }


  /**
   * Ustawia procedurę modyfikacji i dodaje jej przycisk.
   * Procedura może wykorzystywać Focused.
   */

  public void setModifyProc(Runnable r, String s)
  {
    // Each call makes a new action and button, so calling it twice adds a second button.
    modifyProc = r;
    mod = new Action(new MethodProc(this, "_modify"), true, s);
    addButton(new Button(mod));
    _refresh();
  }


  public void setModifyProc(Runnable r, String s, String sBubbleHelp)
  {
    modifyProc = r;
    mod = new Action(new MethodProc(this, "_modify"), true, s);
    addButton(new Button(mod), sBubbleHelp);
    _refresh();
  }


  public void setAddProc(Runnable r, String s)
  {
    addProc = r;
    add = new Action(new MethodProc(this, "_add"), true, s);
    addButton(new Button(add));
    _refresh();
  }


  public void setAddProc(Runnable r, String s, String sBubbleHelp)
  {
    addProc = r;
    add = new Action(new MethodProc(this, "_add"), true, s);
    addButton(new Button(add), sBubbleHelp);
    _refresh();
  }


  public void setRemoveProc(Runnable r, String s)
  {
    removeProc = r;
    rem = new Action(new MethodProc(this, "_remove"), true, s);
    addButton(new Button(rem));
    _refresh();
  }


  public void setRemoveProc(Runnable r, String s, String sBubbleHelp)
  {
    removeProc = r;
    rem = new Action(new MethodProc(this, "_remove"), true, s);
    addButton(new Button(rem), sBubbleHelp);
    _refresh();
  }


  ////////////////////// wewnetrzne ///////////////////////////////////


  public void _wybierz()
  {
    // accepted holds the focused value only while this first set runs and ends up null.
    accepted.set(focused.get());
    accepted.set(null);
  }


  public void _anuluj()
  {
    // Closes the window by ending the frame's modal run.
    frame.stopModal();
  }


  public void _remove()
  {
    // Button states are re-evaluated afterwards, so they follow any change the procedure made to
    // selections.
    removeProc.run();
    _refresh();
  }


  public void _add()
  {
    addProc.run();
    _refresh();
  }


  public void _modify()
  {
    modifyProc.run();
    _refresh();
  }


  /**
   * Sets the preview size.
   */
  public void setPreviewSize(Dimension d)
  {
    // Fixes the preview panel's preferred width and height; ps exists from construction on.
    ps.defineWidth(d.getW());
    ps.defineHeight(d.getH());
  }


  /**
   * Adds a predefined accept button.
   */
  public void addAcceptButton()
  {
    addButton(acceptButton);
  }


  public void addAcceptButton(String sBubbleHelp)
  {
    addButton(acceptButton, sBubbleHelp);
  }


  public void addRefuseButton()
  {
    addButton(new Button(can));
  }


  public void addRefuseButton(String sBubbleHelp)
  {
    addButton(new Button(can), sBubbleHelp);
  }


  public void addButton(Button b)
  {
    // The pre-increment puts each new button after the ones already placed by these methods.
    addButton(++lastButton, b);
  }


  public void addButton(Button b, String sBubbleHelp)
  {
    addButton(++lastButton, b, sBubbleHelp);
  }


  private void addButton(int pos, Button b)
  {
    Array pom = new Array();
    // Moves trailing buttons aside and restores them after the insert; with [A, B, C] and pos 2
    // the result is [A, X, B, C].
    while (buttons.getChildCount() >= pos)
    {
      pom.add(buttons.getChild(buttons.getChildCount() - 1));
      buttons.remove(buttons.getChild(buttons.getChildCount() - 1));
    }
    buttons.add(b);
    while (pom.getSize() > 0)
    {
      buttons.add((Component)pom.get(pom.getSize() - 1));
      pom.remove(pom.get(pom.getSize() - 1));
    }
  }


  private void addButton(int pos, Button b, String sBubbleHelp)
  {
    Array pom = new Array();
    while (buttons.getChildCount() >= pos)
    {
      pom.add(buttons.getChild(buttons.getChildCount() - 1));
      buttons.remove(buttons.getChild(buttons.getChildCount() - 1));
    }
    buttons.add(new BubbleHelp(b, sBubbleHelp));
    while (pom.getSize() > 0)
    {
      buttons.add((Component)pom.get(pom.getSize() - 1));
      pom.remove(pom.get(pom.getSize() - 1));
    }
  }


  public void _refresh()
  {
    // Only the size of the choices list is checked, not whether anything is focused.
    if (selections.getArray().getSize() == 0)
    {
      if (acc != null)
      {
        acc.setEnabled(false);
      }
      if (mod != null)
      {
        mod.setEnabled(false);
      }
      if (rem != null)
      {
        rem.setEnabled(false);
      }
    }
    else
    {
      if (acc != null)
      {
        acc.setEnabled(true);
      }
      if (mod != null)
      {
        mod.setEnabled(true);
      }
      if (rem != null)
      {
        rem.setEnabled(true);
      }
    }
  }
}
