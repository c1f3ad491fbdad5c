package qline.qtenberg;

import java.lang.reflect.Method;

import qline.basics.Basic;
import qline.basics.LangReflect;

/**
* Binds a parameter name to a method of target object, the method takes a QtElement as its only argument.
*/
public class QtPlugMethod
{
	private Object object;
	private Method method;
	private String paramname;

	public String toString()
	{return super.toString()+"(Target:"+object+" method:"+method+" paramname:"+paramname+")";}

	/**
	 * Looks up once, on the target's class, a method named methodName whose single parameter type
	 * is QtElement. run reuses that Method on every call.
	 */
	public QtPlugMethod(String paramName,Object target,String methodName)
	{
		object=target;
		paramname=paramName;
		Class c[]=new Class[1];
		try
		{
			c[0]=Class.forName("qline.qtenberg.QtElement");
		}
		catch(Exception e)
		{
			Basic.error("QtPlugMethod cant find QtElement class !!!!");
		}
		method=LangReflect.getMethodFully(object.getClass(),methodName,c);
	}

	/**
	 * Passes e to the bound method as its only argument.
	 */
	public void run(QtElement e)
	{
		Object p[]=new Object[1];p[0]=e;
		LangReflect.invoke(object,method,p);
	}
	public String getParamName()
	{return paramname;}
	
	///@return true if name of variable it points to is composed (of form sth.xxx...)
	public boolean isFar()
	{
		// Any dot makes the name far: "a.b" is far, "b" is not.
		if(paramname.indexOf(".")!=-1) return true;
		else return false;
	}
}
