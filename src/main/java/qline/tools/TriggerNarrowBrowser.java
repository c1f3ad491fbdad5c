/*
 * Adds a NARROW_BROWSER action for menus and column actions that opens a modal browser on another
 * table, filtered by values computed from the browser it was started from. readActionParams parses
 * the action's configuration into a parameter record keyed by the constants below. runMenuAction
 * receives that record, finds the source browser behind any menu windows, evaluates the configured
 * field values and title in its context, and builds the narrower chain. Both methods must agree on
 * those keys.
 */
package qline.tools;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunObject;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.browser.narrower.BasicNarrower;
import qline.browser.narrower.BooleanNarrower;
import qline.browser.narrower.Narrower;
import qline.browser.narrower.PrefixNarrower;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
import qline.config.ConfigExpressionTree;
import qline.config.SyntaxErrorException;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.database.Table;
import qline.menu.MenuAction;
import qline.menu.MenuActionBrowserMark;
import qline.menu.MenuWindow;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.menu.RunMenuActionTriggerSelector;
import qline.qwindows.engine.Window;
import qline.recordedit.AutFunBuilder;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.recordedit.RecordEditTabDefBlock;
import qline.relations.Context;
import qline.relations.ParentRelationData;
import qline.scm.ModalParent;
import qline.trigger.DefaultTriggerSet;
import qline.trigger.TriggerManager;

public class TriggerNarrowBrowser extends DefaultTriggerSet implements RunMenuActionTriggerPlugin, ColumnActionTriggerPlugin{
    private static final String TAB_IDENT = "TAB";
    private static final String F2MENU_IDENT = "F2MENU";
    private static final String TITLE_IDENT = "TITLE";
	private static final String TRANSFERPARENT_IDENT = "TRANSFERPARENT";
    private static final String VALIDATOR = "VALIDATOR";
    private static final String FIELD_ARRAY_IDENT = "FLD_ARR";
    private static final String VALUE_RECORD_IDENT = "VAL_REC";

	@Override
	public void register(){
		// A fresh instance is registered under both the run-menu and the column-action selector
		// for NARROW_BROWSER, so both routes share this parsing and running code.
		TriggerNarrowBrowser trgb=new TriggerNarrowBrowser();
		addHandle(TriggerManager.register(new RunMenuActionTriggerSelector("NARROW_BROWSER"),trgb,false));
		addHandle(TriggerManager.register(new ColumnActionTriggerSelector("NARROW_BROWSER"),trgb,false));		
	}

	/**
	 * Reads, with token types named by their codes: a table identifier; options as name, type 4,
	 * value (F2MENU takes an identifier, TITLE an expression); an optional field list between
	 * types 2 and 3; an optional validator expression between 16 and 17; an optional type 8
	 * followed by TRANSFERPARENT; and a closing type 9. The sections are tested only in this
	 * order.
	 */
	@Override
	public ColumnActionTriggerResult readActionParams(String actionident,Tokenizer tokenizer){
		String id;
		Record params=new Record();
    	//czyta parametry dzia³ania
    	Array fields = new Array();
    	Record rec = new Record();
		id=tokenizer.testIdent();
		params.put(TAB_IDENT,id);
		// Every token other than types 2 and 16 is taken as an option name, so the options must be
		// followed by a field list or a validator; an unknown name throws SyntaxErrorException.
		while((tokenizer.getType()!=2)&&(tokenizer.getType()!=16)){
			id=tokenizer.testIdent();
			tokenizer.test(4);
			if(id.equals(F2MENU_IDENT)){
				String menu=tokenizer.testIdent();
				params.put(F2MENU_IDENT,menu);
			}
			else
				if(id.equals(TITLE_IDENT)){
					ConfigExpressionTree et = ConfigExpressionTree.buildExpressionTree(tokenizer,new AutFunBuilder());
					AutFunTree tree = new AutFunTree(et);
					params.put(TITLE_IDENT,tree);
		    	}
				else
					throw new SyntaxErrorException(" Nieznany symbol "+id);
		}
		if(tokenizer.getType() == 2){
	    	tokenizer.test(2);
	    	// Each entry is field, type 4, expression. Names go into fields in order and trees go
	    	// into rec, so a repeated name appears twice in fields but keeps only its last tree.
	    	while(tokenizer.getType() != 3){
	    		id = tokenizer.testIdent();
	    		fields.add(id);
	    		tokenizer.test(4);

	    		ConfigExpressionTree et = ConfigExpressionTree.buildExpressionTree(tokenizer,new AutFunBuilder());
	    		AutFunTree tree = new AutFunTree(et);
	    		rec.put(fields.getString(fields.getSize()-1), tree);
	    	}
	    	tokenizer.test(3);
			params.put(FIELD_ARRAY_IDENT,fields);
			params.put(VALUE_RECORD_IDENT,rec);	    	
		}
		
    	if(tokenizer.getType() == 16){
    		tokenizer.test(16);
    		ConfigExpressionTree et = ConfigExpressionTree.buildExpressionTree(tokenizer,new AutFunBuilder());
    		AutFunTree tree = new AutFunTree(et);

    		tokenizer.test(17);
    		params.put(VALIDATOR,tree);
    	}
    	// Always stored as 0 or 1, which runMenuAction reads with getInt.
    	int transferparent=0;
    	if(tokenizer.getType()==8){
    		tokenizer.testIdent(TRANSFERPARENT_IDENT);
    		transferparent=1;
    	}
		tokenizer.test(9);
		
		params.put(TRANSFERPARENT_IDENT, transferparent);
        return new ColumnActionTriggerResult(params,MenuActionBrowserMark.BROWSER_MARK);
	}
	
