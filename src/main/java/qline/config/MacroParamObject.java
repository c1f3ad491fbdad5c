package qline.config;

/**
 * One declared parameter of a macro (RSS, EVH ...): its type, as given by Config.getIntType, and
 * its name.
 */
public class MacroParamObject
{
  private int type;
  private String name;

  public MacroParamObject(int type, String name)
  {
    this.type = type;
    this.name = name;
  }

  public int getType()
  {
    return type;
  }

  public String getName()
  {
    return name;
  }

  public boolean isName(String name)
  {
    return this.name.equals(name);
  }
}
