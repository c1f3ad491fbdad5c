/*
 * Turns a parsed ConfigExpressionTree into a tree that evaluates to AutFunObject values. The
 * constructor copies the node and rebuilds its left, right and condition subtrees as AutFunTree,
 * together with any element trees held in a Pair value. evalTree evaluates the children, combines
 * them by operator code, and then lets an optional Evaluator inspect or replace the result.
 * registerTree and findTabFields walk the same structure, either to attach a change procedure to
 * each referenced field's Param or to collect the referenced field names.
 */
package qline.recordedit;

import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.Basic;
import qline.basics.MethodProc;
import qline.basics.Pair;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigExpressionTree;
import qline.config.Evaluator;

public class AutFunTree extends ConfigExpressionTree {
  
  /**
   * None of these three codes has a case in evalTree's switch, so a node with one of them gets its
   * value only from the Evaluator passed to evalTree.
   */
  public static final int TREE_OPERATOR_IDENT=10000;
  public static final int TREE_OPERATOR_FUN=10001;
  public static final int TREE_OPERATOR_COLOR=10002;
  
  public AutFunTree(ConfigExpressionTree tree) {
    left=null;
    right=null;
    if(tree.getLeft()!=null) {
      left=new AutFunTree(tree.getLeft());
    }
    if(tree.getRight()!=null) {
      right=new AutFunTree(tree.getRight());
    }
    if(tree.getIfTree()!=null) {
      iftree=new AutFunTree(tree.getIfTree());
    }
    value=tree.getValue();
    type=tree.getType();
    oper=tree.getOperator();
    // array node: wrap each element tree
    if(oper==18) {
      // The Pair's right array holds the element trees. Each is rebuilt as an AutFunTree and the
      // Pair is recreated with the same left part and a final array. Code 18 has no case in
      // evalTree either, so the Evaluator must supply its value.
      Array arr = new Array(((Pair)value).getRightArray());
      for(int i=0;i<arr.getSize();i++) {
        arr.put(i,new AutFunTree((ConfigExpressionTree)arr.get(i)));
      }
      value=new Pair(((Pair)value).getLeft(),arr.makeFinal());
    }
  }
  
  /**
   * Any result that is not an AutFunObject, including null, becomes null here.
   */
  public static AutFunObject getAutFunValue(Object obj) {
    if(obj instanceof AutFunObject) {
      return (AutFunObject) obj;
    }
    return null;
  }
  
  @Override
  public Object evalTree(Evaluator custom) {
    AutFunObject ev=null;
    AutFunObject leftObj=null;
    AutFunObject rightObj=null;
    AutFunObject ifTreeObj=null;
    // For code 31 only the chosen branch is evaluated, and the condition must yield an AutFunBool
    // or the cast fails. Example: if the condition is true, only left is evaluated, rightObj stays
    // null, and case 31 returns leftObj.
    if(iftree!=null && oper==31) {
      ifTreeObj=getAutFunValue(iftree.evalTree(custom));
      if(((AutFunBool)ifTreeObj).booleanValue()) {
        leftObj=getAutFunValue(left.evalTree(custom));
      } else {
        rightObj=getAutFunValue(right.evalTree(custom));
      }
    } else {
      // For all other nodes, every child that is present is evaluated, whether or not the operator
      // uses it.
      if(iftree!=null) {
        ifTreeObj=getAutFunValue(iftree.evalTree(custom));
      }
      if(left!=null) {
        leftObj=getAutFunValue(left.evalTree(custom));
      }
      if(right!=null) {
        rightObj=getAutFunValue(right.evalTree(custom));
      }
    }
    // Codes without a case leave ev null, so the result depends on the custom Evaluator.
    switch(oper) {
    case 11:
      ev=leftObj.negate();
      break;
    case 12:
      ev=(leftObj.multiply(rightObj));
      break;
    case 13:
      ev=(leftObj.divide(rightObj));
      break;
    case 14:
      ev=(leftObj.add(rightObj));
      break;
    case 15:
      ev=(leftObj.subtract(rightObj));
      break;
    case 16:
      ev=(new AutFunLong((Long)value));
      break;
    case 17:
      ev=(new AutFunDouble((Double)value));
      break;
    case 19:
      ev=(leftObj.not());
      break;
    case 20:
      ev=(leftObj.and(rightObj));
      break;
    case 21:
      ev=(leftObj.or(rightObj));
      break;
    case 22:
      ev=(leftObj.isequal(rightObj));
      break;
    case 23:
      ev=(leftObj.isequal(rightObj));
      ev=ev.not();
      break;
    // Codes 24 and 26 call greater with the operands swapped, while 25 and 27 keep source order;
    // 26 and 27 also OR the result with isequal.
    case 24:
      ev=(rightObj.greater(leftObj));
      break;
    case 25:
      ev=(leftObj.greater(rightObj));
      break;
    case 26:
      ev=(leftObj.isequal(rightObj));
      ev=ev.or(rightObj.greater(leftObj));
      break;
    case 27:
      ev=(leftObj.isequal(rightObj));
      ev=ev.or(leftObj.greater(rightObj));
      break;
    case 28:
      ev=(new AutFunBool(true));
      break;
    case 29:
      ev=(new AutFunBool(false));
      break;
    case 30:
      ev=(new AutFunString((String)value));
      break;
    case 31:
      AutFunBool ifbool=((AutFunBool) ifTreeObj);
      if(ifbool.booleanValue()) {
        ev=leftObj;
      } else {
        ev=rightObj;
      }
      break;
    }
    // The custom Evaluator receives the computed value and may return it or replace it; for
    // identifier nodes ev is still null here.
    Object evo=ev;
    if(custom!=null) {
      evo=custom.evalTree(this,evo);
    }
    // A node that still has no value after the custom step is reported with its operands, its
    // operator name and its value.
    if(evo==null) {
      Basic.error("Cannot Evaluate AutFunExpressionTree Node! " +
          "L:" + leftObj +
          " R:" + rightObj +
          " I:" + ifTreeObj +
          " NODE:" + ConfigExpressionTree.getOperatorName(oper) +
          " val:" + value);
    }
    return evo;
  }
  
