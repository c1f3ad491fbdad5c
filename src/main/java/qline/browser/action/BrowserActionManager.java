package qline.browser.action;

import qline.action.ActionInfo;
import qline.adm.ADMTableArray;
import qline.application.Application;
import qline.basics.Array;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.browser.ToolBar;
import qline.browser.action.standard.ModifyBrowserAction;
import qline.config.ConfigBrowserActionLines;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.ModalParent;
import qline.win.conductors.KeyShortcut;
import qline.win.conductors.KeyShortcutPanel;

/**
 * BrowserActionManager a browser-window-dependent class to store and accessing
 * set and run of actions.
 */

public class BrowserActionManager {
	/**
	 * bw and profile must be set before init, which reads both.
	 */
	public BrowserActionManager(BrowserTabDefBlock btdf, BrowserWindow bw) {
		this.bw = bw;
		admTableArray = Application.app.getADMTableArray(bw);
		bw.setADMId(btdf.getTabDefinitionBlock().getName());
		BrowserActionProfileHolder holder = BrowserActionProfileHolder
				.getInstance();
		profile = holder.getActionProfile(btdf.getBrowserType());
		init(btdf);
	}

	/**
	 * BrowserActionManager is for init for one ConfigBrowseActionLines and if it
	 * does not contain one particular action, it is not allowed for this
	 * BrowserWindow.
	 */
	public void init(BrowserTabDefBlock btdf) {
		// Each init starts from empty actions and protected objects, dropping anything added
		// earlier.
		protectedObjectsArray = new Array();
		actions = new Record();
		ConfigBrowserActionLines cbal = btdf.getBrowserConfigActionLines();
		ReadOnlyArray actionNames = cbal.getActions().getFields();
		// create only actions defined in cbal
		ReadOnlyArray actionValues = cbal.getActions().getValues();
		for (int i = 0; i < actionValues.getSize(); i++) {
			String name = actionNames.getString(i);
			BrowserActionBuilder info = (BrowserActionBuilder) actionValues
					.get(i);
			actions.put(name, new BuilderBasedBrowserActionInfo(info, bw));
		}
		// create a sequence of action names which are contained in actions
		// profile
		actionNamesSequence = new Array();
		// Keeps the profile's order but only the names cbal defines. A sequence of A, B, C with
		// cbal defining C and A gives A, C. Actions defined in cbal but missing from the profile
		// sequence stay in actions, so they get key shortcuts but no toolbar button.
		ReadOnlyArray fullSequence = profile.getActionNamesSequence();
		int len = fullSequence.getSize();
		for (int i = 0; i < len; i++) {
			String name = fullSequence.getString(i);
			if (actionNames.find(name) != -1) {
				actionNamesSequence.add(name);
			}
		}
	}

	/**
	 * getProfileBrowserAction returns an action which is defined in the current
	 * profile for the current BrowserWindow.
	 */
	public ActionInfo getProfileBrowserAction(String name) {
		// Builds a new info on each call. It is not stored in actions.
		return new BuilderBasedBrowserActionInfo(profile.getActionBuilder(name),
				bw);
	}

	/**
	 * addAction (String name) adds an action with a given name taken from the
	 * profile for currently running client.
	 */
	public void addAction(String name) {
		// The name must have a builder in the profile, because BuilderBasedBrowserActionInfo reads
		// the builder's help when it is constructed.
		addAction(name, profile.getActionBuilder(name));
	}

	/**
	 * addAction (String name, BrowserActionBuilder info) wraps the builder and
	 * calls addAction (name, new BuilderBasedBrowserActionInfo(info, bw)).
	 */
	public void addAction(String name, BrowserActionBuilder info) {
		addAction(name, new BuilderBasedBrowserActionInfo(info, bw));
	}

	/**
	 * addAction (String name, ActionInfo action) stores the action under the given
	 * name and appends the name to the action sequence.
	 */
	public void addAction(String name, ActionInfo action) {
		actions.put(name, action);
		actionNamesSequence.add(name);
	}

	/**
	 * setAction (String name, Runnable proc) replaces the procedure of an existing
	 * action, keeping its shortcut, icon and help.
	 */
	public void setAction(String name, Runnable proc) {
		// The name must already be present. The action keeps its place in the sequence and from
		// now on runs proc with a flush before and a refresh after.
		ActionInfo oldAction = (ActionInfo) actions.get(name);
		ActionInfo newAction = new BasicBrowserActionInfo(new BasicBrowserAction(
				proc), oldAction.getKeyShortcut(), oldAction.getIconPath(),
				oldAction.getHelp(), bw);
		actions.put(name, newAction);
	}

	/**
	 * overwriteAction (String name, Runnable proc, KeyShortcut newKeyShortcut, String newIconPath, String newHelp)
	 * allows members to be set null if no change should be done.
	 */
	public void overwriteAction(String name, Runnable proc,
			KeyShortcut newKeyShortcut, String newIconPath, String newHelp) {
		ActionInfo oldAction = (ActionInfo) actions.get(name);
		KeyShortcut keyShortcut = oldAction.getKeyShortcut();
		String iconPath = oldAction.getIconPath();
		String help = oldAction.getHelp();
		// A null argument keeps the old value, so shortcut, icon or help can be replaced but not
		// cleared. proc is always replaced.
		if (newKeyShortcut != null) {
			keyShortcut = newKeyShortcut;
		}
		if (newIconPath != null) {
			iconPath = newIconPath;
		}
		if (newHelp != null) {
			help = newHelp;
		}
		ActionInfo newAction = new BasicBrowserActionInfo(new BasicBrowserAction(
				proc), keyShortcut, iconPath, help, bw);
		actions.put(name, newAction);
	}

