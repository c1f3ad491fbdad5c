/*
 * Adapts any object to TableIteratorStepper by looking up a method with the given name that takes
 * one FinalRecord once, at construction, and then invoking it reflectively for each record.
 */
package qline.tools;

import java.lang.reflect.Method;

import qline.basics.FinalRecord;
import qline.basics.LangReflect;

public class TableIteratorProc implements TableIteratorStepper{
	private Object obj;
	private Method method;
	
	public TableIteratorProc(Object obj,String methodName){
		this.obj=obj;
		Class[] funcTypes=new Class[1];
		funcTypes[0]=LangReflect.getClassFully("qline.basics.FinalRecord");
    	method=LangReflect.getMethodFully(obj.getClass(),methodName,funcTypes);		
	}
	
	public void processRecord(FinalRecord rec){
		Object[] args=new Object[1];
		args[0]=rec;
		LangReflect.invoke(obj,method,args);
	}
}
