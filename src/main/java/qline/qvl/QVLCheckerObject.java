/*
 * Checks types while QVL source is compiled: it checks whether one type code may be assigned or
 * cast to another, checks that external classes have the constructors and methods being called,
 * and looks up argument and return types of those members and of the script's own functions. For
 * operators it builds a placeholder value for each operand type, applies the real operation to the
 * placeholders and maps the class of the result back to a type code. The var type code is looked
 * up once in the constructor, and every rule treats it as compatible with anything. Type code -1
 * means unknown or absent throughout.
 */
package qline.qvl;

import qline.basics.AutFunBool;
import qline.basics.AutFunDate;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.AutFunTime;
import qline.basics.HashTable;
import qline.config.ConfigExpressionTree;

public class QVLCheckerObject
{
	private QVLBuilderParams params;
    /**
     * Script functions keyed by Integer function code, read by getFunctionObject.
     */
    private HashTable functions;
    /**
     * Type code of "var", cached so that each check is a plain int comparison.
     */
    private int vartype;

    public static String TYPE_BOOLEAN="boolean";
    public static String TYPE_INT="int";
    public static String TYPE_DOUBLE="double";
    public static String TYPE_STRING="str";
    public static String TYPE_VAR="var"; /* default type where type is not known - any type may be assigned to it */
    public static String TYPE_DATE="date";
    public static String TYPE_MONEY="money";
    public static String TYPE_TIME="time";
    public static String TYPE_VOID="void";
    
    public QVLCheckerObject(QVLBuilderParams params, HashTable functions)
    {
        this.params=params;
        vartype=params.getTypeCode(TYPE_VAR);
        this.functions=functions;
    }

	/**
	 * Checks if the types will pass type checking for assignment operations or function calls
	 * value - type to be substituted to location
	 * location - to which type value is 'assined' to
	 */
	public boolean checkTypeConversion(int fromtype, int totype)
	{
		// The -1 sentinel reaching here means a type was never resolved, so it is reported as an
		// internal error rather than a user mistake.
		if (fromtype==-1 || totype==-1)
		    throw new QVLCompilerException("Internal QVL error - unkonown types");

		if (totype==fromtype) /* same type - ok always */
		    return true;

		if (totype==vartype) /* any type assignement OK to var fields */
		   return true;

		if (fromtype==vartype) /* var may be assigned to any type */
			return true;

		// The method never returns false: an incompatible pair ends compilation here, so callers
		// may ignore the result.
		throw new QVLCompilerException("Illegal type conversion from:"+params.getTypeName(fromtype)+" to:"+params.getTypeName(totype));
	}

	/**
	 * Is cast operator(over objects) allowed for totype->fromtype types -allowed if fromtype=type of vartype (variable)
	 * or is equal
	 */
	public boolean checkTypeCast(int fromtype, int totype)
	{
		if (fromtype==-1 || totype==-1)
		    throw new QVLCompilerException("Internal QVL error - unkonown types");

		if (fromtype==totype) /* casting of the same types - legal*/
		    return true;

		if (fromtype==vartype) /* variable can be casted into any type */
		   return true;

		// Unlike checkTypeConversion, a refused cast returns false, so the caller decides how to
		// report it; casting a concrete type to var is refused, e.g. (int, var) gives false.
		return false;
	}

	/**
	 * Checks if variable name is OK as a variable name
	 */
	public boolean checkVarNameOk(int var_code)
	{
	    return true;
	}

	/**
	 * Checks if new type name is OK as a new object name
	 */
	public boolean checkTypeNameOk(int type_code)
	{
	    return true;
	}

	public boolean hasConstructor(int class_type, String constr_key)
	{
		QVLExternalObject extobj=params.getExternalObject(class_type);
		if (extobj==null)
		    throw new QVLCompilerException("Unknown Qtenberg class:"+params.getTypeName(class_type));

		if (extobj.getConstructorParams(constr_key)==null)
			throw new QVLCompilerException("Unknown constructor:"+constr_key);

		return true;
	}
	
	public int getContructorArgType(String constr_key, int arg)
	{
	    // The constructor key does not carry the class type code, so the class is found by turning
	    // the function name taken from the key into a type code.
	    QVLExternalObject extobj=params.getExternalObject(params.getTypeCode(QVLBuilderParams.getFuncName(constr_key)));
	    
	    return extobj.getConstructorParams(constr_key).get(arg);
	    
    }

