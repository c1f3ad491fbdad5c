/*
 * Holds a field's codec, byte size and numeric type code, built from the server's table
 * description by readForm.
 */
package qline.sep;

class FieldInfo {
	private FieldType type;
	private int size;
	private int configType;
	private String compFun;
	FieldInfo(FieldType type, int size, int configType) {
		this.type = type;
		this.size = size;
		this.configType = configType;
	}
	/**
	 * Integer and string fields send their size after the type code, while a double sends none and
	 * is fixed at 8 bytes. Each string field gets its own StringField, but the other two types
	 * share SepClient's instances.
	 */
	static FieldInfo readForm(SepPipe in) {
		int fieldTypeNo = in.readInt();
		FieldType type;
		int size;
		int configType;
		if (fieldTypeNo == Protocol.INTEGERFIELDTYPE) {
			type = SepClient.integerField;
			size = in.readInt();
			configType = 2;
		} else if (fieldTypeNo == Protocol.STRINGFIELDTYPE) {
			type = new StringField();
			size = in.readInt();
			configType = 1;
		} else if (fieldTypeNo == Protocol.DOUBLEFIELDTYPE) {
			type = SepClient.doubleField;
			configType = 3;
			size = 8;
		} else
			throw new SepError("Zły typ pola");
		return new FieldInfo(type, size, configType);
	}

	FieldType getType() {
		return type;
	}
	
	int getSize() {
		return size;
	}
	
	int getConfigType(){
		return configType;
	}
	
	
	
}
