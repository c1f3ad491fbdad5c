/*
 * Reads a user-written narrowing definition from a tokenizer, optionally asks the user for
 * parameter values, and wraps a given narrower with filters built from that definition.
 * buildUserNarrower drives a fixed order. First readConfig parses the FILTER, PARAMS and TITLE
 * sections into narrec, order, fromto, tree, ptabdef and title. Next runParamsRecordEdit fills
 * paramrec from an edit window. Last, createNarrower evaluates the stored expression trees against
 * paramrec and overwrites narrec and fromto with the resulting values.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Triplet;
import qline.browser.narrower.BooleanNarrower;
import qline.browser.narrower.Narrower;
import qline.browser.narrower.PrefixNarrower;
import qline.browser.narrower.TopBottomNarrower;
import qline.config.Config;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigHolder;
import qline.config.ConfigTableFieldAUTFUN;
import qline.config.Evaluator;
import qline.config.TabBlockHolder;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.config.TreeBuilder;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.recordedit.AutFunTree;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

/**
* Buduje narrower definia przez usera.
*/

public class BrowserUserNarrower implements TreeBuilder
{
/**
 * Holds the expression tree for each prefix field; if a field repeats, it keeps its first place in
 * order but takes the last expression.
 */
private Record narrec; //pole->AutFunTree
/**
 * Passed to the narrower as the field order; a from_to field is appended each time its entry
 * appears.
 */
private Array order; //kolejnosc pol narrec i fromto
private Array narorder;
/**
 * Holds (field id, from tree, to tree); each from_to entry replaces the previous one, so only the
 * last one counts.
 */
private Triplet fromto; //pole -> (AutFunTree, AutFunTree)
private AutFunTree tree; //wyrazenie tree
private BrowserTabDefBlock btdf;
private String title; //tytul narrowera
private TabDefinitionBlock ptabdef; //tabdef bloku parametrow
/**
 * Stays null when there is no PARAMS section or the edit window gave no result.
 */
private Record paramrec; //wartosci parametrow


public BrowserUserNarrower(BrowserTabDefBlock btdf) {
	this.btdf = btdf;
	title = null;
}

public Narrower buildUserNarrower(Narrower narrower, String filename, ModalParent mp) {
	return buildUserNarrower(narrower, Config.openFileTokenizer(filename), mp);
}

/**
 * readConfig must run first so that ptabdef is known before the edit window opens; a cancelled
 * edit makes this return null and builds no narrower.
 */
public Narrower buildUserNarrower(Narrower narrower, Tokenizer tokenizer, ModalParent mp) {
	readConfig(tokenizer);
	if (!runParamsRecordEdit(mp, null)) return null; //odpal edycje parametrow jesli sa

	return createNarrower(narrower, tokenizer);
}

//czyta sekcje FILTER, PARAMS i TITLE az do konca pliku
private void readConfig(Tokenizer tokenizer) {
	// stillTestIdent looks at the section name, and the chosen reader reads it again with
	// testIdent; an unknown name ends the loop.
	while (tokenizer.getType() == 8) {
		String ident = tokenizer.stillTestIdent(); 
		if (ident.equals("FILTER")) {
			readCondition(tokenizer);
		}
		else if (ident.equals("PARAMS")) {
			readParams(tokenizer);
		}
		else if (ident.equals("TITLE")) {
			readTitle(tokenizer);
		}
		else break;
	}
	// After the last section the token must be of type 1, so any unknown section name fails this
	// test.
	tokenizer.test(1);
	tokenizer.dispose();
}

//jesli jakies parametry zangerowano to puszcza edycje i zwraca czy sie udala
private boolean runParamsRecordEdit(ModalParent mp, Window parentWindow) {
	if (ptabdef == null) return true;

	RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(ptabdef);
	// Starts from an empty record whose lookups are run before the window shows it.
	paramrec = ptabdef.createEmptyRec(); //startowa wartosc
	recdef.runLookups(paramrec, Application.app);
	RecordEditWindow recEd = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);
	Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
	recEd.setTransaction(tr);
	recdef.getTabDefinitionBlock();
	recEd.setRecord(paramrec);
	recEd.runCenter(mp, parentWindow);

	// Reset so that a window closed without a result leaves paramrec null and the method returns
	// false.
	paramrec = null;
	if (recEd.getResult() != null) {
		paramrec = new Record(recEd.getResult());
	}

	// The transaction serves only the edit window and is released once it closes.
	tr.dispose();

	if (paramrec != null) return true;
	return false;
}

private void readTitle(Tokenizer tokenizer) {
	tokenizer.testIdent();
	tokenizer.test(18);
	title = tokenizer.testString();
	tokenizer.test(19);
	tokenizer.test(9);
}

private void readParams(Tokenizer tokenizer) {
	ConfigHolder ch = new ConfigHolder();
	TabBlockHolder tabh = ch.getTabHolder();
	// Loaded in the module of the browser's table, then reverified against the application's
	// config holder, not the local one used for reading.
	ptabdef = tabh.readAndLoadDefinitionBlock(tokenizer, btdf.getTabDefinitionBlock().getModule());
	ptabdef.reverifyBlock(Application.app.getConfigHolder(), 
							Application.app.getConfigHolder().getTabHolder());
}


