/*
 * Window that shows a menu as a launchable tree and rebuilds its content whenever its window or
 * element properties change. The constructor creates the two property managers and registers
 * reload on both. reload then builds the tree, the selection and the sized, scrollable frame
 * content. A click on the tree runs the selected element's launch. _runProperties opens the dialog
 * that edits both property sets.
 */
package qline.menutree;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.STreeWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.Point;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class LaunchTreeWindow extends ClosableWindow {
    final static String LAUNCH_TREE_PROPERTIES = "LAUNCH_TREE_PROPERTIES";
    final static String TAB_MENU_TREE_CONFIG = "MENU_TREE_CONFIG";
    private LaunchTreeWindowPropertiesManager ltwProperties;
    private MTElementsPropertiesManager mteProperties;

    protected Param selected;
    private String menuName;
    private STreeWindow stw;

    /**
     * Defaults to showing the properties button and using local settings.
     */
    public LaunchTreeWindow(String menuName) {
        this(menuName, true, true);
    }

    public LaunchTreeWindow(String menuName, boolean showProps) {
        this(menuName, showProps, true);
    }

    /**
     * createTree runs before the managers are built, which reload relies on to find the tree. When
     * showProps is false, the button flags are replaced before the window is enabled.
     */
    public LaunchTreeWindow(String menuName, boolean showProps, boolean isLocal) {
        super("LaunchTree");
        TreeStructGenerator.createTree(menuName);
        if (!showProps) {
            int[] flags = new int[1];
            setButtonsFlags(flags);
            enable();
        }
        this.menuName = menuName;
        ltwProperties = new LaunchTreeWindowPropertiesManager(LAUNCH_TREE_PROPERTIES, isLocal);

        mteProperties = new MTElementsPropertiesManager(menuName, isLocal);

        ltwProperties.addChangePropertiesProc(new MethodProc(this, "reload"));
        mteProperties.addChangePropertiesProc(new MethodProc(this, "reload"));

        reload();
    }

    /**
     * Rebuilds everything from scratch: it reloads the window properties, sets the title, creates
     * a fresh tree and replaces any existing frame child. The first child of the root becomes the
     * initial selection, so the root needs at least one child. The preferred size comes from the
     * properties, which default to 300 wide and 500 high.
     */
    public void reload() {
        ltwProperties.load();
        setTitle(getName());

        LauncherTreeElement menuRoot = new MenuTreeManager(mteProperties, menuName).getRoot();

        selected = new Param(menuRoot.getChildren().get(0));

        Param root = new Param(menuRoot);
        // The selected Param is handed to the tree window, so launchElement later reads the
        // element chosen there.
        stw = new STreeWindow(root, selected, false, true, false);

        SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
        s.add(new Panel3d(stw, Graph3d.LOWERED_PANEL), SerialPanel.RESIZABLE);

        PrefSizePanel ppp = new PrefSizePanel();

        ppp.defineHeight(getPreferredHeight());
        ppp.defineWidth(getPreferredWidth());
        ppp.setChild(new ScrollPanel(s, 3, 3));
        stw.setClickProc(new MethodProc(this, "launchElement"));
        if (frame.hasChild()) {
            frame.removeChild();
        }
        frame.setChild(ppp);
    }

    public void refreshTree() {
        stw.refresh();
    }

    public void launchElement() {
        LauncherTreeElement e = (LauncherTreeElement) selected.get();
        e.launch(Window.getModalParentFromWindow(this), this);
    }

    @Override
    public void _runProperties() {
        // Two separate managers give the dialog two separate root instances built from the same
        // element properties.
        MenuTreeManager mtm = new MenuTreeManager(mteProperties, menuName);
        MenuTreeManager mtmType = new MenuTreeManager(mteProperties, menuName);

        LaunchTreePropertiesWindow ltpw = new LaunchTreePropertiesWindow(
                ltwProperties,
                mteProperties,
                mtm
                        .getRoot(),
                mtmType
                        .getRoot());
        ltpw.runAtPoint(this, new Point(30, 30));
    }

    private int getPreferredHeight() {
        return ltwProperties.getHeight();
    }

    private int getPreferredWidth() {
        return ltwProperties.getWidth();
    }

    protected String getName() {
        return ltwProperties.getName();
    }
}
