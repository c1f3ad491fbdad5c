/*
 * Builds a statement tree from tokenizer input, then processes it in three passes over the same
 * nodes: runBindings links variable uses to their declaration nodes through BindParams scopes,
 * runCheck computes type codes and checks conversions, and generateCode emits instructions through
 * QVLCodeWriter. The passes must run in that order. ASSIGN nodes in runCheck read the bindval set
 * by runBindings, and DECL nodes in generateCode use the nodetype set by runCheck. Any throwable
 * in parsing or in a pass goes to handleThrowable, which adds the node's line description and
 * rethrows.
 */
package qline.qvl;

import qline.basics.Pair;
import qline.config.ConfigExpressionTree;
import qline.config.ForwardTokenizer;

/**
 * Knoten für einen statisch typisierten Syntaxbaum für QVL
 */
public class QVLTree implements QVLDeclarationPoint   {

	/**
	 * Node kinds. The meaning of value depends on the kind: DECL holds a Pair of type code and
	 * variable code, ASSIGN holds the variable code as an Integer, and EXPR holds a
	 * QVLExpressionTree.
	 */
	public final static int 
	QVL_CMM_CONCAT=1,
	QVL_CMM_EMPTY=2,
	QVL_CMM_DECL=3,
	QVL_CMM_COMMAND=4,
	QVL_CMM_ASSIGN=5,
	QVL_CMM_BLOCK=6,
	QVL_CMM_EXPR=7;

	/**
	 * One shared instance. QVLTree does not override equals, so buildConacatenation recognises it
	 * by identity.
	 */
	public final static QVLTree EMPTY_QVL_STATEMENT=new QVLTree(QVL_CMM_EMPTY);

