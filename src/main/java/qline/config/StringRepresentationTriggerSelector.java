/*
 * Limits a plugin to certain tables by base table name and by definition name. A null criterion
 * matches anything, so the no-argument selector matches every table, and both criteria must hold
 * when both are set.
 */
package qline.config;

import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

public class StringRepresentationTriggerSelector implements TriggerSelector
{
  final String baseName;
  final String browserName;
  
  public StringRepresentationTriggerSelector()
  {
    this(null, null);
  }

  /**
   * The browser name comes first in the argument list even though the fields are declared the
   * other way round.
   */
  public StringRepresentationTriggerSelector(String browserName, String baseName)
  {
    this.baseName = baseName;
    this.browserName = browserName;
  }

  public boolean match(StringRepresentationTriggerParam param)
  {
    if(this.baseName != null)
    {
      if(!this.baseName.equals(param.tabdef.getBaseTableName()))
        return false;
    }
    if(this.browserName != null)
    {
      if(!this.browserName.equals(param.tabdef.getName()))
        return false;
    }
    return true;
  }

  public TriggerId getTriggerId()
  {
    return StringRepresentationTrigger.triggerId;
  }
}
