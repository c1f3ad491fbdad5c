/*
 * Builds one QtElementDefinition per element name and printed flag on first request, then caches
 * it so later requests for the same pair get the same shared definition object.
 */
package qline.qtenberg;

import qline.basics.Basic;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class QtElementDefinitionsManager {

public static String DEF_ELEMENTS = "elements";

private QtEngine engine;
private ReadOnlyRecord elementTypes;

private Record definitions;

public QtElementDefinitionsManager(QtEngine e){
	engine=e;
	definitions = new Record();
	}

/**
 * The cache key is the name itself when e is true and the name plus "_o" otherwise, e.g. "Cell"
 * versus "Cell_o", so the two variants are built and stored separately.
 */
public QtElementDefinition getDefinition(String name, boolean e){
	//------------- pos: element_o
	String nname = new String(name);
	if(!e) nname = name + "_o";
	QtElementDefinition res = (QtElementDefinition)definitions.get(nname,null);
	if(res==null){
		res=buildDefinition(name, e);
		definitions.put(nname,res);
		}
	return res;
	}

private int getTypeNumberFromName(String name){
	// -1 is the lookup default for a name missing from the element numbers record, and it triggers
	// Basic.error.
	int res = QtConst.getElementsNumbersRecord().getInt(name, -1);
	if(res==-1) Basic.error("Unrecognized element type:"+name);
	return res;
	}

private QtElementDefinition buildDefinition(String name, boolean e){
	return new QtElementDefinition(engine, name, getTypeNumberFromName(name), e);
	}

} //--------------- end of class