	public QVLTree(int node) {
		this(node,null,null,null);
	}
	public QVLTree(int node, Object value) {
		this(node,value,null,null);
	}
	public QVLTree(int node, QVLTree left, QVLTree right) {
		this(node,null,left,right);
	}
	public QVLTree(int node, int value, QVLTree left, QVLTree right) {
		this(node,new Integer(value),left,right);
	}
	public QVLTree(int node, Object value, QVLTree left, QVLTree right) {
		this.node=node;
		this.value=value;
		this.left=left;
		this.right=right;
	}
	public int getIntValue(){
		return ((Number)value).intValue();
	}
	public Object getValue(){
		return value;
	}
	QVLTree getLeft(){
		return left;
	}
	QVLTree getRight() {
		return right;
	}
	int getNode(){
		return node;
	}
	/**
	 * Joins two statements and drops null or EMPTY_QVL_STATEMENT operands. For example, (null,
	 * null) gives null, (A, EMPTY) gives A, and (A, B) gives CONCAT(A, B).
	 */
	private static QVLTree buildConacatenation(QVLTree left,QVLTree right){
		if(left==null&&right==null)
			return null;
		else if(left==null||left.equals(EMPTY_QVL_STATEMENT))
			return right;
		else if(right==null||right.equals(EMPTY_QVL_STATEMENT))
			return left;
		else{
			return new QVLTree(QVL_CMM_CONCAT,left,right);
		}
	}
	/**
	 * Reads statements until one returns null. Three statements a, b, c give
	 * CONCAT(CONCAT(a,b),c). No statements give null, and callers replace that with
	 * EMPTY_QVL_STATEMENT. An empty statement does not end the loop because it is not null.
	 */
	public static QVLTree buildQVLTreeProgram(ForwardTokenizer fwdtok, QVLBuilderParams params) {
		QVLTree tree=null;
		QVLTree rtree=null;
		do{
			rtree=buildQVLTreeSemicolonStatement(fwdtok,params);
			tree=buildConacatenation(tree,rtree);
		}while(rtree!=null);
		return tree;
	}
	public static QVLTree buildQVLTreeSemicolonStatement(ForwardTokenizer fwdtok, QVLBuilderParams params) {
		// The line description is taken before any token is consumed, so the node points at the
		// line where the statement starts.
		String ld1=fwdtok.getLineDesc();
		try{
			if(fwdtok.getType() == 2) {
				fwdtok.test();
				String ld2 = fwdtok.getLineDesc();
				QVLTree tree=buildQVLTreeProgram(fwdtok,params);
				//Leerer Block
				if(tree==null)
					tree=EMPTY_QVL_STATEMENT;
				tree.setLineDesc(ld2);
				fwdtok.test(3);
				// The wrapper node makes runBindings open a new scope and makes generateCode drop
				// the block's locals afterwards.
				QVLTree tree2=new QVLTree(QVL_CMM_BLOCK,tree,null);
				tree2.setLineDesc(ld1);
				return tree2;
			} else {
				QVLTree tree=buildQVLTreeStatement(fwdtok,params);
				if(tree!=null){
					tree.setLineDesc(ld1);
					int tnode=tree.getNode();
					// Block and command nodes consume their own ending. Every other statement must
					// be followed by token type 9.
					if(tnode!=QVL_CMM_BLOCK&&tnode!=QVL_CMM_COMMAND&&tnode!=QVL_CMM_COMMAND)
						fwdtok.test(9);
					// An expression statement leaves its result on the stack, and this flag makes
					// generateCode remove it.
					if(tnode==QVL_CMM_EXPR)
						tree.setPullStack();
				}
				return tree;
			}
		}catch(Throwable e){
			handleThrowable(e,ld1);
		}
		return null;
	}
	/**
	 * Returns null when the current token is neither type 9 nor type 8. That null is what ends the
	 * loop in buildQVLTreeProgram, for example at a closing brace. Keyword commands are tried
	 * first, and only then does lookahead choose assignment, declaration or expression.
	 */
	public static QVLTree buildQVLTreeStatement(ForwardTokenizer fwdtok, QVLBuilderParams params) {
		if(fwdtok.getType()==9) {
			// Leere Anweisung
			return EMPTY_QVL_STATEMENT;
		} else if(fwdtok.getType()!=8) {
			return null;
		}
		QVLTree tree=null;
		tree=buildQVLKeyWordInstruction(fwdtok,params);
		if(tree!=null) {
			return tree;
		} else if(fwdtok.getForwardTokenType(1)==23&&fwdtok.getForwardTokenType(2)==4) {
			tree=buildQVLAssigment(fwdtok,params);
		} else if(fwdtok.getForwardTokenType(1)==8) {
			tree=buildQVLDeclaration(fwdtok,params);
		} else {
			tree=buildQVLExpression(fwdtok,params);
		}
		if(tree!=null){
			return tree;
		}
		throw new QVLCompilerException("Not an expression statement !");
	}
	private static QVLTree buildQVLKeyWordInstruction(ForwardTokenizer fwdtok, QVLBuilderParams params) {
		String beschr=fwdtok.stillTestIdent();
		return QVLKeyCommand.buildQVLKeyCommand(beschr,fwdtok,params);

	}
	/**
	 * Reads the type and name. If no type 9 token follows, two more tokens are required, then an
	 * initializer expression.
	 */
	static QVLTree buildQVLDeclaration(ForwardTokenizer fwdtok, QVLBuilderParams params) {
		String ident=fwdtok.testIdent();
		String varname=fwdtok.testIdent();
		QVLTree assigment=null;
		if (fwdtok.getType()!=9) {
			fwdtok.test(23);
			fwdtok.test(4);
			assigment=buildQVLExpression(fwdtok,params);
		}
		return new QVLTree(QVL_CMM_DECL,new Pair(params.getTypeCode(ident),params.getVariableCode(varname)),assigment,null);
	}
	private static QVLTree buildQVLExpression(ForwardTokenizer fwdtok, QVLBuilderParams params) {
		ConfigExpressionTree ctree=ConfigExpressionTree.buildExpressionTree(fwdtok,params.getExpressionBuilder());
		return new QVLTree(QVL_CMM_EXPR,new QVLExpressionTree(ctree),null,null);
	}
	private static QVLTree buildQVLAssigment(ForwardTokenizer fwdtok, QVLBuilderParams params) {
		String ident=fwdtok.testIdent();
		fwdtok.test(23);
		fwdtok.test(4);
		QVLTree expression=buildQVLExpression(fwdtok,params);
		return new QVLTree(QVL_CMM_ASSIGN,params.getVariableCode(ident),expression,null);
	}

