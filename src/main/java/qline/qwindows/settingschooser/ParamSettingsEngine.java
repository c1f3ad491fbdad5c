package qline.qwindows.settingschooser;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.BasicTokenizer;
import qline.config.Config;
import qline.io.StringWriter;

/**
 * an SettingsEngine storing the settings objects in set params of an OS native
 * application
 * 
 */
public class ParamSettingsEngine implements SettingsEngine {

    /**
     * the prefix of the ids generated for new settings objects
     */
    private static final String ID_PREFIX = "ID";

    /**
     * the name of the field in which an Array of ids of settings objects is
     * stored
     */
    private static final String SETTING_IDS = "__SETTING_LIST";

    /**
     * the path where all the settings saved by this ParamSettingsEngine will
     * reside. The first element names the set param, the following elements
     * name the nested records inside it
     */
    private ReadOnlyArray path;

    /**
     * a record filled with loaded settings objects
     */
    private Record settings;

    /**
     * the array with ids of settings objects
     */
    private Array settingIds;

    /**
     * whether to use local set params instead of global
     */
    private boolean local;

    /**
     * the manipulator used for serialization and deserialization of settings
     * objects
     */
    private SettingsManipulator manipulator;

    /**
     * creates an ParamSettingsEngine
     * 
     * @param path
     *            the path wher the param corresponding to this
     *            ParamSettingsEngine will reside
     * @param local
     *            whether to use local set params instead of global
     * @param manipulator
     *            the manipulator that will be used to translate between
     *            SettingsObjects and qline.basics.Records
     */
    public ParamSettingsEngine(ReadOnlyArray path, boolean local, SettingsManipulator manipulator) {
        // Element 0 names the param, so an empty path has nothing to store under.
        if (path.getSize() == 0)
            Basic.error("Path must be at least one position long!");
        this.path = path;
        this.local = local;
        this.manipulator = manipulator;
        loadSettings();
    }

    /**
     * saves the settings to the set param specified in the path
     */
    private void saveSettings() {
        // With a one-element path the param is replaced by the serialized objects plus the id
        // list.
        if (path.getSize() == 1) {
            Record savedRec = new Record(serialize(settings));
            savedRec.put(SETTING_IDS, settingIds);
            Application.app.getParamsEngine().putParam(path.getString(0), savedRec, local);
            return;
        } else {
            // For a longer path the existing top-level record is copied so its other fields
            // survive. The whole record is then written back under path element 0.
            ReadOnlyRecord r = Application.app.getParamsEngine().getParam(path.getString(0), local);
            Record base = r == null ? new Record() : new Record(r);
            Record cur = base;
            for (int i = 1; i < path.getSize() - 1; i++) {
                ReadOnlyRecord rr = cur.getRecord(path.getString(i));
                Record next = rr == null ? new Record() : new Record(rr);
                cur.put(path.getString(i), next);
                cur = next;
            }
            Record savedRec = new Record(serialize(settings));
            savedRec.put(SETTING_IDS, settingIds);
            cur.put(path.getString(path.getSize() - 1), savedRec);

            Application.app.getParamsEngine().putParam(path.getString(0), base, local);
            return;
        }
    }

