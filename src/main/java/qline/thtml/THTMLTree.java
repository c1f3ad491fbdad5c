/*
 * Builds and evaluates a binary tree for a template language made of plain text, expressions and
 * tags. buildTreeLine pulls pieces from a THTMLAnalyser one at a time. It joins them into
 * concatenation nodes until getNextNode returns null, which happens at end of input or at a
 * closing tag. A tag identifier is resolved by reflection: its TAG_TYPE_ constant gives the node
 * type, and a class THTMLTag<name> builds the subtree. evalTree walks the finished tree
 * depth-first and writes the output through a Writer. Nodes that carry a tag object hand their
 * whole evaluation to it.
 */
package qline.thtml;

import java.lang.reflect.Field;

import qline.basics.Basic;
import qline.config.ConfigExpressionTree;
import qline.config.Tokenizer;
import qline.config.TreeBuilder;
import qline.io.Writer;
import qline.recordedit.AutFunTree;

//**********
// @class THTMLTree
//**********

public class THTMLTree {
  
  //******************************
  // @(#) static
  //******************************
  
  private static final THTMLTree THTML_CLASS_INSTANCE=new THTMLTree();
  
  //******************************
  // @(#)
  //******************************
  
  public final static int NODE_TYPE_EMPTY=1;
  /**
   * evalTree handles only these three node types, so a node of any other type that has no tag
   * object writes nothing.
   */
  public final static int NODE_TYPE_TEXT=2;
  public final static int NODE_TYPE_CONCAT=3;
  public final static int NODE_TYPE_EXPRESSION=4;
  
  /**
   * getTagNodeType finds these constants by name, so tag FOO needs a field TAG_TYPE_FOO here as
   * well as a class THTMLTagFOO. Their values start at 1000, above the node types.
   */
  public final static int TAG_TYPE_IF=1000;
  public final static int TAG_TYPE_TABLELOOP=1001;
  public final static int TAG_TYPE_VAR=1002;
  public final static int TAG_TYPE_LET=1003;
  public final static int TAG_TYPE_CONTINUE=1004;
  public final static int TAG_TYPE_BREAK=1005;
  public final static int TAG_TYPE_PROCEDURE=1006;
  public final static int TAG_TYPE_CALLPROC=1007;
  public final static int TAG_TYPE_RETURN=1008;
  public final static int TAG_TYPE_SILENT=1009;
  public final static int TAG_TYPE_WHILE=1010;
  public final static int TAG_TYPE_SB=1011;
  public final static int TAG_TYPE_NOEMPL=1012;
  public final static int TAG_TYPE_GENERPAGE=1013;
  public final static int TAG_TYPE_EMPTYLINE=1014;
  public final static int TAG_TYPE_INCLUDE=1015;
  public final static int TAG_TYPE_RAWWRITE=1016;
  /**
   * The tag identifier is appended to this prefix to form the class name, for example IF gives
   * qline.thtml.THTMLTagIF.
   */
  public final static String THTMLTAG_CLASS_PREFIX="qline.thtml.THTMLTag";
  
  //******************************
  // @(#)
  //******************************
  
  /**
   * typ wezla
   */
  private int type;
  
  /**
   * numer linii na ktorym definicja wezla
   */
  protected String lineno=null;
  
  /**
   * element danych dla tekstu i wyrazenie
   */
  private Object value;
  
  /**
   * lewy syn dla rozwinietych tagow
   */
  private THTMLTree left;
  
  /**
   * prawy syn dla rozwinietych tagow
   */
  private THTMLTree right;
  
  /**
   * przechowuje rozwiniety obiekt taga
   */
  private THTMLTagObject tagObject;
  
  //******************************
  // @(#)
  //******************************
  
  public THTMLTree() {
    // Type -1 matches no node type, so such a node produces no output unless a tag object is set.
    this(-1,null);
  }
  public THTMLTree(int type) {
    this(type,null);
  }
  public THTMLTree(int type,Object value) {
    this.type=type;
    this.value=value;
    left=null;
    right=null;
    tagObject=null;
  }
  