	/**
	 * Scopes follow the tree: BLOCK nodes open and remove a segment around their body. In a DECL
	 * node, the initializer is bound before createDeclaration registers the name, so the
	 * initializer resolves names without the new variable. An ASSIGN node stores its resolved
	 * declaration in bindval for the later passes.
	 */
	void runBindings(BindParams bp){
		try{
			switch(node){
			case QVL_CMM_CONCAT:
				left.runBindings(bp);
				right.runBindings(bp);
				break;
			case QVL_CMM_EMPTY:
				//Nix machen.
				return;
			case QVL_CMM_DECL:
				Pair decl=(Pair)value;
				decl.getLeftInt();
				int var_code=decl.getRightInt();
				if(left!=null)
					left.runBindings(bp);
				bp.createDeclaration(var_code,this);
				break;
			case QVL_CMM_ASSIGN:
				var_code=getIntValue();
				bindval=bp.getVariableNode(var_code);
				left.runBindings(bp);
				break;
			case QVL_CMM_COMMAND:
				keyCommand.runBindings(this,bp);
				break;
			case QVL_CMM_BLOCK:
				bp.openSegment();
				left.runBindings(bp);
				bp.removeSegment();
				break;
			case QVL_CMM_EXPR:
				QVLExpressionTree etree=(QVLExpressionTree)value;
				QVLExpressionBuilder.runBindings(etree,bp);
				break;
			}
		}
		catch(Throwable e){
			handleThrowable(e,getLineDesc());
		}
	}

	/**
	 * Returns the node's type code, or -1 for nodes without a value such as concatenations and
	 * blocks. The DECL case stores the declared type in nodetype, and generateCode later uses it
	 * to choose the initial value.
	 */
	int runCheck(QVLCheckerObject checker){
		try{
			nodetype=-1;
			switch(node){
			case QVL_CMM_CONCAT:
				left.runCheck(checker);
				right.runCheck(checker);
				nodetype=-1;
				break;
			case QVL_CMM_DECL:
				Pair decl=(Pair)value;
				nodetype=decl.getLeftInt();
				//Typ OK?
				checker.checkTypeNameOk(decl.getLeftInt());
				//VarName gueltig?
				checker.checkVarNameOk(decl.getRightInt());
				decl.getRightInt();
				if(left!=null)
					checker.checkTypeConversion(left.runCheck(checker),nodetype);
				break;
			case QVL_CMM_ASSIGN:
				//VarName gueltig?
				checker.checkVarNameOk(getIntValue());
				// bindval must already be set by runBindings, otherwise this dereference fails.
				nodetype=bindval.getDeclarationType();
				checker.checkTypeConversion(left.runCheck(checker),nodetype);
				break;
			case QVL_CMM_COMMAND:
				keyCommand.runCheck(this,checker);
				break;
			case QVL_CMM_BLOCK:
				left.runCheck(checker);
				nodetype=-1;
				break;
			case QVL_CMM_EXPR:
				QVLExpressionTree etree=(QVLExpressionTree)value;
				nodetype=etree.checkType(checker);
				break;
			}
		}
		catch(Throwable e){
			handleThrowable(e,getLineDesc());
		}
		return nodetype;
	}
	/**
	 * Valid only on DECL nodes. Any other kind throws.
	 */
	public int getDeclarationType(){
		if(node!=QVL_CMM_DECL){
			throw new QVLCompilerException("Internal QVL Error: Declaration point - not a declaration");
		}
		Pair decl=(Pair)value;
		return decl.getLeftInt();
	}
	public Pair getDeclarationOffset(){
		if(node!=QVL_CMM_DECL){
			throw new QVLCompilerException("Internal QVL Error: Declaration point - not a declaration");
		}
		// decloffset stays -1 until generateCode has processed this declaration.
		return new Pair(new Boolean(islocal),new Integer(decloffset));
	}
	/**
	 * For DECL, the initial value for the type is pushed and the variable takes the current stack
	 * segment as its slot. For example, a segment of 3 gives decloffset 3 and leaves the segment
	 * at 4. An initializer is then evaluated and popped into that slot.
	 */
	public void generateCode(QVLCodeWriter codewriter){
		try{
			switch(node){
			case QVL_CMM_CONCAT:
				left.generateCode(codewriter);
				right.generateCode(codewriter);
				break;
			case QVL_CMM_DECL:
				codewriter.setLineDesc(getLineDesc());
				//Jetzt Const schieben - und stacksegment ajustieren. 
				Pair decl=(Pair)value;
				Pair pcl=codewriter.getinitValue(nodetype);
				codewriter.writePushConst(pcl.getLeftInt(),pcl.getRight());
				decloffset=codewriter.getStackseg();
				codewriter.incStackseg();
				if(left!=null){
					//Das ergebnis des Expressionsausdruckes muss rausgezogen werden...
					left.generateCode(codewriter);
					codewriter.writePopVariable(getDeclarationOffset());
				}
				break;
			case QVL_CMM_ASSIGN:
				codewriter.setLineDesc(getLineDesc());
				//Daten auf den Stack packen
				left.generateCode(codewriter);
				//Variable annehmen.
				Pair p=bindval.getDeclarationOffset();
				codewriter.writePopVariable(p);
				break;
			case QVL_CMM_COMMAND:
				codewriter.setLineDesc(getLineDesc());
				//Code des Schluesselwortbefehls erzeugen.
				keyCommand.generateCode(this,codewriter);
				break;
			case QVL_CMM_BLOCK:
				codewriter.setLineDesc(getLineDesc());
				//änderung Stackgrösse ergibt sich.
				decloffset=codewriter.getStackseg();
				left.generateCode(codewriter);
				//Jetzt können wir den Stack auspacken, d.h. es braucht nur nach dem Blok
				//alles ausgelocht zu werden.
				codewriter.writeStackSizeChange(decloffset-codewriter.getStackseg());
				codewriter.setStackseg(decloffset);
				break;
			case QVL_CMM_EXPR:
				codewriter.setLineDesc(getLineDesc());
				QVLExpressionTree etree=(QVLExpressionTree)value;
				etree.generateCode(codewriter);
			if(pullStack)
				codewriter.writeStackSizeChange(-1);
			break;
			}
		}
		catch(Throwable e){
			handleThrowable(e,getLineDesc());
		}

	}