    /**
     * loads the settings from the set param specified in the path (or creates
     * new, empty value it not found)
     */
    private void loadSettings() {
        // A missing record at any level leaves cur null. Both deserialize and the id check below
        // accept null, so the engine then starts empty.
        ReadOnlyRecord cur = Application.app.getParamsEngine().getParam(path.getString(0), local);
        if (cur == null)
            cur = new Record();
        for (int i = 1; i < path.getSize(); i++) {
            cur = cur.getRecord(path.getString(i));
            if (cur == null) {
                settings = new Record();
                settingIds = new Array();
                break;
            }
        }
        settings = new Record(deserialize(cur));
        settingIds = (cur == null || cur.get(SETTING_IDS) == null) ? new Array()
                : new Array((ReadOnlyArray) cur.get(SETTING_IDS));
        // Only ids with a stored object survive, and stepping back after a removal checks the
        // element shifted into slot i. Objects whose id is not in the list stay reachable through
        // get but not through getIds.
        for (int i = 0; i < settingIds.getSize(); i++) {
            if (settings.get(settingIds.getString(i)) == null) {
                settingIds.remove(i);
                i--;
            }
        }
    }

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#put(qline.qwindows.settingschooser.SettingsObject)
     */
    public void put(SettingsObject so) {
        // Each put serializes and writes all objects, not only this one.
        settings.put(so.getId(), so);
        if (settingIds.find(so.getId()) == -1)
            settingIds.add(so.getId());
        saveSettings();
    }

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#get(java.lang.String)
     */
    public SettingsObject get(String id) {
        // Returns the instance held in memory; serialize reads from these instances on every save.
        return (SettingsObject) settings.get(id);
    }

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#remove(java.lang.String)
     */
    public boolean remove(String id) {
        settings.removeField(id);
        int pos = settingIds.find(id);
        settingIds.remove(pos);
        saveSettings();
        // Always reports success.
        return true;
    }

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#getIds()
     */
    public ReadOnlyArray getIds() {
        return settingIds;
    }

    /**
     * writes a Record to the String in the configuration style
     * 
     * @param r
     *            the Record to be converted to String
     * @return the converted Record
     */
    private String stringify(ReadOnlyRecord r) {
        StringWriter sw = new StringWriter();
        Config.writeObject(sw, r);
        return sw.toString();
    }

    /**
     * deStringify parses the contents of a String into a ReadOnlyRecord
     * 
     * @param s
     *            the String to be converted to a Record
     * @return the converted Record
     */
    private ReadOnlyRecord deStringify(String s) {
        return (ReadOnlyRecord) Config.read(new BasicTokenizer(s));
    }

    /**
     * Creates a ReadOnlyRecord mapping ids to stringified settings objects
     * 
     * @param settings
     *            ReadOnlyRecord containing SettingsObjects
     * @return the converted ReadOnlyRecord
     */
    private ReadOnlyRecord serialize(ReadOnlyRecord settings) {
        Record r = new Record();

        ReadOnlyArray keys = settings.getFields();
        for (int i = 0; i < keys.getSize(); i++) {
            // Each object is stored as its record written out as config text in one string field,
            // and deStringify reverses this on load.
            r.put(keys.getString(i), stringify(((SettingsObject) settings.get(keys.getString(i))).toRecord()));
        }

        return r;
    }

    /**
     * Creates a ReadOnlyRecord mapping ids to full SettingsObjects
     * 
     * @param r
     *            a ReadOnlyRecord mapping ids to stringified settings objects
     * @return the converted ReadOnlyRecord
     */
    private ReadOnlyRecord deserialize(ReadOnlyRecord r) {
        Record settings = new Record();
        if (r != null) {
            ReadOnlyArray keys = r.getFields();
            for (int i = 0; i < keys.getSize(); i++) {
                // The id list is stored in the same record as the objects, so its field is skipped
                // here.
                if (!keys.getString(i).equals(SETTING_IDS)) {
                    settings.put(keys.getString(i), manipulator
                            .deserialize(deStringify(r.getString(keys.getString(i)))));
                }
            }

            return settings;
        } else
            return settings;
    }

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#getFreeId()
     */
    public String getFreeId() {
        int i = 0;
        // Tries ID0, ID1, ... and returns the first name not among the loaded objects.
        while (settings.getFields().find(ID_PREFIX + i) > -1)
            i++;
        return ID_PREFIX + i;
    }

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#swap(int, int)
     */
    public void swap(int posA, int posB) {
        // The new order is not written here. It is saved by the next put or remove, or by dispose.
        Object tmp = settingIds.get(posA);
        settingIds.put(posA, settingIds.get(posB));
        settingIds.put(posB, tmp);
    }

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#dispose()
     */
    public void dispose() {
        saveSettings();
    }

}
