/*
 * Parses expressions of the CONFIG language from a Tokenizer into a tree of nodes, works out each
 * node's result type, and evaluates the tree later. buildExpressionTree walks down the parse
 * levels from LEV_AND to LEV_TOKEN and builds left-nested nodes, and a TreeBuilder supplies the
 * nodes for identifiers and null. getTreeType must run over a tree before evalTree, because
 * evaluation of arithmetic and of + reads the type cached in each node. Optional TypeChecker and
 * Evaluator hooks can replace the inferred type of each node and the value it evaluates to.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.Pair;

/**
 * Represents an expression tree. To be used in the CONFIG language. It will be evaluated later during run time.
 */
public class ConfigExpressionTree {

    // what operators are available

    public static final int TREE_OPERATOR_NEG = 11; // - (one argument)
    /**
     * Operator codes are stored in oper; each one selects the node kind built by the parser, the
     * typing rule in getTreeType and the branch taken in evalTree.
     */
    public static final int TREE_OPERATOR_MUL = 12; // *
    public static final int TREE_OPERATOR_DIV = 13; // /
    public static final int TREE_OPERATOR_ADD = 14; // + 
    public static final int TREE_OPERATOR_SUB = 15; // - 
    public static final int TREE_OPERATOR_INT = 16; // intliteral
    public static final int TREE_OPERATOR_DOUBLE = 17; // doubleliteral
    public static final int TREE_OPERATOR_METHOD = 18; // method
    public static final int TREE_OPERATOR_NOT = 19; // not
    public static final int TREE_OPERATOR_AND = 20; // and: &
    public static final int TREE_OPERATOR_OR = 21; // or |
    public static final int TREE_OPERATOR_EQU = 22; // =
    public static final int TREE_OPERATOR_NEQU = 23; // !=
    public static final int TREE_OPERATOR_LT = 24; // <
    public static final int TREE_OPERATOR_GT = 25; // >
    public static final int TREE_OPERATOR_LEQU = 26; // <=
    public static final int TREE_OPERATOR_GEQU = 27; // >=
    public static final int TREE_OPERATOR_TRUE = 28; // true
    public static final int TREE_OPERATOR_FALSE = 29; // false
    public static final int TREE_OPERATOR_STRING = 30; // string literal
    public static final int TREE_OPERATOR_QUESTION = 31; // ?

    // different parse levels

    public static final int LEV_AND = 0;
    /**
     * Parse levels run from loosest to tightest binding; each level first parses its operand at
     * the next level, so LEV_MUL binds tighter than LEV_ADD and LEV_AND binds loosest.
     */
    public static final int LEV_ADD = 1;
    public static final int LEV_MUL = 2;
    public static final int LEV_OBJECT = 3;
    public static final int LEV_TOKEN = 4;

    /**
     * Operator code of this node; the no-argument constructor leaves it at -1.
     */
    protected int oper;
    /**
     * Inferred result type, NODE_TYPE_EMPTY until getTreeType computes it and caches it here.
     */
    protected int type;
    protected ConfigExpressionTree left=null;
    protected ConfigExpressionTree right=null;
    /**
     * Condition subtree, set only for the QUESTION operator, whose left and right hold the two
     * branches.
     */
    protected ConfigExpressionTree iftree=null;
    /**
     * Literal for INT, DOUBLE and STRING nodes, or a Pair of method name and argument array for
     * METHOD nodes.
     */
    protected Object value;



    /**
     * Special results of getTreeType: NULL for an absent subtree, UNKNOWN when no rule matched,
     * EMPTY for a node that has not been typed yet.
     */
    public static final int NODE_TYPE_NULL = -1; // no tree
    public static final int NODE_TYPE_UNKNOWN = -2; // type could not be determined
    public static final int NODE_TYPE_EMPTY = -3; // type not set yet

    public static final int NODE_TYPE_BOOL = 1;
    public static final int NODE_TYPE_INT = 2;
    public static final int NODE_TYPE_DOUBLE = 3;
    public static final int NODE_TYPE_STRING = 4;

    public static final String NODE_STR_TYPE_BOOL = "bool";
    public static final String NODE_STR_TYPE_INT = "int";
    public static final String NODE_STR_TYPE_DOUBLE = "double";
    public static final String NODE_STR_TYPE_STRING = "string"; 

