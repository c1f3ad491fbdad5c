package qline.qwindows.settingschooser;

import qline.basics.ReadOnlyArray;

/**
 * Interface responsible for storing all Settings Objects
 * 
 */

public interface SettingsEngine {

    /**
     * saves the SettingsObject object so preferably under the (maybe
     * algorithmical) id so.getId()
     * 
     * @param so
     *            the SettingsObject to be saved
     */
    public void put(SettingsObject so);

    /**
     * reads the SettingsObject with given id
     * 
     * @param id
     *            the id of the SettingsObject object
     * @return the SettingsObject loaded
     */
    public SettingsObject get(String id);

    /**
     * removes a SettingsObject object with given id stored in this engine
     * 
     * @param id
     *            the id, used to identify the SettingsObject object
     * @return true if the remove was successful
     */
    public boolean remove(String id);

    /**
     * @return all used id's sorted in the order, that should be used in all
     *         operations that use settings. For example SettingsChooserWindow
     *         requires the native order of sorting id's
     */
    public ReadOnlyArray getIds();

    /**
     * generates an id for a new SettingsObject, that does not duplicate with
     * other existing SettingsObject
     * 
     * @return the new id
     */
    public String getFreeId();

    /**
     * argument swaps are required by the SettingsChooserWindow to make possible
     * user-modified order of sorting
     * 
     * @param posX
     *            the first position to swap
     * @param posY
     *            the second position to swap
     */
    public void swap(int posX, int posY);

    /**
     * disposes resources used by this engine
     */
    public void dispose();

}
