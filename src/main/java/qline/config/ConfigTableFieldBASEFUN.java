/*
 * Parses a BASEFUN field definition that names an aggregate (SUM, CONCAT, MIN, MAX or COUNT) and a
 * base field, plus an expression tree for every aggregate except COUNT, then folds values from
 * each record into a running result. readDefinition sets baseOperator, evhfield and tree.
 * getRecordValue turns one record into a value, and getAddDirRecordSum merges that value into the
 * result built so far. doNullConvert and isRecountingBaseFun give callers fixed flags for each
 * operator. readDefinition must run before any evaluation method, because each of them switches on
 * baseOperator and most of them read tree.
 */
package qline.config;

import qline.basics.AutFunBool;
import qline.basics.AutFunLong;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;

public class ConfigTableFieldBASEFUN extends ConfigTableObject implements TreeBuilder {
    private static final int BASEFUN_OPERATOR_SUM = 1;

    private static final int BASEFUN_OPERATOR_COUNT = 2;

    private static final int BASEFUN_OPERATOR_CONCAT = 3;

    private static final int BASEFUN_OPERATOR_MIN = 4;

    private static final int BASEFUN_OPERATOR_MAX = 5;

    private int baseOperator;

    private String evhfield;

    private AutFunTree tree;

    private String fieldId;

    /**
     * Expects token 18, the base field identifier, token 11, an expression and then token 19. The
     * expression's identifiers are resolved through this object's buildIdentifier.
     */
    private void readBaseAndExpr(Tokenizer leks) {
        leks.test(18);
        evhfield = leks.testIdent();
        leks.test(11);

        tree = new AutFunTree(
                ConfigExpressionTree.buildExpressionTree(leks, this));

        leks.test(19);
    }

    /**
     * The COUNT form has only the bracketed base field, so tree is set to null and no expression
     * is kept.
     */
    private void readBase(Tokenizer leks) {
        leks.test(18);
        evhfield = leks.testIdent();

        leks.test(19);

        tree = null;
    }

    /**
     * An unknown name is reported as a syntax error and baseOperator is left as it was, which is 0
     * on a new object. Every later switch then falls through to its default return.
     */
    public void readDefinition(Tokenizer leks) {
        String basefun = leks.testIdent();

        if (basefun.equals("SUM")) {
            baseOperator = BASEFUN_OPERATOR_SUM;
            readBaseAndExpr(leks);
        } else if (basefun.equals("CONCAT")) {
            baseOperator = BASEFUN_OPERATOR_CONCAT;
            readBaseAndExpr(leks);
        } else if (basefun.equals("MIN")) {
            baseOperator = BASEFUN_OPERATOR_MIN;
            readBaseAndExpr(leks);
        } else if (basefun.equals("MAX")) {
            baseOperator = BASEFUN_OPERATOR_MAX;
            readBaseAndExpr(leks);
        } else if (basefun.equals("COUNT")) {
            baseOperator = BASEFUN_OPERATOR_COUNT;
            readBase(leks);
        } else {
            leks.syntaxError("Unknown BASEFUN function:" + basefun);
        }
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

    public String getName() {
        return this.fieldId;
    }

    public String getEvhField() {
        return evhfield;
    }

    /**
     * A null or AutFunNull result counts as empty, so the first record's value is returned as it
     * is. For COUNT each record contributes an AutFunLong of 1 to add.
     */
    public AutFunObject getAddDirRecordSum(AutFunEvaluator eval,
            AutFunObject result) {
        AutFunObject aobj = getRecordValue(eval);

        switch (this.baseOperator) {
            case BASEFUN_OPERATOR_SUM:
            case BASEFUN_OPERATOR_COUNT: {
                if (result == null || result instanceof AutFunNull) {
                    return aobj;
                } else {
                    return aobj.add(result);
                }
            }
            case BASEFUN_OPERATOR_CONCAT: {
                if (result == null || result instanceof AutFunNull) {
                    return new AutFunString(aobj.toString());
                } else {
                    // CONCAT puts the new record's text after the earlier text, so records "a"
                    // then "b" give "ab".
                    return new AutFunString(result.toString() + aobj.toString());
                }
            }
            case BASEFUN_OPERATOR_MIN: {
                if (result == null || result instanceof AutFunNull) {
                    return aobj;
                } else {
                    // MIN keeps the record value only when the current result is greater than it.
                    // On equal values greater is false, so the earlier result stays.
                    AutFunBool bo = (AutFunBool) result.greater(aobj);
                    if (bo.booleanValue()) {
                        return aobj;
                    } else {
                        return result;
                    }
                }
            }
            case BASEFUN_OPERATOR_MAX: {
                if (result == null || result instanceof AutFunNull) {
                    return aobj;
                } else {
                    // MAX keeps the current result only when it is strictly greater, so on a tie
                    // the record value is returned.
                    AutFunBool bo = (AutFunBool) result.greater(aobj);
                    if (bo.booleanValue()) {
                        return result;
                    } else {
                        return aobj;
                    }
                }
            }
        }
        // Reached only when baseOperator is still unset.
        return null;
    }

    /**
     * COUNT ignores the record and always yields 1, so a null tree is fine there. The other four
     * operators need the tree built by readBaseAndExpr.
     */
    public AutFunObject getRecordValue(AutFunEvaluator eval) {
        switch (this.baseOperator) {
            case BASEFUN_OPERATOR_SUM:
            case BASEFUN_OPERATOR_CONCAT:
            case BASEFUN_OPERATOR_MIN:
            case BASEFUN_OPERATOR_MAX: {
                return (AutFunObject) tree.evalTree(eval);
            }
            case BASEFUN_OPERATOR_COUNT: {
                return new AutFunLong(1);
            }
        }
        return null;
    }

    public void printTreeEvaluation(AutFunEvaluator eval) {
        switch (this.baseOperator) {
            case BASEFUN_OPERATOR_SUM:
            case BASEFUN_OPERATOR_CONCAT:
            case BASEFUN_OPERATOR_MIN:
            case BASEFUN_OPERATOR_MAX: {
                // Prints the evaluation starting at depth 0.
                tree.printEvaluation(0, eval);
                break;
            }
            case BASEFUN_OPERATOR_COUNT: {
                // COUNT has no tree, so a fixed line stands for its constant 1.
                System.out.println("Tree:1");
                break;
            }
        }
    }

    /**
     * True for SUM and COUNT and also for an unset operator; false for CONCAT, MIN and MAX.
     */
    public boolean doNullConvert() {
        switch (this.baseOperator) {
            case BASEFUN_OPERATOR_SUM:
            case BASEFUN_OPERATOR_COUNT: {
                return true;
            }
            case BASEFUN_OPERATOR_CONCAT:
            case BASEFUN_OPERATOR_MIN:
            case BASEFUN_OPERATOR_MAX: {
                return false;
            }
        }
        return true;
    }

    /**
     * For every set operator this is the opposite of doNullConvert, but an unset operator gives
     * false here as well.
     */
    public boolean isRecountingBaseFun() {
        switch (this.baseOperator) {
            case BASEFUN_OPERATOR_SUM:
            case BASEFUN_OPERATOR_COUNT: {
                return false;
            }
            case BASEFUN_OPERATOR_CONCAT:
            case BASEFUN_OPERATOR_MIN:
            case BASEFUN_OPERATOR_MAX: {
                return true;
            }
        }
        return false;
    }
}