    protected ConfigExpressionTree() {
        oper = -1;
        left = null;
        right = null;
        value = null;
        type = NODE_TYPE_EMPTY;
    }

    public ConfigExpressionTree(int oper) {
        this();
        this.oper = oper;
    }

    /**
     * Builds a node with one operand, as used for NEG, NOT and METHOD and as the first step of
     * binary nodes whose right side is set afterwards.
     */
    public ConfigExpressionTree(int oper, ConfigExpressionTree left) {
        this(oper);
        this.left = left;
    }

    public void setifTree(ConfigExpressionTree t) { iftree = t; }
    public void setLeft(ConfigExpressionTree t) { left = t; }
    public void setRight(ConfigExpressionTree t) { right = t; }
    public void setValue(Object obj) { value = obj; }
    /**
     * Boxes the int so INT literal nodes hold an Integer.
     */
    public void setValue(int value) { this.value = new Integer(value); }
    public void setType(int newType) { type = newType; }

    public int getOperator() { return oper; }
    public ConfigExpressionTree getIfTree() { return iftree; }
    public ConfigExpressionTree getLeft() { return left; }
    public ConfigExpressionTree getRight() { return right; }
    public int getType() { return type; }
    public Object getValue() { return value; }

    // maps a tokenizer token type to the binary tree operator it stands for, -1 if none
    public static int getBoolean2OpType(int lekstype) {
        // For example token 30 yields TREE_OPERATOR_AND; all nine mapped tokens are handled at the
        // single LEV_AND level, so logic, comparisons and the conditional chain strictly left to
        // right.
        if (lekstype == 30) { return TREE_OPERATOR_AND; }
        if (lekstype == 31) { return TREE_OPERATOR_OR; }
        if (lekstype == 4) { return TREE_OPERATOR_EQU; }
        if (lekstype == 26) { return TREE_OPERATOR_NEQU; }
        if (lekstype == 27) { return TREE_OPERATOR_LT; }
        if (lekstype == 28) { return TREE_OPERATOR_GT; }
        if (lekstype == 24) { return TREE_OPERATOR_LEQU; }
        if (lekstype == 25) { return TREE_OPERATOR_GEQU; }
        if (lekstype == 33) { return TREE_OPERATOR_QUESTION; }

        return -1;
    }



    public static ConfigExpressionTree buildExpressionTree(Tokenizer ps,
            TreeBuilder custom) {
        // Parses a whole expression, starting at the loosest level.
        return buildExpressionTree(ps,LEV_AND,custom);
    }