  /**
   * Once a tag object is set, it decides both evaluation and toString, and this node's type and
   * value are ignored.
   */
  public void setTagObject(THTMLTagObject tagObj) {
    tagObject=tagObj;
  }
  
  public void setLeft(THTMLTree tree) {
    left=tree;
  }
  
  public void setRight(THTMLTree tree) {
    right=tree;
  }
  
  public THTMLTree getRight() {
    return right;
  }
  
  public THTMLTree getLeft() {
    return left;
  }
  
  public Object getValue() {
    return value;
  }
  
  public void setValue(Object obj) {
    value=obj;
  }
  
  //******************************
  // @(#)
  //******************************
  
  public void evalTree(Writer wri,THTMLContext context) {
    try {
      if(tagObject!=null) {
        tagObject.evalTree(wri,this,context);
      } else {
        switch(type) {
        // A text node's value must be a String. An expression node's value must be an AutFunTree,
        // which is evaluated with the context's evaluator and written via toString.
        case NODE_TYPE_TEXT:
          wri.writeString((String)value);
          break;
        case NODE_TYPE_CONCAT:
          // The left side is written first, which keeps source order because buildTreeLine puts
          // earlier content on the left.
          left.evalTree(wri,context);
          right.evalTree(wri,context);
          break;
        case NODE_TYPE_EXPRESSION:
          AutFunTree tree=(AutFunTree)value;
          Object obj=tree.evalTree(context.getEvaluator());
          wri.writeString(obj.toString());
          break;
        }
      }
    } catch(RuntimeException e) {
      // A THTMLException is rethrown without printing. Other runtime exceptions print the node and
      // its line, so every enclosing node with a line number prints again as the exception
      // unwinds.
      if(e instanceof THTMLException) {
        // nic nie rob
      } else {
        if(lineno!=null) {
          System.out.println("Tree:"+this+" at line:"+lineno);
        }
      }
      throw e;
    } catch(Error e) {
      // Errors are reported the same way as runtime exceptions before being rethrown.
      if(lineno!=null) {
        System.out.println("Tree:"+this+" at line:"+lineno);
      }
      throw e;
    }
    return;
  }
  
  //******************************
  // @(#)
  //******************************
  
  private static THTMLTree getTextTree(String s) {
    return new THTMLTree(NODE_TYPE_TEXT,s);
  }
  
  //******************************
  // @(#)
  //******************************
  
  private static THTMLTree concatNodes(THTMLTree left,THTMLTree right) {
    THTMLTree tree=new THTMLTree(NODE_TYPE_CONCAT);
    tree.setLeft(left);
    tree.setRight(right);
    return tree;
  }
  
  /**
   * Returns an expression or tag tree when the analyser is at an expression start, otherwise the
   * text up to the next tag. Empty text is skipped by recursing. Null means the input is exhausted
   * or buildExpression met a closing tag.
   */
  private static THTMLTree getNextNode(THTMLAnalyser anal,THTMLBuilder builder) {
    if(anal.isExpressionStart()) {
      return buildExpression(anal,builder);
    } else {
      String s=anal.readTillTagStart();
      if(s==null) {
        return null;
      } else {
        if(s.equals("")) {
          return getNextNode(anal,builder);
        } else {
          return getTextTree(s);
        }
      }
    }
  }
  
  /**
   * Builds a left-leaning chain, so pieces A, B and C become concat(concat(A,B),C). The line
   * number is read before each piece is parsed so that it marks where the piece starts. Returns
   * null when the first piece is already null.
   */
  public static THTMLTree buildTreeLine(THTMLAnalyser anal,THTMLBuilder builder) {
    String ln=anal.getLineNo();
    THTMLTree l=getNextNode(anal,builder);
    THTMLTree r=l;
    if(l!=null) {
      l.setLineNo(ln);
    }
    while(r!=null) {
      ln=anal.getLineNo();
      r=getNextNode(anal,builder);
      if(r!=null) {
        r.setLineNo(ln);
        l=concatNodes(l,r);
      }
    }
    return l;
  }
  
