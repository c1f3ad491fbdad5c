package qline.qtr.cfgexport;

import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.AutFunObject;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.config.BasicTokenizer;
import qline.config.ConfigExpressionTree;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.qtr.QtrCommandData;
import qline.qtr.QtrStreamUtils;
import qline.recordedit.AutFunBuilder;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.recordedit.RecordEditTabDefBlock;
import qline.relations.ParentRelationData;

/**
 *  Klasa pomocnicza przy exportowaniu konfiguracji.
 *  
 *
 */
public class QtrCfgUtils {
	
	/**
	 * Pole określające nazwę kolumny określającej długość wartości pola w zadeklarowanej strukturze.
	 * Jest używana w blokach TRANSLATION.
	 */
	public static final String TRANSLATE_COLUMN_SIZE = "SIZE";
	
	/**
	 * Pole określające nazwę kolumny określającej nową nazwę pola w zadeklarowanej strukturze.
	 * Jest używana w blokach TRANSLATION.
	 */
	public static final String TRANSLATE_COLUMN_NEW = "NEW";
		
	/**
	 * Pole określające nazwę kolumny określającej nazwę pola zródłowego w zadeklarowanej strukturze.
	 * Jest używana w blokach TRANSLATION.
	 */
	public static final String TRANSLATE_COLUMN_OLD = "OLD";
	
	/**
	 * Pole określające nazwę kolumny określającej "stałą" rekordu w zadeklarowanej strukturze.
	 * Jest używana w blokach TRANSLATION.
	 */
	public static final String TRANSLATE_COLUMN_CONST = "CONST";
	
	/**
	 * Pole określające nazwę kolumny określającej nazwę parametru wejściowego w zadeklarowanej strukturze.
	 * Jest używana w blokach TRANSLATION.
	 */
	public static final String TRANSLATE_COLUMN_PARAM = "PARAM";
	
	/**
	 * Pole określające nazwę kolumny określającej wyrażenie AUTFUN w zadeklarowanej strukturze.
	 * Jest używana w blokach TRANSLATION.
	 */
	public static final String TRANSLATE_COLUMN_AUTFUN = "AUTFUN";
	
	
	/**
	 * Funkcja dokonuje translacji rekordu, zgodnie z zadeklarowanym schematem.
	 * @param rec Rekord źródłowy
	 * @param copy_source Czy zostawiać dane źródłowe?
	 * @param traslateArr Tablica tłumaczenia.
	 * @param tabdef Definicja tablica mastera
	 * @param entryParams Parametry wejściowe
	 * @param parentRelationData Dane relacji nadrzędnej
	 * @return Stworzony nowy rekord
	 */
	public static FinalRecord translateFields(ReadOnlyRecord rec, boolean copy_source, ReadOnlyArray traslateArr, 
			TabDefinitionBlock tabdef, FinalRecord entryParams, ParentRelationData parentRelationData)
	{
		// Without a translation table the source record is returned unchanged, as a final record.
		if (traslateArr == null) return rec.makeFinal();
		if (rec == null) return FinalRecord.ZERO;
		Record r;
		// With copy_source the result starts as a copy of the source, so fields that are not
		// translated are kept. Otherwise only the translated fields appear.
		if (copy_source) r = new Record(rec); else r = new Record();
		
		ReadOnlyRecord par;
		String newField;
		String oldField;
		Object constValue;
		
		for (int i=0; i<traslateArr.getSize(); i++)
		{
			par = traslateArr.getRecord(i);
			newField = par.getString(TRANSLATE_COLUMN_NEW, "");
			oldField = par.getString(TRANSLATE_COLUMN_OLD, "");
			constValue = par.get(TRANSLATE_COLUMN_CONST);
			// Each entry first copies the OLD value. CONST, AUTFUN and PARAM then overwrite it in
			// that order, so the last column present wins. For example, an entry with both CONST
			// and PARAM ends up with the parameter value.
			r.put(newField, rec.get(oldField));
			if (constValue != null) r.put(newField, constValue);
			if (par.get(TRANSLATE_COLUMN_AUTFUN) != null)
			{
				RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(tabdef);
				retdb.setParentRelationData(parentRelationData);
				// The evaluator reads the source record, not r. AUTFUN expressions therefore see
				// source fields, not values translated by earlier entries.
				AutFunEvaluator eval = new AutFunEvaluator(retdb, rec, 1);
				Tokenizer tokenizer = new BasicTokenizer(par.getString(TRANSLATE_COLUMN_AUTFUN));
				AutFunTree tree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(tokenizer, new AutFunBuilder()));
				// The tokenizer is no longer needed once the tree is built.
				tokenizer.dispose();
				Object obj = tree.evalTree(eval);
				// Wrapped results are unwrapped so the record stores a plain value.
				if (obj instanceof AutFunObject) obj = ((AutFunObject)obj).getObjectForParam();
				r.put(newField, obj);
			}
			if (par.get(TRANSLATE_COLUMN_PARAM) != null)
			{
				String parName = par.getString(TRANSLATE_COLUMN_PARAM);
				Object parValue = entryParams.get(parName);
				r.put(newField, parValue);
			}
			// SIZE runs last so the length applies to whichever value won above. The result is
			// trimmed afterwards.
			if (par.get(TRANSLATE_COLUMN_SIZE) != null)
			{
				StringUtil ss = new StringUtil(r.getString(newField, ""));
				r.put(newField, ss.justifyLeftToLength(par.getInt(TRANSLATE_COLUMN_SIZE)).trim());
			}
			
		}
		