    public static ConfigExpressionTree buildExpressionTree(Tokenizer ps,
            int lev,TreeBuilder custom) {
        ConfigExpressionTree tree = null;
        int type = ps.getType();

        boolean doloop;

        // LEV_TOKEN reads one primary; unary minus and not recurse at this same level so they take
        // only one operand, e.g. -2*3 parses as MUL(NEG(2),3) and not a = b as EQU(NOT(a),b).
        if (lev == LEV_TOKEN) {
            if (type == 14) { // minus
                ps.test();
                tree = new ConfigExpressionTree(TREE_OPERATOR_NEG,
                        buildExpressionTree(ps,LEV_TOKEN,custom));
            } else if (type == 29) { // not
                ps.test();
                tree = new ConfigExpressionTree(TREE_OPERATOR_NOT,buildExpressionTree(ps,LEV_TOKEN,custom));
            } else if (type == 18) { // opening parenthesis
                // A parenthesized expression restarts at LEV_AND and must then be followed by
                // token 19.
                ps.test();
                tree = buildExpressionTree(ps,LEV_AND,custom);
                ps.test(19);
            } else if (type == 6) { // int value
                tree = new ConfigExpressionTree(TREE_OPERATOR_INT);
                tree.setValue(ps.getValue());
                ps.test();
            } else if (type == 5) { // double value
                tree = new ConfigExpressionTree(
                        TREE_OPERATOR_DOUBLE);
                tree.setValue(ps.getValue());
                ps.test();
            }
            // 13: boolean value, 8: identifier, 15: null, 7: string value
            if (type == 13 && ps.getValue() == Boolean.TRUE) {
                // Booleans are compared by identity with Boolean.TRUE and Boolean.FALSE; this
                // chain tests the type read on entry, so a token already consumed above is not
                // handled a second time.
                tree = new ConfigExpressionTree(
                        TREE_OPERATOR_TRUE);
                ps.test();
            } else if (type == 13 && ps.getValue() == Boolean.FALSE) {
                tree = new ConfigExpressionTree(
                        TREE_OPERATOR_FALSE);
                ps.test();
            } else if (type == 8) {
                // The identifier token is not consumed here; the builder receives the tokenizer to
                // do that, and a null result is reported as a syntax error.
                String id = (String) ps.getValue();
                if (custom != null) { 
                    tree = custom.buildIdentifier(id, ps);
                }
                if (tree == null) {
                    ps.syntaxError("Unknown identifier: " + id);
                }
            } else if (type == 15) {
                if (custom != null) { 
                    // The null literal is handed to the builder under the name "null".
                    tree = custom.buildIdentifier("null", ps);
                }
                if (tree == null) {
                    ps.syntaxError("Unknown null identifier!");
                }
            } else if (type == 7) {
                tree = new ConfigExpressionTree(
                        TREE_OPERATOR_STRING);
                tree.setValue(ps.testString());
            }
        } else {
            // Above LEV_TOKEN the operand is parsed at the next tighter level first; a token that
            // no branch matches at LEV_TOKEN leaves the tree null without an error at that point.
            tree = buildExpressionTree(ps,lev+1,custom);
        }

        // Dot calls nest to the left: a.f(x).g() becomes a METHOD node for g whose left child is
        // the METHOD node for f, whose left child is a.
        if (lev == LEV_OBJECT) {
            doloop = true;
            while (doloop) {
                type = ps.getType();
                doloop = false;
                if (type == 12) { // dot: method call
                    doloop = true;
                    tree = new ConfigExpressionTree(TREE_OPERATOR_METHOD,tree);
                    ps.test();
                    // The method name comes from testIdent, and readArguments parses the
                    // parenthesized argument list that follows it.
                    Pair p = new Pair(ps.testIdent(),readArguments(ps,custom).makeFinal());
                    tree.setValue(p);
                }
            }
        }

        // Each loop folds further operators into the left side, which makes them left-associative,
        // e.g. 8/4/2 parses as DIV(DIV(8,4),2).
        if (lev == LEV_MUL) {
            doloop = true;
            while (doloop) {
                type = ps.getType();
                doloop = false;
                if (type == 21) { // *
                    doloop = true;
                    // The new node takes the tree built so far as its left operand, and its right
                    // operand is parsed one level tighter.
                    tree = new ConfigExpressionTree(TREE_OPERATOR_MUL,tree);
                    ps.test();
                    tree.setRight(buildExpressionTree(ps,lev+1,custom));
                }
                if (type == 22) { // /
                    doloop = true;
                    tree = new ConfigExpressionTree(TREE_OPERATOR_DIV,tree);
                    ps.test();
                    tree.setRight(buildExpressionTree(ps,lev+1,custom));
                }
            }
        }
        if (lev == LEV_ADD) {
            doloop = true;
            while (doloop) {
                type = ps.getType();
                doloop = false;
                // + and - share one loop, so 5-2+1 parses as ADD(SUB(5,2),1).
                if (type == 20) { // +
                    doloop = true;
                    tree = new ConfigExpressionTree(TREE_OPERATOR_ADD,tree);
                    ps.test();
                    tree.setRight(buildExpressionTree(ps,lev+1,custom));
                }
                if (type == 14) { // -
                    doloop = true;
                    tree = new ConfigExpressionTree(TREE_OPERATOR_SUB,tree);
                    ps.test();
                    tree.setRight(buildExpressionTree(ps,lev+1,custom));
                }
            }
        }
        // Every token mapped by getBoolean2OpType is folded at this one level, e.g. a = 1 & b
        // builds AND(EQU(a,1),b), not EQU(a,AND(1,b)).
        if (lev == LEV_AND) {
            doloop = true;
            while (doloop) {
                type = ps.getType();
                doloop = false;
                int treeType = getBoolean2OpType(type);
                if (treeType != -1) {
                    doloop = true;
                    if (treeType != TREE_OPERATOR_QUESTION) {
                        tree = new ConfigExpressionTree(treeType,tree);
                        ps.test();
                        tree.setRight(buildExpressionTree(ps,lev+1,custom));
                    } else {    // question
                        // For a ? b : c the tree parsed so far becomes the condition, both
                        // branches are parsed at LEV_ADD, and token 23 must separate them; a
                        // branch that holds a comparison therefore needs parentheses.
                        ConfigExpressionTree tree2 = new ConfigExpressionTree(treeType);
                        tree2.setifTree(tree);
                        tree = tree2;
                        ps.test();
                        tree.setLeft(buildExpressionTree(ps,lev+1,custom));
                        ps.test(23);
                        tree.setRight(buildExpressionTree(ps,lev+1,custom));
                    }
                }
            }
        }
        return tree;
    }


