package qline.qvl;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalIntArray;
import qline.basics.FinalRecord;
import qline.basics.HashTable;
import qline.basics.IntArray;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.config.Config;
import qline.config.ForwardTokenizer;
import qline.io.CharToByteConverter;
import qline.io.Writer;

/**
 * Diese Klasse geht Funktionsdefinitionen und Variablendeklarationen durch und erzeugt den
 * daraus resultierenden QVM-Code.
 */
public class QVLProgramBuilder  {

	
	/**
	 * Keyed by the Integer code that params gives for name and argument count, with QVLFunction
	 * values. A second definition with the same code is rejected.
	 */
	private HashTable functions=new HashTable();
	/**
	 * Global variables, keyed by Integer variable code, with the declaration tree as value. Every
	 * tree here is marked global.
	 */
	private HashTable variables=new HashTable();
	/**
	 * Stays null until runBindings creates it.
	 */
	private BindParams bp=null;
	private QVLBuilderParams params=new QVLBuilderParams();

	private static String QVL_IMPORT_STRING="import";

	public QVLProgramBuilder() {
		addDefaultTypes();
	}
	/**
	 * Runs in the constructor, so these type names resolve before the first declaration is read.
	 */
	private void addDefaultTypes() {
		params.addTypeTranslation("qline.basics.AutFunString",QVLCheckerObject.TYPE_STRING);
		params.addTypeTranslation("qline.basics.AutFunLong",QVLCheckerObject.TYPE_INT);
		params.addTypeTranslation("qline.basics.AutFunDouble",QVLCheckerObject.TYPE_DOUBLE);
		params.addTypeTranslation("qline.basics.AutFunBool",QVLCheckerObject.TYPE_BOOLEAN);
		params.addTypeTranslation("qline.basics.AutFunMoney",QVLCheckerObject.TYPE_MONEY);
		params.addTypeTranslation("qline.basics.AutFunDate",QVLCheckerObject.TYPE_DATE);
		params.addTypeTranslation("qline.basics.AutFunTime",QVLCheckerObject.TYPE_TIME);
		params.addTypeTranslation("java.lang.Object",QVLCheckerObject.TYPE_VAR);
		params.addTypeTranslation("void",QVLCheckerObject.TYPE_VOID);
	}

	/**
	* Diese Methode liest Imports, Funktionsdeklarationen bzw Variablendeklarationen ein. Das einlesen erfolgt aus dem Zeiger fwdtok.
	*/
	public void readDeclarations(ForwardTokenizer fwdtok) {
		// Each pass consumes exactly one import or one declaration, until the tokenizer reports
		// type 1.
		while (fwdtok.getType()!=1) {
			if (fwdtok.forwardTestIdent(0).equals(QVL_IMPORT_STRING))
				readImport(fwdtok);
			else {
				//Typbezeichnung muss immer am Anfang stehen.
				params.getTypeCode(fwdtok.forwardTestIdent(0));
				//Der naechste Identifier ist der Funktions- bzw Variablenname.
				fwdtok.forwardTestIdent(1);
				//Jetzt entscheiden wir, ob eine Variable oder eine Funktion declariert wird.
				int type=fwdtok.getForwardTokenType(2);
				// The lookahead calls above consume nothing, so the chosen reader starts again at
				// the type name.
				if (type==18) //Funktionsdeklaration.
					readFunctionDeclaration(fwdtok);
				else  // Dies wird die Variablendeklaration sein.
					readVariableDeclaration(fwdtok);
			}
		}
	}

	/**
	 * With an 'as' clause, the name after 'as' is used. Without one, the last class name must
	 * start with EO_ and the prefix is stripped, e.g. a.b.EO_Order registers as Order.
	 */
	private void readImport(ForwardTokenizer fwdtok) {
		fwdtok.testIdent(QVL_IMPORT_STRING);
		String lastparent="";
		String lastclassname=fwdtok.testIdent();
		String classname=lastclassname;
		while(fwdtok.getType()==12){
			fwdtok.test();
			lastclassname=fwdtok.testIdent();
			lastparent=classname+".";
			classname=lastparent+lastclassname;
		}
		String qtname=null;
		if(fwdtok.getType()==9){
			if(lastclassname.startsWith("EO_"))
				qtname=lastclassname.substring("EO_".length());
			else
				fwdtok.syntaxError("Couldn't create default QtName for java class:"+classname);
		}
		else{
			fwdtok.testIdent("as");
			qtname=fwdtok.testIdent();
		}
		registerExternalObject(classname,qtname);
		fwdtok.test(9);
	}