	/**
	 * Metoda zwraca rekord w którym pola/wartoœci z tabeli narrowFieldValues s¹ obliczone (evaluated) na jej podstwaie 
	 * @param narrowFieldNames- tablica z kluczem kolejnym oznaczaj¹ca poszczególne autfun do ewaluacji
	 * @param narrowFieldValues- rekord z kluczem który musi byæ kluczem pliku narrowFieldNames, a wartoœci¹ jest AUTFUNTREE 
	 * @param currentTab- aktualna baza 
	 * @return ReadOnlyRecord- powsta³a tabela
	 */
	private ReadOnlyRecord evaluateNarrowParams(ReadOnlyArray narrowFieldNames, ReadOnlyRecord narrowFieldValues, TabDefinitionBlock currentTab, ReadOnlyRecord currentRecord, RecordEditTabDefBlock parentrtdb) {
		Record ret=new Record();
    	for(int i=0;i<narrowFieldNames.getSize();i++){
    		AutFunTree tree=(AutFunTree)narrowFieldValues.get(narrowFieldNames.getString(i));
    		AutFunEvaluator auteval;
    		// With a source browser the evaluator uses its record-edit block; otherwise it uses
    		// only the table definition and record, each of which is null when no source browser
    		// was found.
    		if(parentrtdb==null)//TODO gdy brak parent (czy to dobrze?)
    			auteval=new AutFunEvaluator(currentTab, currentRecord);
    		else
    			auteval=new AutFunEvaluator(parentrtdb,currentRecord,2);
    		Object value=tree.evalTree(auteval);
    		// The result record holds the value from getObjectForParam instead of the wrapper.
    		if(value instanceof AutFunObject)
    			value=((AutFunObject)value).getObjectForParam();
			ret.put(narrowFieldNames.getString(i),value);
    	}
		
		return ret;
	}
	@Override
	public RunMenuActionTriggerResult runMenuAction(String id,Object params,
			ModalParent mp, Window parentWindow, MenuAction menuaction){
        ReadOnlyRecord narr;
        narr=(ReadOnlyRecord)params;

            String Id = narr.getString(TAB_IDENT, null); //ID bazy
            TabDefinitionBlock tab = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(Id);
                        
            BrowserTabDefBlock btdf = new BrowserTabDefBlock(tab);            
			ReadOnlyRecord tableRec=null;
			ParentRelationData parentRelationData=null;
			TabDefinitionBlock tabRec=null;
			
			// szukamy ¿ródlowej tabri skad chcemy filtrowac
			Window p = parentWindow;
			// Skipping menu windows lets an action started from a menu over a browser still find
			// that browser; if the first other window is not a BrowserWindow, every source value
			// stays null.
			while(p!=null && (p instanceof MenuWindow)){
				p = ((MenuWindow)p).getParent();
			}
			RecordEditTabDefBlock parentretdb=null;
			// jesli znalezlismy to pobieramy z niej dane potrzebne do filtrowania 
			if(p != null && (p instanceof BrowserWindow)){
				tabRec=((BrowserWindow)p).getBrowserTabDefBlock().getTabDefinitionBlock();
				parentRelationData=((BrowserWindow)p).getParentRelationData();
				Table currTable=((BrowserWindow)p).getTable();
				if(currTable.isCurrent())
					tableRec=currTable.get();
				parentretdb=((BrowserWindow)p).getBrowserTabDefBlock().getRecordEditBlock(Application.app.getConfigHolder());
				parentretdb.setParentRelationData(parentRelationData);
			}
						
            // Narrowers wrap each other: the prefix narrower, if fields were given, wraps the
            // basic one, and the boolean one, if a validator was given, wraps that.
            Narrower n = new BasicNarrower();
            if(narr.get(FIELD_ARRAY_IDENT) != null){
            	ReadOnlyRecord narrowRec=evaluateNarrowParams(narr.getArray(FIELD_ARRAY_IDENT), narr.getRecord(VALUE_RECORD_IDENT),tabRec, tableRec, parentretdb);
                // For example, fields A and B evaluating to 10 and 'X' give narrowRec {A:10,
                // B:'X'}, which is passed with the list (A, B) that fixes their order.
                n = new PrefixNarrower(n, narr.getArray(FIELD_ARRAY_IDENT), narrowRec.makeFinal());
            }
            if(narr.get(VALIDATOR) != null){
                NarrowBrowserBooleanValidator bv = new NarrowBrowserBooleanValidator((AutFunTree)narr.get(VALIDATOR),
                        btdf.getTabDefinitionBlock());
                n = new BooleanNarrower(n,bv);
            }
            BrowserWindow bro = new BrowserWindow(btdf,null,n);
            // With TRANSFERPARENT the new browser takes the source browser's relation data as is,
            // null if there was none. Otherwise a relation is built only when the source table has
            // a current row, with that row set as the context's parent and the source relation
            // data passed along.
            if(narr.getInt(TRANSFERPARENT_IDENT)==1)
            	bro.setParentRelationData(parentRelationData);
            else
            	if(tableRec!=null){//tabela ma biezacy rekord
                    Record parentRec = new Record(tableRec);
                	Context c=new Context();
                	c.setParentRecord(tableRec);
                	RecordEditTabDefBlock retdb=new RecordEditTabDefBlock(bro.getBrowserTabDefBlock().getTabDefinitionBlock());
                	ParentRelationData prd=new ParentRelationData(parentRelationData,null,c,parentRec,retdb,null);
                	bro.setParentRelationData(prd);
            	}
            bro.setF2Menu(narr.getString(F2MENU_IDENT));
            AutFunTree tree=(AutFunTree)narr.get(TITLE_IDENT, null);
            // The title is evaluated in the same source context as the field values and shown
            // through toString.
            if(tree!=null){
            	new RecordEditTabDefBlock(bro.getBrowserTabDefBlock().getTabDefinitionBlock());
                AutFunEvaluator auteval;
                if(parentretdb==null)//TODO gdy brak parent (czy to dobrze?)
                	auteval=new AutFunEvaluator(tabRec, tableRec);
                else
                	auteval=new AutFunEvaluator(parentretdb,tableRec,2);
        		Object value=tree.evalTree(auteval);
        		if(value instanceof AutFunObject)
        			value=((AutFunObject)value).getObjectForParam();
            	bro.setTitle(value.toString());
            }
			bro.runModal(mp,null,bro.getPrefPoint());
		
		// Every completed run returns RESULT_FALSE.
		return RunMenuActionTriggerResult.RESULT_FALSE;
	}
}