    /**
     * Without a checker the inferred type is returned unchanged; otherwise the checker decides the
     * final type.
     */
    public static int customCheckType(TypeChecker custom, ConfigExpressionTree cet, int nodeType) {
        if (custom == null) return nodeType;
        return custom.doCheckType(cet, nodeType);
    }

    // node types are cached in the node
	public static int getTreeType(ConfigExpressionTree cet, TypeChecker custom) {
		
		// Types are cached in the node, so a tree is typed once; a node whose type was set
		// beforehand keeps it, and its children are not visited.
		if (cet == null) return NODE_TYPE_NULL;
        if (cet.getType() != NODE_TYPE_EMPTY) {
            return cet.getType();
        }

		int nodeType = NODE_TYPE_UNKNOWN;
		int operType = cet.getOperator();
		ConfigExpressionTree left = cet.getLeft();
		ConfigExpressionTree right = cet.getRight();
		ConfigExpressionTree iftree = cet.getIfTree();

		// Children are typed first; absent ones give NODE_TYPE_NULL.
		int leftType = getTreeType(left, custom);
		int rightType = getTreeType(right, custom);
		int ifTreeType = getTreeType(iftree, custom);

		switch (operType) {
		
		// operations 
		case TREE_OPERATOR_NEG: if (isNumericType(leftType)) {nodeType = leftType;} break;
		case TREE_OPERATOR_MUL:
		case TREE_OPERATOR_ADD:
		case TREE_OPERATOR_SUB: {
			// both numeric
			if (isNumericType(leftType) && isNumericType(rightType)) {
				// Example: INT * DOUBLE gives DOUBLE through getLowerNumType.
				nodeType = getLowerNumType(leftType, rightType);
			}
			// either is a string
			if (operType == TREE_OPERATOR_ADD && ((leftType == NODE_TYPE_STRING) || (rightType == NODE_TYPE_STRING))) {
				// A string on either side of + overrides the numeric rule, so "a" + 1 is STRING.
				nodeType = NODE_TYPE_STRING;
			}
			break; 
		}
		// Division is always DOUBLE for numeric operands, e.g. 7/2 is typed DOUBLE and evaluates
		// to 3.5.
		case TREE_OPERATOR_DIV: if (isNumericType(leftType) && isNumericType(rightType)) {nodeType = NODE_TYPE_DOUBLE;} break;         
		
			// constants 
		case TREE_OPERATOR_INT: nodeType = NODE_TYPE_INT; break;
		case TREE_OPERATOR_DOUBLE: nodeType = NODE_TYPE_DOUBLE; break;
		case TREE_OPERATOR_TRUE:
		case TREE_OPERATOR_FALSE: nodeType = NODE_TYPE_BOOL; break;
		case TREE_OPERATOR_STRING: nodeType = NODE_TYPE_STRING; break;
			
			// bool operators and bool predicates 
		case TREE_OPERATOR_AND:         
		case TREE_OPERATOR_OR: {
			if (leftType == NODE_TYPE_BOOL && rightType == NODE_TYPE_BOOL) { nodeType = NODE_TYPE_BOOL; } 
			break;
		}
		case TREE_OPERATOR_EQU:
		case TREE_OPERATOR_NEQU: {
			// Equality yields BOOL whatever the operand types are.
			nodeType = NODE_TYPE_BOOL;
			break;
		}
		case TREE_OPERATOR_LT:
		case TREE_OPERATOR_GT:
		case TREE_OPERATOR_LEQU:
		case TREE_OPERATOR_GEQU: {
			if (isNumericType(leftType) && isNumericType(rightType)) {nodeType = NODE_TYPE_BOOL;} 
			break;
		}
		case TREE_OPERATOR_NOT: if (leftType == NODE_TYPE_BOOL) { nodeType = NODE_TYPE_BOOL; } break;
		// The conditional takes the type of its first branch, and only when the condition is BOOL;
		// the second branch's type is not compared.
		case TREE_OPERATOR_QUESTION: if (ifTreeType == NODE_TYPE_BOOL) { nodeType = leftType; } break;

		default: break;
		}
		// The checker sees every node and may replace the inferred type, which is how nodes with
		// no rule above can get a type; the result is cached even when UNKNOWN, so the error below
		// is reported only on the first call for that node.
		nodeType = customCheckType(custom, cet, nodeType);
		cet.setType(nodeType);                  
		if (nodeType == NODE_TYPE_UNKNOWN){  Basic.error("Nie znany typ węzła!"); } 
		return nodeType;
	}
    

    