	public void removeAction(String name) {
		actions.removeField(name);
		actionNamesSequence.remove(name);
	}

	public void fillToolBar(ToolBar toolbar) {
		// Buttons follow the sequence order. Actions without an icon get no button.
		for (int i = 0; i < actionNamesSequence.getSize(); i++) {
			ActionInfo action = getActionInfo(actionNamesSequence.getString(i));
			if (action.getIconPath() != null) {
				toolbar.addButton(action.getAction(), action.getIconPath());
			}
		}
	}

	public void fillKeyPanel(KeyShortcutPanel keys) {
		// contains already selected actions
		ReadOnlyArray actionNames = actions.getFields();
		for (int i = 0; i < actionNames.getSize(); i++) {
			ActionInfo action = (ActionInfo) actions.get(actionNames.getString(i));
			if (action.getAction().isEnabled()) {
				addKeyShortcut(action, keys);
			}
		}
	}

	private void addKeyShortcut(ActionInfo action, KeyShortcutPanel keys) {
		KeyShortcut keyShortcut = action.getKeyShortcut();
		if (keyShortcut != null) {
			keys.add(keyShortcut, action.getAction());
		}
	}

	private void removeKeyShortcut(ActionInfo action, KeyShortcutPanel keys) {
		KeyShortcut keyShortcut = action.getKeyShortcut();
		if (keyShortcut != null) {
			keys.remove(keyShortcut);
		}
	}

	/**
	 * hasAction (String name) returns true if exists an action with given name.
	 */
	public boolean hasAction(String name) {
		return (actions.hasField(name));
	}

	public ActionInfo getActionInfo(String name) {
		return ((ActionInfo) actions.get(name));
	}

	/**
	 * set the enabled/disabled state of actions belonging to a set to the given
	 * value. Actions not belonging in the set are not modified.
	 */
	private void setActionsEnabled(String setName, boolean enabled,
			KeyShortcutPanel keys) {
		ReadOnlyArray modifySet = profile.getActionSet(setName);
		// Only actions that are both in the sequence and in the named set are changed.
		for (int i = 0; i < actionNamesSequence.getSize(); i++) {
			String name = actionNamesSequence.getString(i);
			if (modifySet.find(name) != -1) {
				ActionInfo action = (ActionInfo) actions.get(name);
				action.getAction().setEnabled(enabled);
				if (enabled) {
					addKeyShortcut(action, keys);
				} else {
					removeKeyShortcut(action, keys);
				}
			}
		}
	}

	public void setSelectedMode(boolean enabled, KeyShortcutPanel keys) {
		if (selectedMode == enabled) {
			return;
		}
		// While it is true, setReadOnly records the state but leaves the modify set as it is.
		// Switching it off applies the recorded read-only state.
		selectedMode = enabled;
		if (!selectedMode) {
			setActionsEnabled(BrowserActionProfile.SET_MODIFY, !readOnly, keys);
		}
	}

	/**
	 * BrowserActionManager uses a readOnly state of this BrowserWindow to manage
	 * their actions, ie the modify set is disabled in the read-only mode.
	 */
	public void setReadOnly(boolean state, KeyShortcutPanel keys) {
		// Both flags start false, so a first setReadOnly(false) returns here and leaves the
		// actions as built.
		if (readOnly == state) {
			return;
		}
		readOnly = state;
		if (selectedMode) {
			return;
		}
		setActionsEnabled(BrowserActionProfile.SET_MODIFY, !readOnly, keys);
	}

	/**
	 * returns the protected objects of this manager.
	 */
	public ReadOnlyArray getProtectedObjects() {
		return (protectedObjectsArray);
	}

	/**
	 * BrowserActionManager can run a RecordEdit window, so action which run such
	 * RecordEdit window can use it to do so.
	 */
	public Pair runRecordEdit(Record tableRec, boolean readonly, int status,
			RecordEditTabDefBlock recdef, ModalParent mp) {
		// Uses the MODIFY builder from the window's current config and makes a fresh instance on
		// each call. Its class must be a ModifyBrowserAction.
		ConfigBrowserActionLines cbal = bw.getBrowserTabDefBlock()
				.getBrowserConfigActionLines();
		BrowserActionBuilder info = (BrowserActionBuilder) cbal.getActions()
				.get("MODIFY");
		BrowserAction ba = info.getAction();
		ModifyBrowserAction mba = (ModifyBrowserAction) ba;
		return (mba.runRecordEdit(tableRec, readonly, status, recdef, bw
				.getParentRelationData(), mp, bw));
	}

	private Array actionNamesSequence;

	private BrowserActionProfile profile;

	private boolean readOnly = false;

	private boolean selectedMode = false;

	/**
	 * A Record of actions for this client. The key is the name of the action
	 * and value is ActionInfo.
	 */
	private Record actions;

	private ADMTableArray admTableArray;

	private BrowserWindow bw;

	private Array protectedObjectsArray;

	private String profileName;

}
