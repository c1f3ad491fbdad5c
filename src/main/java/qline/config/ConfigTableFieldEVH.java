package qline.config;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;

/**
 * Column computed by an EVH macro. It holds a macro name and argument expressions, and is bound to
 * the macro definition in reverify.
 */
public class ConfigTableFieldEVH extends ConfigTableObject implements
        BlockBuilder, EVHColumn {
    private EVHDefinitionBlock evhb;

    private int processedArg;

    private String name;

    private Array expArr;

    private TabDefinitionBlock tabDef = null;

    public ConfigTableFieldEVH() {
    }

    public void readDefinition(Tokenizer leks) {
        name = leks.testIdent();
        expArr = Config.getExpressionParamArray(leks, this, false);
    }

    public ConfigExpressionTree buildIdentifier(String id, Tokenizer ps) {
        return buildQconMacroParams(id, ps);
    }

    /**
     * Builds a leaf for an identifier inside macro arguments. For type -2 the next identifier is
     * the value, and "thisTab" gets operator TREE_OPERATOR_THISTAB with type NODE_TYPE_BASE.
     */
    static public ConfigExpressionTree buildQconMacroParams(String id,
            Tokenizer ps) {
        int type = Config.getIntType(id);
        ConfigExpressionTree tree = new ConfigExpressionTree(Config.TREE_OPERATOR_PARAM);
        if (type == -2) {
            String s = ps.testIdent();
            if (s.equals("thisTab")) {
                tree = new ConfigExpressionTree(Config.TREE_OPERATOR_THISTAB);
                tree.setType(Config.NODE_TYPE_BASE);
            }
            tree.setValue(s);
            return tree;
        }
        // For other types the identifier after id is consumed without being kept.
        ps.testIdent();
        tree.setType(type);
        // Type NODE_TYPE_RECORD accepts either the word parentRec, giving an operator TREE_OPERATOR_PARENT node with no value,
        // or a bracketed list of key, token 4, value pairs made into a final Record.
        if (type == Config.NODE_TYPE_RECORD) {
            if (ps.getType() == 8) {
                ps.testIdent("parentRec");
                tree = new ConfigExpressionTree(Config.TREE_OPERATOR_PARENT);
                tree.setType(type);
                return tree;
            }
            Record rec = new Record();
            ps.test(18);
            while (ps.getType() != 19) {
                String key = ps.testIdent();
                ps.test(4);
                String val = ps.testIdent();
                rec.put(key, val);
            }
            ps.test(19);
            tree.setValue(rec.makeFinal());
            return tree;
        }
        tree.setValue(ps.testIdent());
        return tree;
    }

    /**
     * Callback from getTreeType. An operator TREE_OPERATOR_PARAM leaf takes the declared type of the macro
     * parameter at processedArg, so processedArg must be set before the walk.
     */
    public int doCheckType(ConfigExpressionTree cet, int nodeType) {
        if (cet.getOperator() == Config.TREE_OPERATOR_PARAM) {
            String id = (String) cet.getValue();
            MacroParamObject mpo = (MacroParamObject) evhb.getParamArray().get(
                    processedArg);
            nodeType = mpo.getType();
        } else if (cet.getOperator() == Config.TREE_OPERATOR_THISTAB) {
            nodeType = Config.NODE_TYPE_BASE;
        }
        return nodeType;
    }

    public void reverify(ConfigHolder holder, TabDefinitionBlock tab) {
        this.tabDef = tab;
        EVHBlockHolder evhHolder = holder.getEVHHolder();
        // The lookup key is built from both the macro name and the argument expressions.
        String key = Config.createUniqueKey(name, expArr);
        evhb = evhHolder.getEVHDefinitionBlock(key);
        if (evhb == null) {
            Basic.error("W tab " + tab.getUniqueKey()
                    + " nie znaleziono makra EVH:" + key);
        }

        // Runs over the macro's declared parameters, so expArr needs at least that many
        // expressions. Any extra expressions are not type checked.
        for (int i = 0; i < evhb.getParamArray().getSize(); i++) {
            processedArg = i;
            ConfigExpressionTree cet = (ConfigExpressionTree) expArr.get(i);
            ConfigExpressionTree.getTreeType(cet, this);
            MacroParamObject mpo = (MacroParamObject) evhb.getParamArray().get(
                    i);
            // A parameter of type NODE_TYPE_FIELD_DATA accepts an expression of any type.
            if (mpo.getType() != Config.NODE_TYPE_FIELD_DATA
                    && !cet.isOfType(mpo.getType())) {
                Basic.error("W tab " + tab.getUniqueKey()
                        + " dla makra EVH " + key + " niezgodny typ wyra\u017cenia:"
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
