/*
 * Holds one relation definition read from configuration: its macro parameters, the BASE and OK
 * expression trees, the REVERSE flag, and the SETKEY, SEARCH, SEARCHEND and REACTION expression
 * lists with their modifiers. The expression parser calls back into buildIdentifier for relation
 * keywords and parameter names, and into doCheckType to type each node. isCorrectBasicMethod
 * stores each element as it is read. reverifyBlock then fills missing elements from parent
 * definitions through doExtentions and checks that each element's prerequisites exist. At run time
 * evalSizedArray and getReactionArr evaluate the stored lists against a context.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.relations.Context;
import qline.relations.MacroEvaluator;

public class RelationDefinitionBlock implements BlockBuilder, Extendable, DefinitionBlock {
// relation formulas
     // parameters
  private Array    parArr = null; // Array of MacroParamObject
     // building atributes
  private Pair    keyArr    = null;
  private Pair    searchArr    = null;
  private Pair    searchEndArr = null;
  private Pair    reactArr  = null;

     // normal atributes
  private ConfigExpressionTree okTree = null;
  private ConfigExpressionTree base = null;
  /**
   * A Boolean, so that null can mean unset and doExtentions can inherit a parent's value.
   */
  private Boolean reverse = null;
  private String  name;
  private Array   extentions = null;
  /**
   * Both flags are set before any work is done, so repeated or re-entrant calls return at once.
   */
  private boolean extentionsMade = false;
  private boolean verificationsMade = false;
  
  public RelationDefinitionBlock(String name)
  {
    this.name = name;
  }

  /**
   * parArr must be set before buildIdentifier or doCheckType run, since both index into it; PARAM
   * nodes store a position in this array, so its order must stay fixed.
   */
  protected void setParams(Array parArray)
  {
    this.parArr = parArray;
    for(int i=0; i<parArray.getSize(); i++)
    {
      MacroParamObject mpo = (MacroParamObject) parArray.get(i);
      if(!isCorrectType(mpo.getType())) // UWAGA blokada RELATY
        error("Zły typ parametru "+Config.getStringType(mpo.getType())+" relacji:"+mpo.getName());
    }
  }

  /**
   * Appends the relation name so each message identifies the block it came from.
   */
  public void error(String s)
  {
    Basic.error(s + " - w relacji " + name);
  }

  public static boolean isCorrectType(int type)
  {
    if(type != -2)
      return true;
    return false;
  }

  /**
   * Parameters are checked before keywords, so a parameter named currentRec becomes a PARAM node.
   * Returns null when the identifier is neither a parameter nor a keyword.
   */
  public ConfigExpressionTree buildIdentifier(String id, Tokenizer ps)
  {
    int parPos;
    ConfigExpressionTree tree;

    parPos = findPar(id);

    if(parPos != -1)
    {
      tree = new ConfigExpressionTree(Config.TREE_OPERATOR_PARAM);
      // The value is the parameter's index in parArr; doCheckType uses it to look up the declared
      // type.
      tree.setValue(new Integer(parPos));
      ps.testIdent(); // identyfikator
      return tree;
    }

    if (id.equals("null"))
    {
      tree = new ConfigExpressionTree(Config.TREE_OPERATOR_NULL);
      // Unlike the other keywords, null is consumed as token type 15, not as an identifier.
      ps.test(15);
      return tree;
    }

    if(id.equals("currentRec"))
    {
      tree = new ConfigExpressionTree(Config.TREE_OPERATOR_CURRENT);
      ps.testIdent(); // test currentRec
      return tree;
    }

    if(id.equals("parentRec"))
    {
      tree = new ConfigExpressionTree(Config.TREE_OPERATOR_PARENT);
      ps.testIdent(); // test parentRec
      return tree;
    }
        
    if(id.equals("parentField"))
    {
      tree = new ConfigExpressionTree(Config.TREE_OPERATOR_PARENT_FIELD);
      ps.testIdent(); // test parentField
      return tree;
    }
    
    if(id.equals("currentDate"))
    {
      tree = new ConfigExpressionTree(Config.TREE_OPERATOR_CURRENT_DATE);
      ps.testIdent(); // test currentDate
      return tree;
    }
    
    if(id.equals("cast"))
    {
      ps.testIdent(); // test 'cast'
      tree = new ConfigExpressionTree(Config.TREE_OPERATOR_CAST);
      ps.test(18);
      // The target type name is turned into its numeric type code and kept as the node value,
      // which doCheckType returns as the node type.
      tree.setValue(new Integer(Config.getIntType(ps.testIdent())));
      ps.test(11);
      tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
      ps.test(19);
      return tree;
    }

    if(id.equals("value"))
    {
      ps.testIdent(); // test value
/*ExpresssionTree  ->  value '(' DatatreeExpression ',' DatatreeExpression ')'*/
      tree = new ConfigExpressionTree(Config.TREE_OPERATOR_VALUE);
      ps.test(18);
      tree.setLeft(ConfigExpressionTree.buildExpressionTree(ps, this));
      ps.test(11);
      tree.setRight(ConfigExpressionTree.buildExpressionTree(ps, this));
     
     // ifTree
     if(ps.getType()==11)
     {
        // Reached only when another token of type 11 follows the second argument; the optional
        // third expression becomes the node's ifTree.
        ps.test(11);
        tree.setifTree(ConfigExpressionTree.buildExpressionTree(ps, this));             
     }
      
      ps.test(19);
      return tree;
    }

    return null;
  }

  /**
   * Returns the index of the first parameter with this name, or -1; a later duplicate is never
   * found.
   */
  private int findPar(String id)
  {
    for(int i=0; i<parArr.getSize(); i++)
    {
      MacroParamObject mpo = (MacroParamObject) parArr.get(i);
      if(mpo.getName().equals(id))
        return i;
    }
    return -1;
  }

  /**
   * Starts from the nodeType passed in and overrides it; later checks win. Comparisons TREE_OPERATOR_EQU to TREE_OPERATOR_GEQU
   * give type NODE_TYPE_BOOL when both sides are numeric, when both sides have the same type and the operator
   * is TREE_OPERATOR_EQU or TREE_OPERATOR_NEQU, or when both sides are NODE_TYPE_FIELD_DATA. Otherwise nodeType comes back unchanged.
   */
  public int doCheckType(ConfigExpressionTree cet, int nodeType)
  {
    int oper;
        oper = cet.getOperator();

    switch (oper)
    {
      // comparison operators
      case ConfigExpressionTree.TREE_OPERATOR_EQU:
      case ConfigExpressionTree.TREE_OPERATOR_NEQU:
      case ConfigExpressionTree.TREE_OPERATOR_LT:
      case ConfigExpressionTree.TREE_OPERATOR_GT:
      case ConfigExpressionTree.TREE_OPERATOR_LEQU:
      case ConfigExpressionTree.TREE_OPERATOR_GEQU:
     {
     int leftType, rightType;

       leftType  = ConfigExpressionTree.getTreeType(cet.getLeft(), this);
       rightType = ConfigExpressionTree.getTreeType(cet.getRight(), this);
       if(ConfigExpressionTree.isNumericType(leftType) && ConfigExpressionTree.isNumericType(rightType))
         nodeType = ConfigExpressionTree.NODE_TYPE_BOOL;
       if(leftType == rightType && (oper==ConfigExpressionTree.TREE_OPERATOR_EQU || oper==ConfigExpressionTree.TREE_OPERATOR_NEQU))
         nodeType = ConfigExpressionTree.NODE_TYPE_BOOL;
       if(leftType == rightType && leftType == Config.NODE_TYPE_FIELD_DATA)
         nodeType = ConfigExpressionTree.NODE_TYPE_BOOL;
       break;
     } 
    }

    if(cet.getOperator() == Config.TREE_OPERATOR_PARAM)
    {
      // The stored index comes from buildIdentifier, and the node takes the declared type of that
      // parameter.
      int pos = ((Integer) cet.getValue()).intValue();
      MacroParamObject mpo = (MacroParamObject) parArr.get(pos);
      nodeType = mpo.getType();
    }

    // value(...) gives NODE_TYPE_FIELD_DATA only if the left side can be cast to NODE_TYPE_RECORD and the right side to NODE_TYPE_FIELD_ID.
    // Otherwise the incoming nodeType is kept.
    if(cet.getOperator() == Config.TREE_OPERATOR_VALUE)
    {
      if(
        Config.castAllowed(ConfigExpressionTree.getTreeType(cet.getLeft(), this), Config.NODE_TYPE_RECORD)
        &&
        Config.castAllowed(ConfigExpressionTree.getTreeType(cet.getRight(), this), Config.NODE_TYPE_FIELD_ID)
      )        
         nodeType = Config.NODE_TYPE_FIELD_DATA;
    }
    if(cet.getOperator()==Config.TREE_OPERATOR_CAST)
    {
      nodeType = ((Integer)cet.getValue()).intValue();
    }
    if(cet.getOperator()==Config.TREE_OPERATOR_CURRENT_DATE)
    {
      nodeType = Config.NODE_TYPE_FIELD_DATA;
    }
    if(cet.getOperator() == Config.TREE_OPERATOR_PARENT || cet.getOperator() == Config.TREE_OPERATOR_CURRENT)
      nodeType = Config.NODE_TYPE_RECORD;

    if(cet.getOperator()==Config.TREE_OPERATOR_PARENT_FIELD)
      nodeType = Config.NODE_TYPE_FIELD_ID;
    
    // Typing null as field data lets a comparison of null with another field-data node become
    // NODE_TYPE_BOOL under the last comparison rule.
    if(cet.getOperator()==Config.TREE_OPERATOR_NULL)
      nodeType = Config.NODE_TYPE_FIELD_DATA;
    
    return nodeType;
  }

  /**
   * Reports every argument whose type cannot be cast to checkType.
   */
  private void checkAllOneType(String ident, Array expArr, int checkType)
  {
    int i;
    ConfigExpressionTree cet;
    for(i=0;i<expArr.getSize(); i++)
    {
      cet = (ConfigExpressionTree) expArr.get(i);
      if(!Config.castAllowed(cet.getType(), checkType))
        error("Element:"+ident+" - oczekiwany typ "+Config.getStringType(checkType));
    }
  }

  /**
   * Chooses the element by ident; idents matching no element name are ignored, and the method
   * returns true in each case. A repeated element replaces the earlier value. addobj is kept only
   * for the list elements.
   */
  public boolean isCorrectBasicMethod(String ident, Array expArr, Object addobj)
  {
    ConfigExpressionTree cet;
    int type;

    if(ident.equals(ELEMENT_BASE))
    {
      if(expArr.getSize() != 1)
        error("oczekiwany jeden argument");
      cet = (ConfigExpressionTree) expArr.get(0);
      checkAllOneType(ident, expArr, Config.NODE_TYPE_BASE);
      base = cet;
    }

    if(ident.equals(ELEMENT_REVERSE))
    {
      if(expArr.getSize() != 0)
        error("oczekiwane 0 argumentów");
      reverse = Boolean.TRUE;
    }
    
    if(ident.equals(ELEMENT_REACTION))
    {
      // An empty REACTION list stores nothing and leaves reactArr as it was.
      if(expArr.getSize() == 0)
      {
        return true;
      }
      
      // Only the first argument decides: if it is NODE_TYPE_RECORD, no argument is type-checked.
      type = ((ConfigExpressionTree) expArr.get(0)).getType();
      if(type != Config.NODE_TYPE_RECORD) // czyli jazda bez sprawdzania
        checkAllOneType(ident, expArr, Config.NODE_TYPE_FIELD_ID);
      
      reactArr = new Pair(expArr, addobj);
    }
    
    // SETKEY, SEARCH and SEARCHEND accept any number of arguments, including none.
    if(ident.equals(ELEMENT_SETKEY))
    {
      checkAllOneType(ident, expArr, Config.NODE_TYPE_FIELD_ID);
      keyArr = new Pair(expArr, addobj);
    }

    if(ident.equals(ELEMENT_SEARCH))
    {
      checkAllOneType(ident, expArr, Config.NODE_TYPE_FIELD_DATA);
      searchArr = new Pair(expArr, addobj);
    }

    if(ident.equals(ELEMENT_SEARCHEND))
    {
      checkAllOneType(ident, expArr, Config.NODE_TYPE_FIELD_DATA);
      searchEndArr = new Pair(expArr, addobj);
    }

    if(ident.equals(ELEMENT_OK))
    {
      if(expArr.getSize() != 1)
        error("oczekiwany jeden argument");
      cet = (ConfigExpressionTree) expArr.get(0);
      checkAllOneType(ident, expArr, 1);
      okTree = cet;
    }
    return true;
  }

  /**
   * doExtentions builds parent keys with the same call but from this block's parameters, so a
   * parent is found only when it was registered with a matching parameter list.
   */
  public String getUniqueKey()
  {
    return Config.createUniqueKey(name, parArr);
  }

  /**
   * Element names this chain does not cover, such as REVERSE and REACTION, always pass.
   */
  public void required(String element)
  {
    boolean ok=true;
    if(element.equals(ELEMENT_BASE) && base==null)
      ok = false;
    else if(element.equals(ELEMENT_SETKEY) && keyArr==null)
      ok = false;
    else if(element.equals(ELEMENT_SEARCH) && searchArr==null)
      ok = false;
    else if(element.equals(ELEMENT_SEARCHEND) && searchEndArr==null)
      ok = false;
    else if(element.equals(ELEMENT_OK) && okTree==null)
      ok = false;
    
    if(!ok)
      error("Wymagany element "+element);
  }

  public ReadOnlyArray getParamArray()
  {
     return parArr;
  }

  /**
   * Extensions are applied first so that inherited elements satisfy the checks: SETKEY needs BASE,
   * SEARCH needs SETKEY, SEARCHEND needs SEARCH, and OK needs BASE.
   */
  public void reverifyBlock(ConfigHolder holder, RelationBlockHolder rbh)
  {
    if(verificationsMade)
      return;
    verificationsMade = true;
    doExtentions(rbh);

    if(keyArr!=null)
      required(ELEMENT_BASE);

    if(searchArr!=null)
      required(ELEMENT_SETKEY);

    if(searchEndArr!=null)
      required(ELEMENT_SEARCH);

    if(okTree!=null)
      required(ELEMENT_BASE);
  }

  /**
   * Walks the parents from last to first and fills only elements that are still null, because
   * getExtendElement returns the current value when one is present. The block's own values
   * therefore win, then later parents win over earlier ones: with extensions [A, B] that both set
   * BASE, B runs first and its BASE is kept. Each parent is extended before it is read, so
   * elements inherited from further up the chain also arrive.
   */
  public void doExtentions(RelationBlockHolder rbh)
  {
    if(extentionsMade)
      return;
    // Setting the flag before the loop means that a definition reached again through its own
    // parents returns at once instead of recursing.
    extentionsMade = true;
    if(this.extentions == null)
      return;
    for(int i=extentions.getSize()-1; i>=0; i--)
    {
      String ext = (String) extentions.get(i);
      ext = Config.createUniqueKey(ext, parArr);
      RelationDefinitionBlock rel = rbh.getRelationDefinitionBlock(ext);
      if(rel == null)
        error("Parent Macro key not found:"+ext);
      if(!rel.isExtended())
        rel.doExtentions(rbh);
      base      = (ConfigExpressionTree) rel.getExtendElement(base, ELEMENT_BASE);
      reverse   = (Boolean) rel.getExtendElement(reverse, ELEMENT_REVERSE);
      reactArr  = (Pair) rel.getExtendElement(reactArr, ELEMENT_REACTION);
      keyArr    = (Pair) rel.getExtendElement(keyArr, ELEMENT_SETKEY);
      searchArr = (Pair) rel.getExtendElement(searchArr, ELEMENT_SEARCH);
      searchEndArr = (Pair) rel.getExtendElement(searchEndArr, ELEMENT_SEARCHEND);
      okTree = (ConfigExpressionTree) rel.getExtendElement(okTree, ELEMENT_OK);
    }
  }

  // Extentable methods
  public static final String ELEMENT_REACTION    = "REACTION";
  public static final String ELEMENT_BASE     = "BASE";
  public static final String ELEMENT_REVERSE  = "REVERSE";
  public static final String ELEMENT_SETKEY   = "SETKEY";
  public static final String ELEMENT_SEARCH   = "SEARCH";
  public static final String ELEMENT_SEARCHEND= "SEARCHEND";
  public static final String ELEMENT_OK       = "OK";

  /**
   * Returns obj when it is non-null, otherwise this block's own element of that name; an unknown
   * name gives null.
   */
  public Object getExtendElement(Object obj, String element)
  {
    if(obj!=null)
      return obj;
    if(element.equals(ELEMENT_REACTION))
      return reactArr;
    if(element.equals(ELEMENT_REVERSE))
      return reverse;
    if(element.equals(ELEMENT_BASE))
      return base;
    if(element.equals(ELEMENT_SETKEY))
      return keyArr;
    if(element.equals(ELEMENT_SEARCH))
      return searchArr;
    if(element.equals(ELEMENT_SEARCHEND))
      return searchEndArr;
    if(element.equals(ELEMENT_OK))
      return okTree;
    return null;
  }

  public boolean isExtended()
  {
    return extentionsMade;
  }

  public void setExtensionsArray(Array extentions)
  {
    this.extentions = extentions;
  }

  public ConfigExpressionTree getBaseTree()
  {
    return base;
  }

  public Boolean getReverse()
  {
    return reverse;
  }

  public Pair getKeyTreeArr()
  {
    return keyArr;
  }
  
  public Pair getSearchTreeArr()
  {
    return searchArr;
  }
  
  public Pair getSearchEndTreeArr()
  {
    return searchEndArr;
  }

  public ConfigExpressionTree getOkTree()
  {
    return okTree;
  }

  /**
   * size starts as the number of expressions. The right side of the pair can change it: it may be
   * a String modifier, or a Pair of a modifier and a default-key tree, or any other tree whose
   * Number value becomes the size.
   */
  public Array evalSizedArray(Pair p, MacroEvaluator eval)
  {
    int size = p.getLeftArray().getSize();
    Array result = Config.evalParams(p.getLeftArray(), eval);
    
    if(p.getRight()!=null)
    {
      String modifier=null;
      ConfigExpressionTree defKeytree = null;
      
      if(p.getRight() instanceof String)
        modifier = (String)p.getRight();
      else if(p.getRight() instanceof Pair)
      {
        modifier = (String)((Pair)p.getRight()).getLeft();
        defKeytree = (ConfigExpressionTree)((Pair)p.getRight()).getRight();
      }
      
      // When the right side is neither a String nor a Pair, modifier stays null. The right side is
      // then evaluated as a numeric tree, and its value sets the length however many expressions
      // were listed.
      if(modifier != null)
      {
        // Drops each key whose matching SEARCH value is null, empty or missing, removing both
        // entries in step and stepping i back to recheck the shifted element. Keys [k1,k2,k3] with
        // search values ["a","",null]: k2 goes at i=1, k3 moves to index 1 and goes too, leaving
        // [k1] with size 1. This branch needs searchArr to be set.
        if(modifier.equals("NOEMPTYKEY"))
        {
          Array searchres = Config.evalParams(searchArr.getLeftArray(), eval);
          eval.getContext().getParentRecord();
          for(int i=0; i<result.getSize(); i++)
          {
           result.getString(i);
           Object obj = null;
           if(searchres.getSize()>i)
             obj = searchres.get(i);
           if(obj==null || obj.equals(""))
           {
             if(searchres.getSize()>i)
                searchres.remove(i);
             result.remove(i);
             i--;
           }
          }
          size = result.getSize();
        }
        else if(modifier.equals("NOEMPTYVAL"))
        {
          // The same filtering is applied to the evaluated values themselves.
          for(int i=0; i<result.getSize(); i++)
          {
           Object obj = result.get(i);
           if(obj==null || obj.equals(""))
           {
             result.remove(i);
             i--;
           }
          }
          size = result.getSize();
        }
        else
          Basic.error("Unknown relation Array modifier:"+p.getRight());
        
        // The default key is added only when filtering left nothing, which gives a one-element
        // list.
        if(defKeytree!=null)
        {
          if(size == 0)
          {
            String defKey = (String) defKeytree.evalTree(eval);
            result.add(defKey);
            size = result.getSize();
          }
        }
      }
      else
        size = ((Number)((ConfigExpressionTree)p.getRight()).evalTree(eval)).intValue();
    }
    
    result.setSize(size);
    return result;
  }

  /**
   * Returns null when no reaction is set. When the first evaluated value is a record, it is
   * removed and the record's values are appended after the remaining parameters, so [rec(v1,v2),
   * f] becomes [f, v1, v2].
   */
  public ReadOnlyArray getReactionArr(Context relContext)
  {
    if(!hasReactionArr())
      return null;
        
    Array reactParams = evalSizedArray(reactArr, new MacroEvaluator(relContext));
    Object obj = reactParams.getSize() > 0 ? reactParams.get(0) : null;
    if(obj instanceof ReadOnlyRecord)
    {
      ReadOnlyRecord rr = (ReadOnlyRecord) obj;
      ReadOnlyArray values = rr.getValues();
      reactParams.remove(0);
      values.appendTo(reactParams);      
      return reactParams;
    }
    else
      return reactParams;
  }

  /**
   * False when REACTION is unset or holds no expressions.
   */
  public boolean hasReactionArr()
  {
    if(reactArr==null || reactArr.getLeftArray().getSize() == 0)
      return false;
    return true;
  }
}