private void readCondition(Tokenizer ps) {
	// Each FILTER section clears all earlier condition state.
	narrec = new Record();
	order = new Array();
	narorder = new Array();
	fromto = null;
	tree = null;

	String ident = ps.testIdent();
	ps.test(2);

	while (ps.getType() == 8) {
		ident = ps.testIdent();
		ps.test(18);
		// Each entry is a name followed by its arguments between tokens 18 and 19, ending with
		// token 9; token 11 separates the arguments.
		if (ident.equalsIgnoreCase("prefix")) {
			String field_id = ps.testIdent();
			ps.test(11);
			AutFunTree strtree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps,
					this));
			if (narrec.get(field_id) == null) order.add(field_id);
			narrec.put(field_id, strtree);
		}
		if (ident.equalsIgnoreCase("from_to")) {
			String field_id = ps.testIdent();
			ps.test(11);
			AutFunTree strtreef = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps,
					this));
			ps.test(11);
			AutFunTree strtreet = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps,
					this));
			fromto = new Triplet(field_id, strtreef, strtreet);
			order.add(field_id);
		}
		// Only the last cond entry is kept.
		if (ident.equalsIgnoreCase("cond")) {
			tree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(ps,
					this));
		}
		ps.test(19);
		ps.test(9);
	}

	ps.test(3);

}

//wylicza rekord do filtrowania (zwraca null albo nowy obiekt)
private Record evalNarrowRecord(ReadOnlyRecord narrowrec) {
	if (narrowrec == null) return null;
	Record rec = new Record();
	Evaluator eval;
	FinalRecord finalparam = null;
	if (paramrec != null) finalparam = paramrec.makeFinal();
	eval = new UserNarrowBrowserParamsEvaluator(btdf.getTabDefinitionBlock(),
												null, ptabdef, finalparam);
	ReadOnlyArray ro = narrowrec.getFields();
	for (int i = 0; i < ro.getSize(); i++) {
		AutFunTree tree = (AutFunTree) narrowrec.get(ro.getString(i));
		// A prefix expression that yields the string "10" is passed to parseString for this field
		// and stored in the field's own type.
		Object obj = evalValueForRecord(ro.getString(i), tree.evalTree(eval));
		rec.put(ro.getString(i), obj);
	}
	return rec;
}

private Object evalValueForRecord(String fieldId, Object obj) {
	// Strings go through the table definition's parser for the field, and AutFunObject values are
	// unwrapped to their parameter object.
	if (obj instanceof AutFunString || obj instanceof String)
		obj = btdf.getTabDefinitionBlock().parseString(fieldId, obj.toString());
	else if (obj instanceof AutFunObject) obj = ((AutFunObject) obj).getObjectForParam();
	return obj;
}


//interpretuje FROM TO
private Triplet evalFromTo(Triplet fromto) {
	if (fromto == null) return null;
	Evaluator eval;
	FinalRecord finalparam = null;
	if (paramrec != null) finalparam = paramrec.makeFinal();

	eval = new UserNarrowBrowserParamsEvaluator(btdf.getTabDefinitionBlock(), null,
			ptabdef, finalparam);
	String field = (String) fromto.getA();
	AutFunTree ftree = (AutFunTree) fromto.getB();
	AutFunTree ttree = (AutFunTree) fromto.getC();
	Object fobj = ftree.evalTree(eval);
	Object tobj = ttree.evalTree(eval);
	fobj = evalValueForRecord(field, fobj);
	tobj = evalValueForRecord(field, tobj);
	return new Triplet(field, fobj, tobj);
}


private Narrower createNarrower(Narrower narrower, Tokenizer tokenizer) {

	// From here on, narrec and fromto hold evaluated values instead of trees.
	narrec = evalNarrowRecord(narrec);
	fromto = evalFromTo(fromto);
	Narrower narr = narrower;
	// Both bounds copy the prefix values and differ only in the from_to field; with prefix a=1 and
	// from_to b from 5 to 9, rf is {a:1,b:5} and rt is {a:1,b:9}.
	if (fromto != null) {
		String ftfield = (String)fromto.getA();
		Record rf = new Record(narrec);
		rf.put(ftfield, fromto.getB());
		Record rt = new Record(narrec);
		rt.put(ftfield, fromto.getC());

		narr = new TopBottomNarrower(narr, order, rf, rt);
	} else {
		narr = new PrefixNarrower(narr, order, narrec.makeFinal());
	}
	// A cond adds a filter on each record, checked with the same parameter values and using the
	// prefix or range narrower as its source.
	if (tree != null) {
		narr = new BooleanNarrower(narr, new UserNarrowerRecordValidator(tree, // eval tree
				btdf.getTabDefinitionBlock(),
				paramrec != null ? paramrec.makeFinal() : null,
				ptabdef
				) );
	}
	return narr;
}

public ConfigExpressionTree buildIdentifier(String id, Tokenizer ps) {
	// Identifiers inside expressions are resolved as table-field identifiers of this builder.
	return ConfigTableFieldAUTFUN.buildIdentifier(id, ps, this);
}

public String getTitle() {
	// Falls back to a translated default title when there was no TITLE section.
	if (title == null)
		return Application.app.translate("QLINE", "Widok zawężony");
	return title;
}

}
