/*
 * Resolves the variables and the value(...) function of numbering mask expressions for a single
 * numbering request. NMEngine builds it from the document type, code, date and record, then
 * evaluates the range mask with it. Before each number mask evaluation, NMEngine calls setNumber,
 * which makes the "number" variable available. Values resolved here are wrapped as AutFun objects,
 * and any node this class does not resolve goes to the base AutFunEvaluator.
 */
package qline.misc.nm;

import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunNull;
import qline.basics.AutFunString;
import qline.basics.Date;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.config.ConfigExpressionTree;
import qline.config.Evaluator;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;

/**
 * The evaluator - supports the tokens for the defined expression.
 */
class NMEvaluator extends AutFunEvaluator implements Evaluator
{
	//Basic variables
	public static final String VAR_YEAR = "year";
	public static final String VAR_MONTH = "month";
	public static final String VAR_DAY = "day";
	public static final String VAR_CODE = "code";
	public static final String VAR_DOCTYPE = "doctype";
	public static final String VAR_NUMBER = "number";
	
	public static final String FUN_VALUE = "value";
	
	/**
	 * The identifier names that evalTree resolves itself; FUNS lists the function names it
	 * handles.
	 */
	public static final FinalArray VARS = new FinalArray(new String[]
		{
			VAR_CODE,       
			VAR_DAY,        
			VAR_DOCTYPE,    
			VAR_MONTH,      
			VAR_YEAR,       
			VAR_NUMBER
		});
	
	public static final FinalArray FUNS = new FinalArray(new String[]
		{
			FUN_VALUE
		});

	private final Date fDate;
	private final FinalRecord fRecord;
	private final String fDocType;
	private final String fCode;
	
	/**
	 * Null until setNumber is called; it is the only mutable field, so the same evaluator serves
	 * every getNextNumber call.
	 */
	private Long fNumber;
	
	/**
	 * The constructor.
	 * @param aDocType the document type.
	 * @param aCode the NM code.
	 * @param aDate the date.
	 * @param aRecord the record.  
	 */
	public NMEvaluator(String aDocType, String aCode, Date aDate, FinalRecord aRecord)
	{
		super(null, FinalRecord.ZERO);
		fDate = aDate;
		fRecord = aRecord;
		fDocType = aDocType;
		fCode = aCode;
	}
	
	/**
	 * Evaluates the tree node.
	 * @param cet the current node.
	 * @param result the result of the node.
	 * @return the evaluated tree.
	 */
	@Override
	public Object evalTree(ConfigExpressionTree cet, Object result)
		throws InsufficientDataException
	{
		// Only identifier and function-call nodes are checked here; every other operator goes
		// straight to the base evaluator.
		int op = cet.getOperator();
		
		Object res = null;
		
		// identifier node
		if(op == AutFunTree.TREE_OPERATOR_IDENT)
		{
			String vn = (String)cet.getValue();
			
			if(vn.equals(VAR_CODE))
			{
				if(fCode == null)
					throw new InsufficientDataException(fCode, InsufficientDataException.CODE);
				res = fCode;
			}
			else if(vn.equals(VAR_DAY))
			{
				if(fDate == null)
					throw new InsufficientDataException(fCode, InsufficientDataException.DAY);
				// Date parts are boxed as Long, so getAutFunObject wraps them as AutFunLong.
				res = new Long(fDate.getDay());
			}
			else if(vn.equals(VAR_MONTH))
			{
				if(fDate == null)
					throw new InsufficientDataException(fCode, InsufficientDataException.MONTH);
				res = new Long(fDate.getMonth());
			}
			else if(vn.equals(VAR_YEAR))
			{
				if(fDate == null)
					throw new InsufficientDataException(fCode, InsufficientDataException.YEAR);
				res = new Long(fDate.getYear());
			}
			else if(vn.equals(VAR_DOCTYPE))
			{
				if(fDocType == null)
					throw new InsufficientDataException(fCode, InsufficientDataException.DOCTYPE);
				res = fDocType;
			}
			else if(vn.equals(VAR_NUMBER))
			{
				// The range mask is evaluated in NMEngine's constructor before any setNumber call,
				// so a range mask that uses "number" throws here.
				if(fNumber == null)
					throw new InsufficientDataException(fCode, InsufficientDataException.NUMBER);
				res = fNumber;
			}
		}
		// function call node
		else if(op == AutFunTree.TREE_OPERATOR_FUN)
		{
			String fn = getFunId(cet);
			
			if(fn.equals(FUN_VALUE))
			{
				if(fRecord == null)
					throw new InsufficientDataException(fCode, InsufficientDataException.RECORD);
				AutFunTree lt = getFunArg(cet, 0); 
				// The single argument is evaluated by this evaluator and must yield an
				// AutFunString holding the field name, for example value("DEPT").
				String arg = (String)((AutFunString)lt.evalTree(this)).getValue();
				res = fRecord.get(arg);
			}
		}
		
		// A null res means either an unmatched identifier or a record field with no value; both
		// fall through to the base evaluator.
		if(res != null)
			return getAutFunObject(res);
		
		return super.evalTree(cet, result);
	}
	
	/**
	 * Sets the number evaluated.
	 * @param aNumber the number evaluated.
	 */
	public void setNumber(Long aNumber)
	{
		fNumber = aNumber;
	}
	
	/**
	 * Maps String, Long and Double to their AutFun wrappers and null to AutFunNull; any other type
	 * is returned unchanged.
	 */
	private Object getAutFunObject(Object obj)
	{
		if(obj instanceof String)
			return new AutFunString((String)obj);
		else if(obj instanceof Long)
			return new AutFunLong((Long)obj);
		else if(obj instanceof Double)
			return new AutFunDouble((Double)obj);
		else if(obj == null)
			return AutFunNull.AUTFUN_NULL;
		return obj;
	}
	
}