  /**
   * Called once for each occurrence of an identifier, so a field named twice gets addChangeProc
   * twice. Every identifier other than "null" must have a Param in paramRec.
   */
  public void registerTree(MethodProc mp, ReadOnlyRecord paramRec) {
    if(left!=null) {
      ((AutFunTree) left).registerTree(mp,paramRec);
    }
    if(right!=null) {
      ((AutFunTree) right).registerTree(mp,paramRec);
    }
    if(iftree!=null) {
      ((AutFunTree) iftree).registerTree(mp,paramRec);
    }
    if(oper==TREE_OPERATOR_IDENT) {
      String id=(String)value;
      // dont register change proc for variable null!
      if(!id.equals("null")) {
        Param p=(Param) paramRec.get(id);
        if(p==null) {
          Basic.error("AutFunField not Found:"+(String)value);
        }
        p.addChangeProc(mp);
      }
    }
    // Function nodes keep their argument trees in the right array of the Pair value; a null array
    // means there are no arguments to register.
    if(oper==TREE_OPERATOR_FUN) {
      ReadOnlyArray ro=((Pair)value).getRightArray();
      if(ro==null) {
        return;
      }
      for(int i=0;i<ro.getSize();i++) {
        ((AutFunTree)ro.get(i)).registerTree(mp,paramRec);
      }
    }
  }
  
  /**
   * Collects the names of all identifiers in the tree, function arguments included and "null"
   * excluded, as the fields of a new Record.
   */
  public ReadOnlyRecord findTabFields() {
    Record rec=new Record();
    findTabFields(rec);
    return rec;
  }
  
  private void findTabFields(Record rec) {
    if(left!=null) {
      ((AutFunTree)left).findTabFields(rec);
    }
    if(right!=null) {
      ((AutFunTree)right).findTabFields(rec);
    }
    if(iftree!=null) {
      ((AutFunTree)iftree).findTabFields(rec);
    }
    if(oper==TREE_OPERATOR_FUN) {
      // Function arguments are read through AutFunEvaluator, not through the Pair directly.
      for(int i=0;i<AutFunEvaluator.getFunArgCount(this);i++) {
        AutFunTree tree=AutFunEvaluator.getFunArg(this,i);
        tree.findTabFields(rec);
      }
    }
    if(oper==TREE_OPERATOR_IDENT) {
      String id=(String) value;
      if(!id.equals("null")) {
        rec.addField(id);
      }
    }
  }

}
