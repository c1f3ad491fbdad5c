/*
 * Holds one observable value, either stored locally or bound by name to a ParamObject. Locally,
 * set stores the value and runs the change procedures. When bound, set forwards to the
 * ParamObject, and reads go live to it until the first change procedure is added. After that the
 * value is cached and refreshed through externalChangeProc, a listener registered with the
 * ParamObject and built on doExternalChange. Removing the last procedure drops both the cache and
 * the listener.
 */
package qline.basics;

public class Param {

	private Object value;
	private String paramName;
	private ParamObject paramObject;
	private Runnable changeProc;
	private Runnable externalChangeProc;
	
	public Param() {};
	
	public Param(Object value)
	{
		this.value = value;
	}
	
	public Param(ParamObject paramObject, String paramName)
	{
		this.paramObject = paramObject;
		this.paramName = paramName;
		externalChangeProc = new MethodProc(this, "doExternalChange");		
	}
	
	public Param(int value)
	{
		this(new Integer(value));
	}
	
	public Param(double value)
	{
		this(new Double(value));
	}
	
	public Object get()
	{
		if (paramObject == null) return value;
			else 
				if (changeProc == null)
				{
					return paramObject.getParam(paramName);
				}
				else
					{
						return value;
					}
	}
	
	public Object get(Object value)
	{
		Object o = get();
		if (o == null) return value;
		return o;
	}	
	
	public long getLong(long value)
	{
		Object o = get();
		if (o == null) return value;
		return ((Number)o).longValue();
	}		
	
	public int getInt(int value)
	{
		Object o = get();
		if (o == null) return value;
		return ((Number)o).intValue();
	}

	
	public double getDouble(double value)
	{
		Object o = get();
		if (o == null) return value;
		return ((Number)o).doubleValue();
	}
	
	public String getString(String value)
	{
		Object o = get();
		if (o == null) return value;
		return (String)o;
	}	
	
	public int getInt()
	{
		// No-default getters unbox directly, so a null value throws NullPointerException;
		// getString just returns null.
		return ((Number)get()).intValue();
	}
	
	public long getLong()
	{
		return ((Number)get()).longValue();
	}
	
	public String getString()
	{
		return (String)get();
	}

	public double getDouble()
	{
		return ((Number)get()).doubleValue();
	}
	
	public ReadOnlyRecord getRecord()
	{
		return (ReadOnlyRecord)get();
	}
	
	public ReadOnlyArray getArray()
	{
		return (ReadOnlyArray)get();
	}
	
	public FinalRecord getFinalRecord()
	{
		return (FinalRecord)get();
	}
	
	public FinalArray getFinalArray()
	{
		return (FinalArray)get();
	}
		
	public void set(Object newValue)
	{
		if (paramObject == null) 
		{
			// Unchanged values skip the change procedures.
			if (Basic.equals(value, newValue)) return;
			value = newValue;
			runChangeProc();
		}
		else
			paramObject.setParam(paramName, newValue);		
	}
	
	public void set(int value)
	{
		// Skips the boxing and set when the stored number already reads as this value through
		// intValue.
		if (get() == null || getInt() != value) 
             set(new Integer(value));
	}
	
	public void set(long value)
	{
		if (get() == null || getLong() != value)
         set(new Long(value));
	}
	
	public void set(double value)
	{
		if (get() == null || getDouble() != value)
		 set(new Double(value));
	}
	
	private Object getExternalValue()
	{
		return paramObject.getParam(paramName);
	}
	
	public void doExternalChange()
	{
		Object newValue = getExternalValue();
		// Identity test: a new but equal object still counts as a change and runs the procedures.
		if (value == newValue) return;
		value = newValue;
		runChangeProc(); 
	}
	
	public void addChangeProc(Runnable proc)
	{
		if (proc == null) return;
		// Only the first procedure primes the cache and registers the listener, so the listener is
		// registered once.
		if (changeProc == null) 
		{
			if (paramObject != null) 
			{
				value = getExternalValue();
				paramObject.addParamChangeProc(externalChangeProc);
			}
		}
		// New procedures are joined in front, so they run before earlier ones.
		changeProc = ProcList.join(proc, changeProc);
	}
	
	public void removeChangeProc(Runnable proc)
	{
		if (proc == null) return;
		if (changeProc == null) return;
		changeProc = ProcList.cut(changeProc, proc);
		if (changeProc == null && paramObject != null)
		{
			value = null;
			paramObject.removeParamChangeProc(externalChangeProc);
		}
	}
	
	public void runChangeProc()
	{
		ProcList.run(changeProc);
	}
	
	public String toString()
	{
		return super.toString()+value;
	}
	
}
