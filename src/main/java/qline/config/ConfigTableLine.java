/*
 * Holds one line of a table definition as a Record that maps column names such as ID, TYPE, MASK
 * and VIS to parsed ConfigTableObject instances. After parsing, doExtensions merges in columns
 * from the EXT blocks the line references. reverify then lets each column object correct itself
 * and takes the line id as its name. When a column is missing, a lookup can fall back to a default
 * found by reflection: FIELD_CLASS_PREFIX turns the column name into a class whose static
 * getDefault supplies the value. getAutFunObject builds a value wrapper from MASK, falling back to
 * TYPE.
 */
package qline.config;

import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

/**
 * Reprezentacja jednej linii definicji tabeli konfiguracyjnej
 */
public class ConfigTableLine {
    /**
     * Filled on the first getId call and not refreshed afterwards, so replacing the ID column
     * later through putColumn leaves the old id in place.
     */
    private String id = null;
    private Record columns = null;

    public final static String COLUMN_ID = "ID";
    public final static String COLUMN_EXT = "EXT";
    public final static String COLUMN_LEN = "LEN";
    public final static String COLUMN_EDILEN = "EDILEN";
    public final static String COLUMN_VIS = "VIS";
    public final static String COLUMN_NAME = "NAME";
    public final static String COLUMN_TYPE = "TYPE";
    public final static String COLUMN_MASK = "MASK";
    public final static String COLUMN_LOOKUP = "LOOK";
    public final static String COLUMN_EVH = "EVH";
    public final static String COLUMN_AUTFUN = "AUTFUN";
    public final static String COLUMN_ENABLED = "ENABLED";
    public final static String COLUMN_ATTRIB = "ATTRIB";
    public final static String COLUMN_BASEFUN = "BASEFUN";
    public final static String COLUMN_COLOR = "COLOR";
    public final static String COLUMN_HELP = "HELP";
    public final static String COLUMN_FLD_CHECK = "FLD_CHECK";
    public final static String COLUMN_ACTION = "ACTION";
    public final static String COLUMN_SHORTCUT = "SHORTCUT";
    public final static String COLUMN_DEFVALUE = "DEFVALUE";
    public final static String COLUMN_PICSIZE = "PICSIZE";
    public final static String COLUMN_MENUPIC = "MENUPIC";
    public final static String COLUMN_COMPFUN = "COMPFUN";
    public final static String COLUMN_CONVERTER = "CONVERTER";
    public final static String COLUMN_ICON = "ICON";

    public final static String COLUMN_RUNLOOK = "RUNLOOK";
    
    /**
     * A column name is appended as is, so VIS resolves to qline.config.ConfigTableFieldVIS; column
     * names must match the class-name suffixes exactly, including case.
     */
    public final static String FIELD_CLASS_PREFIX="qline.config.ConfigTableField";

    public ConfigTableLine(Record columns) {
        this.columns = columns;
    }

    public String getId() {
        if (id == null) {
            ConfigTableFieldID ctfId = (ConfigTableFieldID)columns.get(COLUMN_ID);
            if (ctfId == null) Basic.error("Wymagany ID!");
            id = ctfId.getId();
        }
        return id;
    }

    public void reverify(ConfigHolder holder, TabDefinitionBlock tab) {
        ReadOnlyArray ro = columns.getFields();
        String colname;
        ConfigTableObject cto;
        for (int i = 0; i < ro.getSize(); i++) {
            colname = ro.getString(i);
            // Each column is reverified and then named after the line id, so the ID column must be
            // present by the time reverify runs.
            cto = (ConfigTableObject) columns.get(colname);
            cto.reverify(holder, tab);
            cto.setName(getId()); //nazwa dla obiektu - id linii
            
        }
    }

