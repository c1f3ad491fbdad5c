package qline.qwindows.settingschooser;

import qline.basics.Action;
import qline.basics.ReadOnlyRecord;
import qline.io.File;
import qline.qwindows.engine.Window;
import qline.scm.Component;

/**
 * Provides the GUI for a SettingsEngine object extension.
 * Handles the creation and saving of Settings Objects.
 * 
 */
public interface SettingsManipulator {
    /**
     * Shows creation GUI. User may modify this object, which (if she/he decides
     * to do so) results in the object returned by this method.
     * 
     * @param id
     *            the id the result object will be assigned to
     * @return created object or null, if the user uses the close button
     */
    public SettingsObject create(String id);

    /**
     * Shows modification GUI. User may modify this object, which (if she/he
     * decides to do so) results in the object returned by this method.
     * 
     * @param so
     *            the object to modify
     * @return created object or null, if the user uses the close button
     */
    public SettingsObject modify(SettingsObject so);

    /**
     * Creates a copy of the given object under a new id.
     * 
     * @param id
     *            the id the result object will be assigned to
     * @param so
     *            the object to copy
     * @return the copied object
     */
    public SettingsObject copy(String id, SettingsObject so);

    /**
     * @return the GUI object, that will be shown near the buttons "create",
     *         "modify", "copy", "delete" etc. Note: the Component returned may
     *         be unrecalculable
     */
    public Component getComponent();

    /**
     * @param so
     *            the SettingsObject to be displayed in this.getComponent()
     */
    public void setChosenObject(SettingsObject so);

    /**
     * factory method to convert a serialized SettingsObject (in a
     * qline.basics.Record form) to a SettingsObject object
     * 
     * @param rec
     *            the Record containing the serialized SettingsObject
     * @return a new SettingsObject object
     */
    public SettingsObject deserialize(ReadOnlyRecord rec);

    /**
     * @return actions shown as additional buttons in the chooser window
     */
    public Action[] getActions();

    /**
     * @param globalIndex
     *            the index in the actions array
     * @return true, if every action run with this index should close the window
     */
    public boolean isActionClosing(int globalIndex);

    /**
     * sets the parent window of this manipulator
     * 
     * @param window
     *            the window
     */
    public void setParent(Window window);

    /**
     * called when attempting to read settings from a file. Must be able to read
     * files written by method save of the SettingsObject subclass returned
     * by this method
     * 
     * @param id
     *            the id to set to the newly created file
     * @param file
     *            the File to read from
     * @return SettingsObject created according to the settings from the file
     */
    public SettingsObject readFromFile(String id, File file);

    /**
     * @return the message to be displayed to the user if readFromFile() fails
     */
    public String getInvalidFileMessage();
}
