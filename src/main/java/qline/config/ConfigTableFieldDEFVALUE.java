/*
 * Parses a default-value expression for a field into an AutFunTree and evaluates it against a
 * record when a default is needed. Identifiers in the expression are resolved through the shared
 * AUTFUN builder.
 */
package qline.config;

import qline.basics.AutFunObject;
import qline.basics.Record;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.recordedit.RecordEditTabDefBlock;

public class ConfigTableFieldDEFVALUE extends ConfigTableObject implements
    TreeBuilder {
  private AutFunTree tree;

  private TabDefinitionBlock tabdef;

  private String fieldId;

  public ConfigTableFieldDEFVALUE() {
  }

  public void readDefinition(Tokenizer leks) {
    ConfigExpressionTree et = ConfigExpressionTree
        .buildExpressionTree(leks, this);
    tree = new AutFunTree(et);
  }

  /**
   * Only records the owning table; no checks are made here.
   */
  public void reverify(ConfigHolder holder, TabDefinitionBlock tab) {
    this.tabdef = tab;
  }

  @Override
  public void setName(String fieldId) {
    this.fieldId = fieldId;
  }

  public ConfigExpressionTree buildIdentifier(String id, Tokenizer ps) {
    return ConfigTableFieldAUTFUN.buildIdentifier(id, ps, this);
  }

  /**
   * Evaluates the default expression with an evaluator built from retdb and record, passing the
   * fixed value 2 as the evaluator's third argument.
   */
  public AutFunObject evalTree(RecordEditTabDefBlock retdb, int editStatus, Record record) {
    return (AutFunObject) tree.evalTree(new AutFunEvaluator(retdb, record, 2));
  }

}