	/**
	 * Reads type, name, argument list and braced body. The duplicate check runs only after the
	 * whole body has been parsed.
	 */
	private void readFunctionDeclaration(ForwardTokenizer fwdtok) {
		int type_id=params.getTypeCode(fwdtok.testIdent());
		String funcname=fwdtok.testIdent();
		//Die Argumente befinden sich in Klammern und muessen eingelesen werden.
		Pair pair=readFunctionArgumentsDeclaration(fwdtok);
		//Zuerst die Typen der Argumente.
		FinalIntArray types=(FinalIntArray)pair.getLeft();
		//Dann diese hier sind die Argumentnamen.
		FinalIntArray vars=(FinalIntArray)pair.getRight();
		// The argument count goes into the code lookup together with the name.
		int func_id=params.getFuncCode(funcname,vars.getSize());
		//Die Funktion startet mit der geschweiften Klammer,
		//danach wird der Statementblock gelesen.
		fwdtok.test(2);
		QVLTree tree=QVLTree.buildQVLTreeProgram(fwdtok,params);
		// An empty body gives null from the tree builder. The shared empty statement keeps
		// binding, checking and code generation from dereferencing null.
		if(tree==null){
			tree=QVLTree.EMPTY_QVL_STATEMENT;
		}
		//Am Ende steht die schliessende geschweifte Klammer.
		fwdtok.test(3);
		//Jetzt gibt es die Moglichkeit, dass die Funktion schon existiert.
		if(functions.get(new Integer(func_id))!=null)
			throw new QVLCompilerException("Function "+params.getFuncKey(func_id)+" already defined!");
		//Funktionsobjekt anlegen und eintragen.
		QVLFunction funcobj=new QVLFunction(func_id,type_id,types,vars,tree);
		functions.put(new Integer(func_id),funcobj);
	}

	/**
	 * The name is peeked at position 1 before buildQVLDeclaration consumes type and name. The tree
	 * is marked global, so its offset reports as non-local.
	 */
	private void readVariableDeclaration(ForwardTokenizer fwdtok) {
		String varname=fwdtok.forwardTestIdent(1);
		QVLTree tree=QVLTree.buildQVLDeclaration(fwdtok,params);
		tree.setGlobal();
		//Es muss ein Strichpunkt sein.
		fwdtok.test(9);
		//Falls die Variable schon existiert, wird ein Fehler gemeldet, sonst wird sie
		//im Variablenverzeichnis eingetragen.
		Object key=new Integer(params.getVariableCode(varname));
		if(variables.get(key)!=null)
			throw new QVLCompilerException("Variable "+varname+" already defined!");
		variables.put(key,tree);
	}

	/**
	 * Returns parallel arrays: left holds type codes, right holds variable codes, one index per
	 * argument. A separator followed directly by the closing token is rejected.
	 */
	private Pair readFunctionArgumentsDeclaration(ForwardTokenizer fwdtok){
		fwdtok.test(18);
		IntArray types=new IntArray();
		IntArray vars=new IntArray();
		while(fwdtok.getType()!=19){
			int type_id=params.getTypeCode(fwdtok.testIdent());
			int var_id=params.getVariableCode(fwdtok.testIdent());
			types.add(type_id);
			vars.add(var_id);
			if(fwdtok.getType()==11){
				fwdtok.test();
				if(fwdtok.getType()==19)
					throw new QVLCompilerException("Argument expected");
			}
		}
		fwdtok.test(19);
		return new Pair(types.makeFinal(),vars.makeFinal());
	}

	/**
	 * Must run after all declarations are read and before runCheck, because assignments get their
	 * declaration link here. Globals bind in an outer segment that stays open while each function
	 * binds in its own. Arguments are declared before the body is bound.
	 */
	public void runBindings(){
		params.bindExternalTypes();
		bp=new BindParams(params);
		bp.openSegment();
		ReadOnlyArray vars=variables.getKeys();
		for(int i=0;i<vars.getSize();i++){
			QVLTree tree=(QVLTree)variables.get(vars.get(i));
			tree.runBindings(bp);
		}
		ReadOnlyArray funcs=functions.getKeys();
		for(int i=0;i<funcs.getSize();i++){
			QVLFunction funcobj=(QVLFunction)functions.get(funcs.get(i));
			FinalIntArray fvars=funcobj.getVars();
			bp.openSegment();
			for(int j=0;j<fvars.getSize();j++){
				bp.createDeclaration(fvars.get(j),funcobj.getBindingObject(j));
			}
			funcobj.getProgram().runBindings(bp);
			bp.removeSegment();
		}
		bp.removeSegment();
	}
	/**
	 * Needs runBindings first, because assignment nodes read their declared type through the
	 * binding.
	 */
	public void runCheck() {
		QVLCheckerObject checker=new QVLCheckerObject(params, functions);
		ReadOnlyArray funcs=functions.getKeys();
		for(int i=0;i<funcs.getSize();i++){
			QVLFunction funcobj=(QVLFunction)functions.get(funcs.get(i));
			funcobj.getProgram().runCheck(checker);
		}
	}
	/**
	 * Globals are emitted before main's call, so their stack slots sit below every function frame.
	 */
	private  void generateVariables(QVLCodeWriter codewriter){
		//Code fuer die globalen Variablen erzeugen.
		ReadOnlyArray rov=variables.getValues();
		for(int i=0;i<rov.getSize();i++){
			QVLTree tree=(QVLTree)rov.get(i);
			tree.generateCode(codewriter);
		}
	}

