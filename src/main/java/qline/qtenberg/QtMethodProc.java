package qline.qtenberg;

import java.lang.reflect.Method;

import qline.basics.LangReflect;

/** <i>QtMethodProc</i> is a wrapper class for encapsulating a method.
 * It can be later run.
 */

public final class QtMethodProc implements Runnable {

	private Object object;
	private Method method;
	private Object[] params;
	
	//=========================================================================
	
	/** Creates a method wrapper. Method can be of a type:<br>
	 * void methodName()
	 */
	public QtMethodProc(Object object, String methodName) {
		this.object = object;
		// The method is looked up once, at construction. A null object fails here with
		// NullPointerException.
		method = LangReflect.getMethodFully(object.getClass(), methodName, LangReflect.NO_METHOD_PARAM);
		params = LangReflect.NO_RUN_PARAM;
	}
	
	//=========================================================================
	
	/** Creates a method wrapper. Method can be of a type:<br>
	 * void methodName(T parameter)<br>
	 * where T is the type of the param.
	 */
	public QtMethodProc(Object object, String methodName, Object parameter) {
		this.object = object;
		// The lookup uses the parameter's runtime class, so a null parameter fails here with
		// NullPointerException.
		Class c[] = new Class[1]; c[0]= parameter.getClass();
		method = LangReflect.getMethodFully(object.getClass(), methodName, c);
		Object p[] = new Object[1]; p[0] = parameter;
		params = p;
	}
	
	//=========================================================================

	public String toString() {
		return super.toString() + " - method:"+method.toString();
	}
	
	//=========================================================================

	/** Runs the method.
	 */
	public void run() {
		LangReflect.invoke(object,method,params);
	}
	
	//=========================================================================

	/** Returns a parameter of the method. May be null!
	 */
	public Object getParameter() {
		// Identity comparison with the shared NO_RUN_PARAM marks an instance built by the
		// no-argument constructor.
		if (params==LangReflect.NO_RUN_PARAM) return null;
		return params[0];
	}
	
	//=========================================================================

	/** Returns an object on which the method will be run.
	 */
	public Object getTarget() {
		return object;
	}
	
	//=========================================================================

	/** Returns the method wrapped by this wrapper.
	 */
	public Method getMethod() {
		return method;
	}
	
	//=========================================================================
}
