/*
 * Holds a toolbar's settings in two pairs of Params: the live items and properties used by
 * Toolbar, and temporary copies edited by the settings window. The fixed items and the header
 * defaults come from the menu's tab definition block named after the toolbar. User items and
 * properties are stored in the params engine under "toolbar-" plus the toolbar name, in local or
 * shared storage as isLocal chooses. The constructor fills both pairs from the same stored entry.
 * acceptChanges writes the temporary pair and then reloads the live pair from storage, so the live
 * Params change only by way of the store. cancelChanges reloads the temporary pair, which drops
 * any edits.
 */
package qline.toolbar;

import qline.application.Application;
import qline.application.ParamsEngine;
import qline.basics.Array;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Point;
import qline.win.Win;
import qline.win.layout.SerialPanel;

/**
 * Podstawowy predefiniowany zestaw funkcjonalnoœci zwi¹zanych z ustawieniami dla 
 * toolbaru.
 */
public class ToolbarConfigManager {

	/**
	 * Storage key is NAME_PREFIX + "-" + toolbarName; a toolbar named "main" is kept under
	 * "toolbar-main".
	 */
	static final String NAME_PREFIX="toolbar";
	static final String NAME_ITEMS="items";
	static final String NAME_PROPERTIES="properties";
	
	static final String DEFAULT_TOOLBAR_TITLE=Application.app.translate("QLINE", "Pasek narz\u0119dziowy");
	static final int DEFAULT_ICON_SIZE=48;
	static final int DEFAULT_ORIENTATION=SerialPanel.VERT;
	static final boolean DEFAULT_VISIBLE_LABELS=false;
	static final Font DEFAULT_LABELS_FONT=Win.DEFAULT_FONT;
	static final String DEFAULT_ICON="icon/qn-toolbar/default.gif";
	
	static final String FIELD_ICON_SIZE="ICON_SIZE";
	static final String FIELD_ORIENTATION="ORIENTATION";
	static final String FIELD_FONT_NAME="FONT_NAME";
	static final String FIELD_FONT_SIZE="FONT_SIZE";
	static final String FIELD_VISIBLE_LABELS="VISIBLE_LABELS";
	static final String FIELD_VISIBLE_TITLE="VISIBLE_TITLE";
	static final String FIELD_CUSTOM_FONT="CUSTOM_FONT";
	static final String FIELD_POSX="POSX";
	static final String FIELD_POSY="POSY";
	static final String TAB_WITH_FONT_LIST="TOOLBAR_PROPERTIES_EDIT";

	/**
	 * The stored ORIENTATION value is an index into this array: 0 gives VERT, 1 gives HORIZ.
	 */
	static final int ORIENTATIONS[]={SerialPanel.VERT, SerialPanel.HORIZ};
	
	private String toolbarTitle;
	private String toolbarName;
	private Param items; // Array<ToolbarItem>
	private boolean propertiesButton;
	private Param properties; // ReadOnlyRecord
	/**
	 * loadConfig builds new Arrays and ToolbarItems on each call, so the temporary pair never
	 * shares objects with the live pair.
	 */
	private Param tmpItems=new Param(new Array());
	private Param tmpProperties=new Param(new Record());
	/**
	 * Fixed items are loaded once in the constructor and saveConfig never writes them.
	 */
	private Array constItems;
	private boolean isLocal;
	
	public ToolbarConfigManager(String toolbarName, Param items, Param properties, boolean isLocal) {
		this.toolbarName=toolbarName;
		this.items=items;
		this.properties=properties;
		this.isLocal=isLocal;

		TabDefinitionBlock tdb=Application.app.getConfigHolder().getMenuHolder().getTabDefinitionBlock(toolbarName);
		ReadOnlyRecord menuConfig;
		if (tdb==null) menuConfig=new Record();
		else menuConfig=tdb.getHeaderRec();
		toolbarTitle=menuConfig.getString("TITLE", DEFAULT_TOOLBAR_TITLE);
		// Only an explicit false hides the properties button; a missing value keeps it visible.
		Boolean propB=(Boolean)menuConfig.get("PROPERTIES_BUTTON");
		if (propB!=null && propB==false) propertiesButton=false;
		else propertiesButton=true;
		loadConstItems();
		// Both pairs start from the same stored entry, so the temporary copies begin equal to the
		// live settings.
		loadConfig(items, properties);
		loadConfig(tmpItems, tmpProperties);
	}
	
