/*
 * Describes one element parameter: its Param, a type code, a style, a default value, the record
 * field name and the name of a method. initParam swaps in a new Param built from the default, and
 * isCompatible tells whether two descriptors refer to the same kind of setting.
 */
package qline.qdraw.elements;

import qline.basics.Param;

public class ElementParamDesc{
	
	public static final int TYPE_INT = 1;
	public static final int TYPE_STRING = 2;
	public static final int TYPE_DOUBLE = 3;
	public static final int TYPE_ELEMENTSARRAY = 4;
	public static final int TYPE_COLOR = 5;
	public static final int TYPE_FONT = 6;
	public static final int TYPE_DBASEFIELD = 7;
	public static final int TYPE_SYSPAR = 8;
	

	public static final String DEFAULT_COLOR = "defColor";
	public static final String DEFAULT_FONT = "defFont";
	
	// nie laduj domyslnej wartosci
	public static final String DONT_LOAD = "don't load me!";
	
	public static final int ADDITIONAL_PARAM = 0;
	
	private Param parameter;
	private int paramType;
	private int style;
	private Object defaultValue;
	private String fieldName;
	
	private String methodName;
	
	
	
	public ElementParamDesc(Param _parameter, int _paramType, int _style, Object _defaultValue, String _fieldName, String _methodName){
		parameter = _parameter;
		paramType = _paramType;
		style = _style;
		defaultValue = _defaultValue;
		fieldName = _fieldName;
		methodName = _methodName;
	}
	
	public Param getParameter(){
		return parameter;
	}
	
	public int getParamType(){
		return paramType;
	}
	
	public String getFieldName(){
		return fieldName;
	}
	
	public int getStyle(){
		return style;
	}
	
	public String getMethodName(){
		return methodName;
	}
	
	// inicjalizacja parametru jako nowego
	public void initParam(){
		// Replaces the reference only, so holders of the previous Param do not see the new one.
		parameter = new Param(defaultValue);
	}
	
	/**
	 * Same type, style and field name, and both parameters present; default value and method name
	 * are not compared. This descriptor's field name must not be null.
	 */
	public boolean isCompatible(ElementParamDesc epd){
		
		boolean result=false;
		
		if (getParamType()==epd.getParamType() && 
			getParameter()!=null && 
			epd.getParameter()!=null &&
			getStyle()==epd.getStyle() && 
			getFieldName().equals(epd.getFieldName())
		   ) result=true;
		
		return result;
	}
	
}
