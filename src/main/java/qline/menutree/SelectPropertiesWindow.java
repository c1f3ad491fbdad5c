/*
 * Asks the user which properties to apply before a scope-wide change goes to the manager. One
 * checkbox is built for each settable property, pre-checked when findDifferentFields reports it as
 * changed between the new and the previous record. getResult then maps the checkbox Params back to
 * property names by index, or returns an empty list if the dialog was cancelled.
 */
package qline.menutree;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.qwindows.ModalButtonsWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Dimension;
import qline.win.bricks.Checkbox;
import qline.win.bricks.Label;
import qline.win.bricks.MultilineLabel;
import qline.win.layout.SerialPanel;

/**
 * The window sticks between {@link MTElementsPropertiesWindow} and
 * {@link MTElementsPropertiesManager} and gathers details about which
 * properties should be set.
 * 
 */
public class SelectPropertiesWindow extends Window {
  private boolean cancelled = false;
  private MTElementsPropertiesManager manager;
  /**
   * One Param per settable property, in the order of getSettableProps; getResult depends on this
   * index alignment.
   */
  private Array values = new Array(); // of Param-s

  public SelectPropertiesWindow(MTElementsPropertiesManager manager, ReadOnlyRecord is, ReadOnlyRecord was) {
    super("ParamsSelect");
    setTitle(Application.app.translate("QLINE", "Wybór parametrów, które należy zmienić"));
    this.manager = manager;
    // Fields that differ between the edited record and the last applied one start out checked.
    Array checked = manager.findDifferentFields(is, was);
    SerialPanel checkBoxPanel = getCheckBoxPanel(checked);
    ModalButtonsWindow mbw = new ModalButtonsWindow(this);
    // doCancel marks the dialog cancelled, so getResult returns an empty list.
    mbw.addCancelProc(new MethodProc(this, "doCancel"));
    SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
    sp.setGap(new Dimension(4, 4));
    sp.add(new MultilineLabel(
        Application.app.translate("QLINE",
            "Proszę o wybór elementów, które mają być nadane wszystkim\n elementom.\n"),
        '\n'));
    sp.add(checkBoxPanel);
    sp.add(new Window3d(mbw));
    frame.setChild(sp);
  }

  private SerialPanel getCheckBoxPanel(Array checked) {
    SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
    ReadOnlyArray params = manager.getSettableProps();

    // Each checkbox label is the NAME column of the property's line in this tab block.
    TabDefinitionBlock tab = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock("MENU_TREE_ELEMENT_PROPERTIES");
    for (int i = 0; i < params.getSize(); i++) {
      String paramName = (String) params.get(i);
      // Checkbox state as an int: for properties [font, color] with only color changed, the Params
      // start as 0 and 1.
      int c = checked.find(paramName) > -1 ? 1 : 0;
      Param param = new Param(c);
      values.add(param);
      // one line: checkbox and its label
      SerialPanel p = new SerialPanel(SerialPanel.VERT);
      p.add(new Checkbox(param));
      ConfigTableLine ctl = tab.getTableLine(paramName);
      String description = ((ConfigTableFieldNAME) ctl.getColumn("NAME")).getName();
      p.add(new Label(description));
      sp.add(p);
    }
    return sp;
  }

  public void doCancel() {
    cancelled = true;
  }

  /**
   *
   * @return names of the checked properties, empty if cancelled
   */
  public Array getResult() {
    // A new empty Array, never null, so callers can pass it straight to the manager.
    if (cancelled)
      return new Array();
    Array a = new Array();
    ReadOnlyArray params = manager.getSettableProps();
    for (int i = 0; i < params.getSize(); i++) {
      // Relies on getSettableProps returning the same list in the same order as when the
      // checkboxes were built.
      if (((Param) values.get(i)).getInt() != 0)
        a.add(params.get(i));
    }
    return a;
  }
}
