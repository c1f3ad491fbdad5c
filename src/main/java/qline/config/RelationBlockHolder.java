/*
 * Parses relation definition blocks from a tokenizer and stores them by unique key for later
 * lookup and re-verification. Parsing reads the header, then a body of method entries, each with
 * an optional modifier and parameter expressions, and asks the block to accept each entry.
 * reverify walks all stored blocks and hands each one this holder.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.HashTable;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;

public class RelationBlockHolder {

  /**
   * Maps each block's unique key to its block.
   */
  private HashTable relationsHt;

  public RelationBlockHolder() {
    relationsHt = new HashTable();
  }

  public RelationDefinitionBlock readAndLoadDefinitionBlock(Tokenizer leks) {
    RelationDefinitionBlock relDefBlock = readDefinitionBlock(leks);
    putRelationDefinitionBlock(relDefBlock);
    return relDefBlock;
  }

  /**
   * Package-private and static, so a block can be parsed without being registered; the body runs
   * from the kind-2 token up to the closing kind-3 token.
   */
  static RelationDefinitionBlock readDefinitionBlock(Tokenizer leks) {
    RelationDefinitionBlock relDefBlock = new RelationDefinitionBlock(leks.testIdent());
    relDefBlock.setParams(Config.readMacroParams(leks));
    relDefBlock.setExtensionsArray(Config.readExtentions(leks));
    leks.test(2);
    while (leks.getType() != 3) {
      String ident = leks.testIdent();
      Object addobj = null;
      // An optional modifier follows the method name: the word SIZE with an expression, or an
      // identifier that may carry a DEFAULT clause, in which case addobj becomes a Pair of that
      // identifier and the expression tree.
      if (leks.getType() == 8) {
        if (((String) leks.getValue()).equals("SIZE")) {
          leks.testIdent(); // pomija słowo SIZE
          leks.test(4);
          ConfigExpressionTree sizeTree = ConfigExpressionTree.buildExpressionTree(leks, relDefBlock);
          ConfigExpressionTree.getTreeType(sizeTree, relDefBlock); // wynik pominięty, tylko kontrola wyrażenia
          addobj = sizeTree;
        } else {
          addobj = leks.testIdent();
          if (leks.getType() == 16) {
            leks.test();
            leks.testIdent("DEFAULT");
            leks.test(4);
            ConfigExpressionTree deforder = ConfigExpressionTree.buildExpressionTree(leks, relDefBlock);
            ConfigExpressionTree.getTreeType(deforder, relDefBlock); // wynik pominięty, tylko kontrola wyrażenia
            addobj = new Pair(addobj, deforder);
            leks.test(17);
          }
        }
      }
      // By here addobj is null, a size tree, an identifier string or a Pair, and the block decides
      // whether name, parameters and modifier form a known basic method; otherwise parsing stops
      // with a syntax error.
      Array expArr = Config.getExpressionParamArray(leks, relDefBlock);
      if (!relDefBlock.isCorrectBasicMethod(ident, expArr, addobj))
        leks.syntaxError("RELATION:Nieznana metoda podstawowa!");
    }
    leks.test(3);
    return relDefBlock;
  }


  public void putRelationDefinitionBlock(RelationDefinitionBlock relDefBlock) {
    relationsHt.put(relDefBlock.getUniqueKey(), relDefBlock);
  }

  public RelationDefinitionBlock getRelationDefinitionBlock(String unique) {
    return (RelationDefinitionBlock) relationsHt.get(unique);
  }

  /**
   * Checks only the blocks registered at the time of the call, passing this holder so that each
   * block can refer to other relations.
   */
  public void reverify(ConfigHolder h) {
    ReadOnlyArray ro = relationsHt.getValues();
    for (int i = 0; i < ro.getSize(); ++i) {
      RelationDefinitionBlock evh = (RelationDefinitionBlock) ro.get(i);
      evh.reverifyBlock(h, this);
    }
  }

}
