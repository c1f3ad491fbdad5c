package qline.recordedit.triggers;

import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

/**
 * Decides whether a before-edit plugin applies. Depending on type, it compares tabdefName with the
 * tab-definition name, a name prefix, or the base table name. The EXTENDED type takes part in the
 * type checks but matches only when tabdefName is null.
 */
public class BeforeEditRecordTriggerSelector implements TriggerSelector 
{
  public static final int SELECTOR_TYPE_TABDEFNAME=1;
  public static final int SELECTOR_TYPE_TABDEFPREFIX=2;
  public static final int SELECTOR_TYPE_BASENAME=3;
  public static final int SELECTOR_TYPE_EXTENDED=4;

  private final String    tabdefName;
  private final int       type;

  public BeforeEditRecordTriggerSelector(String tabdefName)
  {
    this(tabdefName,SELECTOR_TYPE_TABDEFNAME);
  }

  public BeforeEditRecordTriggerSelector(String tabdefName, int type)
  {
    this.tabdefName = tabdefName;
    this.type       = type;
  }

  public boolean match(BeforeEditRecordTriggerParam param)
  {
    // Checked before any type, so a null name matches every type, EXTENDED included.
    if (tabdefName == null) return(true);

    if ((type == SELECTOR_TYPE_TABDEFNAME) 
             &&
        (param.fldmgr.getRecordEditTabDefBlock().getName().equals(tabdefName)))
    { return(true); }

    // Prefix match; for example, "ORD" matches "ORDERS".
    if ((type == SELECTOR_TYPE_TABDEFPREFIX) 
             &&
          (param.fldmgr.getRecordEditTabDefBlock().getName().startsWith(tabdefName)))
    { return(true); }
    
    if (type == SELECTOR_TYPE_BASENAME) 
    {
      String base = param.fldmgr.getRecordEditTabDefBlock().getTabDefinitionBlock().getBaseTableName();
      // A tab definition with no base table name never matches by base name.
      if ((base != null) && (base.equals(tabdefName))) { return(true); }
    }

    // extended selection never matches
    if (type == SELECTOR_TYPE_EXTENDED)
    {
      param.fldmgr.getRecordEditTabDefBlock().getTabDefinitionBlock();
      return(false);
    }

    // Reached for failed comparisons and for unknown type codes.
    return(false);
  }


  // INTF: TriggerSelector
  @Override
  public TriggerId getTriggerId()
  {
    return(BeforeEditRecordTrigger.triggerId);
  }

}
