/*
 * Evaluates one node of a parsed AutFun expression against a single record. Field identifiers are
 * looked up in the record, and the field's table line turns the raw value into a typed AutFun
 * object. Color constants become longs. Function nodes are matched by name through a chain of
 * exact string comparisons, and names not matched there go to AutFunManager's registered
 * functions. Arguments are evaluated by calling evalTree on each argument tree with this same
 * evaluator, so nested calls share the record, table definition and edit status. Any other node,
 * or an unknown function, returns the caller's result unchanged.
 */
package qline.recordedit;

import qline.application.Application;
import qline.basics.AutFunBool;
import qline.basics.AutFunData;
import qline.basics.AutFunDate;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.AutFunTime;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.Money;
import qline.basics.Money2Words;
import qline.basics.Pair;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.StringUtil;
import qline.basics.Time;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableLine;
import qline.config.Evaluator;
import qline.config.TabDefinitionBlock;
import qline.io.File;
import qline.scm.Color;
import qline.user.UserInfo;

/**
 * Standard AUTFUN evaluator. 
 * 
 * It serves as the record evaluator in order to calculate the
 * final value of a field basing on the parsed expression tree from AUTFUN
 * script. Functions not handled here are looked up among the functions
 * registered in AutFunManager.
 * 
 * 
 */
public class AutFunEvaluator implements Evaluator {
	
	/**
	 * Record that field values are read from; setRecord can replace it so one evaluator can walk
	 * many records under the same table definition.
	 */
	private ReadOnlyRecord rec;
	/**
	 * Supplies the ConfigTableLine for each field id, which converts raw values into AutFun
	 * objects; parse also uses it to turn text into a field value.
	 */
	private TabDefinitionBlock tabdef;
	/**
	 * Read only by parentVal; it stays null when the two-argument constructor is used.
	 */
	private RecordEditTabDefBlock retdb; /* needed for getting parent relation data */
	
	/**
	 * Function names are matched in evalTree with equals, so script names must match these strings
	 * exactly, including case.
	 */
	public static final String FUN_FILEDATA = "filedata";
	public static final String FUN_FIELDDATA = "fielddata";
	public static final String FUN_MONEY2WORDS = "money2words";
	public static final String FUN_ISNULL = "isNull";
	public static final String FUN_CURR_DATE = "curr_date";
	public static final String FUN_CURR_TIME = "curr_time";
	public static final String FUN_LOGIN_ID = "login_name";
	public static final String FUN_LOGIN_GROUP_ID = "login_group_name";
	public static final String FUN_LOGIN_ADD_ID = "login_add_name";
	public static final String FUN_SYSFIELD = "sysfield";
	public static final String FUN_EDIT_MODE = "edit_mode";
	public static final String FUN_WEEK_DAY = "weekday";
	public static final String FUN_MONTH = "month";
	public static final String FUN_DAY = "day";
	public static final String FUN_YEAR = "year";
	public static final String FUN_INTERNAL_DATE_FORMAT = "internalDate";
	public static final String FUN_TRIM = "trim";
	public static final String FUN_COPY = "copy";
	public static final String FUN_LENGTH = "length";
	public static final String FUN_MIN = "min";
	public static final String FUN_MAX = "max";
	public static final String FUN_PARENTVAL = "parentVal";
	public static final String FUN_COLOR = "color";
	public static final String FUN_ADD_MONTHS = "add_months";
	public static final String FUN_PARSE = "parse";
	public static final String FUN_ADD_ZERONUM = "zero_number";
	public static final String FUN_HEX2DEC = "hex2dec";
	public static final String FUN_DAY_NUMBER = "dayNumber";
	public static final String FUN_STR2NUM = "str2num";
	public static final String FUN_FIELDVAL = "fieldVal";
	public static final String FUN_SYSUSERFIELD = "sysuserfield"; /* not implemented (parallel sysfield) */
	public static final String FUN_ROUND = "round";
	public static final String FUN_CLIENT_PATH = "clientpath";
	public static final String FUN_VERSION = "version";
	public static final String FUN_JUSTIFY = "justify";
	public static final String FUN_REMOVE = "remove";
	public static final String FUN_WEEK_NUMBER = "week_number";
	public static final String FUN_TRUNC = "trunc";
	
