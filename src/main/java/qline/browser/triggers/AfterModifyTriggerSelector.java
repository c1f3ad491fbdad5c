/*
 * Decides whether a plugin registered with this selector should run for an after-modify event, by
 * comparing a stored name with the event's btdf. A null name matches every event; otherwise the
 * type constant picks one test: the exact tab name, a tab-name prefix, or the base table name.
 */
package qline.browser.triggers;

import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

public class AfterModifyTriggerSelector implements TriggerSelector {
  public static final int SELECTOR_TYPE_TABDEFNAME = 1;
  public static final int SELECTOR_TYPE_TABDEFPREFIX = 2;
  public static final int SELECTOR_TYPE_BASENAME = 3;

  private final String tabDefName;
  private final int type;

  public AfterModifyTriggerSelector(String tabDefName) {
    this(tabDefName, SELECTOR_TYPE_TABDEFNAME);
  }

  public AfterModifyTriggerSelector(String tabDefName, int type) {
    this.tabDefName = tabDefName;
    this.type = type;
  }

  /**
   * Any type other than the three constants falls through to the final false, so such a selector
   * never matches a non-null name.
   */
  public boolean match(AfterModifyTriggerParam param) {
    if (tabDefName == null)
      return true;

    if ((type == SELECTOR_TYPE_TABDEFNAME) && (param.btdf.getTabName().equals(tabDefName)))
      return true;

    if ((type == SELECTOR_TYPE_TABDEFPREFIX) && (param.btdf.getTabName().startsWith(tabDefName)))
      return true;

    if (type == SELECTOR_TYPE_BASENAME) {
      String base = param.btdf.getBaseTableName();

      if ((base != null) && (base.equals(tabDefName)))
        return true;
    }

    return false;
  }

  @Override
  public TriggerId getTriggerId() {
    return AfterModifyTrigger.triggerId;
  }

}
