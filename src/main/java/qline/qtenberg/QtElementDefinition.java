package qline.qtenberg;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class QtElementDefinition {

/** numer typu elementu */
private int type;
private String name;
/** rekord wszystkich domniemanych parametrów */
private Record defValues;

/** rekord defvalues, zapisuje definicje. */
private Record defValuesDefs;

private QtEngine engine;

/** plugsCache(Protokó³) <- tablica pluginów
 */
private Array plugsCache;

/** tablica wszystkich pluginów. */
private Array allPlugins;

private Record markersCache;

private QtElementParamRecord fastParamsCache;

/** (pname->ValidationInfo[])
 */
private Record validations;

/** (pname->QtPlugMethod[])
 */
private Record runnables;

/** walidacje far
 */
private Array farValidations;

/** metody far */
private Array farRunnables;

/** zwyk³y parametr: dopóki nie zostanie ustawiony, zwracana jest jego wartoœæ domniemana. */
public static final int PARAM_SIMPLE = 1;

/** parametr tworzony z wartoœci domniemanej przy pierwszym odczycie. */
public static final int PARAM_INSTANTIATE = 2;

/** parametr postaci "before.after", odczytywany i ustawiany w elemencie before.
 */
public static final int PARAM_FAR = 4;

/** nie powinno byæ zapisywane do safeów */
public static final int PARAM_DONT_SAVE = 8;

/** parametr trzymany od razu w currentValues (fastParamsCache).
 */
public static final int PARAM_FAST = 16;

/** marker parametru nierozpoznanego */
public static final int PARAM_UNRECOGNIZED = 32;

//-------------- nazwy pól w definicjach parametrów
static final String DEF_NAME="name";
static final String DEF_VALUE="defValue";
static final String DEF_SAVE_WHEN_MODIFIED="saveWhenModified";
static final String DEF_INSTANTIATE = "instantiate";
static final String DEF_FAST = "fast";

/**
 * Plugins are built first, because readDefValues and prepareValidationsAndRunnables both read
 * them.
 */
public QtElementDefinition(QtEngine e, String name, int type, boolean para){
	this.engine=e;
	this.name=name;
	this.type=type;
	markersCache = new Record();
	fastParamsCache = new QtElementParamRecord();
	buildPlugins(name, para);
	readDefValues();
	prepareValidationsAndRunnables();
	}

public int getParamType(String name){
	int value = markersCache.getInt(name, 0);
	if(value!=0) return value;
	// An unknown name without a dot is an error. A dotted name is cached as far.
	if(name.indexOf(".")==-1) Basic.error("Qtenberg error: unrecognized param request:"+name);
	value=PARAM_FAR;
	markersCache.put(name,value);
	return value;
	}

public String getName(){ return name; }

public int getType(){ return type; }

/** Nie uwzglêdnia param¿w constParam.
 */
public Object getDefValue(String directParameter){
	return defValues.get(directParameter);
	}


public int getMarker(String name){
	// Names not in the cache are reported as unrecognized.
	return markersCache.getInt(name, PARAM_UNRECOGNIZED);
	}

public boolean hasMarker(String name, int type){
	if((markersCache.getInt(name,PARAM_UNRECOGNIZED)&type)!=0) return true;
	return false;
	}

/** dla parametrów far (z kropk¹) dopisuje do markersCache marker PARAM_FAR.
Zwraca true, gdy sie uda³o, false, gdy nie (to znaczy, ¿e dane pole w ogóle nie istnieje).
 */
public boolean addFarParam(String name){
	// Only dotted names can become far params.
	if(name.indexOf(".")!=-1){
		markersCache.put(name, PARAM_FAR);
		return true;
		}
	return false;
	}


/** czyta wartoœci domniemane z konfiguracji i ustawia w defValues.
 */
private void readDefValues(){
	defValuesDefs = new Record();
	ReadOnlyArray definitions = QtConst.getConfigRecord().getArray("elementParams");
	for(int i=0; i<definitions.getSize(); i++){
		String name = definitions.getRecord(i).getString(DEF_NAME);
		name = QtConst.getConstParamName(name);
                Object defvalue = definitions.getRecord(i).get(DEF_VALUE);
		// Numeric defaults are truncated to Integer, e.g. 2.9 becomes 2.
		if(defvalue instanceof Number) defvalue=new Integer(((Number)defvalue).intValue());
		defValuesDefs.put(name, defvalue);
		int marker=0;
		if(definitions.getRecord(i).getInt(DEF_SAVE_WHEN_MODIFIED,1)==0) marker|=PARAM_DONT_SAVE;
		// Instantiate takes precedence over fast. A param with neither is simple. Don't-save can
		// be combined with any of them.
		if(definitions.getRecord(i).getInt(DEF_INSTANTIATE,0)==1) marker|=PARAM_INSTANTIATE; else
		if(definitions.getRecord(i).getInt(DEF_FAST,0)==1) {
			marker|=PARAM_FAST;
			fastParamsCache.put(name,defvalue);
		} else marker|=PARAM_SIMPLE;
		markersCache.put(name, marker);
		}
         //-------------- default values: plugins.
         ReadOnlyArray plugs = getPlugins(13);
         for(int i=0; i<plugs.getSize(); i++) {
            // Protocol 13 plugins run in order, and each one receives the record returned by the
            // previous one.
            defValuesDefs = ((QtPlugDefValueClient)plugs.get(i)).modifyDefValue(defValuesDefs);
            }
         //---------------- defValues to kopia defValuesDefs.
         defValues= new Record();
         ReadOnlyArray fields = defValuesDefs.getFields();
         for(int i=0; i<fields.getSize(); i++){
            String field = fields.getString(i);
            Object val = defValuesDefs.get(field);
            defValues.put(field, val);
	    }
        //---------------- do fastParamsCache wpisujê wartoœci domniemane.
	fields = fastParamsCache.getFields();
        // The fast cache is refreshed so it holds the defaults after the plugins have modified
        // them.
        for(int i=0; i<fields.getSize(); i++)
        	fastParamsCache.put(fields.getString(i), defValues.get(fields.getString(i)));
	}

public QtElementParamRecord getFastParamsCache(){ return fastParamsCache; }


//--------------- plugins manager
private void buildPlugins(String name, boolean para){
	ReadOnlyArray defs= engine.getPluginManager().getPlugsDefs(name);
	allPlugins = new Array();
	for(int i=0; i<defs.getSize(); i++){
		ReadOnlyRecord r=defs.getRecord(i);
		r=engine.getPluginManager().addAdditionalRecordFields(r);
		// A ps value of 1 is skipped for printed definitions and 2 for the others. A value of 0 is
		// kept for both.
		if(para&&(r.getInt("ps",0)==1)) continue;
		if((!para)&&(r.getInt("ps",0)==2)) continue;
		allPlugins.add(engine.getPluginManager().getPlugin(r));
		}
	plugsCache=new Array();
	// Protocols 0 to 17 are cached, and one plugin can appear under several of them.
	for(int i=0; i<18; i++) plugsCache.add(filterPluginsByProtocol(allPlugins, i));
	}

/** zwraca array z wszystkimi plugami o zadanym protokole. METODA DLA QtPluginManager!!!
 */
public ReadOnlyArray getPlugins(int protocol){ return plugsCache.getArray(protocol); }

private ReadOnlyArray filterPluginsByProtocol(Array plugins, int protocol){
	Array res=new Array();
	for(int i=0; i<plugins.getSize(); i++){
		QtPlugin p = (QtPlugin)(plugins.get(i));
		if(engine.getPluginManager().satisfiesProtocol(p,protocol)) res.add(p);
		}
	return res;
	}

/** ustawia parametr postaci "before.after": wo³a setParam(after) na elemencie z parametru before.
 */
public void farSetParam(QtElement e, String name, Object val){
	// The name must contain a dot. It is split at the first dot, and the target resolves any
	// further dots.
	int pos=name.indexOf(".");
	String before = QtConst.getConstParamName(name.substring(0,pos));
	String after = QtConst.getConstParamName(name.substring(pos+1));
	QtElement target = (QtElement)e.getParamValue(before);
	target.setParam(after, val);
	}

/** odczytuje parametr postaci "before.after" z elementu z parametru before.
 */
public Object farGetParam(QtElement e, String name){
	int pos=name.indexOf(".");
	String before = QtConst.getConstParamName(name.substring(0,pos));
	String after = QtConst.getConstParamName(name.substring(pos+1));
	QtElement target = (QtElement)e.getParamValue(before);
	return target.getParamValue(after);
	}

public void prepareValidationsAndRunnables(){
	validations = new Record();
	runnables = new Record();
	farValidations = new Array();
	farRunnables = new Array();
	for(int i=0; i<allPlugins.getSize(); i++){
		QtPlugin p = (QtPlugin)(allPlugins.get(i));

		ReadOnlyArray plugv = p.getValidations();
		if(plugv!=null) for(int j=0; j<plugv.getSize(); j++){
			ValidationInfo vi = (ValidationInfo)plugv.get(j);
			String paramName = vi.getParamName();
			// Far validations and runnables are kept apart. Far runnables are registered per
			// element in hello.
			if(vi.isFar()) farValidations.add(vi); else {
				Array a = (Array)validations.getArray(paramName);
				if(a==null) a = new Array();
				a.add(vi);
				validations.put(paramName,a);
				}
			}

		ReadOnlyArray plugr = p.getChangeProcs();
		if(plugr!=null) for(int j=0; j<plugr.getSize(); j++){
			QtPlugMethod m = (QtPlugMethod)plugr.get(j);
			String paramName = m.getParamName();
			QtConst.checkConstName(paramName);
			if(m.isFar()) farRunnables.add(m); else {
				Array a = (Array)runnables.getArray(paramName);
				if(a==null) a = new Array();
				a.add(m);
				runnables.put(paramName,a);
				}
			}
		}
	}

public Object validate(QtElement e, String paramName, Object val){
	ReadOnlyArray a = validations.getArray(paramName);
	if(a!=null) {
		for(int i=0; i<a.getSize(); i++){
			ValidationInfo vi=(ValidationInfo)a.get(i);
			// Validations are chained in plugin order, each one receiving the previous result.
			val=vi.run(e, val);
			}
		return val;
		}
	return val;
	}

public void runChange(QtElement e, String paramName){
	ReadOnlyArray a = runnables.getArray(paramName);
	if(a!=null) {
		for(int i=0; i<a.getSize(); i++){
			QtPlugMethod m=(QtPlugMethod)a.get(i);
			// Change procedures run in plugin order.
			m.run(e);
			}
		return;
		}
	}

public Array getFarRunnables(){ return farRunnables; }

} //------------ end of class
