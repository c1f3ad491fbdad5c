/*
 * Matches create-browser events against a stored name. The type constant chooses the test: the
 * browser's tab definition block tab name exactly, a prefix of that tab name, or the browser's
 * base table name.
 */
package qline.browser.triggers;

import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

public class CreateBrowserTriggerSelector implements TriggerSelector {
  public static final int SELECTOR_TYPE_TABDEFNAME = 1;
  public static final int SELECTOR_TYPE_TABDEFPREFIX = 2;
  public static final int SELECTOR_TYPE_BASENAME = 3;

  private final String tabDefName;
  private final int type;

  public CreateBrowserTriggerSelector(String tabDefName) {
    this(tabDefName, SELECTOR_TYPE_TABDEFNAME);
  }

  public CreateBrowserTriggerSelector(String tabDefName, int type) {
    this.tabDefName = tabDefName;
    this.type = type;
  }

  /**
   * A null name matches every browser whatever the type. For example, "prod" with
   * SELECTOR_TYPE_TABDEFPREFIX matches tab "products", but not with the default exact type. A null
   * base table name never matches, and neither does an unknown type.
   */
  public boolean match(CreateBrowserTriggerParam param) {
    if (tabDefName == null)
      return true;

    if ((type == SELECTOR_TYPE_TABDEFNAME) && (param.browser.getBrowserTabDefBlock().getTabName().equals(tabDefName)))
      return true;

    if ((type == SELECTOR_TYPE_TABDEFPREFIX) && (param.browser.getBrowserTabDefBlock().getTabName().startsWith(tabDefName)))
      return true;

    if (type == SELECTOR_TYPE_BASENAME) {
      String base = param.browser.getBaseTableName();

      if ((base != null) && (base.equals(tabDefName)))
        return true;
    }

    return false;
  }

  @Override
  public TriggerId getTriggerId() {
    return CreateBrowserTrigger.triggerId;
  }

}
