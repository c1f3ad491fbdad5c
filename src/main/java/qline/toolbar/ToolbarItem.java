/*
 * ToolbarItem holds the data of one toolbar button: icon path, label, default label, tooltip text,
 * button id, and the tab definition block and tab id that the button opens. An item can be built
 * from a launcher tree element, from an old item rebound to a new tree element, from a config
 * table line, or from a stored record. getConfig writes a record with the same field keys that the
 * record constructor reads, so saved items can be rebuilt later. launch turns the item into a
 * MenuAction and runs it.
 */
package qline.toolbar;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableFieldHELP;
import qline.config.ConfigTableFieldICON;
import qline.config.ConfigTableFieldID;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.menu.MenuAction;
import qline.menutree.LauncherTreeElement;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

/**
 * Element paska narzędziowego (przycisk).
 * Przycisk ma swój identyfikator - id, oraz identyfikator elementu drzewa,
 * połączonego z przyciskiem - launchTabId.
 */
public class ToolbarItem {
	/**
	 * These keys are shared by getConfig and the ReadOnlyRecord constructor, so renaming one makes
	 * stored settings unreadable under the old name.
	 */
	static final String FIELD_PICTURE = "PICTURE";
	static final String FIELD_DEF_NAME = "DEF_NAME";
	static final String FIELD_NAME = "NAME";
	static final String FIELD_HELP_TEXT = "HELP_TEXT";
	static final String FIELD_LAUNCH_TAB = "LAUNCH_TAB";
	static final String FIELD_LAUNCH_TAB_ID = "LAUNCH_TAB_ID";
	static final String FIELD_ID = "ID";
	
	/**
	 * Domyślny rozmiar ikony.
	 */
	static final int DEFAULT_ICON_SIZE = 48;
	
	/**
	 * Nazwa ikony.
	 */
	private String pictureName;
	
	/**
	 * Tekst przycisku.
	 */
	private String name;
	
	/**
	 * Domyślny tekst przycisku.
	 */
	private String defName;
	
	/**
	 * Tekst podpowiedzi do przycisku.
	 */
	private String helpText;
	
	/**
	 * Identyfikator przycisku.
	 */
	private String id;
	
	/**
	 * Identyfikator elementu drzewa, do którego odwołuje się ten przycisk.
	 */
	private String launchTabId;
	
	/**
	 * Can stay null when a stored record has no LAUNCH_TAB value; getConfig then leaves that key
	 * out.
	 */
	private TabDefinitionBlock launchTab;
	
	/**
	 * Dwa elementy uznaje się za równe, jeżeli:
	 * <ul>
     * <li> Mają tę samą ikonę
     * <li> Wskazują na to samo okno
     * <li> Mają tę samą nazwę
     * <li> Mają to samo id
     * </ul>
	 */
	@Override
	public boolean equals(Object o) {
		// Also returns false for null, since instanceof is false for null.
		if ( !(o instanceof ToolbarItem) ) {
			return false;
		}
		ToolbarItem ti = (ToolbarItem)o;
		// defName and helpText are not compared, so items differing only in those count as equal.
		// ToolbarItemList.find and replace rely on this. Every compared field must be equal, or null on
		// both sides.
		if (Basic.equals(this.pictureName, ti.pictureName) &&
			Basic.equals(this.launchTab, ti.launchTab) &&
			Basic.equals(this.launchTabId, ti.launchTabId) &&
			Basic.equals(this.name, ti.name) &&
			Basic.equals(this.id, ti.id) ) {
			return true;
		}
		return false;
	}

	public void launch(ModalParent mp, Window window) throws InvalidActionException {
		MenuAction a;
		// Any Throwable thrown while building the MenuAction becomes an InvalidActionException
		// carrying this item, which ToolbarWindow.launch answers with reportInvalidAction.
		try {
			a =
				new MenuAction(
						launchTabId,
						launchTab,
						mp,
						window
				);
			if (a == null) {
				Basic.error("Invalid MenuAction!");
			}
		} catch (Throwable t) {
			throw new InvalidActionException(this);
		}
		// run is outside the try, so failures while running the action are not turned into
		// InvalidActionException.
		a.run();
	}

	public String getId() {
		return id;
	}
	
