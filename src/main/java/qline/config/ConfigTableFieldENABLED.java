/*
 * Parses an expression that decides whether a field is enabled, optionally preceded by the flags
 * REC_PARAMS and CLR_PARAMS. It then evaluates that expression for a record with a caller-supplied
 * status, and exposes the two flags.
 */
package qline.config;

import qline.basics.AutFunObject;
import qline.basics.ReadOnlyRecord;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.recordedit.RecordEditTabDefBlock;

public class ConfigTableFieldENABLED extends ConfigTableObject implements
        TreeBuilder {

    private AutFunTree tree;

    private String fieldId;

    private boolean isControl = true;
    
    private boolean doClear = false;

    public ConfigTableFieldENABLED() {
    }

    /**
     * The flags are accepted only in the order REC_PARAMS then CLR_PARAMS, and each is matched
     * only on a token of type 8. REC_PARAMS turns isControl off and CLR_PARAMS turns doClear on;
     * with neither flag the defaults are a control field that is not cleared.
     */
    public void readDefinition(Tokenizer leks) {
        if (leks.getType() == 8 &&
                leks.getValue().equals("REC_PARAMS")) {
            leks.test();
            isControl = false;
        }
        if (leks.getType() == 8 &&
            leks.getValue().equals("CLR_PARAMS")) {
            leks.test();
            doClear = true;
        }
         ConfigExpressionTree et = ConfigExpressionTree
         .buildExpressionTree(leks, this);
         tree = new AutFunTree(et);
    }

    public AutFunTree getTree() {
        return tree;
    }

    public ConfigExpressionTree buildIdentifier(String id, Tokenizer ps) {
        return ConfigTableFieldAUTFUN.buildIdentifier(id, ps, this);
    }

    @Override
    public void setName(String fieldId) {
        this.fieldId = fieldId;
    }

    public AutFunObject evalTree(RecordEditTabDefBlock retdb,
            ReadOnlyRecord rec, int status) {
        retdb.getTabDefinitionBlock().getTableLine(fieldId);
        // The status argument goes straight to the evaluator together with retdb and rec.
        return (AutFunObject) tree
                .evalTree(new AutFunEvaluator(retdb, rec, status));
    }
    
    public boolean isControlEnabled() {
        return isControl;
    }
    
    public boolean isClearFieldEnabled() {
        return doClear;
    }
}