		return r.makeFinal();
	}
	
	/**
	 * Pomocnicza funkcja do tworzenia rekonru dla head x_next.
	 * @param tabdef Definicja zródłowa.
	 * @param copy_source Czy kopiować zródło.
	 * @param params Parametr sekcji
	 * @param entryParams Parametry wejściowe
	 * @param parreldata Dane relacji nadrzędnej
	 * @return Stworzona komenda
	 */
	public static QtrCommandData createTransaltedHead(TabDefinitionBlock tabdef, 
			boolean copy_source, ReadOnlyRecord params, FinalRecord entryParams, ParentRelationData parreldata)
	{
		// Starting from the zero record means the head holds every field of tabdef before
		// translation.
		ReadOnlyRecord rec = getZeroRecord(tabdef);
		rec = QtrCfgUtils.translateFields(rec, copy_source, params.getArray("TRANSLATION"), 
				tabdef, entryParams, parreldata);
		return QtrStreamUtils.createVirtualHeadCmm(rec);
	}

	private static FinalRecord getZeroRecord(TabDefinitionBlock tabdef)
	{
		RecordEditTabDefBlock recblock = new RecordEditTabDefBlock(tabdef);
		return recblock.getZeroRecord();
	}

	/**
	 * Funkcja zbiera drzewa komunikatów i błędów.
	 * @param sectionParams Rekord zawierający dane pojedyńczej sekcji.
	 * @return Stworzona tablica drzew komunikatów i błędów.
	 */
	public static FinalArray buildConditionTreeArray(ReadOnlyRecord sectionParams)
	{
		ReadOnlyArray condArr = sectionParams.getArray("CONDITION");
		// A section without CONDITION yields an empty array, so analizeConditions passes
		// everything.
		if (condArr == null) return FinalArray.ZERO;
		Array arr = new Array();
		for (int i=0; i<condArr.getSize(); i++)
		{
			Record rec = new Record();
			ReadOnlyRecord r = condArr.getRecord(i);
			Tokenizer tokenizer = new BasicTokenizer(r.getString("PASS_CONDITION"));
			// Expressions are parsed once here so analizeCondition only evaluates prebuilt trees.
			AutFunTree tree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(tokenizer, new AutFunBuilder()));
			tokenizer.dispose();
			rec.put("CONDITION_TREE", tree);
			String msg_exp = r.getString("MESSAGE_EXPRESSION");
			// MESSAGE_TREE is stored only when an expression exists. analizeCondition then logs
			// with a null message.
			if (msg_exp != null)
			{
				tokenizer = new BasicTokenizer(msg_exp);
				tree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(tokenizer, new AutFunBuilder()));
				tokenizer.dispose();
				rec.put("MESSAGE_TREE", tree);
			}
			rec.put("TYPE", r.get("TYPE"));
			arr.add(rec.makeFinal());
		}
		return arr.makeFinal();
	}
	
	/**
	 * Funkcja wykonuje warunek i loguje komunikat, gdy nie jest spełniony.
	 * @return false, gdy niespełniony warunek jest typu ERROR lub CONDITION
	 */
	public static boolean analizeCondition(QtrCfgErrorAndMessageManager emm, FinalRecord params, AutFunEvaluator eval)
	{
		AutFunTree booltree = (AutFunTree)params.get("CONDITION_TREE");
		AutFunTree msgtree = (AutFunTree)params.get("MESSAGE_TREE");
		String type = params.getString("TYPE");
		boolean error = type.equals("ERROR");
		boolean condition = type.equals("CONDITION");
		boolean warning = type.equals("WARNING");
		boolean message = type.equals("MESSAGE");
		
		// The condition expression must evaluate to AutFunBool, or the cast fails.
		boolean res = ((AutFunBool)booltree.evalTree(eval)).booleanValue();
		if (!res)
		{
			String msg = null;
			if (msgtree != null) msg = msgtree.evalTree(eval).toString();
			// A CONDITION type is logged only when it has a message. A type that matches none of
			// the four names logs nothing and returns true.
			if (error) emm.logError(msg);
			else if (warning) emm.logWarning(msg);
			else if (message) emm.logMessage(msg);
			else if (condition && msg != null) emm.logMessage(msg);
		}
		// Only ERROR and CONDITION stop processing. WARNING and MESSAGE are just logged.
		if (res == false && (error || condition)) return false;
		return true;
	}
	
	/**
	 * Funkcja wykonuje warunki, do pierwszego, który przerywa przetwarzanie.
	 */
	public static boolean analizeConditions(QtrCfgErrorAndMessageManager emm, ReadOnlyArray condArr, ReadOnlyRecord evalRecord, 
			TabDefinitionBlock tabdef, ParentRelationData parreldata)
	{
		RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(tabdef);
		retdb.setParentRelationData(parreldata);
		// One evaluator over evalRecord is shared by all conditions in the array.
		AutFunEvaluator eval = new AutFunEvaluator(retdb, evalRecord, 1);
		FinalRecord r;
		boolean result = true;
		// The loop stops at the first condition that fails. An empty array returns true.
		for (int i=0; i<condArr.getSize() && result; i++)
		{
			r = condArr.getFinalRecord(i);
			result = result && analizeCondition(emm,r, eval);
		}
		return result;
	}
}