    /**
     * BOOL counts as numeric here, so booleans are accepted in arithmetic and comparisons, and
     * getNumValue turns them into 1 or 0.
     */
    public static boolean isNumericType(int type) {
        if (type == NODE_TYPE_INT 
        		|| type == NODE_TYPE_DOUBLE 
        		|| type == NODE_TYPE_BOOL) {
            return true;
        }
        return false;
    }

    /**
     * Picks the wider numeric type: INT with INT gives INT, DOUBLE with any numeric type gives
     * DOUBLE, and BOOL with BOOL or with INT gives INT.
     */
    public static int getLowerNumType(int typeL, int typeR) {
        if (!isNumericType(typeL) || !isNumericType(typeR)) {
        	Basic.error("Nie numeryczny typ!");            
        }
        // both the same
        if (typeL == typeR && typeL != NODE_TYPE_BOOL) { return typeL; }
        // one is double
        if (typeL == NODE_TYPE_DOUBLE || typeR == NODE_TYPE_DOUBLE) { return NODE_TYPE_DOUBLE; }
        // else int
        return NODE_TYPE_INT;
    }

    /**
     * Compares with the cached type only, which is NODE_TYPE_EMPTY before getTreeType has run.
     */
    public boolean isOfType(int checkType) {
        if (checkType == getType()) {
            return true;
        }
        return false;
    }


    public static String getStringType(int type) {
        if (type == NODE_TYPE_BOOL) return NODE_STR_TYPE_BOOL;
        if (type == NODE_TYPE_INT) return NODE_STR_TYPE_INT;
        if (type == NODE_TYPE_DOUBLE) return NODE_STR_TYPE_DOUBLE;
        if (type == NODE_TYPE_STRING) return NODE_STR_TYPE_STRING;
        // Any other code, the negative special types included, gives null.
        return null;
    }


