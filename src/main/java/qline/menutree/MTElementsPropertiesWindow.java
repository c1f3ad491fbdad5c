/*
 * Shows a four-tab dialog for editing menu tree element properties at four scopes: all trees, this
 * tree, one element type and one element. Each tab pairs a RecordEditWindow with an accept button.
 * The three scope tabs pass the edited record and the last applied snapshot to
 * SelectPropertiesWindow, then hand the chosen fields to the manager and keep a new snapshot. The
 * type and element tabs add a tree whose selection Param decides which record the editor shows.
 * Manager change callbacks reconfigure and redraw both trees, and closing either commits or
 * discards the manager's pending changes.
 */
package qline.menutree;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.qwindows.STreeWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.TabPanel;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.MultilineLabel;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

/**
 * Holds and shows all {@link MenuTreeElement} properties.
 * 
 * In all "default" panels holds copies of Records and can call
 * {@link MTElementsPropertiesManager} to set these defaults on the correct scope.
 * 
 */
public class MTElementsPropertiesWindow extends ClosableWindow {
  /**
   * Names of tab definition blocks looked up in the application's tab holder to lay out each
   * editor.
   */
  static final String ELEMENT_CONFIG_EDIT = "ELEMENT_CONFIG_EDIT";
  static final String COMPONENT_CONFIG_EDIT = "COMPONENT_CONFIG_EDIT";
  static final String TYPE_CONFIG_EDIT = "TYPE_CONFIG_EDIT";
  static final String ALL_COMPONENTS_CONFIG_EDIT = "COMPONENT_CONFIG_EDIT";

  private MTElementsPropertiesManager manager;
  /**
   * Roots of the element tree and the type tree, wrapped in Params so the STreeWindows can display
   * them.
   */
  private Param root;
  private Param rootType;
  /**
   * Current selections; the STreeWindows write into these Params, and their change procs reload
   * the matching editor.
   */
  private Param selected;
  private Param selectedType;
  private STreeWindow stw;
  private STreeWindow stwType;
  private RecordEditWindow recEdit;
  private RecordEditWindow recEditComp;
  private RecordEditWindow recEditAllComps;
  private RecordEditWindow recEditType;
  /**
   * Preferred size in pixels of the PrefSizePanel wrapping each tree.
   */
  static final int TREE_DEFAULT_WIDTH = 350;
  static final int TREE_DEFAULT_HEIGHT = 200;

  /**
   * Editor content captured at the last element selection; saveCurrent compares against it to skip
   * unchanged records.
   */
  private ReadOnlyRecord lastOpenedRecord;
  /**
   * Last applied defaults per scope, passed as the "was" record so SelectPropertiesWindow can
   * pre-check the fields that changed.
   */
  private ReadOnlyRecord lastThisMenuDefault;
  private ReadOnlyRecord lastAllMenusDefault;
  private ReadOnlyRecord lastSelectedType;

  private SerialPanel sp;
  /**
   * acceptProc is shared by the OK button and F10, and cancelProc by Cancel and Escape, so both
   * routes run the same close logic.
   */
  private MethodProc acceptProc = new MethodProc(this, "accept");
  private MethodProc cancelProc = new MethodProc(this, "close");

