/*
 * Holds a fixed set of lookups, automatic-function entries and a column record given at
 * construction and returns them unchanged; getLookups ignores both its arguments and returns the
 * same array on every call.
 */
package qline.browser;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.relations.ParentRelationData;

public class BasicColumner implements Columner
{
  private ReadOnlyArray lookups;
  private ReadOnlyArray autFuns;
  private ReadOnlyRecord columns;

  public BasicColumner(ReadOnlyArray lookups,ReadOnlyArray autFuns,ReadOnlyRecord columns)
  {
    this.lookups=lookups;
    this.autFuns=autFuns;
    this.columns=columns;
  }

  public ReadOnlyArray getLookups(boolean withSelection,ParentRelationData parentRelationData)
  {
    return lookups;
  }

  public ReadOnlyRecord getColumns()
  {
    return columns;
  }

  public ReadOnlyArray getAutFuns()
  {
    return autFuns;
  }
}