    /**
     * Evaluates the children again on every call and reads this node's cached type, so getTreeType
     * must have typed the tree first; NEG, MUL, ADD and SUB nodes typed neither INT nor DOUBLE
     * yield null.
     */
    public Object evalTree(Evaluator custom) {
        Object ev = null;
        Number leftNum;
        Number rightNum;
        switch (oper) {
                case TREE_OPERATOR_NEG:
                    if (getType() == NODE_TYPE_INT) { ev = new Integer(((Number)left.evalTree(custom)).intValue() * -1); }
                    if (getType() == NODE_TYPE_DOUBLE) { ev = new Double(((Number)left.evalTree(custom)).doubleValue() * -1.0); }
                    break;
                case TREE_OPERATOR_MUL:
                    leftNum = getNumValue(left.evalTree(custom));
                    rightNum = getNumValue(right.evalTree(custom));
                    if (getType() == NODE_TYPE_INT) { ev = new Integer(leftNum.intValue() * rightNum.intValue()); }
                    if (getType() == NODE_TYPE_DOUBLE) { ev = new Double(leftNum.doubleValue() * rightNum.doubleValue()); }
                    break;
                case TREE_OPERATOR_DIV:
                    leftNum = getNumValue(left.evalTree(custom));
                    rightNum = getNumValue(right.evalTree(custom));
                    // A zero divisor yields 0.0.
                    if (rightNum.doubleValue() != 0) {
                        ev = new Double(leftNum.doubleValue() / rightNum.doubleValue());
                    } else {
                        ev = new Double(0);
                    }                       
                    break;
                case TREE_OPERATOR_ADD:

                    // The choice between concatenation and addition uses the children's cached
                    // types, e.g. "n=" + 2 gives "n=2".
                    if (left.getType() == NODE_TYPE_STRING || right.getType() == NODE_TYPE_STRING) {
                        // one of the operands is a string, concatenate
                        ev = ""+left.evalTree(custom).toString()+right.evalTree(custom).toString();
                    } else {
                        leftNum = getNumValue(left.evalTree(custom));
                        rightNum = getNumValue(right.evalTree(custom));
                        if (getType() == NODE_TYPE_INT) { ev = new Integer(leftNum.intValue() + rightNum.intValue()); }
                        if (getType() == NODE_TYPE_DOUBLE) { ev = new Double(leftNum.doubleValue() + rightNum.doubleValue()); }
                    }
                    break;
                case TREE_OPERATOR_SUB:
                    leftNum = getNumValue(left.evalTree(custom));
                    rightNum = getNumValue(right.evalTree(custom));
                    if (getType() == NODE_TYPE_INT) { ev = new Integer(leftNum.intValue() - rightNum.intValue()); }
                    if (getType() == NODE_TYPE_DOUBLE) { ev = new Double(leftNum.doubleValue() - rightNum.doubleValue()); }
                    break;
                case TREE_OPERATOR_INT:
                    ev = value;
                    break;
                case TREE_OPERATOR_DOUBLE:
                    ev = value;
                    break;

                case TREE_OPERATOR_NOT:
                    // NOT, AND and OR cast their children's results to Boolean.
                    boolean lb = ((Boolean)left.evalTree(custom)).booleanValue();
                    ev = new Boolean(!lb);
                    break;
                case TREE_OPERATOR_AND:
                    // Both operands are evaluated before they are combined, so AND and OR always
                    // evaluate the right side too.
                    lb = ((Boolean)left.evalTree(custom)).booleanValue();
                    boolean rb = ((Boolean)right.evalTree(custom)).booleanValue();
                    boolean z = lb && rb;
                    ev = new Boolean(z);
                    break;
                case TREE_OPERATOR_OR:
                    lb = ((Boolean)left.evalTree(custom)).booleanValue();
                    rb = ((Boolean)right.evalTree(custom)).booleanValue();
                    z = lb || rb;
                    ev = new Boolean(z);
                    break;

                case TREE_OPERATOR_EQU:
                    // checkEquals compares numbers by value, so 2 = 2.0 is true.
                    ev = checkEquals(left.evalTree(custom),right.evalTree(custom));
                    break;
                case TREE_OPERATOR_NEQU:
                    ev = new Boolean(!checkEquals(left.evalTree(custom),right.evalTree(custom)).booleanValue());
                    break;

                case TREE_OPERATOR_LT:
                    // Comparisons go through getNumValue and doubles, so true < 2 compares 1 with
                    // 2.
                    Number numl = getNumValue(left.evalTree(custom));
                    Number numr = getNumValue(right.evalTree(custom));
                    ev = new Boolean(numl.doubleValue() < numr.doubleValue());
                    break;
                case TREE_OPERATOR_GT:
                    numl = getNumValue(left.evalTree(custom));
                    numr = getNumValue(right.evalTree(custom));
                    ev = new Boolean(numl.doubleValue() > numr.doubleValue());
                    break;
                case TREE_OPERATOR_LEQU:
                    numl = getNumValue(left.evalTree(custom));
                    numr = getNumValue(right.evalTree(custom));
                    ev = new Boolean(numl.doubleValue() <= numr.doubleValue());
                    break;
                case TREE_OPERATOR_GEQU:
                    numl = getNumValue(left.evalTree(custom));
                    numr = getNumValue(right.evalTree(custom));
                    ev = new Boolean(numl.doubleValue() >= numr.doubleValue());
                    break;

                case TREE_OPERATOR_TRUE:
                    ev = new Boolean(true);
                    break;
                case TREE_OPERATOR_FALSE:
                    ev = new Boolean(false);
                    break;
                case TREE_OPERATOR_STRING:
                    ev = value;
                    break;
                case TREE_OPERATOR_QUESTION:
                    // Only the branch chosen by the condition is evaluated.
                    Boolean ifbool = (Boolean)iftree.evalTree(custom);
                    if (ifbool.booleanValue()) {
                        ev = left.evalTree(custom);
                    } else {
                        ev = right.evalTree(custom);
                    }
                    break;
                case Config.TREE_OPERATOR_NULL:
                    ev = null;
                    break;
        }
        // The evaluator sees every node's result and may replace it; METHOD nodes have no case
        // above, so they reach this step with null.
        if (custom != null) {
            ev = custom.evalTree(this,ev);
        }
        return ev;
    }

