/*
 * Builds a tree of LauncherTreeElement objects from the structure TreeStructGenerator produces for
 * one menu name, and can open the properties window for it. Menu nodes become "MENU" elements
 * whose children follow the order of getKeys, and item nodes are filled from the columns of their
 * configuration line. Each element gets a name from a counter in this manager.
 */
package qline.menutree;

import qline.basics.FinalArray;
import qline.basics.TreeStruct;
import qline.config.ConfigTableFieldACTION;
import qline.config.ConfigTableFieldHELP;
import qline.config.ConfigTableFieldICON;
import qline.config.ConfigTableFieldID;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;

/**
 * Builds the menu tree of {@link LauncherTreeElement}s from the configuration
 * and creates the properties window for it.
 * 
 */
public class MenuTreeManager {
  private MTElementsPropertiesManager properties;
  /**
   * Never reset, so names stay unique across every tree this instance builds.
   */
  private int uniqNameNumber = 0;
  private String menuName;

  public MenuTreeManager(MTElementsPropertiesManager properties, String menuName) {
    this.properties = properties;
    this.menuName = menuName;
  }

  public MTElementsPropertiesWindow getPropertiesWindow() {
    // getRoot runs twice, giving two separate trees with disjoint names: one for the element tab
    // and one for the type tab.
    return new MTElementsPropertiesWindow(properties, getRoot(), getRoot());
  }

  private String getUniqName() {
    // The root takes its name before recursing into children: for a menu with two items, the root
    // gets tree-element_0 and the items get 1 and 2.
    return "tree-element_" + (uniqNameNumber++);
  }

  public LauncherTreeElement getRoot() {
    return createTree(menuName);
  }

  private LauncherTreeElement createTree(String menuName) {
    return fromTreeStruct(TreeStructGenerator.createTree(menuName), null);
  }

  private LauncherTreeElement fromTreeStruct(TreeStruct t, TabDefinitionBlock tab) {
    TSMenuVal v = (TSMenuVal) t.getValue();
    if (v.isMenu()) {
      // The menu's own tab block is passed to each child, so items record the menu they came from;
      // the top call passes null.
      TabDefinitionBlock myTab = v.getTDB();
      myTab.getName();
      // Title from the header entry TITLE, with "Menu" passed as the fallback value.
      String name = myTab.getHeaderStringEntry("TITLE", "Menu");

      LauncherTreeElement m = new LauncherTreeElement(getUniqName(), name, "MENU", "", "", properties);

      FinalArray keys = t.getKeys();
      for (int i = 0; i < keys.getSize(); i++) {
        m.addChild(fromTreeStruct(t.getChild(keys.get(i)), myTab));
      }
      return m;
    } else {
      ConfigTableLine ctl = v.getCTL();
      // ID, NAME and ACTION are read without null checks, and the ACTION id becomes the element
      // type.
      String id = ((ConfigTableFieldID) ctl.getColumn("ID")).getId();
      String name = ((ConfigTableFieldNAME) ctl.getColumn("NAME")).getName();
      String type = ((ConfigTableFieldACTION) ctl.getColumn("ACTION")).getId();
      String helpText = "";
      // HELP and ICON are optional columns; when absent, help text and picture stay empty.
      ConfigTableFieldHELP ctfh = (ConfigTableFieldHELP) ctl.getColumn("HELP");
      if (ctfh != null)
        helpText = ctfh.getText();

      String pictureInQcon = "";

      ConfigTableFieldICON i = (ConfigTableFieldICON) ctl.getColumn("ICON");
      if (i != null)
        pictureInQcon = i.getName();

      return new LauncherTreeElement(getUniqName(), name, type, pictureInQcon, helpText, properties, id, tab);
    }
  }

}