	/**
	 * Additional month period evaluation function \n
	 * Format: period_months(date_from,date_to) returns number of months between date_from and date_to
	 */
	public static final String FUN_PERIOD_MONTHS = "period_months"; 

	/**
	 * Edit mode for AutFun object evaluation
	 * This info is returned by edit_mode and passed to registered functions
	 */	
	private int editStatus;


	/**
	 * Default construction.
	 * 
	 * Sets the definition block and the record to be evaluated.
	 * @param retdb record edit tab def block
	 * @param rec record containing corresponding data 
	 * @param editStatus edit status
	 */
	public AutFunEvaluator(RecordEditTabDefBlock retdb, ReadOnlyRecord rec, int editStatus) {
		this.rec = rec;
		// The table definition is taken from retdb, so this constructor needs a non-null block.
		this.tabdef = retdb.getTabDefinitionBlock();
		this.editStatus = editStatus; /* this info is needed for additional function */
		this.retdb = retdb;
	}

	/**
	 * Used to instantiate an object for simple processing (e.g. in reports)
	 */
	public AutFunEvaluator(TabDefinitionBlock tabdef, ReadOnlyRecord rec)
	{
		// editStatus keeps its default of 0 and retdb stays null, so edit_mode returns 0 here, and
		// parentVal needs the other constructor.
		this.rec = rec;
		this.tabdef = tabdef;
	}
	
	/** 
	 * Returns the amount of arguments for a function
	 * @param cet config expression tree
	 * @return number of arguments
	 */
	public static int getFunArgCount(ConfigExpressionTree cet) {
		// The value of a function node is a Pair: the left string is the function id and the right
		// array holds the argument trees.
		ReadOnlyArray args = ((Pair)cet.getValue()).getRightArray();
		return args.getSize();
	}

	/** 
	 * Returns the function argument.
	 * @param cet config expression tree
	 * @param i argument number
	 * @return autfun tree containing argument expression tree, or
	 * null if none defined 
	 */
	public static AutFunTree getFunArg(ConfigExpressionTree cet, int i) {
		ReadOnlyArray args = ((Pair)cet.getValue()).getRightArray();
		// An index past the end gives null instead of failing; sysfield relies on this for its
		// optional third argument.
		if (i >= args.getSize())
			return null;
		return (AutFunTree)((Pair)cet.getValue()).getRightArray().get(i);
	}
	/**
	 * Returns the function identificator
	 * @param cet config expression tree
	 * @return function identificator
	 */
	public static String getFunId(ConfigExpressionTree cet) {
		return ((Pair)cet.getValue()).getLeftString();
	}
	/**
	 * Sets the record to be evaluated
	 * @param rec record to check
	 */
	public void setRecord(ReadOnlyRecord rec) {
		this.rec = rec;
	}