	public boolean getVisiblePropertiesButton() {
		return propertiesButton;
	}
	
	public String getTitle() {
		return toolbarTitle;
	}
	public Param getItems() {
		return items;
	}

	public Param getTmpItems() {
		return tmpItems;
	}
	
	public Param getProperties() {
		return properties;
	}
	
	public Param getTmpProperties() {
		return tmpProperties;
	}
	
	public boolean getVisibleLabels() {
		return properties.getRecord().getInt(FIELD_VISIBLE_LABELS, 1)!=0;
	}
	
	public boolean getVisibleTitle() {
		// The 0 fallback applies only to records that lack the field; records built by
		// getDefaultProperties always carry it.
		return properties.getRecord().getInt(FIELD_VISIBLE_TITLE, 0)!=0;
	}
	
	public int getOrientation() {
		// The stored value must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
		return ORIENTATIONS[properties.getRecord().getInt(FIELD_ORIENTATION, 0)];
	}
	
	public Dimension getIconDimension() {
		return new Dimension(getIconSize(), getIconSize());
	}
	
	public Point getDefPoint() {
		ReadOnlyRecord r=properties.getRecord();
		return new Point(r.getInt(FIELD_POSX, 0), r.getInt(FIELD_POSY, 0));
	}
	
	public int getIconSize() {
		// No fallback is given here; records built by getDefaultProperties always include
		// ICON_SIZE (48 when the menu header has none).
		return properties.getRecord().getInt(FIELD_ICON_SIZE);
	}
	
	public Font getFont() {
		// The stored font fields are not read here. The size is 80% of the default font size,
		// truncated; a size of 12 gives 9.6, then 9.
		return new Font(Win.SANS_SERIF_FONT, 0, (int)(Win.DEFAULT_FONT_SIZE*0.8));
	}
	
	private void loadConstItems() {
		constItems=new Array();
		TabDefinitionBlock tdb=Application.app.getConfigHolder().getMenuHolder().getTabDefinitionBlock(toolbarName);
		if (tdb==null) return;
		// Items keep the order of getOrderedTableFields, and each is built from its own table
		// line.
		ReadOnlyArray ids=tdb.getOrderedTableFields();
		for(int i=0; i<ids.getSize(); i++) {
			ConfigTableLine ctl=tdb.getTableLine(ids.getString(i));
			constItems.add(new ToolbarItem(tdb, ctl));
		}
	}
	
	public ReadOnlyArray getConstItems() {
		return constItems;
	}

	/**
	 * Both Params get new objects, so a caller still holding the old Array or Record sees none of
	 * the later values.
	 */
	public void loadConfig(Param cItems, Param cProperties) {
		ParamsEngine pe=Application.app.getParamsEngine();
		ReadOnlyRecord r=(ReadOnlyRecord)pe.get(NAME_PREFIX+"-"+toolbarName, isLocal);
		if (r!=null) {
			// A stored entry without a properties section falls back to menu defaults, while its
			// items still load.
			ReadOnlyRecord ror=r.getRecord(NAME_PROPERTIES);
			ReadOnlyRecord propsRec;
			if (ror==null) {
				propsRec=new Record(getDefaultProperties());
			} else {
				propsRec=new Record(ror);
			}
			Array itemsInConfig=new Array(r.getArray(NAME_ITEMS));
			Array newItems=new Array();
			if (itemsInConfig!=null) {
				for(int i=0; i<itemsInConfig.getSize(); i++) {
					newItems.add(new ToolbarItem((ReadOnlyRecord)itemsInConfig.get(i)));
				}
			} 
			cItems.set(newItems);
			cProperties.set(propsRec);
		} else {
			// With nothing stored properties are reset to defaults and cItems is emptied.
			ReadOnlyRecord propsRec=new Record(getDefaultProperties());
			cItems.set(new Array());
			cProperties.set(propsRec);
		}
	}
	
