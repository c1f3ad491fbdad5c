/*
 * Builds a window for managing users, or in the ADM form user rights, around a tree of the records
 * loaded by UsersEngine. A shared selection Param ties together the tree, the details panel and
 * the button area. Each change runs _selChange, which asks the Manager for a fresh button set and,
 * in ADM form, rewrites the restore button label to name the parent group. The window also
 * supplies the right-click menu for each user node, with actions bound to UserInfo methods.
 */
package qline.user;

import qline.adm.ADMParentObject;
import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.menu.MenuWindow;
import qline.qtenberg.QtTreeWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.BasicConductor;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class UsersManagerWindow extends ClosableWindow implements RightMenuServer
{
  private static final int HEIGHT_STANDARD = 400;
  private static final int WIDTH_STANDARD = 600;

  private static final int HEIGHT_ADM = 500;
  private static final int WIDTH_ADM = 800;

  private static final int HEIGHT_ADM_COMPONENT = 350;
  private static final int WIDTH_ADM_COMPONENT = 400;

  private Param selected;
  private Param root;
  /**
   * Set only by the ADM constructor; when it is non-null, _selChange updates the restore button
   * text.
   */
  private Param label = null;

  private BasicConductor buttonsCond;
  /**
   * ADMManager in ADM form and UserManager otherwise; supplies the buttons for the current
   * selection.
   */
  private Manager mgr;
  private MenuWindow menu;

  public UsersManagerWindow(ADMParentObject admParent)
  {
    super("UsersADM");
    setTitle(Application.app.translate("QLINE","Modu\u0142 nadawania uprawnie\u0144 w programie"));
    label = new Param(Application.app.translate("QLINE","Przywr\u00f3\u0107 prawa z nadgrupy"));
    init(true, admParent);
  }

  public UsersManagerWindow()
  {
    super("UsersManager");
    setTitle(Application.app.translate("QLINE","Zarz\u0105dzanie u\u017cytkownikami programu"));
    init(false, null);
  }

  /**
   * Reloads the user data first and only then registers this window as menu server, because
   * setMenuServer reaches only the records already loaded. root holds the super user and refreshes
   * it whenever root changes.
   */
  private void init(boolean isADMManager, ADMParentObject admParent)
  {
    Application.app.getUsersEngine().refreshUsersData();
    Application.app.getUsersEngine().setMenuServer(this);
    UserInfo superUser = Application.app.getUsersEngine().getSuperUser();
    superUser.setParent(this);
    selected = new Param(superUser);
    root = new Param(superUser);
    root.addChangeProc(new MethodProc(superUser, "refresh"));
    buttonsCond = new BasicConductor();
    Runnable selChangeProc = new MethodProc(this, "_selChange");
    addParamProc(selected, selChangeProc);

    mgr = isADMManager ? (Manager) new ADMManager(selected, this, admParent) :
        (Manager) new UserManager(selected, this);

    // Run once directly so buttonsCond already holds the buttons for the super user before layout;
    // mgr must exist by now, since _selChange reads it.
    selChangeProc.run();

    SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
    s.setGap(new Dimension(5, 5));
    SerialPanel v = new SerialPanel(SerialPanel.VERT);
    s.add(v, SerialPanel.RESIZABLE);
    v.add(new Window3d(new QtTreeWindow(root, selected, true, true)), SerialPanel.RESIZABLE);
    SerialPanel h = new SerialPanel(SerialPanel.HORIZ);
    h.setGap(new Dimension(5, 5));
    h.add(new Window3d(new UserInfoWindow(selected)), SerialPanel.RESIZABLE);
    v.add(h);

    // The ADM form adds the label column, a fixed-size button area and the restore and accept
    // buttons, the first bound to label.
    if(isADMManager)
    {
      SerialPanel serial = new SerialPanel(SerialPanel.VERT);
      serial.add(new Label(Application.app.translate("QLINE"," E ")));
      serial.add(new Label(Application.app.translate("QLINE"," V ")));
      serial.add(new Label(Application.app.translate("QLINE","  Obiekty chronione")));
      h.add(serial);
    }

    if(isADMManager)
      h.add(new PrefSizePanel(buttonsCond, WIDTH_ADM_COMPONENT, HEIGHT_ADM_COMPONENT));
    else h.add(buttonsCond);

    if(isADMManager)
    {
      SerialPanel serial = new SerialPanel(SerialPanel.HORIZ);
      serial.add(new Button(new Action(new MethodProc(mgr, "_deleteADM"), true,Application.app.translate("QLINE","Przywr\u00f3\u0107 prawa z nadgrupy")), label));
      serial.add(new Button(new Action(new MethodProc(mgr, "_saveADM"), true,Application.app.translate("QLINE","Akceptuj ustawienie"))));

      h.add(new Panel3d(serial, Graph3d.LOWERED_PANEL, 4));
    }

    // Preferred size is 800 by 500 in ADM form and 600 by 400 otherwise.
    PrefSizePanel ppp = new PrefSizePanel();
    ppp.defineHeight(isADMManager ? HEIGHT_ADM : HEIGHT_STANDARD);
    ppp.defineWidth(isADMManager ? WIDTH_ADM : WIDTH_STANDARD);
    ppp.setChild(s);
    frame.setChild(ppp);
  }

  public void _selChange()
  {
    if(label != null)
    {
      // A selection without a father names itself; otherwise its father is named. Example: user A
      // in group G shows G's login.
      UserInfo ui = ((UserInfo) selected.get()).getFather() == null ? ((UserInfo) selected.
          get()) : ((UserInfo) selected.get()).getFather();
      label.set("Przywr\u00f3\u0107 prawa z : " + ui.getLogin());
    }
    // The previous button set is removed before the new one is set.
    if(buttonsCond.hasChild()) buttonsCond.removeChild();
    buttonsCond.setChild(mgr.getButtonsManager());
  }

  /**
   * Paste is enabled only on a folder while a user is held in memory; copy parameters is enabled
   * only on non-folders, and paste parameters only when ui reports parameters to copy.
   */
  public MenuWindow getRightMenu(Window parent, UserInfo ui)
  {
    MenuWindow mw = new MenuWindow(parent);
    mw.setTitle(Application.app.translate("QLINE","Opcje dodatkowe   "));
    mw.addAction(new Action(new MethodProc(ui, "runCut"), true,Application.app.translate("QLINE","Wytnij        ")));
    mw.addAction(new Action(new MethodProc(ui, "runPaste"),
                            (ui.isFolder() && ui.getUserInfoFromMemory() != null),Application.app.translate("QLINE","Wklej         ")));
    mw.addHorizLine();
    mw.addAction(new Action(new MethodProc(ui, "runExportParams"), true,Application.app.translate("QLINE","Eksportuj parametry")));
    mw.addAction(new Action(new MethodProc(ui, "runImportParams"), true,Application.app.translate("QLINE","Importuj parametry")));
    mw.addAction(new Action(new MethodProc(ui, "runRemoveParams"), true,Application.app.translate("QLINE","Usu\u0144 parametry")));
    mw.addHorizLine();
    mw.addAction(new Action(new MethodProc(ui, "runCopyParams"), (!ui.isFolder()),Application.app.translate("QLINE","Kopiuj parametry")));
    mw.addAction(new Action(new MethodProc(ui, "runPasteParams"), (ui.isParamsToCopy()),Application.app.translate("QLINE","Wklej parametry")));

    return mw;
  }
}