	/* check methods */
	public boolean hasMethod(int class_type, String method_key)
	{
		QVLExternalObject extobj=params.getExternalObject(class_type);
		if (extobj==null)
		    throw new QVLCompilerException("Not a external Object type:"+params.getTypeName(class_type));

		if (extobj.getMethod(method_key)==null)
			throw new QVLCompilerException("Unknown method:"+method_key+" in class:"+params.getTypeName(class_type));

		return true;
	}

	public int getMethodArgType(int class_type, String method_key, int arg)
	{
		QVLExternalObject extobj=params.getExternalObject(class_type);

		QVLExternalMethod method=extobj.getMethod(method_key);

		return method.getArgumentType(arg);
	}

	public int getMethodReturnType(int class_type, String method_key)
	{
		QVLExternalObject extobj=params.getExternalObject(class_type);

		QVLExternalMethod method=extobj.getMethod(method_key);

		return method.getReturnType();
	}

	public int getFuncReturnType(int func_key)
	{
	    // Looks the function up in the shared functions table.
	    return getFunctionObject(func_key).getDeclarationType();
	}

	public int getFuncArgType(int func_key, int argnum)
	{
	    return getFunctionObject(func_key).getTypes().get(argnum);
	}
	
	private String getDefTypeName(int type)
	{
	    // Keeps error messages readable for unary operators, where rtype is passed as -1.
	    if (type==-1)
	        return "";
	    
	    return params.getTypeName(type);
    }
	
	/*
	 * Evaluates default result type for different operations
	 */
	public int getDefaultType(int node, int ltype, int rtype, int itype)
	{
	    // tgetDefaultType reports a failure as -1, and this wrapper turns it into a compile error
	    // naming the operator and the operand types.
	    int res=tgetDefaultType(node, ltype, rtype, itype);
	    
	    if (res==-1)
	    {
	        String operstr=ConfigExpressionTree.getOperatorName(node);
	        throw new QVLCompilerException("Unable to evaluate types for operation:"+operstr+
	                			" argument types:"+getDefTypeName(ltype)+" "+getDefTypeName(rtype));
        }
		
		return res;
	}
	
	private int tgetDefaultType(int node, int ltype, int rtype, int itype)
	{
	    String s=null;
	    /* any argument of type var makes the result var */
	    if (ltype==vartype)
	        return vartype;
	    if (rtype==vartype)
	        return vartype;
	    if (itype==vartype)
	        return vartype;
	    
		// Placeholders are null for var, -1 and external object types, which makes the operator
		// cases below return -1.
		AutFunObject leftSample=getSampleAutFun(ltype);
		AutFunObject rightSample=getSampleAutFun(rtype);
		getSampleAutFun(itype);
		
		
		switch(node)
		{
			case ConfigExpressionTree.TREE_OPERATOR_STRING: s=TYPE_STRING;
			break;
			case ConfigExpressionTree.TREE_OPERATOR_INT: s=TYPE_INT;
			break;
			case ConfigExpressionTree.TREE_OPERATOR_DOUBLE: s=TYPE_DOUBLE;
			break;
			case ConfigExpressionTree.TREE_OPERATOR_TRUE: s=TYPE_BOOLEAN;
			break;
			case ConfigExpressionTree.TREE_OPERATOR_FALSE: s=TYPE_BOOLEAN;
			break;
			case ConfigExpressionTree.TREE_OPERATOR_QUESTION:
			{
				/* condition has to be boolean, both branches have to be compatible */
				checkTypeConversion(itype, params.getTypeCode(TYPE_BOOLEAN));
					if (ltype==rtype) return ltype;
				// Neither branch is var and they differ here, so this conversion always throws,
				// e.g. int and str branches fail; in effect both branches must have the same type.
				checkTypeConversion(ltype,rtype);
					checkTypeConversion(rtype,ltype);

				return rtype;
			}

			case ConfigExpressionTree.TREE_OPERATOR_NEG: /* unary minus */
			{
				if (leftSample==null)
			      			return -1;
				return getAutFunObjType(leftSample.negate());
			}
			case ConfigExpressionTree.TREE_OPERATOR_NOT: /* not */
			  {
			      if (leftSample==null)
			      		return -1;
			      
			      return getAutFunObjType(leftSample.not());
			  }
			case ConfigExpressionTree.TREE_OPERATOR_MUL: /* multiply */
			  {
			      if (leftSample==null || rightSample==null)
				 return -1;
			      
			      return getAutFunObjType(leftSample.multiply(rightSample));
			  }
			case ConfigExpressionTree.TREE_OPERATOR_DIV: /* divide */
			  {
			      if (leftSample==null || rightSample==null)
			      			return -1;
			      
			      return getAutFunObjType(leftSample.divide(rightSample));
			  }
			case ConfigExpressionTree.TREE_OPERATOR_ADD: /* add */
			  {
			      if (leftSample==null || rightSample==null)
				return -1;
			      
			      return getAutFunObjType(leftSample.add(rightSample));
			  }
			case ConfigExpressionTree.TREE_OPERATOR_SUB: /* subtract */
			  {
			      if (leftSample==null || rightSample==null)
				return -1;
			      
			      return getAutFunObjType(leftSample.subtract(rightSample));
			  }
			case ConfigExpressionTree.TREE_OPERATOR_AND: /* and */
			  {
			      if (leftSample==null || rightSample==null)
				return -1;
			      
			      return getAutFunObjType(leftSample.and(rightSample));
			  }
			case ConfigExpressionTree.TREE_OPERATOR_OR: /* or */
			  {
			      if (leftSample==null || rightSample==null)
				return -1;
			      
			      return getAutFunObjType(leftSample.or(rightSample));
			  }
			case ConfigExpressionTree.TREE_OPERATOR_EQU:
			case ConfigExpressionTree.TREE_OPERATOR_NEQU: /* equality comparisons */
			  {
			      if (leftSample==null || rightSample==null)
				return -1;
			      
			      // EQU and NEQU have the same result type, so both use isequal.
			      return getAutFunObjType(leftSample.isequal(rightSample));
			  }
			case ConfigExpressionTree.TREE_OPERATOR_LT:
			case ConfigExpressionTree.TREE_OPERATOR_GT:
			case ConfigExpressionTree.TREE_OPERATOR_LEQU:
			case ConfigExpressionTree.TREE_OPERATOR_GEQU: /* ordering comparisons */
			  {
			      if (leftSample==null || rightSample==null)
				return -1;
				
			      // All four ordering comparisons share one result type, so greater stands for
			      // each of them.
			      return getAutFunObjType(leftSample.greater(rightSample));
			  }
			default:
				return -1;
		}
		
		if (s==null)
		    return -1;

		// Only the literal cases reach here; each of them set s, so the null check above does not
		// fire for them.
		return params.getTypeCode(s);
	}
	