  /**
   * An identifier token (type 8) that names a closing tag yields null. One that names a known tag
   * hands parsing to that tag's object. Only the ordinary expression path calls closeLeks here.
   */
  public static THTMLTree buildExpression(THTMLAnalyser anal,THTMLBuilder builder) {
    anal.openLeks();
    Tokenizer leks=anal.getLeks();
    // 8 - typ tokenu identyfikatora
    if(leks.getType()==8) {
      String ident=leks.stillTestIdent();
      if(isClosingTag(ident)) {
        return null;
      } else {
        // An identifier with no TAG_TYPE_ constant, such as a variable name, falls through to
        // expression parsing.
        int nodeType=getTagNodeType(ident);
        if(nodeType!=-1) {
          THTMLTagObject tagObj=getTagObject(ident);
          tagObj.setTagName(ident,nodeType);
          return tagObj.buildTagTree(anal,builder);
        }
      }
    }
    THTMLTree tree=getExpressionTHTMLTree(anal,builder);
    anal.closeLeks();
    return tree;
  }
  
  /**
   * The parsed expression is wrapped in an AutFunTree, which becomes the value of a new expression
   * node.
   */
  public static THTMLTree getExpressionTHTMLTree(THTMLAnalyser anal,TreeBuilder builder) {
    AutFunTree expTree=new AutFunTree(ConfigExpressionTree.buildExpressionTree(anal.getLeks(),builder));
    return new THTMLTree(THTMLTree.NODE_TYPE_EXPRESSION,expTree);
  }
  
  //******************************
  // @(#) otagi
  //******************************
  
  public static boolean isClosingTag(String ident) {
    // The match is case-sensitive, and ELSE counts as closing, so it ends a buildTreeLine chain
    // just as an END keyword does.
    if(ident.equals("ENDPROCEDURE")) {
      return true;
    }
    if(ident.equals("ENDTABLELOOP")) {
      return true;
    }
    if(ident.equals("ENDLOOP")) {
      return true;
    }
    if(ident.equals("ENDWHILE")) {
      return true;
    }
    if(ident.equals("ENDSB")) {
      return true;
    }
    if(ident.equals("ENDNOEMPL")) {
      return true;
    }
    if(ident.equals("ENDIF")) {
      return true;
    }
    if(ident.equals("ELSE")) {
      return true;
    }
    return false;
  }
  
  /**
   * zwraca wartosc stalej TAG_TYPE_ dla taga lub -1
   */
  public static int getTagNodeType(String tag) {
    try {
      // Reads a public field of this class, so tag VAR gives TAG_TYPE_VAR = 1002. Any failure,
      // such as a missing field, gives -1.
      Class cl=Class.forName("qline.thtml.THTMLTree");
      Field fld=cl.getField("TAG_TYPE_"+tag);
      return fld.getInt(THTML_CLASS_INSTANCE);
    } catch(Exception e) {
      return -1;
    }
  }
  
  /***
   * tworzy nowy obiekt THTMLTagObject
   */
  public static THTMLTagObject getTagObject(String tag) {
    // Needs a class named prefix plus tag that can be created with no arguments. If creation
    // fails, Basic.error is called, and null is returned if that call returns.
    String className=THTMLTAG_CLASS_PREFIX+tag;
    Class c=null;
    THTMLTagObject obj=null;
    try {
      c=Class.forName(className);
      obj=(THTMLTagObject)(c.newInstance());
    } catch(Exception e) {
      qline.basics.Basic.error("Nieznaleziono klasy:"+className);
    }
    return obj;
  }
  
  //******************************
  // @(#)
  //******************************
  
  /***
   * zwraca tagObject lub null
   */
  public THTMLTagObject getTagObject() {
    return tagObject;
  }
  
  void setLineNo(String s) {
    lineno=s;
  }
  
  /**
   * evalTree's error messages print this text, so tag nodes show their tag object's description.
   */
  public String toString() {
    if(tagObject!=null) {
      return tagObject.toString();
    } else {
      return super.toString()+" node:"+type;
    }
  }
  
}
