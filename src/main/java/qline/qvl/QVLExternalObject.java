/*
 * Exposes a Java class to QVL through reflection. The constructor loads the class by name and
 * throws QVLCompilerException if it is not found. registerTypes must then be called to fill the
 * method and constructor tables. getMethod and getConstructorParams read those tables by keys
 * built with createFuncKey from a name and an argument count.
 */
package qline.qvl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import qline.basics.FinalIntArray;
import qline.basics.HashTable;
import qline.basics.IntArray;

/** Object external to QVL - external Java classes
 */
public class QVLExternalObject {
	/**
	 * Only declared methods whose names start with this prefix are registered, and the prefix is
	 * cut off to form the QVL name. For example, a method named qtg_size becomes size.
	 */
	static String QVL_INTERNAL_METHOD_PREFIX = "qtg_";
	private String classname;
	private String qname;
	private Class cinst;
	private HashTable qmethods;
	private HashTable qconstructors;

	public QVLExternalObject(String classname, String qname){
		this.classname = classname;
		this.qname = qname;
		qmethods = new HashTable();
		qconstructors = new HashTable();
		cinst = null;
		try {
			cinst = Class.forName(classname);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new QVLCompilerException("Internal Object class not found:"+classname);
		}

	}

	public void registerTypes(QVLBuilderParams builder_params){
		Method jmeth;
		Method[] jmethods = cinst.getDeclaredMethods();
		for (int i=0;i<jmethods.length;i++){
			jmeth = jmethods[i];
			IntArray qpnames = new IntArray();
			String fullmethname = jmeth.getName();
			// only methods with the internal prefix are exported to QVL
			if (fullmethname.startsWith(QVL_INTERNAL_METHOD_PREFIX)) {

				String methname = fullmethname.substring(QVL_INTERNAL_METHOD_PREFIX.length(),fullmethname.length());
				Class[] jparams = jmeth.getParameterTypes();
				for (int j=0;j<jparams.length;j++){
					// Each Java parameter type name is translated to a QVL type name and then to
					// its type code.
					String qpname = builder_params.getQtenbergTypeTranslation(jparams[j].getName());
					qpnames.add(builder_params.getTypeCode(qpname));
				}

				String rettype = null;
				Class rettype_class = jmeth.getReturnType();

				if (rettype_class != null) {
					rettype = builder_params.getQtenbergTypeTranslation(rettype_class.getName());
				}
				addMethod(methname,qpnames.makeFinal(),rettype,builder_params);
			}

		}

		Constructor jconstructor;
		Constructor[] jconstructors = cinst.getDeclaredConstructors();
		for (int i=0;i<jconstructors.length;i++){
			jconstructor = jconstructors[i];
			IntArray qpnames = new IntArray();
			Class[] jparams = jconstructor.getParameterTypes();
			for (int j=0;j<jparams.length;j++){
				String qpname = builder_params.getQtenbergTypeTranslation(jparams[j].getName());
				qpnames.add(builder_params.getTypeCode(qpname));
			}
			// Constructors are keyed by the object's QVL name and parameter count. readConstructor
			// builds the same kind of key from the class name written after "new".
			addConstructor(qpnames.makeFinal(),builder_params);
		}

		cinst.getDeclaredConstructors();
	}

	private void addMethod(String qname,FinalIntArray qparams, String qrettype, QVLBuilderParams params) {
		int intret = -1;
		if (qrettype != null)
			intret = params.getTypeCode(qrettype);

		// Methods are keyed by QVL name and parameter count, matching the key runBindings builds
		// for a method call.
		qmethods.put(params.createFuncKey(qname,qparams.getSize()),new QVLExternalMethod(qname,qparams,intret));
	}

	private void addConstructor(FinalIntArray qparams, QVLBuilderParams params) {
		qconstructors.put(params.createFuncKey(qname,qparams.getSize()),qparams);
	}

	FinalIntArray getConstructorParams(String constr_key) {
		return (FinalIntArray)qconstructors.get(constr_key);
	}

	QVLExternalMethod getMethod(String func_key) {
		return (QVLExternalMethod) qmethods.get(func_key);
	}

}
