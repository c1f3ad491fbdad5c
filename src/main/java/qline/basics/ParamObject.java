/*
 * Keeps named parameters for an object. Each name is served either by a public reflective pair
 * setpr<name>(Object) and getpr<name>() on the runtime class, or by an internal hash table.
 * setParam prefers the setter and otherwise stores in the table and notifies; getParam prefers the
 * table and otherwise calls the getter. Listeners form a ProcList chain run after the
 * doParamChange hook, and getParamNames, copyParamsFrom and copyParamsTo build on these lookups.
 */
package qline.basics;

import java.lang.reflect.Method;

public class ParamObject {

    private static final String GET_METHOD_PREFIX = "getpr";
	private static final String SET_METHOD_PREFIX = "setpr"; 
	
	private static final Class[] GET_METHOD_PARAMS = LangReflect.NO_METHOD_PARAM;
	private static final Class[] SET_METHOD_PARAMS = new Class[] { LangReflect.CLASS_OF_OBJECT };

	private HashTable ht;
    private Runnable changeProc;
	
	public ParamObject()
	{
        ht = new HashTable();
	}
	
	// Looks up a public setpr<name>(Object) method of this object
	private Method findSetMethod(String name)
	{
		return LangReflect.getMethod(getClass(), SET_METHOD_PREFIX+name, SET_METHOD_PARAMS);
	}
	
	// Looks up a public getpr<name>() method of this object
	private Method findGetMethod(String name)
	{
		return LangReflect.getMethod(getClass(), GET_METHOD_PREFIX+name, GET_METHOD_PARAMS);
	}

	// if (did not found it) dopisz
	synchronized public final void setParam(String name, Object value)
	{
		Method m = findSetMethod(name);
		// A setter-backed write neither touches the table nor runs the change procedures here; any
		// notice must come from the setter itself.
		if (m != null) LangReflect.invoke(this, m, new Object[] { value });
		else
		{
			ht.put(name, value);
			// Runs while this object's monitor is held, so listeners execute inside the lock.
			runParamChangeProc();
		}
	}
	
	public final synchronized void setParam(String name, int value)
	{
		setParam(name, new Integer(value));
	}	
	
	public final synchronized Object getParam(String name)
	{
		Object r = ht.get(name);
        // A name stored with a null value falls through to the getter lookup, just as an absent
        // name does.
        if (r != null) return r;

        // if not found in HT - try to find get<name>
        Method m = findGetMethod(name);
        // Returns null when neither source knows the name.
        if (m != null) return LangReflect.invoke(this, m, LangReflect.NO_RUN_PARAM);
        else return null;
	}
	
	public Object getParam(String fieldName, Object value)
	{
		Object o = getParam(fieldName);
		if (o == null) return value;
		return o;
	}

	public long getParamLong(String fieldName, long value)
	{
		Object o = getParam(fieldName);
		if (o == null) return value;
		return ((Number)o).longValue();
	}

	public int getParamInt(String fieldName, int value)
	{
		Object o = getParam(fieldName);
		if (o == null) return value;
		return ((Number)o).intValue();
	}

	public String getParamString(String fieldName, String value)
	{
		Object o = getParam(fieldName);
		if (o == null) return value;
		return (String)o;
	}

	public int getParamInt(String fieldName)
	{
		// Unboxes directly, so an unknown name throws NullPointerException.
		return ((Number)getParam(fieldName)).intValue();
	}

	public long getParamLong(String fieldName)
	{
		return ((Number)getParam(fieldName)).longValue();
	}

	public String getParamString(String fieldName)
	{
		return (String)getParam(fieldName);
	}

	public double getParamDouble(String fieldName)
	{
		return ((Number)getParam(fieldName)).doubleValue();
	}

    // Hook for subclasses, called before the change procedures run
    protected void doParamChange()
    {
    }

    final public void addParamChangeProc(Runnable proc)
    {
        changeProc = ProcList.join(proc, changeProc);
    }

    final public void removeParamChangeProc(Runnable proc)
    {
        changeProc = ProcList.cut(changeProc, proc);
    }

    final public void runParamChangeProc()
    {
        doParamChange();
        ProcList.run(changeProc);
    }

    private Array getNativeParamNames()
    {
        Array names = new Array();
        // getMethods lists public methods, inherited ones included.
        Method[] methods = getClass().getMethods();
        for (int i=0; i<methods.length; i++)
        {
          String methodName = methods[i].getName();
          if (methodName.startsWith(SET_METHOD_PREFIX))
          {
            Class[] params = methods[i].getParameterTypes();
            if (params.length == 1 && params[0] == LangReflect.CLASS_OF_OBJECT)
            {
                // Keeps the case of the suffix: setprWidth(Object) yields "Width", while a setpr
                // method taking another parameter type is ignored.
                String paramName = methodName.substring(SET_METHOD_PREFIX.length());
                names.add(paramName);
            }
          }
        }
        return names;
    }

    final synchronized public FinalArray getParamNames()
    {
        Array names = getNativeParamNames();
        // Table keys follow the setter-derived names; getpr methods without a matching setter do
        // not appear.
        ht.getKeys().appendTo(names);
        return new FinalArray(names);
    }

    final synchronized public void copyParamsFrom(ReadOnlyRecord r)
    {
        FinalArray fields = r.getFields();
        for (int i=0; i < fields.getSize(); i++)
        {
            String paramName=fields.getString(i);
            // Each field goes through setParam, so table-backed fields notify listeners once per
            // field.
            setParam(paramName, r.get(paramName));
        }
    }

    final synchronized public void copyParamsTo(Record r)
    {
        FinalArray fields = getParamNames();
        for (int i=0; i < fields.getSize(); i++)
        {
            String paramName=fields.getString(i);
            r.put(paramName, getParam(paramName));
        }
    }
}
