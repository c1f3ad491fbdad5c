package qline.recordedit.triggers;

import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

/**
 * Filters control-creation plugins by mask, field id and tab-definition name. Each criterion left
 * unset (mask -1, or a null string) is ignored, and all the criteria that are set must match.
 */
public class CreateControlTriggerSelector implements TriggerSelector 
{
  private final int       mask;
  private final String    fieldId;
  private final String    tabdefName;

  public CreateControlTriggerSelector(int mask)
  {
    this(mask,null,null);
  }

  public CreateControlTriggerSelector(String tabdefName, String fieldId)
  {
    // Uses -1 for the mask, so only the tab definition and field id are compared.
    this(-1,tabdefName,fieldId);
  }

  public CreateControlTriggerSelector(int mask,String tabdefName, String fieldId)
  {
    this.mask   = mask;
    this.fieldId= fieldId;
    this.tabdefName = tabdefName;
  }

  public boolean match(CreateControlTriggerParam param)
  {
    // The mask is compared by equality: a selector mask of 3 rejects a parameter mask of 1, even
    // though the two share a bit.
    if ((mask != -1) && (mask != param.mask)) 
    { return(false); }

    if ((fieldId != null)&&(!fieldId.equals(param.fieldId))) 
    { return(false); }

    // Compares with the name of the field manager's tab-definition block.
    if ((tabdefName != null)&&(!tabdefName.equals(param.fldmgr.getRecordEditTabDefBlock().getName()))) 
    { return(false); }

    return(true);
  }


  // INTF: TriggerSelector
  @Override
  public TriggerId getTriggerId()
  {
    return(CreateControlTrigger.triggerId);
  }

}
