package qline.config;

import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.action.BrowserActionBuilder;
import qline.browser.action.BrowserActionProfile;
import qline.browser.action.BrowserActionProfileHolder;

/**
 * This class represents a single line of the Browser configuration.
 * A line consists of a number of actions, which are the parameter.
 */
public class ConfigBrowserActionLines {
    /** The VIEW action. */
    public static final String BROWSER_ACTION_VIEW = "VIEW";
    /** The EYE_VIEW action. */
    public static final String BROWSER_ACTION_EYE_VIEW = "EYE_VIEW";
    /** The SEARCH action. */
    public static final String BROWSER_ACTION_SEARCH = "SEARCH";
    /** The ORDER_CHANGE action. */
    public static final String BROWSER_ACTION_ORDER_CHANGE = "ORDER_CHANGE";
    /** The FILTER action. */
    public static final String BROWSER_ACTION_FILTER = "FILTER";
    /** The NARROW action. */
    public static final String BROWSER_ACTION_NARROW = "NARROW";
    /** The F2MENU action. */
    public static final String BROWSER_ACTION_F2MENU = "F2MENU";
    /** The F9MENU action. */
    public static final String BROWSER_ACTION_F9MENU = "F9MENU";
    /** The LINEPRINT action. */
    public static final String BROWSER_ACTION_LINEPRINT = "LINEPRINT";
    /** The INSERT action. */
    public static final String BROWSER_ACTION_INSERT = "INSERT";
    /** The INSERT_MODIFY action. */
    public static final String BROWSER_ACTION_INSERT_MODIFY = "INSERT_MODIFY";
    /** The MODIFY action. */
    public static final String BROWSER_ACTION_MODIFY = "MODIFY";
    /** The DELETE action. */
    public static final String BROWSER_ACTION_DELETE = "DELETE";
    /** The F10MENU action. */
    public static final String BROWSER_ACTION_F10MENU = "F10MENU";
    /** The COUNT action. */
    public static final String BROWSER_ACTION_COUNT = "COUNT";
    /** The SELMODE action. */
    public static final String BROWSER_ACTION_SELMODE = "SELMODE";
    /** The ALLMODE action. */
    public static final String BROWSER_ACTION_ALLMODE = "ALLMODE";
    /** The INVERTALL action. */
    public static final String BROWSER_ACTION_INVERTALL = "INVERTALL";
    /** The SELALL action. */
    public static final String BROWSER_ACTION_SELALL = "SELALL";
    /** The UNSELALL action. */
    public static final String BROWSER_ACTION_UNSELALL = "UNSELALL";
    /** The SELECT action. */
    public static final String BROWSER_ACTION_SELECT = "SELECT";
    /** The SELUP action. */
    public static final String BROWSER_ACTION_SELUP = "SELUP";
    /** The SELDOWN action. */
    public static final String BROWSER_ACTION_SELDOWN = "SELDOWN";
    /** The UNSELUP action. */
    public static final String BROWSER_ACTION_UNSELUP = "UNSELUP";
    /** The UNSELDOWN action. */
    public static final String BROWSER_ACTION_UNSELDOWN = "UNSELDOWN";
    /** The PRINTOUTS action. */
    public static final String BROWSER_ACTION_PRINTOUTS = "PRINTOUTS";
    /** The SELECTIONS action. */
    public static final String BROWSER_ACTION_SELECTIONS = "SELECTIONS";
    /** The SEARCHES action. */
    public static final String BROWSER_ACTION_SEARCHES = "SEARCHES";
    /** The SLOW_SEARCH action. */
    public static final String BROWSER_ACTION_SLOW_SEARCH = "SLOW_SEARCH";

    /** The CTRL_VIEW action. */
    public static final String BROWSER_ACTION_CTRL_VIEW = "CTRL_VIEW";
    /** The SELECTIONS_NEXT action. */
    public static final String BROWSER_ACTION_SELECTIONS_NEXT = "SELECTIONS_NEXT";
    /** The SELECTIONS_PREV action. */
    public static final String BROWSER_ACTION_SELECTIONS_PREV = "SELECTIONS_PREV";

    /** The IN_PLACE_MODIFY action. */
    public static final String EDITABLE_BROWSER_ACTION_IN_PLACE_MODIFY = "IN_PLACE_MODIFY";
    /** The IN_PLACE_INSERT action. */
    public static final String EDITABLE_BROWSER_ACTION_IN_PLACE_INSERT = "IN_PLACE_INSERT";

    /** The set. */
    private Record set = new Record();
    /** The profile */
    private BrowserActionProfile profile;

    /**
     * Instantiates a new browser action line.
     * 
     * @param profileName
     *            the profile name
     */
    public ConfigBrowserActionLines(String profileName) {
        // The profile is fetched once here, and every later addActionOrSet call resolves names
        // against this same profile object.
        BrowserActionProfileHolder holder = BrowserActionProfileHolder.getInstance();
        profile = holder.getActionProfile(profileName);
    }

    /**
     * Gets the actions.
     * 
     * @return the actions
     */
    public ReadOnlyRecord getActions() { return set; }

    /**
     * Checks for action.
     * 
     * @param action
     *            the action
     * 
     * @return true, if successful
     */
    public boolean hasAction(String action) { return set.hasField(action); }

    /**
     * Adds the action or set.
     * 
     * @param name
     *            the name
     * @param add
     *            true to add the actions, false to remove them
     */
    public void addActionOrSet(String name, boolean add) {
        // Set lookup comes first, so a name defined both as a set and as an action is always
        // expanded as a set. Sets may list other sets and each entry is expanded by recursion, so
        // set definitions must not form a cycle.
        ReadOnlyArray arr = profile.getActionSet(name);
        if (arr != null) {
            for (int i = 0; i < arr.getSize(); i++) {
                // Only single actions ever reach the record. A set name is never stored itself, so
                // hasAction is false for it, and removing a set removes each of its actions even
                // when another set also added them.
                addActionOrSet(arr.getString(i), add);
            }
        } else {
            BrowserActionBuilder info = profile.getActionBuilder(name);
            if (info != null) {
                // The record maps the action name to its builder. Removal drops the entry by name
                // only.
                if (add)
                    set.put(name, info);
                else
                    set.removeField(name);
            } else {
                // Entries of a set handled before an undefined name stay added or removed. Nothing
                // done earlier in the same call is undone.
                Basic.error("No definition for action or action set: " + name);
            }
        }
    }
}
