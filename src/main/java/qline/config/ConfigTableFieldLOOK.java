/*
 * Resolves a LOOK column against an EVH macro found by its name and argument expressions. reverify
 * checks the type of each argument expression against the macro's declared parameter types.
 * readDefinition parses the name and the arguments, and identifiers inside the arguments are built
 * by the EVH class's shared macro-parameter builder. reverify needs the macro registry in the
 * holder and sets processedArg before each type walk, because the doCheckType callback reads it to
 * give parameter leaves their declared type.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;

/**
 * 
 * Opis aktualizacji pola na podstawie wyszukania
 * 
 */
public class ConfigTableFieldLOOK extends ConfigTableObject implements
    BlockBuilder, EVHColumn {

  private EVHDefinitionBlock evhb;

  private int processedArg;

  private String name;

  private Array expArr;

  private TabDefinitionBlock tabDef = null;

  public ConfigTableFieldLOOK() {
  }

  public void readDefinition(Tokenizer leks) {
    name = leks.testIdent();
    expArr = Config.getExpressionParamArray(leks, this, false);
  }

  public ConfigExpressionTree buildIdentifier(String id, Tokenizer ps) {
    // Reuses the EVH builder, so LOOK and EVH arguments share one grammar.
    return ConfigTableFieldEVH.buildQconMacroParams(id, ps);
  }

  /**
   * Callback from getTreeType. Operator TREE_OPERATOR_PARAM leaves take the type of the macro parameter at
   * processedArg.
   */
  public int doCheckType(ConfigExpressionTree cet, int nodeType) {
    if (cet.getOperator() == Config.TREE_OPERATOR_PARAM) {
      String id = (String) cet.getValue();
      MacroParamObject mpo = (MacroParamObject) evhb.getParamArray().get(
          processedArg);
      nodeType = mpo.getType();
    } else if (cet.getOperator() == Config.TREE_OPERATOR_THISTAB) {
      // A thisTab leaf always types as NODE_TYPE_BASE, whatever type the walk passed in.
      nodeType = Config.NODE_TYPE_BASE;
    }
    return nodeType;
  }

  public void reverify(ConfigHolder holder, TabDefinitionBlock tab) {
    this.tabDef = tab;
    EVHBlockHolder evhHolder = holder.getEVHHolder();
    // The lookup key comes from both the macro name and the argument expressions, so the same name
    // with different arguments can resolve to a different macro block.
    String key = Config.createUniqueKey(name, expArr);
    evhb = evhHolder.getEVHDefinitionBlock(key);
    if (evhb == null) {
      Basic.error("W tab " + tab.getUniqueKey()
          + " nie znaleziono makra EVH:" + key);
    }

    // The loop runs over the macro's parameter count, so expArr must hold at least that many
    // expressions.
    for (int i = 0; i < evhb.getParamArray().getSize(); i++) {
      // Must be set before getTreeType, because doCheckType reads it during the walk.
      processedArg = i;
      ConfigExpressionTree cet = (ConfigExpressionTree) expArr.get(i);

      ConfigExpressionTree.getTreeType(cet, this);

      MacroParamObject mpo = (MacroParamObject) evhb.getParamArray().get(i);
      // Parameters of type NODE_TYPE_FIELD_DATA accept any expression type. All others must match exactly through
      // isOfType.
      if (mpo.getType() != Config.NODE_TYPE_FIELD_DATA
          && !cet.isOfType(mpo.getType())) {
        Basic.error("W tab " + tab.getUniqueKey()
            + " dla makra LOOK " + key + " niezgodny typ wyra\u017cenia:"
            + Config.getStringType(cet.getType())
            + " z typem argumentu makra:"
            + Config.getStringType(mpo.getType()) + " Argument numer:"
            + i);
      }
    }
  }

  public ReadOnlyArray getExpArr() {
    return expArr;
  }

  public EVHDefinitionBlock getEVHDefinitionBlock() {
    return evhb;
  }

  public TabDefinitionBlock getTabDefinitionBlock() {
    return tabDef;
  }
}
