/*
 * Records a method visible to QVL: its name without the export prefix, its argument type codes and
 * its return type code. getJavaName prepends the prefix again to reach the Java method.
 */
package qline.qvl;

import qline.basics.FinalIntArray;

/** Method import described by QVL-style parameters */
public class QVLExternalMethod {

	private String qname;
	private FinalIntArray arg_types;
	private int ret_type;

	public QVLExternalMethod(String qname, FinalIntArray arg_types, int ret_type){
		this.qname = qname;
		this.arg_types = arg_types;
		this.ret_type = ret_type;
	}

	int getArgumentType(int argno) {
		return arg_types.get(argno);
	}

	int getReturnType() {
		return ret_type;
	}

	String getJavaName() {
		return QVLExternalObject.QVL_INTERNAL_METHOD_PREFIX+qname;
	}

}
