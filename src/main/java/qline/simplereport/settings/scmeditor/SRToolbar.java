/*
 * Provides the column-editing toolbar of the report settings editor. It lets the user add, delete,
 * modify, sum, align and change the font of columns, and opens the F2 menu. Every button and every
 * key in the shortcut table calls one of the public _run methods, which it names as a string
 * through MethodProc. Those methods change the column settings held by the shared
 * SRSettingsWrapper and then call broadcastSettingChanges so listeners refresh. Operations that
 * could apply to several columns first ask askCurrentOrSelected whether to act on the selected
 * columns (1), the active column (2) or nothing (0).
 */
package qline.simplereport.settings.scmeditor;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.HashTable;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.browser.ToolBar;
import qline.config.ConfigTableFieldEDILEN;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.menu.MenuRunner;
import qline.qdraw.FontSelectionWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.fieldselector.DbaseFieldSelectionParams;
import qline.qwindows.fieldselector.DbaseFieldSelectionWindow;
import qline.qwindows.fieldselector.DbaseFieldTreeElement;
import qline.recordedit.RecordEditWindow;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.ModalParent;
import qline.simplereport.settings.SRAlignmentManager;
import qline.simplereport.settings.SRColumnAlignment;
import qline.simplereport.settings.SRColumnFunction;
import qline.simplereport.settings.SRColumnSettings;
import qline.win.Win;
import qline.win.conductors.KeyShortcut;
import qline.scm.Input;

/**
 * Component zawierający przyciski służące do operowania kolumnami.
 * Dodawanie, usuwanie, modyfikowanie czy ustawianie ma właśnie swoje
 * miejsce tutaj. Ponadto istnieje możliwość wywołania działania przycisków
 * poprzez metodę {@link #runShortcut(KeyShortcut)}.
 *
 */
public class SRToolbar {
    /**
     * Shared column list, selection and active column. Every change made here goes through it and
     * is announced with broadcastSettingChanges.
     */
    private SRSettingsWrapper settings;
    private Window parentWindow;
    private ModalParent mp;
    private TabDefinitionBlock tabDef;
    /**
     * Opens the editor for a single column, used by _runModify.
     */
    private SRColumnInfoManager colInfo;
    private Component component;
    /**
     * Last font confirmed in the font dialog, starting at Win.DEFAULT_FONT. addColumn gives it to
     * new columns, and _runFont offers it when no better font is known.
     */
    private Font font;

    /**
     * Maps KeyShortcut keys to the same MethodProc objects the buttons use. It is filled by
     * createShortcuts and read by runShortcut.
     */
    private HashTable shortcuts;
    
    public SRToolbar(SRSettingsWrapper settings, TabDefinitionBlock tabDef, RecordEditWindow recEd, SRColumnInfoManager colInfo){
        this.tabDef = tabDef;
        this.settings = settings;
        this.parentWindow = recEd;
        // Modal parent for every dialog this toolbar opens, so they stay modal to the record edit
        // window.
        this.mp = Window.getModalParentFromWindow(recEd);
        this.colInfo = colInfo;
        this.font = Win.DEFAULT_FONT;
        createComponent();
        createShortcuts();
    }
    
    /**
     * zwraca contener przycisków
     */
    public Component getComponent(){
        return component;
    }
    
    private void createComponent() {
        ToolBar tb = new ToolBar();
        tb.setGap(new Dimension(8, 0));
        // Each action names its handler as a string, so renaming a _run method means changing the
        // string here and in createShortcuts. The shortcut shown in each tooltip is plain text and
        // has to be kept in step with createShortcuts by hand.
        tb.addButton(new Action(new MethodProc(this, "_runAdd"), true, "dodaj kolumnę (INSERT)"), "icon/qm-simplereport/column_add.png");
        tb.addButton(new Action(new MethodProc(this, "_runDelete"), true, "usuń kolumnę (DELETE)"), "icon/qm-simplereport/column_delete.png");
        tb.addButton(new Action(new MethodProc(this, "_runModify"), true, "modyfikuj kolumnę (M)"), "icon/qm-simplereport/column_modify.png");
        tb.addButton(new Action(new MethodProc(this, "_runF2"), true, "funkcje dodatkowe (F2)"), "icon/qm-simplereport/column_f2.gif");
        tb.addButton(new Action(new MethodProc(this, "_runFont"), true, "zmień czcionkę (CTRL + F)"), "icon/qm-simplereport/column_font.png");
        tb.addButton(new Action(new MethodProc(this, "_runSum"), true, "ustaw sumowanie (CTRL + S)"), "icon/qm-simplereport/column_sum.png");
        tb.addButton(new Action(new MethodProc(this, "_runLeft"), true, "do lewej (CTRL + L)"), "icon/qm-simplereport/column_left.png");
        tb.addButton(new Action(new MethodProc(this, "_runCenter"), true, "do środka (CTRL + E)"), "icon/qm-simplereport/column_center.png");
        tb.addButton(new Action(new MethodProc(this, "_runRight"), true, "do prawej (CTRL + R)"), "icon/qm-simplereport/column_right.png");
        component = tb;
    }  
    
