/*
 * Parses a field validity check of the form optional MSG, then a string, then COND, then an
 * expression. It evaluates the condition against a record in the owning table and supplies the
 * message to show.
 */
package qline.config;

import qline.basics.AutFunObject;
import qline.basics.ReadOnlyRecord;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;

public class ConfigTableFieldFLD_CHECK extends ConfigTableObject implements
    TreeBuilder {
  private AutFunTree tree;

  private TabDefinitionBlock tabdef;

  private String fieldId;

  private String messageId = null;

  public ConfigTableFieldFLD_CHECK() {
  }

  /**
   * MSG is optional, but when present it must come first and be followed by token 4 and a string.
   * A second identifier is then read, and it must be COND followed by token 4.
   */
  public void readDefinition(Tokenizer leks) {
    String ident = leks.testIdent();
    if (ident.equals("MSG")) {
      leks.test(4);
      messageId = leks.testString();
      ident = leks.testIdent();
    }
    if (!ident.equals("COND")) {
      leks.syntaxError("field condition COND expected");
    }
    leks.test(4);
    ConfigExpressionTree et = ConfigExpressionTree
        .buildExpressionTree(leks, this);
    tree = new AutFunTree(et);
  }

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
   * Relies on reverify having set tabdef first; the evaluator is built from that table and the
   * record.
   */
  public AutFunObject evalTree(ReadOnlyRecord rec) {
    return (AutFunObject) tree.evalTree(new AutFunEvaluator(tabdef, rec));
  }

  public String getMessage() {
    if (messageId == null) {
      // Used when no MSG was given.
      return "Niepoprawna warto\u015b\u0107 pola!";
    } else {
      return messageId;
    }
  }

  public AutFunTree getTree() {
    return tree;
  }

}
