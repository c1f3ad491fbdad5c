/*
 * Combines a type-ahead editor with a main editor that holds the field's real value, so a value
 * can be looked up by several search fields. Typed text goes to the FastVocSuffler. A reported
 * match arrives through suffled, which sets the main value, highlights the matching search button,
 * and copies or clears dependent record fields. Changes to the main value from elsewhere flow back
 * into the editor text. Change listeners are attached only between doRootSet and doRootRemove. The
 * side button runs this control, which gives the browser action to the field's startup procedure.
 */
package qline.recordedit.fieldcontrol;

import qline.basics.Action;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Pair;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.recordedit.FieldControlManager;
import qline.recordedit.FieldInfo;
import qline.recordedit.RecordEditRecordManager;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.ColorScheme3d;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.bricks.PushButton;
import qline.win.bricks.SignButton;
import qline.win.bricks.StringEdit;
import qline.win.bricks.SuffleStringEdit;
import qline.win.layout.ProportionalPanel;
import qline.win.layout.SerialCutPanel;
import qline.win.layout.SerialPanel;

public class FastVocFieldControl extends BasicConductor
        implements FieldControl, Runnable
{
  /**
   * Column of search-field buttons; hideButtons can detach it.
   */
  private ProportionalPanel buttonsPanel;
  private SuffleStringEdit ediCtrl;
  private StringEdit mainCtrl;
  /**
   * Receives the typed text for validation on every editor or search-button change.
   */
  private FastVocSuffler suffler;
  /**
   * action is the browser-running Action passed in; myAction runs this control and starts with
   * action's enabled state.
   */
  private Action action, myAction;

  /**
   * Listener instances are kept so doRootRemove can remove exactly the ones doRootSet added.
   */
  private Runnable ediChange, mainChange;
  private FieldControlManager fldmgr;
  /**
   * Pairs of search field id and its PushButton, in the order they were added.
   */
  private Array searchFields;
  /**
   * Field read from a matched record to get the main value.
   */
  private String mainField;
  /**
   * Record field that receives value and whose dependent fields are copied or cleared.
   */
  private String parentField;
  /**
   * Id of the highlighted search field; null when none is highlighted.
   */
  private String searchFieldId;
  /**
   * Last known main value, compared to skip main-parameter changes that repeat it.
   */
  private String value;

  /**
   * Normal and highlighted styles for the search buttons, filled by setTextColor and setFont.
   */
  private ColorScheme3d normalColor;
  private ColorScheme3d activeColor;
  private Font normalFont;
  private Font activeFont;
  ProportionalPanel panel;

  public FastVocFieldControl(SuffleStringEdit ediCtrl,
                             StringEdit mainCtrl,
                             FastVocSuffler suffler,
                             Action runBrowser,
                             FieldControlManager fldmgr,
                             String mainSearchField,
                             String parentField
  )
  {
    mainField = mainSearchField;
    this.parentField = parentField;

    this.mainCtrl = mainCtrl;
    this.ediCtrl = ediCtrl;
    this.suffler = suffler;
    action = runBrowser;
    this.fldmgr = fldmgr;
    myAction = new Action(this, action.isEnabled());
    // Read before any listener exists, so later main changes are compared against it.
    value = getMainParam().getString();

    searchFields = new Array();
    ediChange = new MethodProc(this, "onEdiCtrlValueChange");
    mainChange = new MethodProc(this, "onMainCtrlValueChange");

    SignButton button = new SignButton(myAction, 0);

    panel = new ProportionalPanel(ProportionalPanel.HORIZ);
    buttonsPanel = new ProportionalPanel(ProportionalPanel.VERT);
    panel.add(buttonsPanel);

    SerialPanel serial = new SerialCutPanel(SerialPanel.VERT);
    panel.add(serial);
    serial.add(ediCtrl, SerialPanel.RESIZABLE);
    serial.add(button);

    setChild(panel);
    // Must run after searchFields exists, because setTextColor walks it; it also sets the colours
    // and fonts addButton needs.
    setTextColor(Win.DEFAULT_COLOR_3D.getArea());
    setFont(Win.DEFAULT_FONT);
  }

  public void hideButtons()
  {
    // Skips removal when the panel is already detached, so repeated calls do nothing.
    if (buttonsPanel.hasParent()) panel.remove(buttonsPanel);
  }

  protected void doRootSet()
  {
    // value and the editor text are synced before the listeners attach, so this copy does not
    // trigger validation here.
    value = getMainParam().getString();
    getEdiParam().set(getMainParam().get());

    super.doRootSet();

    getEdiParam().addChangeProc(ediChange);
    getMainParam().addChangeProc(mainChange);
    // Fires the main parameter's change procs once; value already matches, so this control's
    // handler acts only when the value is null.
    getMainParam().runChangeProc();
  }

  protected void doRootRemove()
  {
    super.doRootRemove();
    // Removes the listeners so a detached control stops reacting to parameter changes.
    getEdiParam().removeChangeProc(ediChange);
    getMainParam().removeChangeProc(mainChange);
  }

  public Array getSearchFieldsSpec()
  {
    return searchFields;
  }

  /**
   * Each button's parameter gets a listener that revalidates the typed text, so pressing a button
   * re-runs the suffler.
   */
  public void addButton(String name, String fieldId)
  {
    PushButton button = new PushButton(new Param(1), name);
    // A button for the field that is already active is highlighted at once.
    if (fieldId.equals(searchFieldId)) {
      setButtonStyle(button, true);
    } else {
      setButtonStyle(button, false);
    }
    searchFields.add(new Pair(fieldId, button));
    button.setIsFocusTraversable(false);
    button.getParam().addChangeProc(new MethodProc(this, "onEdiCtrlValueChange"));
    buttonsPanel.add(button);
  }

  private void setButtonStyle(PushButton button, boolean active)
  {
    if (active) {
      button.setColor(activeColor);
      button.setFont(activeFont);
    } else {
      button.setColor(normalColor);
      button.setFont(normalFont);
    }
  }

  /**
   * Linear search; returns null when no button was added for the id.
   */
  private PushButton getButton(String fieldId)
  {
    for (int i = 0; i < searchFields.getSize(); i++) {
      Pair p = (Pair) searchFields.get(i);
      String fld = (String) p.getLeft();
      if (fld.equals(fieldId)) {
        return (PushButton) p.getRight();
      }
    }
    return null;
  }

  public void makeEdiCtrlEmpty()
  {
    getEdiParam().set("");
  }

  /**
   * Shows validity through the editor font and then rewrites the record. It takes the current
   * record overlaid with every edited parameter and puts value under parentField. It then copies
   * looked-up fields via searchAndCopy, or clears the copy-to fields. Finally it puts value again,
   * so the result always ends with value under parentField.
   */
  private void setIfFieldValid(boolean valid)
  {
    if (valid) {
      ediCtrl.setFont(activeFont);
    } else {
      ediCtrl.setFont(normalFont);
    }


    RecordEditRecordManager recmgr = fldmgr.getRecordEditRecordManager();

    // Without a current record only the font changes.
    if (recmgr.getCurrentRecord() == null) return;

    Record current = new Record(recmgr.getCurrentRecord());
    fldmgr.getRecordEditParamsManager().writeRecord(current);

    current.put(parentField, value);
    Record result = new Record(current);

    if (valid) {
      fldmgr.getRecordEditTabDefBlock().searchAndCopy(parentField, current, result, true);
    } else {
      fldmgr.getRecordEditTabDefBlock().clearCopyToFields(parentField, result);
    }

    result.put(parentField, value);

    recmgr.setRecord(result);
  }

  public void suffled(String fieldId, FinalRecord rec)
  {
    String newValue;
    String searchField;
    boolean fieldValid;

    // A null record or field id counts as no match: value becomes empty, nothing is highlighted
    // and the copied fields are cleared.
    if (rec == null || fieldId == null) {
      searchField = null;
      fieldValid = false;
      newValue = "";
    } else {
      newValue = rec.getString(mainField);
      searchField = fieldId;
      fieldValid = true;
    }

    setActiveSearchField(searchField);
    // value is set before the main parameter, so if that set fires onMainCtrlValueChange, the
    // handler finds an equal value and leaves the typed text alone.
    value = newValue;
    getMainParam().set(value);
    setIfFieldValid(fieldValid);
  }

  private void setActiveSearchField(String fieldId)
  {
    // Acts only when the id changes: for example, going from A to B restyles A as normal and B as
    // active, while B to B does nothing; null clears the highlight.
    if (searchFieldId == null || !searchFieldId.equals(fieldId)) {
      if (searchFieldId != null) {
        setButtonStyle(getButton(searchFieldId), false);
      }
      searchFieldId = fieldId;
      if (searchFieldId != null) {
        setButtonStyle(getButton(searchFieldId), true);
      }
    }
  }

  public void onEdiCtrlValueChange()
  {
    suffler.validateOnFieldChange(getEdiParam().getString());
  }

  public void onMainCtrlValueChange()
  {
    String newVal = getMainParam().getString();

    // Runs only for a value that differs from the one last seen. It mirrors the value into the
    // editor. An empty or null value clears the highlight and dependent fields; a non-empty one
    // highlights mainField's button and copies dependent fields.
    if (value == null || !value.equals(newVal)) {
      value = newVal;
      getEdiParam().set(value);
      if (value == null || value.equals("")) {
        setActiveSearchField(null);
        setIfFieldValid(false);
      } else {
        setActiveSearchField(mainField);
        setIfFieldValid(true);
      }
    }
  }

  /**
   * Locks the editor, the side button's action and every search button together.
   */
  public void setReadOnly(boolean readOnly)
  {
    ediCtrl.setReadOnly(readOnly);
    myAction.setEnabled(!readOnly);
    for (int x = 0; x < searchFields.getSize(); x++) {
      Pair p = (Pair) searchFields.get(x);
      PushButton button = (PushButton) p.getRight();
      button.setReadOnly(readOnly);
    }
  }

  public void run()
  {
    // Finds this control's FieldInfo and installs the browser action as its startup procedure. It
    // runs that procedure now if the field has focus; otherwise it requests focus first. If no
    // entry matches, nothing happens.
    ReadOnlyArray ro = fldmgr.getControlArray();
    for (int i = 0; i < ro.getSize(); i++) {
      FieldInfo fldinfo = (FieldInfo) ro.get(i);
      if (fldinfo.getControl() == this) {
        fldinfo.setStartupProc(action, true);

        if (fldinfo.hasKeyFocus()) {
          fldinfo.runStartupProc();
        } else {
          fldinfo.needKeyFocus();
          fldinfo.traversFocusToFirst();
        }

        return;
      }
    }
  }

  public void setBackgroundColor(Color c)
  {
    ediCtrl.setBackgroundColor(c);
  }

  public void setCapital(boolean state)
  {
    ediCtrl.setCapital(state);
  }

  public void setFCapital(boolean state)
  {
    ediCtrl.setFCapital(state);
  }

  public void setTextColor(Color c)
  {
    // Despite the name, this sets the search-button colours: normal from c, active brightened by
    // 40. Every existing button is reset to the normal style.
    normalColor = new ColorScheme3d(c);
    activeColor = new ColorScheme3d(normalColor.getArea().brighter(40));
    for (int x = 0; x < searchFields.getSize(); x++) {
      Pair p = (Pair) searchFields.get(x);
      PushButton button = (PushButton) p.getRight();
      setButtonStyle(button, false);
    }
  }

  public void setPanelColor(Color c)
  {
  }

  private Param getMainParam()
  {
    return mainCtrl.getParam();
  }

  private Param getEdiParam()
  {
    return ediCtrl.getParam();
  }

  public void setFont(Font font)
  {
    normalFont = font;
    // The active font keeps the name and size of font with style 1; the editor and normal buttons
    // use font itself.
    activeFont = new Font(font.getName(), 1, font.getSize());
    ediCtrl.setFont(font);
  }

  public Rectangle getAbsoluteRectangle()
  {
    // Position and focus come from the main editor, not the type-ahead editor.
    return mainCtrl.getAbsoluteRectangle();
  }

  public void needKeyFocus()
  {
    mainCtrl.needKeyFocus();
  }
}
