/*
 * Builds and keeps, for each button field of a record-edit tab definition, the info the button
 * needs: its action, Ctrl shortcut, icon, help text and always-active flag. initActions walks
 * every table field and keeps only those whose MASK is a browser button. For each, it takes the
 * action from the mask's additional parameters, else from an EVH column, else an empty
 * NullButtonFieldAction, and stores the result under the field ID. addDefaultActionInfo then
 * merges a default into what is stored, filling only null parts, and getActionInfo reads the
 * stored entry.
 */
package qline.recordedit;


import qline.basics.Action;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableFieldEVH;
import qline.config.ConfigTableFieldHELP;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldSHORTCUT;
import qline.config.ConfigTableLine;
import qline.recordedit.action.BasicButtonFieldActionInfo;
import qline.recordedit.action.ButtonFieldAction;
import qline.recordedit.action.ButtonFieldActionInfo;
import qline.recordedit.action.FieldAssociatedAction;
import qline.recordedit.action.NullButtonFieldAction;
import qline.recordedit.action.ProcButtonFieldAction;
import qline.recordedit.action.VocFieldAssociatedAction;
import qline.win.conductors.KeyShortcut;
import qline.scm.Input;

public class RecordEditButtonFieldActionManager
	{
	/**
	 * Supplies the tab definition block and the button labels, help texts and shortcut columns
	 * that initActions reads.
	 */
	private RecordEditTabDefBlock retdb;

	private RecordEditFieldAssociatedActionManager fldactmgr;

	@SuppressWarnings("unused")
	private Object param;

	/**
	 * Maps each field ID to its ButtonFieldActionInfo; filled by initActions and
	 * addDefaultActionInfo, read by getActionInfo.
	 */
	private Record actions;

	private RecordEditWindow recEdit;

	public RecordEditButtonFieldActionManager(RecordEditTabDefBlock retdb, RecordEditFieldAssociatedActionManager fldactmgr, RecordEditWindow recEdit)
		{
		this.retdb = retdb;
		this.fldactmgr = fldactmgr;
		this.recEdit = recEdit;
		this.actions = new Record();
		}

	/**
	 * True only for the exact, case-sensitive IDs OK, NEXT and CANCEL.
	 */
	public boolean isDefault(String fieldID)
		{
		if (fieldID.equals("OK"))
			return true;
		if (fieldID.equals("NEXT"))
			return true;
		if (fieldID.equals("CANCEL"))
			return true;
		return false;
		}

	/**
	 * Builds infos only for fields whose MASK column exists and equals MASK_BROWSERBUTTON. Other fields get no
	 * entry.
	 */
	void initActions()
		{
		final ConfigRecordEditButtons buttons = this.retdb.getButtons();
		final ReadOnlyArray fields = this.retdb.getTabDefinitionBlock().getAllTableFields();
		// für alle Felder:
		for (int i = 0; i < fields.getSize(); i++)
			{
			final String fieldId = fields.getString(i);
			final ConfigTableLine ctl = this.retdb.getTabDefinitionBlock().getTableLine(fieldId);
			final ConfigTableFieldMASK ctft = (ConfigTableFieldMASK) ctl.getColumnOrDefault("MASK");
			if (ctft == null)
				continue; // Feld ignorieren
			// nur Button-Felder
			if (ctft.getMask() != ConfigTableFieldMASK.MASK_BROWSERBUTTON)
				continue;
			final ButtonFieldAction bfa = this.createAction(fieldId, ctl);
			if (bfa == null && isDefault(fieldId) == false)
				continue;

			// Mask parameters without an additional record fall back to FinalRecord.ZERO, so the
			// ALWAYSACTIVE and ICON lookups below need no null check.
			ReadOnlyRecord rec = (ReadOnlyRecord) ctft.getAdditionalParam();
			if (rec == null)
				rec = FinalRecord.ZERO;

			final String name = buttons.getLabel(fieldId, this.retdb.getTabDefinitionBlock());
			final ConfigTableFieldHELP helpObj = this.retdb.getHelp(fieldId);
			String help = null;
			if (helpObj != null)
				help = helpObj.getText();

			final ConfigTableFieldSHORTCUT ctfs = this.retdb.getShortCutElement(fieldId);
			KeyShortcut keyShortcut = null;
			String shortcutLabel = null;
			if (ctfs != null)
				{
				// The shortcut is always Ctrl plus the configured key; help "Save" with shortcut
				// label "S" becomes "Save (CTRL+S)", while a field with no HELP entry keeps null
				// help even when it has a shortcut.
				keyShortcut = new KeyShortcut(Input.CTRL_MASK, ctfs.getVKKey());
				shortcutLabel = ctfs.getShortcutLabel();
				if (help != null)
					help = help + " (CTRL+" + ctfs.getShortcutLabel() + ")";
				}
			// Only the exact string TRUE turns this on; a missing key or "true" gives false.
			final boolean alwaysActive = rec.getString("ALWAYSACTIVE", "FALSE").equals("TRUE");
			if (bfa != null)
				bfa.setParams(this.recEdit, rec.makeFinal());
			// A default button with no action of its own is stored with none, so that
			// addDefaultActionInfo gives it the default one.
			final Action action = bfa instanceof NullButtonFieldAction && isDefault(fieldId) ? null : new Action(bfa, true, name);
			this.addActionInfo(fieldId, new BasicButtonFieldActionInfo(action, keyShortcut, rec.getString("ICON"), help, alwaysActive, shortcutLabel));
			}
		}

	/**
	 * Each of action, shortcut, shortcut label, help and icon comes from defaultInfo only where
	 * the stored info has null; with no stored info the default is stored whole. Call this after
	 * initActions, because initActions replaces any entry for the same field.
	 */
	void addDefaultActionInfo(String fieldId, ButtonFieldActionInfo defaultInfo)
		{
		final ButtonFieldActionInfo oldInfo = (ButtonFieldActionInfo) this.actions.get(fieldId);
		if (oldInfo == null)
			{
			this.addActionInfo(fieldId, defaultInfo);
			}
		else
			{
			Action action = oldInfo.getAction();
			KeyShortcut shortCut = oldInfo.getKeyShortcut();
			String shortCutLabel = oldInfo.getKeyShortcutLabel();
			String help = oldInfo.getHelp();
			String iconPath = oldInfo.getIconPath();
			if (shortCut == null)
				shortCut = defaultInfo.getKeyShortcut();
			if (shortCutLabel == null)
				shortCutLabel = defaultInfo.getKeyShortcutLabel();
			if (action == null)
				action = defaultInfo.getAction();
			if (help == null)
				help = defaultInfo.getHelp();
			if (iconPath == null)
				iconPath = defaultInfo.getIconPath();
			// The name travels in the action; alwaysActive is the stored one, which the default
			// never overrides.
			final ButtonFieldActionInfo info = new BasicButtonFieldActionInfo(action, shortCut, iconPath, help, oldInfo.isAlwaysActive(), shortCutLabel);
			this.addActionInfo(fieldId, info);
			}
		}

	/**
	 * Replaces any earlier info for the same field.
	 */
	void addActionInfo(String fieldId, ButtonFieldActionInfo info)
		{
		this.actions.put(fieldId, info);
		}

	/**
	 * Returns null for fields that are not button fields or never got an info.
	 */
	public ButtonFieldActionInfo getActionInfo(String fieldId)
		{
		return (ButtonFieldActionInfo) this.actions.get(fieldId);
		}

	/**
	 * Tries the mask's own definition first, then an EVH column, and falls back to a
	 * NullButtonFieldAction, so the result is never null.
	 */
	private ButtonFieldAction createAction(String fieldId, ConfigTableLine ctl)
		{
		ButtonFieldAction bfa = this.createWithDefinition(ctl);
		if (bfa == null)
			bfa = this.createWithEVH(fieldId, ctl);
		if (bfa == null)
			bfa = new NullButtonFieldAction();
		return bfa;
		}

	private ButtonFieldAction createWithDefinition(ConfigTableLine ctl)
		{
		// The caller has already checked that this MASK column exists.
		final ConfigTableFieldMASK ctft = (ConfigTableFieldMASK) ctl.getColumnOrDefault("MASK");
		Runnable bfa = null;

		final ReadOnlyRecord addParam = (ReadOnlyRecord) ctft.getAdditionalParam();
		if (addParam == null)
			return null;
		// Any one of the keys ACTION, METHOD or MENUACTION is enough for the mask to build the
		// action itself.
		if (addParam.get("ACTION") != null || addParam.get("METHOD") != null || addParam.get("MENUACTION") != null)
			return ctft.createButtonFieldAction();
		return null;
		}

	private ButtonFieldAction createWithEVH(String fieldId, ConfigTableLine ctl)
		{
		final ConfigTableFieldEVH evh = (ConfigTableFieldEVH) ctl.getColumnOrDefault("EVH");
		if (evh != null)
			{
			// The field's EVH action is given the edit window's field control manager and wrapped
			// so it can serve as a button action.
			final FieldAssociatedAction vocAction = new VocFieldAssociatedAction(fieldId);
			vocAction.setManagers(this.recEdit.fldmgr);
			return new ProcButtonFieldAction(vocAction);
			}
		return null;
		}
	}