	/**
	 * Evaluates certain node of the expression tree.
	 * @param cet config expression tree
	 * @param result result
	 * @return evaluated tree
	 */
	public Object evalTree(ConfigExpressionTree cet, Object result) {
		// The value of an identifier node is the field id string.
		if (cet.getOperator() == AutFunTree.TREE_OPERATOR_IDENT) { /* Field identifier */
			String fieldId = (String)cet.getValue();
			// The identifier "null" gives the shared null object before any table lookup.
			if (fieldId.equals("null")) // NULL constant
				return AutFunNull.AUTFUN_NULL;
			ConfigTableLine line = tabdef.getTableLine(fieldId);
			if (line == null) {
				Basic.error("Unknown AutFun Field:"+fieldId);
			}
			
			// Record values may be wrapped in a Param; it is unwrapped so the table line receives
			// the plain value.
			Object obj = rec.get(fieldId);
			if (obj instanceof Param) {
				obj = ((Param)obj).get();
			}
			return line.getAutFunObject(obj,true);
		} 
		if (cet.getOperator()==AutFunTree.TREE_OPERATOR_COLOR) 
		{ /* Color constant */
			// A color constant becomes its RGB int inside an AutFunLong, so scripts can use it as
			// a number.
			int col = ((Color)cet.getValue()).getRGB();
			return new AutFunLong(col);
		}
		
		if (cet.getOperator() == AutFunTree.TREE_OPERATOR_FUN) { /* Function call */
			
			String funid = getFunId(cet);
			
			if (funid.equals(FUN_ISNULL)) { /* Special case */
				// isNull does not evaluate its argument; it takes the argument tree's value as a
				// field name, so the argument must be a bare identifier. It then tests the stored
				// value, after Param unwrapping, for null.
				String fld = (String)getFunArg(cet, 0).getValue();
				Object obj = rec.get(fld);
				if (obj instanceof Param) {
					obj = ((Param)obj).get();
				}
				return new AutFunBool(obj == null);
			} 
			if (funid.equals(FUN_FIELDDATA)) { /* Special case */
				AutFunTree at = getFunArg(cet,0);
				// The argument is evaluated, and its string form is wrapped as data.
				AutFunObject fobj = (AutFunObject)at.evalTree(this);
				String fieldValue = fobj.toString();
				return new AutFunData(fieldValue);
			}
			if (funid.equals(FUN_FILEDATA)) { /* Special case */
				AutFunTree at = getFunArg(cet,0);
				AutFunObject fobj = (AutFunObject)at.evalTree(this);
				// filedata uses the string form of its evaluated argument as the file name.
				String filename = fobj.toString();
				File file = new File(filename);
				return new AutFunData(file);
			}
			if (funid.equals(FUN_MONEY2WORDS)) { /* Money to words */
				AutFunTree at = getFunArg(cet,0);
				AutFunObject fobj = (AutFunObject)at.evalTree(this);
				// The argument's parameter object must be a Number, or the cast fails; its double
				// value is spelled out by Money2Words.
				Object obj = fobj.getObjectForParam();
				Number num = (Number)obj;
				return new AutFunString(Money2Words.toString(num.doubleValue()));
			}
			if (funid.equals(FUN_CURR_DATE)) { /* Current date */
				return new AutFunDate(Date.getCurrent());
			}
			if (funid.equals(FUN_EDIT_MODE)) { /* Edit mode */
				// edit_mode returns the edit status passed at construction; registered functions
				// receive the same value.
				return new AutFunLong(editStatus);
			}
			if (funid.equals(FUN_CURR_TIME)) { /* Current time */
				return new AutFunTime(Time.getCurrentDST());
			}
			if (funid.equals(FUN_WEEK_DAY)) { /* Week day of given date */
				AutFunTree at = getFunArg(cet,0);
				// weekday, month, day, year and internalDate all cast their argument to
				// AutFunDate, so a non-date argument throws ClassCastException.
				AutFunDate fobj = (AutFunDate)at.evalTree(this);
				Date date = fobj.getDate();
				return new AutFunLong(date.getWeekDay());
			}
			if (funid.equals(FUN_MONTH)) { /* month of given date */
				AutFunTree at = getFunArg(cet,0);
				AutFunDate fobj = (AutFunDate)at.evalTree(this);
				Date date = fobj.getDate();
				return new AutFunLong(date.getMonth());
			}
			if (funid.equals(FUN_DAY)) { /* day of given date */
				AutFunTree at = getFunArg(cet,0);
				AutFunDate fobj = (AutFunDate)at.evalTree(this);
				Date date = fobj.getDate();
				return new AutFunLong(date.getDay());
			}
			if (funid.equals(FUN_YEAR)) { /* Year of given date */
				AutFunTree at = getFunArg(cet,0);
				AutFunDate fobj = (AutFunDate)at.evalTree(this);
				Date date = fobj.getDate();
				return new AutFunLong(date.getYear());
			}
			if (funid.equals(FUN_INTERNAL_DATE_FORMAT)) {
				AutFunTree at = getFunArg(cet,0);
				AutFunDate fobj = (AutFunDate)at.evalTree(this);
				Date date = fobj.getDate();
				return new AutFunString(date.toString("YYYY.MM.DD"));
			}
			if (funid.equals(FUN_LOGIN_ID)) { /* Login name of the current user */
				UserInfo ui = Application.app.getUser();
				
				// When no user is logged in, login_name and login_add_name give an empty string,
				// while login_group_name gives the AutFun null object.
				if (ui ==null) {
					return new AutFunString("");
				}
				else {
					return new AutFunString(ui.getLogin());
				}
			}
			if (funid.equals(FUN_LOGIN_GROUP_ID)) { /* Login user's father */
				UserInfo ui = Application.app.getUser();
				if (ui == null) {
					return AutFunNull.AUTFUN_NULL;
				}
				// The group login is the login of the current user's father; a missing father also
				// gives the AutFun null object.
				ui = ui.getFather();
				if (ui == null) {
					return AutFunNull.AUTFUN_NULL;
				}
				return new AutFunString(ui.getLogin());
			}
			if (funid.equals(FUN_LOGIN_ADD_ID)) { /* Additional login of the current user */
				UserInfo ui = Application.app.getUser();
				if (ui ==null) {
					return new AutFunString("");
				}
				else {
					return new AutFunString(ui.getAdditionalLogin());
				}
			}
			if (funid.equals(FUN_SYSFIELD)) {
				
				AutFunTree lt = getFunArg(cet,0);
				AutFunTree rt = getFunArg(cet,1);
				AutFunTree it = getFunArg(cet,2);

				// sysfield evaluates its first two arguments to a table id and a field id; an
				// optional third, boolean argument selects the local system record.
				String tident = lt.evalTree(this).toString();
				String fident = rt.evalTree(this).toString();

				boolean local = false;
				if (it!=null) 
					local = ((AutFunBool)it.evalTree(this)).booleanValue();

				ReadOnlyRecord rr = Application.app.getParamsEngine().getSystemRecord(tident, local);

				// A missing system record is replaced by FinalRecord.ZERO, so the field lookup
				// still runs against that record.
				rr = (rr==null)?FinalRecord.ZERO:rr;
				rr.get(fident);

				// This local tabdef hides the field: the value is converted by the named system
				// table's line, not by this evaluator's table.
				TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(tident);
				ConfigTableLine line = tabdef.getTableLine(fident);
				return line.getAutFunObject(rr.get(fident),true);
				
			}
			if (funid.equals(FUN_TRIM)) {
				AutFunTree at = getFunArg(cet,0);
				AutFunString fobj = (AutFunString)at.evalTree(this);
				String s = (String)fobj.getObjectForParam();
				return new AutFunString(s.trim());
			}
			if (funid.equals(FUN_COPY)) {
				AutFunTree at = getFunArg(cet,0);
				AutFunString fobj = (AutFunString)at.evalTree(this);
				String s = (String)fobj.getObjectForParam();
				
				AutFunTree at1 = getFunArg(cet,1);
				AutFunLong begobj = (AutFunLong)at1.evalTree(this);
				Long begO = (Long)begobj.getObjectForParam();
				
				AutFunTree at2 = getFunArg(cet,2);
				AutFunLong lenobj = (AutFunLong)at2.evalTree(this);
				Long lenO = (Long)lenobj.getObjectForParam();
				// Start is zero-based and the length is converted to an inclusive end. For
				// example, with "ABCDEF", start 2 and length 3, end is 4 and the result is "CDE".
				// Start 4 with length 10 gives end 9, which is clamped to 5, giving "EF". Start 7
				// is past the last index, giving "".
				int beg = begO.intValue();
				int end = beg + lenO.intValue() - 1;
				// An empty source string returns "" before any bounds are checked.
				if(s.length()<=0) 
					return new AutFunString("");
				if(end>s.length()-1) 
					end = s.length()-1;
				if(beg>end || beg>s.length()-1) {
					return new AutFunString("");
				}
				// A negative start or end is reported through Basic.error.
				if(beg<0 || end<0) {
					Basic.error("Wrong arguments autfun function copy: L:"+s+" R:"+begO+" I:"+lenO);
				}
				s = s.substring(beg,end+1);
				return new AutFunString(s);
			}
			if (funid.equals(FUN_REMOVE)) {
				// remove passes the second argument's string to StringUtil.stringReplace with an
				// empty replacement.
				String s = getFunArg(cet,0).evalTree(this).toString();
				String chars = getFunArg(cet,1).evalTree(this).toString(); //lista znakow, ktore maja byc usuniete
				StringUtil sutl = new StringUtil(s);
				s = sutl.stringReplace(chars, ""); 
				return new AutFunString(s);
			}
			if (funid.equals(FUN_PARENTVAL)) { /* parentVal */
				
				AutFunTree at = getFunArg(cet,0);
				AutFunString fobj = (AutFunString)at.evalTree(this);
				// The argument evaluates to a field name, which is read from the parent relation
				// data and converted by the parent table's line, not this one.
				String fieldId = (String)fobj.getObjectForParam();
				
				Object obj = retdb.getParentRelationData().getFieldValue(fieldId);
				
				TabDefinitionBlock ptabdef = retdb.getParentRelationData().getRecordEditTabDefBlock().getTabDefinitionBlock();
				ConfigTableLine line = ptabdef.getTableLine(fieldId);
				
				if (line == null) {
					Basic.error("Unknown Parent AutFun Field:"+fieldId);
				}

				if (obj instanceof Param) {
					obj = ((Param)obj).get();
				}
				
				return line.getAutFunObject(obj,true);
			}
			if (funid.equals(FUN_FIELDVAL)) { /* fieldVal */
				AutFunTree at = getFunArg(cet,0);
				AutFunString fobj = (AutFunString)at.evalTree(this);
				String fieldId = (String)fobj.getObjectForParam();
				// fieldVal works like a plain identifier, but the field name comes from a string
				// expression evaluated at run time.
				if (fieldId.equals("null")) // NULL constant
					return AutFunNull.AUTFUN_NULL;
				ConfigTableLine line = tabdef.getTableLine(fieldId);
				if (line == null) {
					Basic.error("Unknown AutFun Field:"+fieldId);
				}
				Object obj = rec.get(fieldId);
				if (obj instanceof Param) {
					obj = ((Param)obj).get();
				}
				return line.getAutFunObject(obj,true);
			}
			if (funid.equals(FUN_LENGTH)) {
				AutFunTree at = getFunArg(cet,0);
				AutFunString fobj = (AutFunString)at.evalTree(this);
				String s = (String)fobj.getObjectForParam();
				return new AutFunLong(s.length());
			}
			if (funid.equals(FUN_PARSE)) { /* Parse given string by the given field (TabDefBlock parse) */
				AutFunTree at = getFunArg(cet,0);
				AutFunTree rt = getFunArg(cet,1);
				AutFunString fobj = (AutFunString)at.evalTree(this);
				AutFunString robj = (AutFunString)rt.evalTree(this);
				// The first argument names a field and the second is text; parseString turns the
				// text into that field's value, and the same field's line converts it.
				Object obj = tabdef.parseString(fobj.toString(),robj.toString());
				ConfigTableLine line = tabdef.getTableLine(fobj.toString());
				if (line == null) {
					Basic.error("Unknown AutFun Field:"+fobj.toString());
				}
				if (obj instanceof Param) {
					obj = ((Param)obj).get();
				}
				return line.getAutFunObject(obj,true);
			}
			if (funid.equals(FUN_ROUND)) { /* Round (Money) */
				AutFunTree at = getFunArg(cet,0);
				AutFunTree rt = getFunArg(cet,1);
				AutFunMoney fobj = (AutFunMoney)at.evalTree(this);
				AutFunLong robj = (AutFunLong)rt.evalTree(this);
				// round needs a money first argument and a long second one; the long is narrowed
				// to int for Money.doRound.
				return new AutFunMoney(fobj.getMoney().doRound((int)robj.longValue()));
			}
			if (funid.equals(FUN_TRUNC)) { /* Truncate (AutFunDouble) */
				AutFunTree at = getFunArg(cet,0);
				AutFunDouble fobj = (AutFunDouble)at.evalTree(this);
				// trunc wraps the double in Money and returns Money's integer part as a long.
				return new AutFunLong(new Money(fobj.doubleValue()).getIntPart());
			}
			if (funid.equals(FUN_CLIENT_PATH)) { /* Client path */
				return new AutFunString(new File("").getCanonicalPath());
			}
			if (funid.equals(FUN_VERSION)) { /* Current version */
				return new AutFunLong(Application.app.getProgrammeVersion());
			}
			if (funid.equals(FUN_JUSTIFY)) { /* Justify string */
				AutFunTree at = getFunArg(cet,0);
				AutFunString fobj = (AutFunString)at.evalTree(this);
				String s = (String)fobj.getObjectForParam();
				StringUtil su = new StringUtil(s);
				
				AutFunTree at1 = getFunArg(cet,1);
				AutFunString begobj = (AutFunString)at1.evalTree(this);
				String how = (String)begobj.getObjectForParam();
				
				AutFunTree at2 = getFunArg(cet,2);
				AutFunLong lenobj = (AutFunLong)at2.evalTree(this);
				Long lenO = (Long)lenobj.getObjectForParam();
				// A negative length, or a mode other than "left" or "right", is reported through
				// Basic.error.
				if(lenO.intValue()<0) {
					Basic.error("Wrong arguments autfun function justify: L:"+s+" R:"+how+" I:"+lenO);
				}

				if(how.equals("left")) {
					// A left-justified result is trimmed after padding, while a right-justified
					// one is kept as padded.
					s=su.justifyLeftToLength(lenO.intValue()).trim();
				}
				else if(how.equals("right")) {
					s=su.justifyRightToLength(lenO.intValue());
				}
				else {
					Basic.error("Wrong arguments autfun function justify: L:"+s+" R:"+how+" I:"+lenO);
				}
				return new AutFunString(s);
			}
			if (funid.equals(FUN_WEEK_NUMBER)) { /* Calculate week number */
				// Like isNull, the argument must be a bare identifier; a null stored value returns
				// the AutFun null object before the argument is evaluated as a date.
				String fld = (String)getFunArg(cet, 0).getValue();
				Object par = rec.get(fld);
				if (par instanceof Param) {
					par = ((Param)par).get();
				}
				if (par == null) {
					return AutFunNull.AUTFUN_NULL;
				}
				AutFunTree at = getFunArg(cet,0);
				AutFunDate fobj = (AutFunDate)at.evalTree(this);
				Date date = fobj.getDate();
				return new AutFunLong(date.getWeekNumber());
			}
			if (funid.equals(FUN_MIN) || funid.equals(FUN_MAX)) {
				boolean isMin = funid.equals(FUN_MIN);
				AutFunTree at = getFunArg(cet,0);
				AutFunObject lobj = (AutFunObject)at.evalTree(this);
				AutFunTree at1 = getFunArg(cet,1);
				AutFunObject robj = (AutFunObject)at1.evalTree(this);
				// When the values are equal, greater is false, so min returns the left value and
				// max returns the right one.
				if (((AutFunBool)lobj.greater(robj)).booleanValue()) {
					return isMin?robj:lobj;
				}
				return isMin?lobj:robj;
			}
			if (funid.equals(FUN_PERIOD_MONTHS))
			{ 
				AutFunTree at = getFunArg(cet,0);
				AutFunTree rt = getFunArg(cet,1);
				
				AutFunDate fobj = (AutFunDate)at.evalTree(this);
				AutFunDate robj = (AutFunDate)rt.evalTree(this);
				//Obiekty typu Date nie podlegaja zmianom, wiec nie analizujemy referencji
				Date dateOd = fobj.getDate();
				Date dateDo = robj.getDate();
				//Sprawdzenie daty Od i Do (moze wymieniono kolejnosc parametrow)
				if (dateOd.getDayNumber() > dateDo.getDayNumber())
				{
					dateOd = robj.getDate();
					dateDo = fobj.getDate();			
				}
				int iRokDo = dateDo.getYear();
				int iMcDo = dateDo.getMonth();
				int iRokOd = dateOd.getYear();
				int iMcOd = dateOd.getMonth();
				int iLicznik = 0;
				
				//petla, ktora liczy okres miedzy datami
				while (iRokDo != iRokOd || iMcDo != iMcOd)
				{
					iLicznik++;
					iMcOd++;
					if (iMcOd > 12)
					{
						iRokOd++;
						iMcOd = 1;
					}
				}
				return new AutFunLong(iLicznik);
			}
			if (funid.equals(FUN_ADD_MONTHS)) { /* Dodawanie miesiecy do podanej daty zwraca dzien (1) pierwszy okresu (miesiecy) */
				AutFunTree at = getFunArg(cet,0);
				AutFunTree rt = getFunArg(cet,1);
				AutFunDate fobj = (AutFunDate)at.evalTree(this);
				AutFunLong robj = (AutFunLong)rt.evalTree(this);
				Date date = fobj.getDate();
				// add_months returns the day number of the first day of the month that lies the
				// given number of months after the date's month.
				if (!date.equals(null)) {
					int iOkres = new Long(robj.longValue()).intValue(); 
					int iRok = 0;
					if ((iOkres + date.getMonth()) > 12) {
						// The division is integer division, so iRok is the number of whole years
						// in the sum. For example, month 11 plus 3 is 14, giving iRok 1 and month
						// 2 of the next year. Month 12 plus 12 is 24, giving iRok 2 and month 0,
						// which becomes month 12 with iRok 1.
						iRok = Math.round((iOkres + date.getMonth())/12);
						if ((iRok * 12) > (iOkres + date.getMonth())) {
							iRok--;
						}
						iOkres = iOkres + date.getMonth() - (iRok * 12);
						if (iOkres == 0) {
							iOkres = 12;
							iRok--;
						}
					} else {
						// When the sum is at most 12, the year stays the same; for example, month
						// 5 plus 2 gives month 7.
						iOkres = iOkres + date.getMonth();
					}
					Date period = new Date(date.getYear() + iRok, iOkres, 1);//ustalenie pierwszego dnia 
					return new AutFunLong(period.getDayNumber());
				} else {
					return new AutFunLong(0);
				}
			}
			if (funid.equals(FUN_ADD_ZERONUM)) { /* Put zeroes before to make format length */
				AutFunLong wobj = (AutFunLong)getFunArg(cet,0).evalTree(this);
				AutFunLong lobj = (AutFunLong)getFunArg(cet,1).evalTree(this);
				// zero_number passes the value and the width, narrowed to int, to
				// Basic.makeFullZeroNumber.
				return new AutFunString(Basic.makeFullZeroNumber(wobj.longValue(),((int)lobj.longValue())));
			}
			if (funid.equals(FUN_HEX2DEC)) { /* Convert hexadecimal number to decimal number */
				AutFunTree at = getFunArg(cet,0);
				AutFunString fobj = (AutFunString)at.evalTree(this);
				// Each byte of the uppercased, trimmed text is mapped from 48..57 to 0..9 and from
				// 65..70 to 10..15. Bytes outside 0..15 after mapping are skipped, and the rest
				// are accumulated in base 16. For example, "1a" becomes "1A", which gives 1*16+10
				// = 26. The int silently wraps when there are more than 8 digits.
				String col = fobj.toString().toUpperCase().trim();
				int intColor = 0;
				for (int n=0; n < col.length(); n++) {
					byte iter = col.getBytes()[n];
					if ((iter >= 48) && (iter <= 57)) {
						iter = (byte)(iter - 48);
					}
					if ((iter >= 65) && (iter <= 70)) {
						iter = (byte)(iter - 55);
					}
					if ((iter >= 0) && (iter <= 15)) {
						intColor = (intColor * 16) + iter;
					}
				}
				return new AutFunLong(intColor);
			}
			if (funid.equals(FUN_DAY_NUMBER)) { /* Return day number of given date */
				AutFunTree at = getFunArg(cet,0);
				AutFunDate fobj = (AutFunDate)at.evalTree(this);
				return new AutFunLong(fobj.getDate().getDayNumber());
			}
			if (funid.equals(FUN_STR2NUM)) { /* Convert string to number */
				AutFunTree at = getFunArg(cet,0);
				AutFunTree rt = getFunArg(cet,1);
				AutFunString fobj = (AutFunString)at.evalTree(this);
				AutFunString robj = (AutFunString) rt.evalTree(this);
				// The second argument selects the type: LONG, DOUBLE or MONEY. Any other name
				// gives a long 0. For LONG and DOUBLE, unparsable text throws
				// NumberFormatException from the Long or Double constructor.
				if (robj.stringValue().equals("LONG")) {
					return new AutFunLong(new Long(fobj.stringValue()).longValue());
				} else 
					if (robj.stringValue().equals("DOUBLE")) {
						return new AutFunDouble(new Double(fobj.stringValue()).doubleValue());
					} else 
						if (robj.stringValue().equals("MONEY")) {
							return new AutFunMoney(new Money(fobj.stringValue()));
						} else {
							return new AutFunLong(0);
						}
			}
			//Try to process additional functions as user defined functions.
			AutFunFunction autff = AutFunManager.getRegisteredFunction(funid);
			// A registered function receives the whole node, this evaluator for evaluating its
			// arguments, and the edit status.
			if (autff != null) {
				return autff.eval(cet, this, editStatus);
			}
		}
		
		// Reached for node types not handled above and for unknown function names; the caller's
		// result is passed back unchanged.
		return result;
	}
}