	/**
	 * Each item is saved as its getConfig record and the properties record is saved as given. The
	 * key is removed and then put again, so the whole entry is replaced.
	 */
	public void saveConfig(Param cItems, Param cProperties) {
		ParamsEngine pe=Application.app.getParamsEngine();
		Record r=new Record();
		r.put(NAME_PROPERTIES, (ReadOnlyRecord)cProperties.get());
		Array currentItems=(Array)cItems.get();
		Array itemsInConfig=new Array();
    	for(int i=0; i<currentItems.getSize(); i++) {
    		itemsInConfig.add(((ToolbarItem)currentItems.get(i)).getConfig());
    	}
		r.put(NAME_ITEMS, itemsInConfig);
		pe.remove(NAME_PREFIX+"-"+toolbarName, isLocal);
		pe.put(NAME_PREFIX+"-"+toolbarName, r, isLocal);
	}

	/**
	 * Builds defaults from the menu header record. POS sets POSX and POSY, or 0 and 0 when it is
	 * absent. ICON_SIZE falls back to 48. SUBTITLES and TITLEBAR count as on unless they are
	 * explicitly false, so a header with only TITLEBAR=false gives labels 1 and title 0.
	 */
	private ReadOnlyRecord getDefaultProperties() {
		TabDefinitionBlock tdb=Application.app.getConfigHolder().getMenuHolder().getTabDefinitionBlock(toolbarName);
		ReadOnlyRecord menuConfig;
		if (tdb==null) menuConfig=new Record();
		else menuConfig=tdb.getHeaderRec();
		Record r=new Record();
		
		int x, y;
		Point p=(Point)menuConfig.get("POS");
		if (p!=null) {
			x=p.getX();
			y=p.getY();
		} else {
			x=0;
			y=0;
		}
		r.put(FIELD_POSX, x);
		r.put(FIELD_POSY, y);

		r.put(FIELD_ICON_SIZE, menuConfig.getInt("ICON_SIZE", DEFAULT_ICON_SIZE));
		
		Boolean vert=(Boolean)menuConfig.get("VERTICAL");
		if (vert!=null && vert==true) {
			r.put(FIELD_ORIENTATION, 1);
		} else r.put(FIELD_ORIENTATION, 0);
		
		Boolean subtitles=(Boolean)menuConfig.get("SUBTITLES");
		if (subtitles!=null && subtitles==true) {
			r.put(FIELD_VISIBLE_LABELS, 1);
		} else if (subtitles==null) {
			r.put(FIELD_VISIBLE_LABELS, 1);
		} else r.put(FIELD_VISIBLE_LABELS, 0);

		Boolean titlebar=(Boolean)menuConfig.get("TITLEBAR");
		if (titlebar!=null && titlebar==true) {
			r.put(FIELD_VISIBLE_TITLE, 1);
		} else if (titlebar==null) {
			r.put(FIELD_VISIBLE_TITLE, 1);
		} else r.put(FIELD_VISIBLE_TITLE, 0);
		
		return r;
	}

	/**
	 * Only the temporary copy changes; the live toolbar sees it after acceptChanges.
	 */
	public void setProperties(ReadOnlyRecord r) {
		tmpProperties.set(new Record(r));
	}
	
	public void acceptChanges() {
		// Saving must come first, so that the reload reads the new values back.
		saveConfig(tmpItems, tmpProperties);
		loadConfig(items, properties);
	}
	
	public void cancelChanges() {
		loadConfig(tmpItems, tmpProperties);
	}

	
}
