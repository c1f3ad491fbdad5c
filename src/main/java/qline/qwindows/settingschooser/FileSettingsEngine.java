package qline.qwindows.settingschooser;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.config.Config;
import qline.config.Tokenizer;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.FileOutputStream;
import qline.io.OutputStream;
import qline.io.OutputStreamWriter;
import qline.io.Writer;

/**
 * An SettingsEngine which stores all it's settings objects in plain text files,
 * with the extension "qso" (the id list is kept in "list.qsl")
 * 
 */
public class FileSettingsEngine implements SettingsEngine {

    /**
     * the set param whose value determines the directory, where the settings
     * files are stored, the engine constructor are relative to this directory
     * 
     * @see #FileSettingsEngine(String, String, SettingsManipulator)
     */
    private final static String SETTINGS_PATH_PARAM = "SettingsDir";

    /**
     * the path, where the settings objects are stored
     */
    private File directory;

    /**
     * the manipulator responsible for saving and restoring settings objects
     */
    private SettingsManipulator manipulator;

    /**
     * the extension, that will be attached to the settings files, withour
     * initial dot ('.')
     */
    private final static String EXTENSION = "qso";

    /**
     * the filename for the file containing the list of settings ids (actually,
     * it is an qline.basics.Array containing ids of all settings objects, that are
     * available through this engine)
     */
    private final static String LIST_FILENAME = "list.qsl";

    /**
     * calculates the filename, under which the file containing the settings
     * object given will be saved
     * 
     * @param id
     *            id of the settings object
     * @return name of the file in which the settings object will be saved
     */
    private String idToFileName(String id) {
        // For example, id "abc" becomes the file name "abc.qso".
        return id + "." + EXTENSION;
    }

    /**
     * inverse function to idToFileName
     */
    private String fileNameToId(String filename) {
        // Cuts EXTENSION.length() + 1 characters off the end without checking the suffix, so it
        // expects names built by idToFileName. For example, "abc.qso" (7 chars) gives "abc".
        return filename.substring(0, filename.length() - EXTENSION.length() - 1);
    }

    /**
     * concatenates two filenames
     */
    private String concatFilenames(String base, String child) {
        // Joins with exactly one slash: "dir/" + "a.qso" and "dir" + "/a.qso" both give
        // "dir/a.qso". Both strings must be non-empty, since their last or first character is
        // read.
        if (base.charAt(base.length() - 1) == '/')
            base = base.substring(0, base.length() - 1);
        if (child.charAt(0) != '/')
            child = '/' + child;
        return base + child;
    }

    /**
     * loads the selected settings object from the file
     * 
     * @param path
     *            the file, that contains the settings
     * @param manipulator
     *            the object responsible for creating the new settings objects
     * @return freshly created settings object
     */
    public static SettingsObject loadObject(String path, SettingsManipulator manipulator) {
        File f = new File(path);
        if (!f.exists())
            Basic.error("Can't find chosen settings file!");
        Tokenizer tok = Config.openFileTokenizer(f.getAbsolutePath());
        ReadOnlyRecord conf = (ReadOnlyRecord) Config.read(tok);
        tok.dispose();
        return manipulator.deserialize(conf);
    }

    /**
     * creates an FileSettingsEngine
     * 
     * @param path
     *            the path to the directory where the files will be stored. If a
     *            param named by SETTINGS_PATH_PARAM is set, then this path will
     *            be relative to the directory determined by the value of that
     *            param. The directory will be created if it isn't existing
     * @param fileNamePrefix
     *            the prefix which will be assigned automatically to the ids of
     *            newly created settings objects
     * @param manipulator
     *            the SettingsManipulator this engine uses for managing and
     *            saving individual settings
     */
    public FileSettingsEngine(String path, String fileNamePrefix, SettingsManipulator manipulator) {
        this.fileNamePrefix = fileNamePrefix;
        this.manipulator = manipulator;
        // Without the SettingsDir param the path is used as given. With SettingsDir "/data/" and
        // path "report" it becomes "/data/report".
        String settingsPath = Application.app.getAppParams().getString(SETTINGS_PATH_PARAM, "");
        if (!settingsPath.equals(""))
            path = concatFilenames(settingsPath, path);
        directory = new File(path);
        if (directory.exists() && !directory.isDirectory())
            Basic.error("FileSettingsEngine path param must be a directory!");
        // The directory must exist before fillIdList lists it.
        directory.mkdirs();
        fillIdList();
    }

