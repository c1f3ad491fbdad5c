package qline.qwindows.settingschooser;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.Config;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.FileOutputStream;
import qline.io.OutputStreamWriter;
import qline.io.Writer;

/**
 * An object containing any user-defined settings
 * 
 */
public class SettingsObject {
    /**
     * Field keys used in the stored record.
     */
    private static String NAME = "NAME";

    public static String ID = "ID";

    protected String name;

    protected String id;

    /**
     * Creates a SettingsObject. When it is returned from the constructor, it
     * contains values default for this kind of settings
     * 
     * @param id
     *            the id of this settings object
     */
    public SettingsObject(String id) {
        this.id = id;
    }

    /**
     * Creates a SettingObject and restores it's parameters using the Record
     * given
     * 
     * @param r
     *            a ReadOnlyRecord containing all the setting of this
     *            SettingsObject
     * @param id
     *            the id of this Obect
     */
    public SettingsObject(String id, ReadOnlyRecord r) {
        // restore runs from this constructor, so a subclass override runs before the subclass's
        // own field initializers. The id always comes from the argument, and restore reads only
        // NAME.
        this(id);
        restore(r);
    }

    /**
     * Restores this SettingsObject from a file
     * 
     * @param f
     *            the path of the file
     */
    public void restore(File f) {
        // Only NAME is read here; the id stays unchanged.
        restore((ReadOnlyRecord) (Config.read(f.toString())));
    }

    /**
     * saves this Object
     * 
     * @param f
     *            the path of the file in which this file should be stored
     */
    public void save(File f) {
        // Writes toRecord, so the file also carries ID. readFromFile takes a separate id for the
        // object it builds.
        Writer w = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(f, false)));
        try {
            Config.writeObject(w, toRecord());
        } finally {
            w.close();
        }
    }

    /**
     * Restores this SettingsObject from a ReadOnlyRecord
     * 
     * @param r
     *            ReadOnlyRecord containing the settings
     */
    protected void restore(ReadOnlyRecord r) {
        name = r.getString(NAME);
    }

    /**
     * @return name of this settings object
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            name of this settings object
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Packs settings of this SettingsObject into a qline.basics.Record
     * 
     * @return the Record containing all the truly important (e.g. user
     *         modifiable) settings determining this object's shape and behavior
     */
    public ReadOnlyRecord toRecord() {
        return toRecord(new Record());
    }

    /**
     * Packs settings of this SettingsObject into a qline.basics.Record
     * 
     * @return the r containing all the truly important (e.g. user modifiable)
     *         settings determining this object's shape and behavior
     * @param r
     *            the initial Record
     */
    public ReadOnlyRecord toRecord(Record r) {
        // Subclasses can add their own fields by overriding toRecord(Record). The no-argument form
        // starts from an empty Record.
        r.put(NAME, name);
        r.put(ID, id);
        return r;
    }

    /**
     * @return the ID of this object
     */
    public String getId() {
        return id;
    }
}
