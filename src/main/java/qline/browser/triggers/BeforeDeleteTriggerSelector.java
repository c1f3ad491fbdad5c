/*
 * Matches before-delete events against a stored name, checked on the event's
 * RecordEditTabDefBlock. The type constant chooses the test: the block's own name exactly, a
 * prefix of that name, or the base table name of its tab definition block.
 */
package qline.browser.triggers;

import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

public class BeforeDeleteTriggerSelector implements TriggerSelector {
  public static final int SELECTOR_TYPE_TABDEFNAME = 1;
  public static final int SELECTOR_TYPE_TABDEFPREFIX = 2;
  public static final int SELECTOR_TYPE_BASENAME = 3;

  private final String receditDefName;
  private final int type;

  public BeforeDeleteTriggerSelector(String receditDefName) {
    this(receditDefName, SELECTOR_TYPE_TABDEFNAME);
  }

  public BeforeDeleteTriggerSelector(String receditDefName, int type) {
    this.receditDefName = receditDefName;
    this.type = type;
  }


  /**
   * A null name matches every event whatever the type. For example, "cust" with
   * SELECTOR_TYPE_TABDEFPREFIX matches a block named "customers", but with the default exact type
   * it does not. An unknown type never matches a non-null name.
   */
  public boolean match(BeforeDeleteTriggerParam param) {
    if (receditDefName == null)
      return true;

    if ((type == SELECTOR_TYPE_TABDEFNAME) && (param.retdb.getName().equals(receditDefName)))
      return true;

    if ((type == SELECTOR_TYPE_TABDEFPREFIX) && (param.retdb.getName().startsWith(receditDefName)))
      return true;

    if (type == SELECTOR_TYPE_BASENAME) {
      String base = param.retdb.getTabDefinitionBlock().getBaseTableName();

      if ((base != null) && (base.equals(receditDefName)))
        return true;
    }

    return false;
  }

  @Override
  public TriggerId getTriggerId() {
    return BeforeDeleteTrigger.triggerId;
  }

}
