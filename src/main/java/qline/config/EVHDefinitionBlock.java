/*
 * Holds one EVH definition block parsed from configuration: its declared parameters, the browser,
 * relation and delete-relation it names with their argument lists, the insert and copy expression
 * lists, and three boolean expression trees. During parsing, setParams comes first, because
 * buildIdentifier and doCheckType resolve parameter names and types against parArr. setIdentParam
 * and setBasicMethod then store each element after type checks. After loading, reverifyBlock fills
 * unset elements from parent blocks through doExtentions and checks that each referenced relation
 * exists with matching argument types. At run time the boolean trees and the insert and copy lists
 * are evaluated against a context or evaluator.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.relations.Context;
import qline.relations.MacroEvaluator;

public class EVHDefinitionBlock implements BlockBuilder, Extendable, DefinitionBlock {

	/**
	 * Declared parameters, each a MacroParamObject; position i is the index stored in PARAM nodes
	 * built by buildIdentifier.
	 */
	private Array parArr = null;
	private Array insFromArr = null;
	private Array insToArr = null;
	private Array copyFromArr = null;
	private Array copyToArr = null;
	private ConfigExpressionTree transTree = null;
	private ConfigExpressionTree softTree = null;
	private ConfigExpressionTree allAllowedtree = null;

	private String name;

	private String browser = null;
	private Array browserParArr = null;
	private String relation = null;
	private Array relationParArr = null;
	private String delrelation = null;
	private Array delrelationParArr = null;
	/**
	 * Names of parent blocks, each resolved through the holder with this block's own parameter
	 * list.
	 */
	private Array extentions = null;
	/**
	 * Set before the parents are walked, so a repeated or re-entrant call to doExtentions returns
	 * at once; isExtended reports it.
	 */
	private boolean extentionsMade = false;
	/**
	 * Guards reverifyBlock so that it runs at most once per block.
	 */
	private boolean verificationsMade = false;

	public static final String ELEMENT_BROWSER = "BROWSER";
	public static final String ELEMENT_DELRELATION = "DELREL";
	public static final String ELEMENT_RELATION = "RELATION";
	public static final String ELEMENT_COPY_FROM = "COPY_FROM";
	public static final String ELEMENT_COPY_TO = "COPY_TO";
	public static final String ELEMENT_BROWSER_INS_FROM = "BROWSER_INS_FROM";
	public static final String ELEMENT_BROWSER_INS_TO = "BROWSER_INS_TO";
	public static final String ELEMENT_OWN_TRANS = "OWN_TRANS";
	public static final String ELEMENT_SOFT = "SOFT";
	public static final String ELEMENT_ALLALLOWED = "ALLALLOWED";
	/**
	 * These internal keys make getExtendElement return the referenced block names, while the
	 * public keys of the same elements return the argument lists.
	 */
	private static final String INTERNAL_ELEMENT_BROWSER = "INT_BROW";
	private static final String INTERNAL_ELEMENT_RELATION = "INT_REL";
	private static final String INTERNAL_ELEMENT_DELRELATION = "INT_DELREL";

	public EVHDefinitionBlock(String name) {
		this.name = name;
	}

	/**
	 * Every entry is stored even when its type is rejected; one error is reported for each bad
	 * entry.
	 */
	protected void setParams(Array parArray) {
		parArr = parArray;
		for (int i = 0; i < parArray.getSize(); i++) {
			MacroParamObject mpo = (MacroParamObject) parArray.get(i);
			if (!isCorrectType(mpo.getType())) {
				error("Z\u0142y typ parametru " + Config.getStringType(mpo.getType()) + " nazwa:" + mpo.getName());
			}
		}
	}

	/**
	 * Every message gets this block's name appended before it goes to Basic.error.
	 */
	public void error(String s) {
		Basic.error(s + " - w  " + name);
	}

	/**
	 * Only -2 is rejected; every other type value passes.
	 */
	public static boolean isCorrectType(int type) {
		if (type == -2)
			return false;
		return true;
	}

	/**
	 * Turns an identifier inside an expression into a tree node, or returns null when it is not
	 * recognised. Parameter names are tried first, so a parameter named value, cast, parentRec or
	 * parentField hides the built-in form.
	 */
	public ConfigExpressionTree buildIdentifier(String id, Tokenizer ps) {
		int parPos = findPar(id);

		// The PARAM node stores the parameter's index; for example, with parameters (a, b) the
		// identifier b gives value 1.
		if (parPos != -1) {
			ConfigExpressionTree tree = new ConfigExpressionTree(Config.TREE_OPERATOR_PARAM);
			tree.setValue(new Integer(parPos));
			ps.testIdent();
			return tree;
		}

		if (id.equals("parentRec")) {
			ConfigExpressionTree tree = new ConfigExpressionTree(Config.TREE_OPERATOR_PARENT);
			ps.testIdent();
			return tree;
		}

		if (id.equals("parentField")) {
			ConfigExpressionTree tree = new ConfigExpressionTree(Config.TREE_OPERATOR_PARENT_FIELD);
			ps.testIdent();
			return tree;
		}

		// value reads token 18, a left expression, token 11, a right expression, an optional third
		// expression after another token 11, and then token 19.
		if (id.equals("value")) {
			ConfigExpressionTree tree = new ConfigExpressionTree(Config.TREE_OPERATOR_VALUE);
			ps.testIdent();
			ps.test(18);
			tree.setLeft(ConfigExpressionTree
					.buildExpressionTree(ps, this));
			ps.test(11);
			tree.setRight(ConfigExpressionTree
					.buildExpressionTree(ps, this));
			if (ps.getType() == 11) {
				ps.test(11);
				tree.setifTree(ConfigExpressionTree
						.buildExpressionTree(ps, this));
			}
			ps.test(19);
			return tree;
		}
		// cast reads a type name, converts it with Config.getIntType and stores it as the node
		// value, then reads one expression; doCheckType later reports that stored type.
		if (id.equals("cast")) {
			ps.testIdent();
			ConfigExpressionTree tree = new ConfigExpressionTree(Config.TREE_OPERATOR_CAST);
			ps.test(18);
			tree.setValue(new Integer(Config.getIntType(ps.testIdent())));
			ps.test(11);
			tree.setLeft(ConfigExpressionTree
					.buildExpressionTree(ps, this));
			ps.test(19);
			return tree;
		}

		return null;
	}

	/**
	 * Linear search; with duplicate parameter names the first index wins.
	 */
	private int findPar(String id) {
		for (int i = 0; i < parArr.getSize(); i++) {
			MacroParamObject mpo = (MacroParamObject) parArr.get(i);
			if (mpo.getName().equals(id))
				return i;
		}
		return -1;
	}

	/**
	 * Gives the type of the node kinds this block creates; any other operator keeps the nodeType
	 * passed in. A PARAM node takes the declared type of the parameter at its stored index.
	 */
	public int doCheckType(ConfigExpressionTree cet, int nodeType) {
		if (cet.getOperator() == Config.TREE_OPERATOR_PARAM) {
			int pos = ((Integer) cet.getValue()).intValue();
			MacroParamObject mpo = (MacroParamObject) parArr.get(pos);
			nodeType = mpo.getType();
		}
		// A TREE_OPERATOR_VALUE node becomes NODE_TYPE_FIELD_DATA only when its left side casts to NODE_TYPE_RECORD and its right side to
		// NODE_TYPE_FIELD_ID. Otherwise the incoming nodeType passes through.
		if (cet.getOperator() == Config.TREE_OPERATOR_VALUE
				&& Config.castAllowed(ConfigExpressionTree.getTreeType(
						cet.getLeft(),
						this), Config.NODE_TYPE_RECORD)
				&& Config.castAllowed(ConfigExpressionTree.getTreeType(
						cet.getRight(),
						this), Config.NODE_TYPE_FIELD_ID)) {
			nodeType = Config.NODE_TYPE_FIELD_DATA;
		}
		if (cet.getOperator() == Config.TREE_OPERATOR_PARENT)
			nodeType = Config.NODE_TYPE_RECORD;
		if (cet.getOperator() == Config.TREE_OPERATOR_CAST)
			nodeType = ((Integer) cet.getValue()).intValue();
		if (cet.getOperator() == Config.TREE_OPERATOR_PARENT_FIELD)
			nodeType = Config.NODE_TYPE_FIELD_ID;

		return nodeType;
	}

	/**
	 * Reports one error for each expression whose type cannot be cast to checkType, so one element
	 * can produce several errors.
	 */
	private void checkAllOneType(String ident, Array expArr, int checkType) {
		for (int i = 0; i < expArr.getSize(); i++) {
			ConfigExpressionTree cet = (ConfigExpressionTree) expArr.get(i);
			if (!Config.castAllowed(cet.getType(), checkType))
				error("Element:" + ident + " - oczekiwany typ "
						+ Config.getStringType(checkType));
		}

	}

	/**
	 * For the three named references, value is the name of the target block and expArr holds its
	 * argument expressions; any other ident is ignored here.
	 */
	public void setIdentParam(String ident, String value, Array expArr) {
		if (ident.equals(ELEMENT_BROWSER)) {
			browserParArr = expArr;
			browser = value;
		}
		if (ident.equals(ELEMENT_RELATION)) {
			relationParArr = expArr;
			relation = value;
		}
		if (ident.equals(ELEMENT_DELRELATION)) {
			delrelationParArr = expArr;
			delrelation = value;
		}
	}

	public void setBasicMethod(String ident, Array expArr) {
		// An empty list is not stored, so the field stays null and a parent can still supply it.
		// If the first entry has type NODE_TYPE_RECORD, no entry is type-checked.
		if (ident.equals(ELEMENT_BROWSER_INS_FROM)) {
			if (expArr.getSize() == 0)
			       return;
			int type = ((ConfigExpressionTree) expArr.get(0)).getType();
			if (type != Config.NODE_TYPE_RECORD)
				checkAllOneType(ident, expArr, Config.NODE_TYPE_FIELD_DATA);
			insFromArr = expArr;
		}
		// Unlike INS_FROM, an empty list is checked and stored, so the field is non-null and no
		// parent can replace it.
		if (ident.equals(ELEMENT_BROWSER_INS_TO)) {
			checkAllOneType(ident, expArr, Config.NODE_TYPE_FIELD_ID);
			insToArr = expArr;
		}

		if (ident.equals(ELEMENT_COPY_FROM)) {
			if (expArr.getSize() == 0)
				return;
			int type = ((ConfigExpressionTree) expArr.get(0)).getType();
			if (type != Config.NODE_TYPE_RECORD)
				checkAllOneType(ident, expArr, Config.NODE_TYPE_FIELD_ID);
			copyFromArr = expArr;
		}
		if (ident.equals(ELEMENT_COPY_TO)) {
			checkAllOneType(ident, expArr, Config.NODE_TYPE_FIELD_ID);
			copyToArr = expArr;
		}
		// SOFT, ALLALLOWED and OWN_TRANS each expect exactly one boolean expression, and the first
		// entry becomes the tree.
		if (ident.equals(ELEMENT_SOFT)) {
			checkAllOneType(ident, expArr, ConfigExpressionTree.NODE_TYPE_BOOL);
			if (expArr.getSize() != 1)
				error("Element:" + ident + " - oczekiwany 1 argument");
			softTree = (ConfigExpressionTree) expArr.get(0);
		}
		if (ident.equals(ELEMENT_ALLALLOWED)) {
			checkAllOneType(ident, expArr, ConfigExpressionTree.NODE_TYPE_BOOL);
			if (expArr.getSize() != 1)
				error("Element:" + ident + " - oczekiwany 1 argument");
			allAllowedtree = (ConfigExpressionTree) expArr.get(0);
		}
		if (ident.equals(ELEMENT_OWN_TRANS)) {
			checkAllOneType(ident, expArr, ConfigExpressionTree.NODE_TYPE_BOOL);
			if (expArr.getSize() != 1)
				error("Element:" + ident + " - oczekiwany 1 argument");
			transTree = (ConfigExpressionTree) expArr.get(0);
		}
	}

	/**
	 * The key joins the name with the parameter list through Config.createUniqueKey; holders and
	 * parent lookups find this block by it.
	 */
	public String getUniqueKey() {
		return Config.createUniqueKey(name, parArr);
	}

	/**
	 * False only for the three elements whose value is a block name rather than a list of
	 * expressions.
	 */
	protected static boolean isExpressionIdent(String ident) {
		if (ident.equals(ELEMENT_BROWSER))
			return false;
		if (ident.equals(ELEMENT_RELATION))
			return false;
		if (ident.equals(ELEMENT_DELRELATION))
			return false;
		return true;
	}

	public ReadOnlyArray getParamArray() {
		return parArr;
	}

	/**
	 * Runs once per block. Extensions are applied first, so names and arguments inherited from
	 * parents are checked too. The browser key is looked up in the browser holder, and the
	 * relation and delete-relation keys in the relation holder. Each block found has its parameter
	 * types compared with the stored argument expressions.
	 */
	public void reverifyBlock(ConfigHolder holder, EVHBlockHolder evhholder) {
		if (verificationsMade)
			return;
		verificationsMade = true;

		doExtentions(evhholder);

		if (browser != null) {
			RelationBlockHolder rdf = holder.getBrowserHolder();
			String key = Config.createUniqueKey(browser, browserParArr);
			RelationDefinitionBlock blok = rdf
					.getRelationDefinitionBlock(key);
			if (blok == null)
				error("Brak relacji browsera:" + key);
			String errStr = Config.checkParamExpressionTypes(blok
					.getParamArray(), browserParArr);
			if (errStr != null)
				error("B\u0142\u0105d w EVH:" + name + " element:" + ELEMENT_BROWSER
						+ " ->" + errStr);
		}

		if (relation != null) {
			RelationBlockHolder rdf = holder.getRelationHolder();
			String key = Config.createUniqueKey(relation, relationParArr);
			RelationDefinitionBlock blok = rdf
					.getRelationDefinitionBlock(key);
			if (blok == null)
				error("Brak relacji :" + key);
			String errStr = Config.checkParamExpressionTypes(blok
					.getParamArray(), relationParArr);
			if (errStr != null)
				error("B\u0142\u0105d w EVH:" + name + " element:" + ELEMENT_RELATION
						+ " ->" + errStr);
		}

		if (delrelation != null) {
			RelationBlockHolder rdf = holder.getRelationHolder();
			String key = Config.createUniqueKey(delrelation, delrelationParArr);
			RelationDefinitionBlock blok = rdf
					.getRelationDefinitionBlock(key);
			if (blok == null)
				error("Brak del relacji :" + key);
			String errStr = Config.checkParamExpressionTypes(blok
					.getParamArray(), delrelationParArr);
			if (errStr != null)
				error("B\u0142\u0105d w EVH:" + name + " element:" + ELEMENT_DELRELATION
						+ " ->" + errStr);
		}

	}

	/**
	 * Copies in from the parents every element that this block leaves null. Each parent first
	 * resolves its own parents, so values can pass down through several levels.
	 */
	public void doExtentions(EVHBlockHolder evhHolder) {
		if (extentionsMade)
			return;
		extentionsMade = true;

		if (extentions == null)
			return;

		// parents are applied from the last one; elements already set are kept
		for (int i = extentions.getSize() - 1; i >= 0; i--) {
			// Example: if the block extends A, B and both set SOFT while this block does not, B is
			// visited first and its tree is kept.
			String ext = (String) extentions.get(i);
			// The parent key uses this block's parameters, so the parent must be declared with the
			// same parameter list.
			ext = Config.createUniqueKey(ext, parArr);
			EVHDefinitionBlock evh = evhHolder
					.getEVHDefinitionBlock(ext);
			if (evh == null)
				error("Parent Macro key not found:" + ext);

			if (!evh.isExtended())
				evh.doExtentions(evhHolder);
				
			insFromArr = (Array) evh.getExtendElement(insFromArr,
					ELEMENT_BROWSER_INS_FROM);
			insToArr = (Array) evh.getExtendElement(insToArr,
					ELEMENT_BROWSER_INS_TO);
			copyFromArr = (Array) evh.getExtendElement(copyFromArr,
					ELEMENT_COPY_FROM);
			copyToArr = (Array) evh.getExtendElement(copyToArr,
					ELEMENT_COPY_TO);
			browserParArr = (Array) evh.getExtendElement(
					browserParArr,
					ELEMENT_BROWSER);
			
			relationParArr = (Array) evh.getExtendElement(
					relationParArr,
					ELEMENT_RELATION);
			delrelationParArr = (Array) evh.getExtendElement(
					delrelationParArr,
					ELEMENT_DELRELATION);
			transTree = (ConfigExpressionTree) evh
					.getExtendElement(transTree,
							ELEMENT_OWN_TRANS);
			softTree = (ConfigExpressionTree) evh
					.getExtendElement(softTree,
							ELEMENT_SOFT);
			allAllowedtree = (ConfigExpressionTree) evh
			.getExtendElement(allAllowedtree,
					ELEMENT_ALLALLOWED);
			
			// Names are filled separately from their argument lists, so when this block sets only
			// one of the two, the name and its arguments can come from different parents.
			browser = (String) evh.getExtendElement(browser,
					INTERNAL_ELEMENT_BROWSER);
			relation = (String) evh.getExtendElement(relation,
					INTERNAL_ELEMENT_RELATION);
			delrelation = (String) evh.getExtendElement(delrelation,
					INTERNAL_ELEMENT_DELRELATION);
			
		}
	}

	/**
	 * Returns obj when it is non-null. Otherwise it returns this block's value for the element
	 * key, or null for an unknown key.
	 */
	public Object getExtendElement(Object obj, String element) {
		if (obj != null)
			return obj;
		
		if (element.equals(ELEMENT_BROWSER))
			return browserParArr;	
		if (element.equals(ELEMENT_RELATION))
			return relationParArr;
		if (element.equals(ELEMENT_DELRELATION))
			return delrelationParArr;
			
		if (element.equals(ELEMENT_BROWSER_INS_FROM))
			return insFromArr;	
		if (element.equals(ELEMENT_BROWSER_INS_TO))
			return insToArr;
		if (element.equals(ELEMENT_COPY_FROM))
			return copyFromArr;
		if (element.equals(ELEMENT_COPY_TO))
			return copyToArr;
		if (element.equals(ELEMENT_OWN_TRANS))
			return transTree;	
		if (element.equals(ELEMENT_SOFT))
			return softTree;
		if (element.equals(ELEMENT_ALLALLOWED))
			return allAllowedtree;
		
		if (element.equals(INTERNAL_ELEMENT_BROWSER))
			return browser;	
		if (element.equals(INTERNAL_ELEMENT_RELATION))
			return relation;
		if (element.equals(INTERNAL_ELEMENT_DELRELATION))
			return delrelation;
		
		return null;
	}

	public boolean isExtended() {
		return extentionsMade;
	}

	public void setExtensionsArray(Array arr) {
		extentions = arr;
	}

	public ReadOnlyArray getRelationParams() {
		return relationParArr;
	}

	public ReadOnlyArray getDelRelationParams() {
		return delrelationParArr;
	}

	/**
	 * Built the same way as the key checked in reverifyBlock, so both refer to the same block.
	 */
	public String getRelationKey() {
		return Config.createUniqueKey(relation, relationParArr);
	}

	public String getDelRelationKey() {
		return Config.createUniqueKey(delrelation, delrelationParArr);
	}

	public ReadOnlyArray getBrowserParams() {
		return browserParArr;
	}

	public ConfigExpressionTree getTransactionTree() {
		return transTree;
	}

	public ConfigExpressionTree getSoftTree() {
		return softTree;
	}
	
	public String getBrowserKey() {
		return Config.createUniqueKey(browser, browserParArr);
	}
	
	/**
	 * An unset SOFT counts as false. Otherwise the tree is evaluated by a MacroEvaluator bound to
	 * the given context and must yield a Boolean.
	 */
	public boolean isSoft(Context evhcontext) {
		if (softTree == null) return false;
		MacroEvaluator eval = new MacroEvaluator();
		eval.setContext(evhcontext);

		Boolean b = (Boolean) softTree.evalTree(eval);
		return b.booleanValue();		
	}
	
	/**
	 * Unlike the other two flags, an unset OWN_TRANS counts as true.
	 */
	public boolean isOwnTrans(Context evhcontext) {
		if (transTree == null) return true;
		MacroEvaluator eval = new MacroEvaluator();
		eval.setContext(evhcontext);

		Boolean b = (Boolean) transTree.evalTree(eval);
		return b.booleanValue();		
	}

	/**
	 * An unset ALLALLOWED counts as false.
	 */
	public boolean isAllAllowed(Context evhcontext) {
		if (allAllowedtree == null) return false;
		MacroEvaluator eval = new MacroEvaluator();
		eval.setContext(evhcontext);

		Boolean b = (Boolean) allAllowedtree.evalTree(eval);
		return b.booleanValue();		
	}

	
	/**
	 * Evaluates a from/to pair of expression lists into parallel value and target lists. A null
	 * from-list gives null and an empty one gives two empty arrays, so callers can tell an unset
	 * element from an empty one.
	 */
	private static Pair eval2RecArrays(Evaluator eval, ReadOnlyRecord srcrec, boolean makeValues, ReadOnlyArray fArr, ReadOnlyArray tArr) {

		if (fArr == null)
			return null;

		if (fArr.getSize() == 0)
			return new Pair(new Array(), new Array());
		ConfigExpressionTree cet = (ConfigExpressionTree) fArr.get(0);
		Array from;
		ReadOnlyArray to;
		
		// A first expression of type NODE_TYPE_RECORD yields a record. Its field names become the targets.
		// With makeValues, each field's value is read as a field name in srcrec; otherwise the
		// record's own values are used.
		if (cet.getType() == Config.NODE_TYPE_RECORD) {
			ReadOnlyRecord rec = (ReadOnlyRecord) cet.evalTree(eval);
			to = rec.getFields();
			from = new Array();
			// Example: the record {A:"x", B:"y"} gives targets [A, B]. With makeValues the values
			// are srcrec's fields x and y; without it they are the record's own values x and y.
			for (int i = 0; i < to.getSize(); i++) {
				if (makeValues)
					from.add(srcrec.get(rec.getString(to.getString(i))));
				else
					from.add(rec.get(to.getString(i)));
			}
			// Any expressions after the first are evaluated together with the to-list and combined
			// with the lists built from the record, and the combined arrays become the result.
			Array appendfromArr = new Array(fArr);
			appendfromArr.remove(0);
			if (appendfromArr.getSize() > 0) {
				appendfromArr = Config.evalParams(appendfromArr, eval);
				Array appendtoArr = Config.evalParams(tArr, eval);
				from.appendTo(appendfromArr);
				to.appendTo(appendtoArr);
				from = appendfromArr;
				to = appendtoArr;
			}
			
		} else {
			// For plain lists, both sides are evaluated expression by expression.
			from = Config.evalParams(fArr, eval);
			to = Config.evalParams(tArr, eval);
		}
		return new Pair(from, to);
	}
	
	/**
	 * makeValues is true, so an insert source of record type names fields to read from src.
	 */
	public Pair evalInsArrays(Evaluator eval, ReadOnlyRecord src) {

		return eval2RecArrays(eval, src, true, insFromArr, insToArr);
	}

	/**
	 * The source record is null; it is read only when makeValues is true, and here it is false.
	 */
	public Pair evalCopyFromToArrays(Evaluator eval) {
		
		return eval2RecArrays(eval, null, false, copyFromArr, copyToArr);
	}

	/**
	 * An unset list and an empty list both count as no inserts.
	 */
	public boolean hasInserts() {
		if (insFromArr != null && insFromArr.getSize() > 0)
			return true;
		return false;
	}

	public boolean hasCopyFrom() {
		if (copyFromArr != null && copyFromArr.getSize() > 0)
			return true;
		return false;
	}

}
