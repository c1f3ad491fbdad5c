package qline.menutree;

import qline.config.TabDefinitionBlock;
import qline.menu.MenuAction;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

/**
 * Menu tree element that can launch a target described by a tab definition and an id. With the
 * six-argument constructor the target stays null, so launch does nothing; with a tab, launch
 * builds a MenuAction from the id, the tab, the modal parent and the window, and runs it.
 */
public class LauncherTreeElement extends MenuTreeElement {
    private TabDefinitionBlock launchTab;
    private String launchName;

    /**
     * Requires an element built with a tab, since the tab is dereferenced directly.
     */
    public String getLaunchTabName() {
        return launchTab.getName();
    }

    public String getLaunchTabId() {
        return launchName;
    }

    public LauncherTreeElement(
            String uniqName,
            String defName,
            String type,
            String picture,
            String helpText,
            MTElementsPropertiesManager manager) {
        super(uniqName, defName, type, picture, helpText, manager);
        launchTab = null;
        launchName = null;
    }

    public LauncherTreeElement(
            String uniqName,
            String defName,
            String type,
            String picture,
            String helpText,
            MTElementsPropertiesManager manager,
            String launchName,
            TabDefinitionBlock tab) {
        super(uniqName, defName, type, picture, helpText, manager);
        this.launchTab = tab;
        this.launchName = launchName;
    }

    public void launch(ModalParent mp, Window window) {
        if (launchTab != null) {
            MenuAction a = new MenuAction(getLaunchTabId(), launchTab, mp, window);
            a.run();
        }
    }
}