	/**
	 * Each enclosing node's catch calls this again as the exception propagates, so the line
	 * descriptions stack up from the innermost node outwards. Non-compiler throwables are wrapped
	 * once and their stack trace is printed. It always throws.
	 */
	private static void handleThrowable(Throwable e,String lineDesc) {
		QVLCompilerException ce=null;
		if(!(e instanceof QVLCompilerException)) {
			ce=new QVLCompilerException(e);
			e.printStackTrace();
			ce.addStackLine(lineDesc);
		} else {
			ce=(QVLCompilerException)e;
			ce.addStackLine(lineDesc);
		}
		throw ce;
	}

	void setQVLKeyCommand(QVLKeyCommand keyCommand) {
		this.keyCommand = keyCommand;
	}
	QVLKeyCommand getQVLKeyCommand() {
		return keyCommand;
	}
	void setPullStack(){
		pullStack=true;
	}
	/**
	 * islocal is reported as the first element of getDeclarationOffset. QVLProgramBuilder calls
	 * this for top-level variable declarations.
	 */
	void setGlobal(){
		islocal=false;
	}
	/**
	 * @param lineDesc The lineDesc to set.
	 */
	void setLineDesc(String lineDesc) {
		this.lineDesc = lineDesc;
	}
	/**
	 * @return Returns the lineDesc.
	 */
	String getLineDesc() {
		return lineDesc;
	}
	private boolean pullStack=false;
	/**
	 * The declaration node an ASSIGN resolves to. It is set in runBindings.
	 */
	private QVLDeclarationPoint bindval=null;
	private int node,decloffset=-1;
	private QVLTree left, right;
	private Object value;
	private QVLKeyCommand keyCommand;
	private boolean islocal=true;
	/**
	 * The type code from the last runCheck. It is -1 for valueless nodes.
	 */
	private int nodetype;
	private String lineDesc;

}