    /**
     * uruchamia modyfikację aktywnej kolumny
     */
    public void _runModify(){
        // Does nothing when no column is active.
        if (!settings.isActiveColumn()) return;
        colInfo.runForColumn(settings.getActiveColumn());
    }

    /**
     * uruchamia zmianę czcionki
     */
    public void _runFont(){
        // The mode 2 return on the next lines means that from here on mode 2 always has an active
        // column.
        int mode = askCurrentOrSelected(Application.app.translate("SIMPLEREPORT", "Czy zmienić czcionkę we wszystkich zaznaczonych kolumnach, czy tylko w bieżącej?"));
        if (mode == 0) return;
        if (mode == 2 && !settings.isActiveColumn()) return;
        // This is the font the dialog starts from. In mode 1 it is replaced by the font of the
        // first selected column in list order, or kept as the last chosen font if no column is
        // selected. In mode 2 it is replaced by the active column's font.
        Font f = font; // ostatnio wybrana czcionka
        // pytanie o obecną czcionkę
        if (mode  == 1){
            for (int i = 0; i < settings.getSettings().getColumnCount(); i++){
                if (settings.isColumnSelected(settings.getSettings().getColumn(i).getId())){
                    f = settings.getSettings().getColumn(i).getFont(); // czcionka pierwszej zaznaczonej kolumny
                    break;
                }
            }
        }
        else if (mode == 2 && settings.isActiveColumn()){
            f = settings.getColumnSettings(settings.getActiveColumn()).getFont(); // bierzemy bieżącą kolumnę
        }
        Param fontParam = new Param(f);
        FontSelectionWindow fsw = new FontSelectionWindow(parentWindow, fontParam, null, true);
        fsw.runCenter(mp, parentWindow);
        // Cancelling leaves every column and the remembered font unchanged.
        if (fsw.isCancelled()) return;
        f = (Font)fontParam.get();
        // The chosen font is remembered before it is applied, so later additions and dialogs start
        // from it.
        font = f;
        if (mode == 2 && settings.isActiveColumn()){
            settings.getSettings().getColumn(settings.getActiveColumn()).setFont(f);
            settings.broadcastSettingChanges();
        }
        else if (mode == 1){
            for (int i = 0; i < settings.getSettings().getColumnCount(); i++){
                if (settings.isColumnSelected(settings.getSettings().getColumn(i).getId())){
                    settings.getSettings().getColumn(i).setFont(f);
                }
            }
            settings.broadcastSettingChanges();
        }
    }

    /**
     * do lewej
     */
    public void _runLeft(){
        setAllignment(SRColumnAlignment.LEFT);
    }

    /**
     * środek
     */
    public void _runCenter(){
        setAllignment(SRColumnAlignment.CENTER);
    }

    /**
     * prawo
     */
    public void _runRight(){
        setAllignment(SRColumnAlignment.RIGHT);
    }
    
    /**
     * uruchomienie menu dodatkowych opcji kolumn (F2)
     */
    public void _runF2(){
        // Opens the menu whose identifier is SIMPLEREPORT_F2_MENU, centred over the editor window.
        MenuRunner mr = new MenuRunner("SIMPLEREPORT_F2_MENU", parentWindow, null);
        mr.runCenter("icon/menuNarzedzia.gif", mp);
    }
    
    /**
     * dodawanie wszystkich kolumn
     */
    public void _runAddAll(){
        // Adds, in table order, every field of the toolbar's table that is not yet a column, and
        // broadcasts once at the end. The field id is used both as the column id and as the config
        // line key.
        ReadOnlyArray fieldIds = tabDef.getAllTableFields();
        for (int i = 0; i < fieldIds.getSize(); i++){
            if (!settings.getSettings().hasColumn(fieldIds.getString(i))){
                addColumn(fieldIds.getString(i), fieldIds.getString(i), tabDef);
            }
        }
        settings.broadcastSettingChanges();
    }
    