	public int getAutFunObjType(AutFunObject autobj)
	{
	    // Maps a null result from an operation to -1, so getDefaultType reports the operator as
	    // unsupported.
	    if (autobj==null)
	        return -1;
	    
	    if (autobj instanceof AutFunString)
	        return params.getTypeCode(TYPE_STRING);
	    if (autobj instanceof AutFunLong)
	    	return params.getTypeCode(TYPE_INT);
	    if (autobj instanceof AutFunDouble)
	    	return params.getTypeCode(TYPE_DOUBLE);
	    if (autobj instanceof AutFunBool)
	    	return params.getTypeCode(TYPE_BOOLEAN);
	    if (autobj instanceof AutFunDate)
	    	return params.getTypeCode(TYPE_DATE);
	    if (autobj instanceof AutFunMoney)
	    	return params.getTypeCode(TYPE_MONEY);
	    if (autobj instanceof AutFunTime)
	    	return params.getTypeCode(TYPE_TIME);

	    return -1;
	}
	
	/**
	 * Returns AutFun object which can be used (ONLY) for type checking but not for actual execution
	 */
	public AutFunObject getSampleAutFun(int type)
	{
	    if (type==-1) return null;
	        
	        // The choice is made on the type name, so this depends on params using the TYPE_
	        // constant names for the built-in types.
	        String s=params.getTypeName(type);
	        
	        if (s.equals(TYPE_STRING))
	            return new AutFunString("");
	        if (s.equals(TYPE_INT))
	            return new AutFunLong(0);
	        if (s.equals(TYPE_DOUBLE))
	            return new AutFunDouble(0.0);
	        if (s.equals(TYPE_BOOLEAN))
	            return AutFunBool.FALSE;
	        if (s.equals(TYPE_DATE))
	            return new AutFunDate(0L);
	        if (s.equals(TYPE_MONEY))
	            return new AutFunMoney(0.0);
	        if (s.equals(TYPE_TIME))
	            return new AutFunTime(0L);

	        // Var and external object types have no placeholder value.
	        return null;
	    }
	
	public QVLFunction getFunctionObject(int func_code)
	{
	    // Returns null when the code is not registered.
	    return (QVLFunction)functions.get(new Integer(func_code));
	}
	
	QVLBuilderParams getQVLBuilderParams()
	{
	    return params;
	}
}
