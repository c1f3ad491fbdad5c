package qline.qtenberg;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

/** reprezentuje Elementy w programie. */
public class QtElement extends NumberedObject{

private QtEngine engine;
private QtElementDefinition myDefinition;

private Record tempRecord = new Record();

private QtElementParamRecord currentValues = new QtElementParamRecord();

/** aktywnoœæ konkretnego pola parametrów. Klucze to nazwy parametrów, warto¶ciami s¹
    "-" - Defaultowa, nie zainstancjonowana, "!" - warto¶c obecna, instancje obecna.
    */
private QtElementParamRecord activeRecord = new QtElementParamRecord();

//------------ pola statyczne do debugowania


public static int count = 0;

//------------ licznik elementów, które nie zosta³y zniszczone.
public static int hellocount=0;


private boolean helloed = false;

private boolean destroyed = false;

public static boolean exitedModule = false;

public QtElement(QtElement father, String paramName, QtEngine engine){
	Record params=new Record();
	params.put(QtConst.PARAM_NAME, paramName);
	init(father, params, engine);
	}

public QtElement(QtElement father, ReadOnlyRecord params, QtEngine engine){
	init(father, params, engine);
	}

//-------------- script proc constructor: create from named parameters
public QtElement(ReadOnlyRecord params, QtEngine engine){
	init(null, params, engine);
	}

private void init(QtElement father, ReadOnlyRecord params, QtEngine engine){
	this.engine=engine;
	// Only the value 1 counts as printed. The flag selects which definition is used and which
	// plugins it keeps.
	boolean mirror=params.getInt(QtConst.PARAM_IS_PRINTED, 0)==1;
	// count drops again in finalize. hellocount drops only in destroy and rises again in load_tmp.
	count++;
	hellocount++;
	String name = params.getString(QtConst.PARAM_NAME);
	this.myDefinition = engine.getDefinitionsManager().getDefinition(name, mirror);
	//-------- ojciec ustawiany bezpoœrednio, przed wczytaniem pozosta³ych parametrów.
	setParam(QtConst.PARAM_FATHER, father);
	// The father is marked active before load, because load reads it back first and sets it again
	// after the reset; otherwise the father passed in here would be lost.
	setActive(QtConst.PARAM_FATHER, true);
	load(params);
	}

public void finalize(){
	count--;
	}

public int getElementTypeNumber(){
	return myDefinition.getType();
	}

/** do zapamiêtywania informacji
 */
public Record getTemp(){ return tempRecord; }


/** zrzuca rekord z wszystkimi (parametry istotne, bêd¹ce r. QtRecord) */
public Record toRecord(){
	return deepToRecord(false, false);
}


/** zrzuca rekord z wszystkimi parametrami (³¹cznie z fixed) (do kopiowania w schematach dla QtCopy) */
public Record getMirrorRecordWithFixStatus(){
	return deepToRecord(true, true);
	}

/** zrzuca rekord z wszystkimi oprócz fixstatus (do kopiowania linii) */
public Record getMirrorRecordWithoutFixStatus(){
	return deepToRecord(true, false);
	}



/** daje tablicê nazw parametrów */
public ReadOnlyArray getNamesOfParams(){
	return currentValues.getFields();
	}

/**
 * Reloads the parameters and revives a destroyed element. hellocount goes up only when the element
 * was destroyed, so repeated calls do not count it twice.
 */
public void load_tmp(ReadOnlyRecord params){
	load(params);
	if(destroyed){
		destroyed=false;
		hellocount++;
		}
	}

public void destroy(){
	hellocount--;
	destroyed=true;
	}

public boolean hasCellFather(){
	QtElement father = getFather();
	if(father==null) return false;
	return father.getName().equalsIgnoreCase("Cell");
	}


/** zwraca realne dzieci, to znaczy, bonus kid pchnie na koniec kids. Jak mo¿esz, nie zmieniaj
go... (bez bonus kid array nie jest kopiowany) */
public ReadOnlyArray getRealKidsArray() {
	// Without a bonus kid this returns the stored kids array itself, so callers must not modify
	// it. With a bonus kid, a copy is made and the bonus kid is appended last.
	ReadOnlyArray kids = getParamArray(QtConst.PARAM_KIDS);
	String bonusKid = getParamString(QtConst.PARAM_BONUS_KID);
	if(bonusKid!=null) bonusKid = QtConst.getConstParamName(bonusKid);
	if(bonusKid != null) {
		Array a = new Array(kids);
		a.add(getBonusKid());
		kids = a;
		}
	return kids;
	}

public void setParam_(String paramName, Object val){
	Object before=null;
	// The old value is read only after hello, because only then does checkChange run.
	if(helloed) before = getParamValue(paramName);
	int marker = myDefinition.getMarker(paramName);
	// Fast params are already active after load, so the active flag is not touched here.
	if((marker&QtElementDefinition.PARAM_FAST)!=0){
		currentValues.put(paramName, val);
		if(helloed) checkChange(paramName, before, val);
		return;
		}
	if((marker&QtElementDefinition.PARAM_INSTANTIATE)!=0) {
		setActive(paramName, true);
		currentValues.put(paramName, val);
		if(helloed) checkChange(paramName, before, val);
		return;
		}
	// An unknown name is kept only when it has a dot, and then it is treated as far. A name
	// without a dot is dropped with a message.
	if((marker&QtElementDefinition.PARAM_UNRECOGNIZED)!=0) {
		if(!myDefinition.addFarParam(paramName)) {
			System.out.println("skipping param request:"+paramName+" - omijam ten parametr, bo go nie rozpoznaj\u0119. Prawdopodobnie jest to pozosta\u0142o\u015b\u0107 ze starej wersji Qtenberga.");
			return;
			}
		marker=QtElementDefinition.PARAM_FAR;
		}
	// Far values are written into the target element, so any change detection happens there and
	// not here.
	if((marker&QtElementDefinition.PARAM_FAR)!=0) myDefinition.farSetParam(this, paramName, val); else
	if((marker&QtElementDefinition.PARAM_SIMPLE)!=0){
		currentValues.put(paramName, val);
		setActive(paramName, true);
		if(helloed) checkChange(paramName, before, val);
		}
	}

/** wo³ane, jak parametr zosta³ zmieniony (tylko dla elementów po hello)
 */
public void checkChange(String paramName, Object before, Object after){
	if(before==after) return;
	//------------ przejœcie z lub do null nie uruchamia procedur zmiany.
	if((before==null)||(after==null)) return;
	if(before.equals(after)) return;
	//------------ liczby porównywane s¹ po czêœci ca³kowitej.
	if((before instanceof Number)&&(((Number)before).intValue()==((Number)after).intValue())) return;
	// Definition procedures run first, then the far runnables registered on this element.
	myDefinition.runChange(this, paramName);
	runFarChange(paramName);
	return;
	}

public void setParam(String paramName, double val){
	Number v=new Double(val);
	// Validation runs only after hello. The result is then cut to its integer part, e.g. 3.7 is
	// stored as 3.0.
	if(helloed) v = (Number)myDefinition.validate(this, paramName, v);
	v=new Double(v.intValue());
	setParam_(paramName, v);
	}

public void setParam(String paramName, int val){
	Number v=new Integer(val);
	if(helloed) v = (Number)myDefinition.validate(this, paramName, v);
	setParam_(paramName, v);
	}
public void setParam(String paramName, Object val){
	setParam_(paramName, val);
	}


/** ustawia parametr na wartoœæ domniemana w tym rodzaju elementu
 */
public void setParamToDefValue(String paramName){
	setParam(paramName, myDefinition.getDefValue(paramName));
	}

//-------------- ta wersja teraz jest private
private Object getParam(String paramName) {
	// Active values win. A simple param that is not active returns its default without storing it.
	if(isActive(paramName)) return currentValues.get(paramName);
	int marker = myDefinition.getMarker(paramName);
	if((marker&QtElementDefinition.PARAM_SIMPLE)!=0) return myDefinition.getDefValue(paramName);
	if((marker & QtElementDefinition.PARAM_UNRECOGNIZED)!=0) {
		myDefinition.addFarParam(paramName);
		marker = QtElementDefinition.PARAM_FAR;
		}
	if((marker & QtElementDefinition.PARAM_FAR)!=0) return myDefinition.farGetParam(this, paramName); else
	if((marker & QtElementDefinition.PARAM_INSTANTIATE)!=0) {
		Object val = deepCreateFromRecord(myDefinition.getDefValue(paramName));
		currentValues.put(paramName, val);
		setActive(paramName, true);
		return val;
		}
	Basic.error("reached impossible code line");
	return null;	//---- to jest i powinno pozostaæ zupe³nie niemo¿liwe
	}


public ReadOnlyArray getParamArray(String paramName){
	return (ReadOnlyArray)getParam(paramName);
	}

public int getParamInt(String paramName){
	return ((Number)getParam(paramName)).intValue();
	}

public double getParamDouble(String paramName){
	// The value goes through getParamInt, so any fractional part is dropped.
	return (double)(getParamInt(paramName));
	}

public String getParamString(String paramName){
	return (String)getParam(paramName);
	}

public Object getParamValue(String paramName){
	return getParam(paramName);
	}


public QtElement getFather(){
	return (QtElement)getParamValue(QtConst.PARAM_FATHER);
	}

public QtElement getBonusKid(){
	String bonus=getParamString(QtConst.PARAM_BONUS_KID);
	if(bonus!=null) bonus=QtConst.getConstParamName(bonus);
	if(bonus==null) return null;
	// The bonus kid param holds the name of another param, and that param holds the element.
	return (QtElement)getParamValue(bonus);
	}


public int getType(){
	return myDefinition.getType();
	}


public String getName(){
	return myDefinition.getName();
	}

//--------------- zwraca wartoœæ bez zmian.
public Object limitValue(String pname, Object val){
	return val;
	}


/** zwraca definicjê elementu */
public QtElementDefinition getDefinition(){ return myDefinition; }

/** wykonuje deepCreate operuj¹c¹ na rekordzie zapisowym */
public Object deepCreateFromRecord(Object val){
	// 1. array.
	if(val instanceof ReadOnlyArray){
		// The array is copied before its items are replaced, so the source array is not changed.
		val=new Array((ReadOnlyArray)val);
		// to samo rekursywnie dla elementów.
		Array a = (Array)val;
		for(int j=0; j<a.getSize(); j++)
			a.put(j, deepCreateFromRecord(a.get(j)));
		}
	// 2. rekord - je¿eli ma name, to tworzy z niego element, inaczej zostawia go bez zmian.
	if(val instanceof ReadOnlyRecord){
		ReadOnlyRecord r2=(ReadOnlyRecord)val;
		// Only records with a name become child elements, with this element as father. Other
		// records are returned unchanged.
		if(r2.getString(QtConst.PARAM_NAME, null)!=null) val = new QtElement(this, r2, engine);
		}
	return val;
}


/** kopiuje parametry elementu do rekordu, w sposób zapisowy -- znaczy to, ¿e je¿eli maj¹ wartoœæ domniemana, zostan¹ POMINIÊTE.
Je¿eli mirror==true, rekord dostaje znacznik PARAM_IS_PRINTED.
Je¿eli mirror_But_Without_Fix_Status==true, zapisuje te¿ parametr "fixed".
 */
public Record deepToRecord(boolean mirror, boolean mirror_But_Without_Fix_Status){
	Record r = new Record();
	// Only fields present in currentValues are written. A param read only through its default is
	// not included.
	ReadOnlyArray names=currentValues.getFields();
	boolean rkas = false;	//------ can remove kids array: zamiast kids zapisuje pusty array.
	for(int i=0; i<names.getSize(); i++){
		String name=names.getString(i);
		if(rkas&&(name==QtConst.PARAM_KIDS)) {
			r.put(name, new Array());
			continue;
			}
		if(!myDefinition.hasMarker(name, QtElementDefinition.PARAM_DONT_SAVE)){
			Object val = getParamValue(name);
			// Nested elements are written recursively with the same flags.
			if(val instanceof QtElement) val = ((QtElement)val).deepToRecord(mirror, mirror_But_Without_Fix_Status);
			if(val instanceof ReadOnlyArray){
				Array a = new Array((ReadOnlyArray)val);
				for(int j=0; j<a.getSize(); j++)
					 if(a.get(j) instanceof QtElement) a.put(j, ((QtElement)(a.get(j))).deepToRecord(mirror, mirror_But_Without_Fix_Status));
				val=a;
				}
			// Values equal to the definition default are left out. Null is always written.
			if((val==null)||(!val.equals(myDefinition.getDefValue(name)))) r.put(name, val);
			}
		}
	if(rkas) r.put(QtConst.PARAM_HEIGHT,0d);
	if(mirror) r.put(QtConst.PARAM_IS_PRINTED, 1);
	if(mirror_But_Without_Fix_Status) r.put("fixed", getParamInt("fixed"));
	return r;
	}

/** kopiuje parametry elementu do rekordu tak, jak toRecord, ale pomija kids. Do wysy³ania selekcji z node
'em.
 */
public Record shallowToRecordNoKids(boolean mirror){
	Record r = new Record();
	ReadOnlyArray names=currentValues.getFields();
	for(int i=0; i<names.getSize(); i++){
		String name=names.getString(i);
		// Kids are always written as an empty array.
		if(name.equals(QtConst.PARAM_KIDS)) {
			r.put(name,new Array());
			continue;
			}
		if(!myDefinition.hasMarker(name, QtElementDefinition.PARAM_DONT_SAVE)){
			Object val = getParamValue(name);
			// Element-valued params are left out entirely rather than converted.
			if(val instanceof QtElement) continue;
			if((val==null)||(!val.equals(myDefinition.getDefValue(name)))) r.put(name, val);
			}
		}
	if(mirror) r.put(QtConst.PARAM_IS_PRINTED, 1);
	return r;
	}

public void load(ReadOnlyRecord r){
	Object father=getParamValue(QtConst.PARAM_FATHER);
	// An hs value of 1 marks an element registered with the plugin manager. It is unregistered
	// during loading and registered again at the end.
	boolean relog = getTemp().getInt("hs", 0)==1;
	//------------- element zalogowany w pluginach: wylogowujemy go na czas wczytywania.
	if(relog) {
			engine.getPluginManager().destroy(this);
			getTemp().put("hs", 0);
			}
	//------------- reset to defaults
	activeRecord=new QtElementParamRecord();
	// Values are reset to the fast defaults, and those fast fields are marked active so that
	// getParam returns them directly.
	currentValues = new QtElementParamRecord(myDefinition.getFastParamsCache());
	ReadOnlyArray fields = currentValues.getFields();
	for(int i=0; i<fields.getSize(); i++) setActive(fields.getString(i), true);
	setParam(QtConst.PARAM_FATHER, father);

	//-------------try to load everything else
	ReadOnlyArray a = r.getFields();
	for(int i=0; i<a.getSize(); i++){
		String name = a.getString(i);
		name = QtConst.getConstParamName(name);
		Object val=r.get(name);
		// Nested records and arrays are turned into elements before they are set.
		val=deepCreateFromRecord(val);
		setParam(name, val);
		}
	if(relog) {
		engine.getPluginManager().hello(this);
		getTemp().put("hs", 1);
		}
	}

//--------------- do wykorzystania wewn¹trz metody setParam, getParam i setActive. Tylko tam.
public boolean isActive(String paramName){ if(activeRecord.get(paramName)=="!") return true; return false; }

private void setActive(String paramName, boolean s){
	if(s) activeRecord.put(paramName, "!"); else activeRecord.put(paramName,"-");
	}

/** wo³ane, gdy rysujemy w¹¿ka do schematu
 */
public void hello(){
	// After hello, setParam validates values and runs change procedures.
	helloed=true;
	addFarRunnables();
	}

/** wo³ane, gdy w¹¿ek jest usuwany ze schematu
 */
public void byebye(){
	helloed=false;
	removeFarRunnables();
	}

/** rekord postaci:
pname -> array(QtPlugMethod1, referent1, QtPlugMethod2, referent2, ...)
a je¿eli pname ma kropki, np iqname.param, to bierzemy iqname z this i wo³amy na nim addFarRunnable
 */
private Record farRunnables;

/** dodaje wszystkie metody far
 */
private void addFarRunnables(){
	// The map is rebuilt on every hello. runFarChange needs hello to have run first.
	farRunnables=new Record();
	ReadOnlyArray farRunnables = myDefinition.getFarRunnables();
	for(int i=0; i<farRunnables.getSize(); i++){
		QtPlugMethod m = (QtPlugMethod)farRunnables.get(i);
		addFarRunnable(m.getParamName(), m, this);
		}
	}

/** usuwa wszystkie metody far
 */
private void removeFarRunnables(){
	ReadOnlyArray farRunnables = myDefinition.getFarRunnables();
	for(int i=0; i<farRunnables.getSize(); i++){
		QtPlugMethod m = (QtPlugMethod)farRunnables.get(i);
		removeFarRunnable(m.getParamName(), m, this);
		}
	}

/** dodaje metodê far
 */
public void addFarRunnable(String paramName, QtPlugMethod m, QtElement owner){
	// A dotted name is resolved one step at a time. The runnable is registered on the element held
	// by the part before the first dot, with the rest of the name.
	int c = paramName.indexOf(".");
	if(c != -1) {
		String before = QtConst.getConstParamName(paramName.substring(0,c));
		String after = QtConst.getConstParamName(paramName.substring(c+1));
		QtElement e = (QtElement)getParamValue(before);
		if(e==null) { System.out.println("error resolving far runnable: "+paramName+" , but "+getName()+" has null "+before); return; }
		e.addFarRunnable(after, m, owner);
		return;
		}
	// Each entry is a flat array of pairs: method, owner.
	Array a = (Array)farRunnables.getArray(paramName);
	if(a==null) a=new Array();
	a.add(m); a.add(owner);
	farRunnables.put(paramName,a);
	}
/** usuwa metodê far
 */
public void removeFarRunnable(String paramName, QtPlugMethod m, QtElement owner){
	int c = paramName.indexOf(".");
	if(c != -1) {
		String before = QtConst.getConstParamName(paramName.substring(0,c));
		String after = QtConst.getConstParamName(paramName.substring(c+1));
		QtElement e = (QtElement)getParamValue(before);
		if(e==null) return;
		e.removeFarRunnable(after, m, owner);
		return;
		}
	Array a = (Array)farRunnables.getArray(paramName);
	int i=0;
	while((a.get(i)!=m)||(a.get(i+1)!=owner)) i+=2;
	a.remove(i+1); a.remove(i);
	}

/** odpala pluginy do paramName
 */
public void runFarChange(String paramName){
	ReadOnlyArray a = farRunnables.getArray(paramName);
	if(a!=null){
		// The loop steps over pairs, and each method runs on its owner, not on this element.
		for(int i=0; i<a.getSize(); i+=2){
			QtPlugMethod m = (QtPlugMethod)(a.get(i));
			QtElement e = (QtElement)(a.get(i+1));
			m.run(e);
			}
		}
	}

} //----------- end of class