	/**
	 * The icon always starts as the default path. A null or empty help text falls back to the
	 * element name; for example, name "Orders" with help "" gives the tooltip "Orders".
	 */
	public ToolbarItem(LauncherTreeElement lte) {
		String launchTabName = lte.getLaunchTabName();
		this.launchTab =
			Application.app.getConfigHolder().getMenuHolder()
				.getTabDefinitionBlock(launchTabName);
		this.launchTabId = lte.getLaunchTabId();
		this.id = lte.getUniqName();
		this.name = lte.getName();
		this.defName = lte.getName();
		this.pictureName = "icon/qn-toolbar/default.gif";
		this.helpText = lte.getHelpText();
		if (this.helpText == null || this.helpText.equals("")) {
			this.helpText = this.defName;
		}
	}

	/**
	 * Calls this(lte) first and then overwrites the label and icon, so a user's custom text and
	 * picture survive rebinding. The id, launch tab, default label and help text come from the new
	 * element.
	 */
	public ToolbarItem(ToolbarItem ti, LauncherTreeElement lte) {
		this(lte);
		this.name = ti.name;
		this.pictureName  = ti.pictureName;
	}
	
	/**
	 * The ID column's value serves as both the button id and launchTabId. A missing NAME column
	 * gives the label "".
	 */
	public ToolbarItem(TabDefinitionBlock tab, ConfigTableLine ctl) {
		launchTab = tab;
		id = 
			((ConfigTableFieldID)ctl.getColumn("ID")).getId();
        launchTabId = id;
        
        ConfigTableFieldNAME ctfName =
        	(ConfigTableFieldNAME)ctl.getColumn("NAME");
        if ( ctfName == null ) {
        	this.name = "";
        } else {
        	this.name = ctfName.getName();
        }
        
        this.defName = this.name;
        
        ConfigTableFieldHELP ctfHelp =
        	(ConfigTableFieldHELP)ctl.getColumnOrDefault("HELP");
        if (ctfHelp == null) {
        	this.helpText = "";
        } else {
        	this.helpText = ctfHelp.getText();
        }
        // An empty help text falls back to defName, so the tooltip shows the label.
        if (this.helpText.equals("")) {
        	this.helpText = this.defName;
        }
        
        ConfigTableFieldICON ctfIcon =
        	(ConfigTableFieldICON)ctl.getColumnOrDefault("ICON");
        // Without an ICON column, pictureName stays null. The other constructors always set a
        // default path.
        if (ctfIcon != null) {
        	this.pictureName = ctfIcon.getName();	
        }
	}
	
	/**
	 * The second getString argument is the fallback. The label and the help text fall back to
	 * defName, which itself falls back to "".
	 */
	public ToolbarItem(ReadOnlyRecord r) {
		String launchTabName = r.getString(FIELD_LAUNCH_TAB);
        if (launchTabName != null) {
        	this.launchTab =
        		Application.app.getConfigHolder().getMenuHolder()
        			.getTabDefinitionBlock(launchTabName);
        }
        this.launchTabId = r.getString(FIELD_LAUNCH_TAB_ID);
        this.id = r.getString(FIELD_ID);
        this.defName = r.getString(FIELD_DEF_NAME, "");
        this.name = r.getString(FIELD_NAME, defName);
        this.pictureName = r.getString(FIELD_PICTURE,
        		"icon/qn-toolbar/default.gif");
        this.helpText = r.getString(FIELD_HELP_TEXT, defName);
	}
	
	/**
	 * Produces the record that the ReadOnlyRecord constructor consumes. ToolbarItemListComponent
	 * shows it in the record editor and rebuilds the item from the edited result.
	 */
	public FinalRecord getConfig() {
		Record r = new Record();
        r.put(FIELD_ID, this.id);
        if (launchTab != null) {
        	r.put(FIELD_LAUNCH_TAB, launchTab.getName());
        }
        r.put(FIELD_LAUNCH_TAB_ID, launchTabId);
        r.put(FIELD_NAME, name);
        r.put(FIELD_PICTURE, this.pictureName);
        r.put(FIELD_DEF_NAME, this.defName);
        r.put(FIELD_HELP_TEXT, this.helpText);
        return r.makeFinal();		
	}

	public String getPictureName() {
		return pictureName;
	}
	
	/**
	 * Returns the possibly customised label, not defName.
	 */
	public String getText() {
		return name;
	}
	
	public String getHelpText() {
		return helpText;
	}
	
}