    public Record getColumns() {
            return columns;
    }
    public ConfigTableObject getColumn(String id) {
            return (ConfigTableObject)columns.get(id);
    }
    /**
     * pobierz obiekt kolumnowy z definicji
     * lub jesli nie istnieje to wez obowiazujacy domyslny
     * jesli nie istnieje to zwroc null
     */
    public ConfigTableObject getColumnOrDefault(String id) {
        // When the line lacks the column, the static getDefault of the matching class is called by
        // reflection with no arguments. VIS yields the shared EDIT instance, while classes without
        // their own getDefault reach ConfigTableObject's, which returns null.
        ConfigTableObject cto = (ConfigTableObject)columns.get(id);
        if (cto == null) {
            Class s[] = new Class[0];
            Object o[] = new Object[0];
            try {
                cto = (ConfigTableObject)getClass(id).
                         getMethod("getDefault", s).invoke(getClass(id), o);
            }
            catch (Exception x) {
                // Any exception raised while looking up or invoking getDefault is swallowed, and
                // the caller gets null.
                return null;
            }
        }
        return cto;
    }


    void doExtensions(ConfigHolder holder, TabDefinitionBlock tab) {
        // EXT is removed before the block's columns are copied in. If the extension block itself
        // carries an EXT column, the next loop pass finds it, so extensions can chain.
        ConfigTableFieldEXT ctoExt = (ConfigTableFieldEXT)columns.get(COLUMN_EXT);
        while (ctoExt != null) {
            String extId = ctoExt.getId();
            columns.removeField(COLUMN_EXT); //po probie dodania juz nie moze go byc wiecej pozniej
            String key = Config.createUniqueKey(extId, null);
            ExtDefinitionBlock blok = holder.getExtHolder().getExtDefinitionBlock(key);
            ReadOnlyRecord extRec = blok.getFieldsRecord();
            ReadOnlyArray ro = extRec.getFields();
            String column;
            for (int j = 0; j < ro.getSize(); j++) {
                column = ro.getString(j);
                // Every column of the extension block is put into this line's Record under its own
                // name.
                columns.put(column, extRec.get(column));
            }
            ctoExt = (ConfigTableFieldEXT)columns.get(COLUMN_EXT);
        }
    }

    /**
     * Shared by all lines; resolved classes are kept by full class name so Class.forName runs once
     * per column kind.
     */
    private static Record classesCache = new Record();
    public static Class getClass(String id) {
        String cName = FIELD_CLASS_PREFIX + id;
        Class c = (Class)classesCache.get(cName, null);
        if (c == null) {
            try {
                c = Class.forName(cName);
            }
            catch (Exception x) {
                Basic.error("Nie znaleziono klasy:"+cName+" dla elementu "+id);
            }
            classesCache.put(cName, c);
        }
        return c;
    }


    /**
     *
     * @param paramValue Object
     * @param nullConvert boolean - czy wypelniac zera
     * @return AutFunObject - funkcja automatyczna wyliczona z tej definicji
     */
    public AutFunObject getAutFunObject(Object paramValue, boolean nullConvert) {
        
        AutFunObject obj = null;
        // MASK takes precedence: its wrapper is used when it is non-null, and only otherwise does
        // the TYPE column decide.
        ConfigTableFieldMASK maskf = (ConfigTableFieldMASK)getColumnOrDefault(COLUMN_MASK);
        if (maskf != null) {
            obj = maskf.getAutFunObject(paramValue,nullConvert);
            if (obj != null) return obj;
        }
        ConfigTableFieldTYPE typef = (ConfigTableFieldTYPE)getColumnOrDefault(COLUMN_TYPE);
        return typef.getAutFunObject(paramValue,nullConvert);
    }

    
    /**
     * aktualizuj cache z podanego COLUMN!
     */
    public void putColumn(String id, Object col){
        // Stores the column under id; the cached line id is not recomputed, even when id is ID.
        columns.put(id,col);
    }
    /**
     * wywala z definicji podana kolumne
     */
    public void removeColumn(String id){
        // Removing a column that is absent is treated as a programming error and throws Error
        // instead of being ignored.
        if(!columns.hasField(id)) throw new Error("There's no column \""+id+"\" in this line");
        columns.removeField(id);
    }
}
