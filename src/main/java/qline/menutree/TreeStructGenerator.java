/*
 * Builds a tree of menu nodes from the menu definitions in the application's config. createTree
 * stores the menu names in a static field, then getTree recurses from the named root. Each menu
 * becomes a node whose value holds its tab definition block. Each MENU line recurses into the
 * submenu it names, and other lines except LINE become leaf nodes. Because the name list is
 * static, createTree must run before getTree, and all builds share that list.
 */
package qline.menutree;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.TreeStruct;
import qline.config.ConfigTableFieldACTION;
import qline.config.ConfigTableFieldID;
import qline.config.ConfigTableLine;
import qline.config.TabBlockHolder;
import qline.config.TabDefinitionBlock;

/**
 * This class is responsible for generating TreeStruct from menu (nested menu descriptions)
 *
 */
public class TreeStructGenerator {
    /**
     * Keys of the menu holder, replaced by each createTree call and read by isMenu.
     */
    private static ReadOnlyArray menuNames;
    private static boolean isMenu(String name) {
        return menuNames.find(name) != -1;
    }
    public static TreeStruct createTree(String treeRoot) {
        TabBlockHolder tbh = Application.app.getConfigHolder().getMenuHolder();
        menuNames = tbh.getKeys();
        TSMenuVal v  = new TSMenuVal();
        return getTree(treeRoot, tbh, v);
    }
    private static TreeStruct getTree(String treeRoot, TabBlockHolder tbh, TSMenuVal val) {
        ConfigTableLine ctl;
        // Names that are not among the menu keys are reported through Basic.error.
        if (!isMenu(treeRoot)) {
            Basic.error("No menu named " + treeRoot + " found!");
        }
        TabDefinitionBlock tab = tbh.getTabDefinitionBlock(treeRoot);
        MenuTreeStruct node = new MenuTreeStruct();
        ReadOnlyArray arr = tab.getAllTableFields();
        // The value passed in receives this menu's block, so a submenu node's value holds both the
        // line that referred to it and the submenu's own block.
        val.setTDB(tab);
        node.setValue(val);
        for (int i=0; i<arr.getSize(); i++) {
            String lineId = arr.getString(i);
            ctl = tab.getTableLine(lineId);
            TSMenuVal v = new TSMenuVal();
            v.setCTL(ctl);
            ConfigTableFieldACTION  ctfa = (ConfigTableFieldACTION )ctl.getColumnOrDefault("ACTION");
            // LINE entries produce no child.
            if (!ctfa.getId().equals("LINE")) {
                if (ctfa.getId().equals("MENU")){
                    String id = ((ConfigTableFieldID)ctl.getColumn("ID")).getId();
                    String subMenu = (String)ctfa.getParams();
                    TreeStruct t = getTree(subMenu,tbh,v); 
                    // Submenu children are keyed by the line's plain ID, while leaf children below
                    // get the menu name as a prefix, e.g. menu FILE with id OPEN gives FILE_OPEN.
                    node.putChild(id, t); 
                }
                else {
                    String id = ((ConfigTableFieldID)ctl.getColumn("ID")).getId();
                    MenuTreeStruct t = new MenuTreeStruct(v); 
                    node.putChild(treeRoot +"_"+id, t);
                }
            }
        }
        return node;
    }
}