    /**
     * Booleans become Integer 1 or 0; any other non-number is reported through Basic.error and
     * gives null.
     */
    public static Number getNumValue(Object obj) {
        if (obj instanceof Number) { return (Number) obj; }
        if (obj instanceof Boolean) { if (((Boolean)obj).booleanValue()) { return new Integer(1); } else { return new Integer(0); } }
        Basic.error("non numeric type not allowed : "+obj.getClass());
        return null;
    }

    /**
     * Two Numbers compare by their double values; any other pair goes to Basic.equals.
     */
    public Boolean checkEquals(Object a, Object b) {
        if((a instanceof Number) && (b instanceof Number)) {

            return new Boolean(((Number)a).doubleValue() == ((Number)b).doubleValue());

        } else {

            return Basic.equals(a,b) ? Boolean.TRUE : Boolean.FALSE;

        }
    }

    /**
     * Prints one node per line; the indentation and the L:, R: or I: label go out before the
     * child's own line, and the operator and type names come from Config.
     */
    public void printTree(int indent) {
        String indentString = "";
        for (int i=0;i<indent;i++) {
            indentString += "  ";
        }
        System.out.println("Node:"+Config.getOperatorName(oper) + " (type:"+Config.getStringType(type)+") " +  " Value: "+value);
        if (left != null) {
            System.out.print(indentString+"L:");
            left.printTree(indent+1);
        }
        if (right != null) {
            System.out.print(indentString+"R:");
            right.printTree(indent+1);
        }
        if (iftree != null) {
            System.out.print(indentString+"I:");
            iftree.printTree(indent+1);
        }
    }

    /**
     * Each node is evaluated on its own before its children are printed, so a subtree is evaluated
     * again at every level above it and the evaluator runs more than once per node.
     */
    public void printEvaluation(int indent, Evaluator eval) {
        String indentString = "";
        for (int i=0;i<indent;i++) {
            indentString += "  ";
        }
        Object val = evalTree(eval);
        System.out.println("Node:"+oper + " VAL:"+val + " Const:"+value);
        if (left != null) {
            System.out.print(indentString+"L:");
            left.printEvaluation(indent+1,eval);
        }
        if (right != null) {
            System.out.print(indentString+"R:");
            right.printEvaluation(indent+1,eval);
        }
        if (iftree != null) {
            System.out.print(indentString+"I:");
            iftree.printEvaluation(indent+1,eval);
        }
    }

    /**
     * Operators without a symbol here, such as METHOD, come back as their code in text, e.g. "18".
     */
    public final static String getOperatorName(int oper) {
        switch (oper) {
                case TREE_OPERATOR_NEG: return "-";
                case TREE_OPERATOR_MUL: return "*";
                case TREE_OPERATOR_DIV: return "/";
                case TREE_OPERATOR_ADD: return "+";
                case TREE_OPERATOR_SUB: return "-";
                case TREE_OPERATOR_INT: return "int";
                case TREE_OPERATOR_DOUBLE: return "double";
                case TREE_OPERATOR_NOT: return "~";
                case TREE_OPERATOR_AND: return "&";
                case TREE_OPERATOR_OR: return "|";
                case TREE_OPERATOR_EQU: return "=";
                case TREE_OPERATOR_NEQU: return "!=";
                case TREE_OPERATOR_LT: return "<";
                case TREE_OPERATOR_GT: return ">";
                case TREE_OPERATOR_LEQU: return "<=";
                case TREE_OPERATOR_GEQU: return ">=";
                case TREE_OPERATOR_TRUE: return "true";
                case TREE_OPERATOR_FALSE: return "false";
                case TREE_OPERATOR_STRING: return "str";
                case TREE_OPERATOR_QUESTION: return "?";
                default: return ""+oper;
        }
    }


    // reads a parenthesized, comma separated argument list (token 18 opens, 19 closes, 11 separates)
    public static FinalArray readArguments(Tokenizer leks, TreeBuilder custom) {
        Array args = new Array();
        leks.test(18);
        // Each argument is a whole expression parsed from LEV_AND; a comma is required unless the
        // next token closes the list, so "()" gives an empty array and (a, b+1) gives two trees.
        while (leks.getType() != 19) {
            ConfigExpressionTree cet = buildExpressionTree(leks,custom);
            args.add(cet);
            if (leks.getType() != 19) {
                leks.test(11);
            }
        }
        leks.test(19);
        return args.makeFinal();
    }
}