    /**
     * wywołanie sumowania kolumny
     */
    public void _runSum(){
        int mode = askCurrentOrSelected(Application.app.translate("SIMPLEREPORT", "Czy zmienić sumowanie we wszystkich zaznaczonych kolumnach, czy tylko w bieżącej?"));
        if (mode == 0) return;
        if (mode == 2 && !settings.isActiveColumn()) return;
        if (mode == 2 && settings.isActiveColumn()){
            // Mode 2 toggles the active column. SUM becomes NONE, and any other function becomes
            // SUM.
            if (settings.getActiveColumnSettings().getFunction() == SRColumnFunction.SUM)
                settings.getActiveColumnSettings().setFunction(SRColumnFunction.NONE);
            else 
                settings.getActiveColumnSettings().setFunction(SRColumnFunction.SUM);
            settings.broadcastSettingChanges();
        }
        else if (mode == 1){
            // czy jest zaznaczona kolumna nie sumowana?
            boolean turnSumOn = false;
            // Summing is switched on if at least one selected column is not SUM, and switched off
            // only when every selected column already sums. For example, selected columns with SUM
            // and NONE both end as SUM, while two selected SUM columns both end as NONE. Any other
            // function also counts as not summed and is overwritten.
            for (int i = 0; i < settings.getSettings().getColumnCount() && !turnSumOn; i++){
                if (settings.isColumnSelected(settings.getColumnSettings(i).getId()) &&
                			settings.getColumnSettings(i).getFunction() != SRColumnFunction.SUM)
                turnSumOn = true;
            }
            for (int i = 0; i < settings.getSettings().getColumnCount(); i++){
                if (settings.isColumnSelected(settings.getColumnSettings(i).getId())){
                    settings.getColumnSettings(i).setFunction(turnSumOn ? SRColumnFunction.SUM : SRColumnFunction.NONE);
                }
            }
            settings.broadcastSettingChanges();
        }
    }
    
    // ustawienie alignement dla kolumn  
    private void setAllignment(SRColumnAlignment allign){
        // Mode 2 with no active column returns without changing or broadcasting anything.
        int mode = askCurrentOrSelected(Application.app.translate("SIMPLEREPORT", "Czy zmienić wyrównanie we wszystkich zaznaczonych kolumnach, czy tylko w bieżącej?"));
        if (mode == 0) return;
        if (mode == 2 && !settings.isActiveColumn()) return;
        if (mode == 2 && settings.isActiveColumn()){
            settings.getSettings().getColumn(settings.getActiveColumn()).setAlignment(allign);
            settings.broadcastSettingChanges();
        }
        else if (mode == 1){
            for (int i = 0; i < settings.getSettings().getColumnCount(); i++){
                if (settings.isColumnSelected(settings.getSettings().getColumn(i).getId()))
                    settings.getSettings().getColumn(i).setAlignment(allign);
            }
            settings.broadcastSettingChanges();
        }
    }
    
    private void removeColumn(int i){
        // Fixes the active index before the column list shifts. If the last column is active and
        // removed, the previous one becomes active, so with 3 columns and 2 active, removing 2
        // gives active 1, and removing the only column gives -1. If a column left of the active
        // one is removed, the index drops by one so it still points at the same column.
        if (settings.getActiveColumn() == i){
            if (settings.getColumnCount() == i + 1) settings.setActiveColumn(i-1);
        }
        else if (settings.getActiveColumn() > i) settings.setActiveColumn(settings.getActiveColumn() - 1);
        settings.removeColumn(i);
    }
    
    /**
     * usunięcie kolumn
     *
     */
    public void _runDelete(){
        // zdecyduj co zrobić
        int mode = askCurrentOrSelected(Application.app.translate("SIMPLEREPORT", "Czy usunąć wszystkie zaznaczone kolumny, czy tylko bieżącą?"));
        if (mode == 0) return;
            // Mode 2 with no active column removes nothing.
            if (mode == 2 && settings.isActiveColumn()){
                removeColumn(settings.getActiveColumn());
                settings.broadcastSettingChanges();
            }
            else if (mode == 1){
                // The index advances only when the column is kept, because each removal shifts the
                // next column into position i. For example, with A and B selected and C not: A is
                // removed at 0, B is removed at 0, C is kept at 0, and the loop ends at 1.
                for (int i = 0; i < settings.getSettings().getColumnCount();){
                    if (settings.isColumnSelected(settings.getSettings().getColumn(i).getId()))
                        removeColumn(i);
                    else i++;
                }
                settings.broadcastSettingChanges();
            }
    }
    
