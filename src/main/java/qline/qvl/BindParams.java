package qline.qvl;

import qline.basics.Array;
import qline.basics.HashTable;

/**
 * Scopes for binding variable uses to their declarations. Segments are opened and removed like a
 * stack; a name is looked up from the innermost open segment outwards, so an inner declaration
 * hides an outer one with the same name.
 */
class BindParams {

	private QVLBuilderParams params;
	/**
	 * Open segments, innermost last. Each maps the Integer variable code to its
	 * QVLDeclarationPoint.
	 */
	private Array segments=new Array();

	BindParams(QVLBuilderParams params) {
		this.params=params;
	}

	QVLBuilderParams getBuilderParams() {
		return params;
	}

	void openSegment() {
		segments.add(new HashTable());
	}

	void removeSegment() {
		segments.decSize();
	}

	/**
	 * Declares the variable in the innermost segment. A second declaration of the same name in the
	 * same segment is rejected.
	 */
	void createDeclaration(int var_code, QVLDeclarationPoint point) {
		HashTable segment=(HashTable)segments.get(segments.getSize()-1);
		Integer key=new Integer(var_code);
		if(segment.get(key)!=null)
			throw new QVLCompilerException("Variable "+params.getVariableName(var_code)+" already declared!");
		segment.put(key,point);
	}

	/**
	 * Returns the declaration visible here, searching the open segments from the innermost out.
	 */
	QVLDeclarationPoint getVariableNode(int var_code) {
		Integer key=new Integer(var_code);
		for(int i=segments.getSize()-1;i>=0;i--){
			QVLDeclarationPoint point=(QVLDeclarationPoint)((HashTable)segments.get(i)).get(key);
			if(point!=null)
				return point;
		}
		throw new QVLCompilerException("Variable "+params.getVariableName(var_code)+" not declared!");
	}
}
