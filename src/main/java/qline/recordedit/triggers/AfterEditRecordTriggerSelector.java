/*
 * Decides whether an after-edit plugin applies to the record being edited. It compares tabdefName
 * with the tab-definition name, a name prefix, or the base table name, depending on type. A null
 * tabdefName matches everything.
 */
package qline.recordedit.triggers;

import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

public class AfterEditRecordTriggerSelector implements TriggerSelector 
{
  public static final int SELECTOR_TYPE_TABDEFNAME=1;
  public static final int SELECTOR_TYPE_TABDEFPREFIX=2;
  public static final int SELECTOR_TYPE_BASENAME=3;

  private final String    tabdefName;
  private final int       type;

  public AfterEditRecordTriggerSelector(String tabdefName)
  {
    this(tabdefName,SELECTOR_TYPE_TABDEFNAME);
  }

  public AfterEditRecordTriggerSelector(String tabdefName, int type)
  {
    this.tabdefName = tabdefName;
    this.type       = type;
  }

  public boolean match(AfterEditRecordTriggerParam param)
  {
    // This check comes before any type test, so a null name matches even with an unknown type
    // code.
    if (tabdefName == null) return(true);

    if ((type == SELECTOR_TYPE_TABDEFNAME) 
             &&
        (param.fldmgr.getRecordEditTabDefBlock().getName().equals(tabdefName)))
    { return(true); }

    // Prefix match; for example, "ORD" matches a tab definition named "ORDERS".
    if ((type == SELECTOR_TYPE_TABDEFPREFIX) 
             &&
          (param.fldmgr.getRecordEditTabDefBlock().getName().startsWith(tabdefName)))
    { return(true); }
    
    if (type == SELECTOR_TYPE_BASENAME) 
    {
      String base = param.fldmgr.getRecordEditTabDefBlock().getTabDefinitionBlock().getBaseTableName();
      // A tab definition without a base table name never matches by base name.
      if ((base != null) && (base.equals(tabdefName))) { return(true); }
    }
    // Reached for a failed comparison or for any type code other than 1 to 3.
    return(false);
  }


  // INTF: TriggerSelector
  @Override
  public TriggerId getTriggerId()
  {
    return(AfterEditRecordTrigger.triggerId);
  }

}