    /**
     * dodanie kolumny
     */
    public void _runAdd(){
        DbaseFieldSelectionParams dfsp = new DbaseFieldSelectionParams();
        DbaseFieldSelectionWindow dbfsw = new DbaseFieldSelectionWindow(new Param(), tabDef, '.', dfsp);        
        // The selection is read once runCenter has returned.
        dbfsw.runCenter(parentWindow);
        DbaseFieldTreeElement selected = dbfsw.getSelectedElement();
        // Nothing is added when the dialog gives no element or one with an empty full id.
        if (selected == null || "".equals(selected.getFullId())) return;
        else addColumn(selected.getFullId(), selected.getId(), selected.getTabDef());
        settings.broadcastSettingChanges();
    }

    // pyta co zrobić z kolumnami, jeśli kolumny są zaznaczone; zwraca 0 - anulowano, 1 - zaznaczone, 2 - bieżąca
    private int askCurrentOrSelected(String question){
        // The dialog appears only when more than one column is selected, or exactly one is and
        // isCurrentSelected is false. Otherwise the active column (2) is assumed without asking.
        if (settings.getSelectedCount() > 1 || (settings.getSelectedCount() == 1 && !settings.isCurrentSelected())){
            // The fixed note about selected columns is put in front of the caller's question, and
            // the dialog's 0/1/2 result is returned unchanged.
            SRSelectedOrCurrentWindow aos = new SRSelectedOrCurrentWindow(Application.app.translate("SIMPLEREPORT", "Pytanie"), ("Niektóre kolumny są zaznaczone.\n\n") + question);
            aos.runCenter(mp, parentWindow);
            return aos.getResult();
        }
        return 2;
    }

    // dodanie pojedynczej kolumny
    private void addColumn(String fullId, String id, TabDefinitionBlock tabDef){
        // Reads the column header from NAME and the width from LEN. Nothing is broadcast here, so
        // each caller must broadcast after adding.
        ConfigTableLine ctl = tabDef.getTableLine(id);
        String name = ((ConfigTableFieldNAME)ctl.getColumnOrDefault("NAME")).getName();
        int len = (int)((ConfigTableFieldLEN)ctl.getColumnOrDefault("LEN")).getValue();
        // When the config line has EDILEN, it replaces LEN as the width. For example, LEN 10 and
        // EDILEN 12 give a width of 12.
        if (ctl.getColumn("EDILEN") != null)
            len = (int)((ConfigTableFieldEDILEN)ctl.getColumnOrDefault("EDILEN")).getValue();
        // A new column starts with no function, the alignment SRAlignmentManager derives from the
        // config line, and the last chosen font.
        settings.getSettings().addColumnSettings(new SRColumnSettings(fullId, tabDef.getName(), name, len, 
                                      SRAlignmentManager.get().getDefaultAlligment(ctl), SRColumnFunction.NONE, true, font));
    }
    
    /**
     * uruchomienie {@link KeyShortcut skrótu}
     */
    public void runShortcut(KeyShortcut ks){
        // A key that is not in the table does nothing.
        Runnable r = (Runnable)shortcuts.get(ks);
        if (r != null) r.run();
    }
    
    /**
     * tworzenie skrótów (modyfikator 0 - brak, 2 - CTRL)
     */
    public void createShortcuts(){
        shortcuts = new HashTable();
        // Insert, Delete, M, Enter and F2 take no modifier, while S, F, L, R and E need CTRL. Both
        // M and Enter run _runModify. Calling this again replaces the whole table.
        shortcuts.put(new KeyShortcut(0, Input.VK_INSERT), new MethodProc(this, "_runAdd"));
        shortcuts.put(new KeyShortcut(0, Input.VK_DELETE), new MethodProc(this, "_runDelete"));
        shortcuts.put(new KeyShortcut(0, Input.VK_M), new MethodProc(this, "_runModify"));
        shortcuts.put(new KeyShortcut(0, Input.VK_ENTER), new MethodProc(this, "_runModify"));
        shortcuts.put(new KeyShortcut(0, Input.VK_F2), new MethodProc(this, "_runF2"));
        shortcuts.put(new KeyShortcut(Input.CTRL_MASK, Input.VK_S), new MethodProc(this, "_runSum"));
        shortcuts.put(new KeyShortcut(Input.CTRL_MASK, Input.VK_F), new MethodProc(this, "_runFont"));
        shortcuts.put(new KeyShortcut(Input.CTRL_MASK, Input.VK_L), new MethodProc(this, "_runLeft"));
        shortcuts.put(new KeyShortcut(Input.CTRL_MASK, Input.VK_R), new MethodProc(this, "_runRight"));
        shortcuts.put(new KeyShortcut(Input.CTRL_MASK, Input.VK_E), new MethodProc(this, "_runCenter"));
    } 
    
}
