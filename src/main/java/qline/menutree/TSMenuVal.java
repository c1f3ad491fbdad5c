/*
 * Value carried by a menu tree node: a config table line for an entry and, for a menu, that menu's
 * tab definition block.
 */
package qline.menutree;

import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;

public class TSMenuVal {
	private ConfigTableLine ctl;
	private TabDefinitionBlock tdb;
	private boolean menu;
	public TSMenuVal() {
		menu = false;
	}
	public boolean isMenu() {return menu;}
	public void setCTL(ConfigTableLine ctl) {this.ctl = ctl;}
	/**
	 * Only this setter turns the menu flag on.
	 */
	public void setTDB(TabDefinitionBlock tdb) {this.menu = true; this.tdb = tdb;}
	public ConfigTableLine getCTL() {return ctl;}
	public TabDefinitionBlock getTDB() {return tdb;}
}
