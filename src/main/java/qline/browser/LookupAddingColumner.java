package qline.browser;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.relations.ParentRelationData;

/**
 * Columner dodajacy dodatkowe lookupy do listy zwracanej przez opakowany columner
 */
public class LookupAddingColumner extends TunnelColumner
{
  /**
   * Appended after the wrapped columner's lookups on every call.
   */
  private ReadOnlyArray additionalLookups;
  /**
   *
   * @param parent the wrapped columner
   * @param aAdditionalLookups lookups appended to the parent's lookups
   */
  public LookupAddingColumner(Columner parent,ReadOnlyArray aAdditionalLookups){
   super(parent);
   additionalLookups=aAdditionalLookups;
  }

  /**
   * This one returns list of lookup columns
   *
   * @return Array of Strings
   */
  public ReadOnlyArray getLookups(boolean aWithSelection,ParentRelationData aParentRelationData){
    // Builds a fresh Array on each call, with the parent's lookups first and the additional ones
    // after them.
    Array columnLookups=new Array();
    super.getLookups(aWithSelection,aParentRelationData).appendTo(columnLookups);
    additionalLookups.appendTo(columnLookups);
    return columnLookups;
  }

}