	/**
	 * If no function is named main, -1 is passed to addFuncJump. If several match, the last one
	 * wins.
	 */
	private void generateMainJumpAndEnd(QVLCodeWriter codewriter){
		//Main suchen...
		int main_func=-1;
		FinalArray farr=functions.getValues();
		for(int i=0;i<farr.getSize();i++){
			int func_id=((QVLFunction)farr.get(i)).getFuncId();
			if(QVLBuilderParams.getFuncName(params.getFuncKey(func_id)).equals("main")){
				main_func=func_id;
			}
		}
		//Main-Aufruf und stack main justieren...
		//Ruecksprungadresse als Platzhalter schieben, wird unten nachgetragen.
		codewriter.resetStackseg();
		// Placeholder return address. It is patched below with the offset just after the jump,
		// where the exit is written, so returning from main reaches the exit.
		int retaddr=codewriter.writePushIntConst(-1);
		codewriter.writeOperCommand(QVLCodeWriter.VM_PUSH_R0);
		codewriter.writeLoadR0(0);
		//Einstiegsargumente laden.
		codewriter.writeLoadEntryArg();
		//Jump - dann.
		int funcjmp=codewriter.writeAdressCommand(QVLCodeWriter.VM_JMP,-1);
		// The target is filled by fillFuncJumps once every function address is known.
		codewriter.addFuncJump(main_func,funcjmp);		
		codewriter.fillConstOffset(retaddr,new Integer(codewriter.getCurrentOffset()));

		//Programmende schreiben.
		codewriter.writeExit();
	}

	/**
	* Bei generateProgram werden einfach globale Variablen ausgelesen und generiert.
	* Danach werden die globalen Funktionen durchgegangen - und es wird deren Code generiert.
	*/
	public void generateProgram()  {
		// Order matters: globals, then the main call and exit, then the function bodies. Jumps are
		// patched only after all function addresses are recorded. Writes lang.qvl and a
		// disassembly into the application's local path.
		ReadOnlyArray funcs=functions.getKeys();
		QVLCodeWriter codewriter=new QVLCodeWriter(params,true);
		codewriter.setLineDesc("-1");
		//Zeug generieren
		generateVariables(codewriter);
		//Main-Aufruf und Requestende
		generateMainJumpAndEnd(codewriter);
		//Funktionen uebersetzen.
		for(int i=0;i<funcs.getSize();i++){
			generateFunctionCode(funcs.get(i),codewriter);
		}

		codewriter.fillFuncJumps();


		codewriter.generateFile(Application.app.getLocalPath()+"lang.qvl");

		Writer wr=Config.openWriter(Application.app.getLocalPath()+"compiled_asm.txt",CharToByteConverter.DEFAULT);
		codewriter.dissassemble(wr);
		wr.close();
	}
	/**
	 * Arguments take the first slots of the frame, so the stack segment grows by the argument
	 * count before the body. It is reset afterwards, so the next function starts from the base.
	 */
	private void generateFunctionCode(Object funckey,QVLCodeWriter codewriter){
		QVLFunction funcobj=(QVLFunction)functions.get(funckey);
		//Stacksegment um die Argumente erhoehen.
		codewriter.incStackseg(funcobj.getVars().getSize());
		codewriter.addFuncAddr(((Number)funckey).intValue(),codewriter.getCurrentOffset());
		//Jetzt die Programmteil setzen.
		funcobj.getProgram().generateCode(codewriter);
		codewriter.writePushConst(QVLExpressionBuilder.QVLEXP_NODE_CONST,null);
		codewriter.generateReturnCode();
		codewriter.resetStackseg();
	}
	public void registerExternalObject(String java_name,String qtenberg_name){
		params.registerExternalObject(java_name,qtenberg_name);
	}
	/**
	 * Collects record fields in main's argument order, matched by variable name. Fails if a name
	 * is missing from the record or if no main exists.
	 */
	public FinalArray getEntryArgArray(FinalRecord rec) {
		int main_func=-1;
		FinalArray farr=functions.getValues();
		for(int i=0;i<farr.getSize();i++){
			QVLFunction funco=(QVLFunction)farr.get(i);
			int func_id=funco.getFuncId();
			Array entryobjs=new Array();
			if(QVLBuilderParams.getFuncName(params.getFuncKey(func_id)).equals("main")){
				FinalIntArray vars=funco.getVars();
				for(int j=0;j<vars.getSize();j++){
					String varname=params.getVariableName(vars.get(j));
					if(rec.getFields().find(varname)==-1)
						throw new QVLCompilerException("main function argument '"+varname+"' not found");
					entryobjs.add(rec.get(varname));
				}
				return entryobjs.makeFinal();
			}
		}
		throw new QVLCompilerException("Main function not found");
	}
}
