/*
 * Base for tools that repair an element tree, counting processed and fixed elements and gathering
 * a text log that subclasses build up.
 */
package qline.qtenberg;

public abstract class QtRepairTool
{ String log="";
  int pcount=0; // processed
  int fcount=0; // fixed
  
  public abstract void process(QtElement e);
  public abstract String getName();
  public abstract String getDescription();
  public abstract String getIconName();
  
  public int getProcessedCount() { return pcount; }
  public int getFixedCount() { return fcount; }
  public String getLog() { return log; }
}
