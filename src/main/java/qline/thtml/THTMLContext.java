/*
 * Holds the state for one scope of template evaluation: its own variable record, the current
 * record and table definition, output settings and a shared procedure table. Contexts form a chain
 * through parentContext. Reads and assignments of a variable walk up the chain when the name is
 * not declared locally, while declarations always go into the local record. Each context gets its
 * own evaluator from createNew on the parent's evaluator. Children copy the parent's output
 * settings once, when they are linked, so later setter calls on the parent do not reach existing
 * children.
 */
package qline.thtml;

import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.HashTable;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.StringRepresentationMaker;
import qline.config.TabDefinitionBlock;
import qline.database.Transaction;
import qline.io.CharToByteConverter;

public class THTMLContext {
	private ReadOnlyRecord currentRecord;
	private TabDefinitionBlock currentTabDef;
	private Record vars;
	private Transaction tr;
	private THTMLEvaluator eval;
	private THTMLContext parentContext=null;
	private HashTable procs;
	/**
	 * Starts as the converter default; a child takes its parent's value in setParentContext.
	 */
	private CharToByteConverter dstStandard=CharToByteConverter.DEFAULT;
	private FinalRecord printParams=null;
	private StringRepresentationMaker strmaker;

	public THTMLContext(Record vars, Transaction tr, HashTable procs,
			THTMLEvaluator pareval) {
		this.vars = vars;
		this.tr = tr;
		// The evaluator is bound to this context rather than shared with the parent.
		eval=pareval.createNew(this);
		this.procs=procs;
	}

	public void setDstStandard(CharToByteConverter dstStandard) {
		this.dstStandard=dstStandard;
	}

	public void setPrintParams(FinalRecord r) {
		printParams=r;
	}
		
	
	public CharToByteConverter getDstStandard() {
		return dstStandard;
	}
	
	public void setRecord(ReadOnlyRecord rec) {
		currentRecord=rec;
	}

	public ReadOnlyRecord getCurrentRecord() {
		return currentRecord;
	}	

	public void setCurrentTabDef(TabDefinitionBlock tabdef) {
		currentTabDef=tabdef;
	}
	
	public TabDefinitionBlock getCurrentTabDef() {
		return currentTabDef;
	}
	
	public THTMLEvaluator getEvaluator() {return eval;}
	public Transaction getTransaction() {return tr;}
	public FinalRecord getPrintParams() {return printParams;}

	public static final String PRINTER_CODES="Printers";
	public static final String CURRENT_PRINTER="CurrentPrinter";
	public static final String LEFTMARGIN="LeftMargin";
	public static final String FRAMESTYLE="Frame";
	
	public void setStringRepresentationMaker(StringRepresentationMaker strmaker) {
		this.strmaker=strmaker;
	}

	public StringRepresentationMaker getStringRepresentationMaker() {
		return strmaker;
	}
	
	/**
	 * Copies the parent's converter, print params and representation maker by reference; context
	 * must not be null.
	 */
	public void setParentContext(THTMLContext context) {
		parentContext=context;
		setDstStandard(parentContext.getDstStandard());
		setPrintParams(parentContext.getPrintParams());
		setStringRepresentationMaker(parentContext.getStringRepresentationMaker());
	}	
	
	public THTMLContext createChildContext() {
		// A child shares the transaction and procedure table but starts with empty variables and
		// no current record or table definition.
		THTMLContext context=new THTMLContext(new Record(),tr,procs,getEvaluator());
		context.setParentContext(this);
		return context;
	}	
	
	/**
	 * Unlike a child context, a procedure context also carries over the current table definition
	 * and record.
	 */
	public THTMLContext createProcContext() { 
		THTMLContext context=new THTMLContext(new Record(),tr,procs,getEvaluator());
		context.setParentContext(this);
		context.setCurrentTabDef(currentTabDef);
		context.setRecord(currentRecord);
		return context;
	}
	
	public void defineVar(String varname, Object obj) {
		// Redeclaring a name in the same context is an error, but a name declared in a parent may
		// be shadowed here.
		if (vars.hasField(varname)) Basic.error("Duplicate declaration of variable: "+varname);
		vars.put(varname,obj);
	}
	
	/**
	 * Assigns in the nearest context that declares the name; an undeclared name at the root is an
	 * error.
	 */
	public void putVar(String varname, Object obj) {
		if (!vars.hasField(varname)) {
			if (parentContext!=null) parentContext.putVar(varname,obj);
			else Basic.error("Variable: "+varname+" not declared!");
		} else vars.put(varname,obj);
	}
		
	public Object getVar(String varname) {
		if (!vars.hasField(varname)) {
			if (parentContext!=null) return parentContext.getVar(varname);
			else Basic.error("Variable: "+varname+" not declared!");
			return null;
		} else return vars.get(varname);
	}
	
	/**
	 * Walks the whole chain without raising an error, so callers can test a name before calling
	 * getVar.
	 */
	public boolean hasVar(String varname) {
		if (vars.hasField(varname)) return true;
		else if (parentContext!=null) return parentContext.hasVar(varname);
		return false;
	}	

	public THTMLProcObject getProcObject(String name) {
		// The table is shared by every context created from this one; a missing name is an error.
		THTMLProcObject proc=(THTMLProcObject)procs.get(name);
		if (proc==null) Basic.error("Procedure: "+name+" not found!");
		return proc;
	}

}