  /**
   * menuRoot and menuRootType must each have at least one child, or get(0) throws. Each tree starts
   * with its own first child selected.
   */
  public MTElementsPropertiesWindow(MTElementsPropertiesManager manager, MenuTreeElement menuRoot, MenuTreeElement menuRootType) {
    // The panels below read the snapshot fields and selection Params, so those must be set before
    // any create*Panel call.
    super("MTElementsProperties");
    this.manager = manager;
    root = new Param(menuRoot);
    rootType = new Param(menuRootType);
    this.selected = new Param(menuRoot.getChildren().get(0));
    this.selectedType = new Param(menuRootType.getChildren().get(0));

    // Registered before any tree exists; later selection changes swap the record in the element or
    // type editor.
    this.selected.addChangeProc(new MethodProc(this, "selectionChange"));
    this.selectedType.addChangeProc(new MethodProc(this, "selectionTypeChange"));
    // Both refresh procs run on every change of temporary properties, so both trees are
    // reconfigured even when only one scope changed.
    this.manager.addChangeTmpPropertiesProc(new MethodProc(this, "refreshTree"));
    this.manager.addChangeTmpPropertiesProc(new MethodProc(this, "refreshTypeTree"));

    // Taken before the tab panels are built, because the component panels show these records as
    // their starting content.
    this.lastThisMenuDefault = manager.getDefaultInThisMenu();
    this.lastAllMenusDefault = manager.getDefaultInAllMenus();
    this.lastSelectedType = manager.getDefaultForThisType((MenuTreeElement) selectedType.get());

    sp = new SerialPanel(SerialPanel.HORIZ);
    TabPanel tp = new TabPanel();
    tp.add(createAllComponentsPanel(), "Wszystkie komponenty");
    tp.add(createComponentPanel(), "Ten komponent");
    tp.add(createTypePanel(), "Typy komponentów");
    tp.add(createElementPanel(), "Elementy");

    setTitle(Application.app.translate("QLINE", "Właściwości i ustawienia okna"));
    int[] flags = new int[1];
    setButtonsFlags(flags);

    enable();

    SerialPanel buttons = new SerialPanel(SerialPanel.VERT);
    buttons.setGap(new Dimension(4, 4));
    Button bOK = new Button(new Action(acceptProc, true, Application.app.translate("QLINE", "OK")));
    Button bCancel = new Button(new Action(cancelProc, true, Application.app.translate("QLINE", "Anuluj")));
    buttons.add(bOK);
    buttons.add(bCancel);

    sp.setGap(new Dimension(4, 4));
    sp.add(tp);
    sp.add(buttons);

    // Window content: tabs on one side, a column with OK and Cancel on the other.
    frame.setChild(sp);
    frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), acceptProc);
    frame.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), cancelProc);
  }

  /**
   * Discards pending changes and closes the window.
   */
  public void close() {
    // Pending manager changes are dropped before the window closes, so edits already applied
    // through the tab buttons are undone too.
    manager.discardChanges();
    super._runClose();
  }

  /**
   * Commits pending changes and closes the window.
   */
  public void accept() {
    // Commits everything applied through the tab buttons since the window opened, then closes.
    manager.commitChanges();
    super._runClose();
  }

  private SerialPanel createConfPanel(RecordEditWindow recEdit, ReadOnlyRecord record, Runnable acceptProc) {
    return createConfPanel(null, recEdit, record, acceptProc);
  }

  /**
   * Builds one tab body: optional translated description, the editor frame showing record, and one
   * button that runs acceptProc.
   */
  private SerialPanel createConfPanel(String desc, RecordEditWindow recEdit, ReadOnlyRecord record, Runnable acceptProc) {
    SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
    s.setGap(new Dimension(4, 4));
    if (desc != null)
      s.add(new MultilineLabel(Application.app.translate("QLINE", desc), '\n'));

    recEdit.setTransaction(null);
    recEdit.hideTitle();
    // The record given here is only the starting content; each accept method reads the edited
    // result back from the same editor.
    recEdit.setRecord(record);
    s.add(recEdit.getFrame());

    SerialPanel buttons = new SerialPanel(SerialPanel.VERT);

    buttons.add(new Button(new Action(acceptProc, true, Application.app.translate("QLINE", "Zatwierdzenie zmian"))));

    s.add(buttons);
    return s;
  }

  /**
   * This-tree scope: its button leads to acceptChangesInComponentPanel, which applies fields
   * through setAllInThisMenu.
   */
  private SerialPanel createComponentPanel() {
    TabDefinitionBlock tab = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(COMPONENT_CONFIG_EDIT);
    RecordEditTabDefBlock recDef = new RecordEditTabDefBlock(tab);
    recEditComp = new RecordEditWindow(recDef, false, RecordEditWindow.EDIT_STATUS_MODIFY);
    return createConfPanel(
        "W tym miejscu można ustawić parametry dla wszystkich elementów\n"
            + "tego drzewa - na przykład po to, by zmienić czcionkę używaną do\n"
            + "wyświetlania opisów, dla wszystkich elementów drzewa naraz. By to \n"
            + "zrobić, należy ustawić pożądane parametry i nacisnąć przycisk \n"
            + "'Zatwierdzenie zmian'. Pojawi się pytanie, które konkretnie \n"
            + "parametry należy zmienić.",
        recEditComp, lastThisMenuDefault, new MethodProc(this, "acceptChangesInComponentPanel"));
  }

  /**
   * All-trees scope: its button leads to acceptChangesInAllComponentsPanel, which applies fields
   * through setAllInAllMenus.
   */
  private SerialPanel createAllComponentsPanel() {
    TabDefinitionBlock tab = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(COMPONENT_CONFIG_EDIT);
    RecordEditTabDefBlock recDef = new RecordEditTabDefBlock(tab);
    recEditAllComps = new RecordEditWindow(recDef, false, RecordEditWindow.EDIT_STATUS_MODIFY);
    return createConfPanel(
        "W tym miejscu można ustawić parametry dla wszystkich elementów\n"
            + "wszystkich drzewek w programie - na przykład po to, by zmienić \n"
            + "czcionkę używaną do wyświetlania opisów, dla wszystkich elementów \n"
            + "wszystkich drzew naraz. By to zrobić, należy ustawić pożądane \n"
            + "parametry i nacisnąć przycisk 'Zatwierdzenie zmian'. Pojawi się\n pytanie, które konkretnie parametry należy zmienić.",
        recEditAllComps, lastAllMenusDefault, new MethodProc(this, "acceptChangesInAllComponentsPanel"));
  }

  private SerialPanel createTypePanel() {
    SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
    s.setGap(new Dimension(4, 4));
    s
        .add(new MultilineLabel(Application.app.translate("QLINE",
            "W tym miejscu można zmienić ustawienia dla typów elementów \n"
                + "tego drzewka. By to zrobić, należy wskazać w wyświetlonym niżej \n"
                + "drzewku element należący do typu, którego parametry chce się \n zmienić, wprowadzić pożądane zmiany w okienku po prawej, i kliknąć\n'Zatwierdzenie zmian'"),
            '\n'));

    // Shares selectedType with this window, so picking a node fires selectionTypeChange.
    stwType = new STreeWindow(rootType, selectedType, false, true, true);

    TabDefinitionBlock tab = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(TYPE_CONFIG_EDIT);
    RecordEditTabDefBlock recDef = new RecordEditTabDefBlock(tab);
    recEditType = new RecordEditWindow(recDef, false, RecordEditWindow.EDIT_STATUS_MODIFY);

    PrefSizePanel ppp = new PrefSizePanel();
    ppp.defineWidth(TREE_DEFAULT_WIDTH);
    ppp.defineHeight(TREE_DEFAULT_HEIGHT);
    ppp.setChild(stwType);
    s.add(ppp);

    // Starts with the type default of the first child of the type root, the node selected in the
    // constructor.
    s.add(createConfPanel(recEditType, manager.getDefaultForThisType((MenuTreeElement) selectedType.get()), new MethodProc(this, "acceptChangesInTypePanel")));

    return s;
  }

  private SerialPanel createElementPanel() {
    SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
    s.setGap(new Dimension(4, 4));
    s
        .add(new MultilineLabel(Application.app.translate("QLINE",
            "W tym miejscu można zmienić ustawienia dla poszczególnych elementów \n"
                + "tego drzewka. By to zrobić, należy wskazać w wyświetlonym niżej \n"
                + "drzewku element, parametry którego chce się zmienić, wprowadzić \n"
                + "pożądane zmiany w okienku po prawej, i kliknąć 'Zatwierdzenie zmian'"),
            '\n'));

    // Shares selected with this window, so picking a node fires selectionChange.
    stw = new STreeWindow(root, selected, false, true, true);

    TabDefinitionBlock tab = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(ELEMENT_CONFIG_EDIT);
    RecordEditTabDefBlock recDef = new RecordEditTabDefBlock(tab);
    recEdit = new RecordEditWindow(recDef, false, RecordEditWindow.EDIT_STATUS_MODIFY);

    PrefSizePanel ppp = new PrefSizePanel();
    ppp.defineWidth(TREE_DEFAULT_WIDTH);
    ppp.defineHeight(TREE_DEFAULT_HEIGHT);
    ppp.setChild(stw);
    s.add(ppp);

    // The first record comes from getPropertiesRecord; later selections load
    // getTmpPropertiesRecord instead.
    s.add(createConfPanel(recEdit, manager.getPropertiesRecord((MenuTreeElement) selected.get()), new MethodProc(this, "acceptChangesInElementsPanel")));

    return s;
  }

  /**
   * Reads the editor without closing it, lets the user pick fields, and applies only those to all
   * trees. On cancel the field list is empty, but the manager is still called and the snapshot
   * still replaced.
   */
  public void acceptChangesInAllComponentsPanel() {
    ReadOnlyRecord r = recEditAllComps.getResultWithoutClosingWindow();
    SelectPropertiesWindow spw = new SelectPropertiesWindow(manager, r, lastAllMenusDefault);
    spw.runCenter(this);
    Array fields = spw.getResult();
    manager.setAllInAllMenus(r, fields);
    // Copying r makes it the "was" record next time, so only fields edited after this point come
    // up pre-checked.
    lastAllMenusDefault = new FinalRecord(r);
  }

  public void acceptChangesInComponentPanel() {
    ReadOnlyRecord r = recEditComp.getResultWithoutClosingWindow();
    SelectPropertiesWindow spw = new SelectPropertiesWindow(manager, r, lastThisMenuDefault);
    spw.runCenter(this);
    Array fields = spw.getResult();
    manager.setAllInThisMenu(r, fields);
    lastThisMenuDefault = new FinalRecord(r);
  }

  /**
   * Same flow as the component panels, scoped to the type of the element currently selected in the
   * type tree.
   */
  public void acceptChangesInTypePanel() {
    ReadOnlyRecord r = recEditType.getResultWithoutClosingWindow();
    SelectPropertiesWindow spw = new SelectPropertiesWindow(manager, r, lastSelectedType);
    spw.runCenter(this);
    Array fields = spw.getResult();
    manager.setAllOfTypeInThisMenu(r, (MenuTreeElement) selectedType.get(), fields);
    lastSelectedType = new FinalRecord(r);
  }

  /**
   * The element tab needs no field selection; the whole record is stored if it differs from the
   * one last loaded.
   */
  public void acceptChangesInElementsPanel() {
    saveCurrent();
  }

  /**
   * Selection in the tree.
   */
  public void selectionChange() {
    MenuTreeElement mte = (MenuTreeElement) selected.get();
    recEdit.setRecord(manager.getTmpPropertiesRecord(mte));
    // A copy of the editor's view of the loaded record, so later edits in the editor cannot change
    // the comparison base.
    lastOpenedRecord = new Record(recEdit.getResultWithoutClosingWindow());
  }

  /**
   * Selection in the second (types) tree.
   */
  public void selectionTypeChange() {
    MenuTreeElement mte = (MenuTreeElement) selectedType.get();
    recEditType.setRecord(manager.getDefaultForThisType(mte));
    // Loading another type resets the type snapshot, so pre-checking in acceptChangesInTypePanel
    // is relative to that type's default.
    lastSelectedType = new Record(recEditType.getResultWithoutClosingWindow());
  }

  /**
   * lastOpenedRecord stays null until the first selectionChange, and while it is null nothing is
   * stored.
   */
  public void saveCurrent() {
    ReadOnlyRecord r = recEdit.getResultWithoutClosingWindow();
    if (lastOpenedRecord != null && !areEqual(lastOpenedRecord, r)) {
      manager.putPropertiesRecord(r);
    }
  }

  /**
   * Runs as a manager callback: reapplies temporary properties down the whole element tree, then
   * redraws it.
   */
  public void refreshTree() {
    ((MenuTreeElement) root.get()).configureFromTmp();
    stw.refresh();
  }

  public void refreshTypeTree() {
    ((MenuTreeElement) rootType.get()).configureFromTmp();
    stwType.refresh();
  }

  public SerialPanel getSerialPanel() {
    return sp;
  }

  // PRIVATE

  private boolean areEqual(ReadOnlyRecord a, ReadOnlyRecord b) {
    // Only fields listed by a are compared, so fields present only in b are ignored.
    ReadOnlyArray fields = a.getFields();
    for (int i = 0; i < fields.getSize(); i++) {
      if (!areEqualOn(a, b, (String) fields.get(i)))
        return false;
    }
    return true;
  }

  private boolean areEqualOn(ReadOnlyRecord a, ReadOnlyRecord b, String what) {
    Object x = a.get(what);
    Object y = b.get(what);
    // Two nulls count as equal; a null against a non-null value counts as different; otherwise
    // equals decides.
    if (x == null && y == null)
      return true;
    if (x != null && y != null && x.equals(y))
      return true;
    return false;
  }
}