    /**
     * returns the File representing the file which contains a settings object
     * 
     * @param id
     *            settings objects's id
     * @return File representing the file
     */
    private File getFullFileName(String id) {
        String fileName = idToFileName(id);
        return new File(concatFilenames(directory.getAbsolutePath(), fileName));
    }

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#get(java.lang.String)
     */
    public SettingsObject get(String id) {
        // Every call reads and deserializes the file anew; only the ids are cached.
        File f = getFullFileName(id);
        if (!f.exists())
            Basic.error("Can't find chosen settings file!");
        Tokenizer tok = Config.openFileTokenizer(f.getAbsolutePath());
        ReadOnlyRecord conf = (ReadOnlyRecord) Config.read(tok);
        tok.dispose();
        return manipulator.deserialize(conf);
    }

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#put(qline.qwindows.settingschooser.SettingsObject)
     */
    public void put(SettingsObject so) {
        File f = getFullFileName(so.getId());
        f.delete();
        OutputStream out = f.openOutputStream(false);
        Writer wri = new OutputStreamWriter(new BufferedOutputStream(out));
        Config.writeObject(wri, so.toRecord());
        wri.close();
        // An id that is already listed keeps its position, so saving an existing object does not
        // reorder the list.
        if (idList.find(so.getId()) == -1) {
            idList.add(so.getId());
        }
        saveIdList();
    }

    /**
     * the prefix which will be assigned automatically to the ids of newly
     * created settings objects
     */
    private String fileNamePrefix;

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#getFreeId()
     */
    public String getFreeId() {
        int i = 0;
        // Scans the real directory listing, not idList, so an id whose file exists is never handed
        // out again. With prefix "set" and files set0.qso and set1.qso present, the result is
        // "set2".
        while (directory.getList().find(idToFileName(fileNamePrefix + i)) != -1)
            i++;
        return fileNamePrefix + i;
    }

    /**
     * the cached list of ids of all settings object available through get()
     */
    private Array idList;

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#getIds()
     */
    public ReadOnlyArray getIds() {
        // This is the live cached list, so later put, remove and swap calls change what the caller
        // holds.
        return idList;
    }

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#remove(java.lang.String)
     */
    public boolean remove(String id) {
        // The id leaves the saved list before the file is deleted, and the result reports only the
        // file deletion. If the file survives, the next fillIdList adds its id back.
        idList.remove(id);
        saveIdList();
        File f = getFullFileName(id);
        return f.delete();
    }

    /**
     * saves the idList
     */
    private void saveIdList() {
        File listFile = new File(concatFilenames(directory.getAbsolutePath(), LIST_FILENAME));
        Writer w = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(listFile, false)));
        Config.writeObject(w, idList);
        w.close();
    }

    /**
     * assigns the appropriate values to idList (if saved earlier, restores it,
     * but also checks, if all the settings objects really exist, and creates
     * idList, if not)
     */
    private void fillIdList() {
        // Keeps the saved order, appends ids of files missing from list.qsl in listing order, and
        // drops saved ids that have no file. With no list file and an empty directory the list is
        // empty.
        File listFile = new File(concatFilenames(directory.getAbsolutePath(), LIST_FILENAME));
        Array list;
        if (listFile.exists())
            list = new Array((ReadOnlyArray) Config.read(listFile.toString()));
        else
            list = new Array();

        Array realExistingIds = new Array();
        ReadOnlyArray filenames = directory.getList();
        for (int i = 0; i < filenames.getSize(); i++) {
            // Only files with the settings extension count as settings files.
            if (filenames.getString(i).endsWith("." + EXTENSION))
                realExistingIds.add(fileNameToId(filenames.getString(i)));
        }

        for (int i = 0; i < realExistingIds.getSize(); i++) {
            if (list.find(realExistingIds.getString(i)) == -1)
                list.add(realExistingIds.getString(i));
        }
        for (int i = 0; i < list.getSize(); i++) {
            if (realExistingIds.find(list.getString(i)) == -1) {
                // Stepping back after a removal makes the element that shifted into slot i get
                // checked too.
                list.remove(i);
                i--;
            }
        }

        idList = list;
    }

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#swap(int, int)
     */
    public void swap(int posX, int posY) {
        // Positions are indices into idList, and the new order is written to list.qsl at once.
        Object tmp = idList.get(posX);
        idList.put(posX, idList.get(posY));
        idList.put(posY, tmp);
        saveIdList();
    }

    /**
     * @see qline.qwindows.settingschooser.SettingsEngine#dispose()
     */
    public void dispose() {
        // do nothing
    }

}
