/*
 * Shows a dialog that lists the settings objects held by a SettingsEngine, previews the selected
 * one through the SettingsManipulator's component, and lets the user reorder, create, copy,
 * modify, delete, import and export them. The selected list index lives in settingParam, and the
 * engine's getIds order is the single source for both the displayed names and index lookups. After
 * each change, the handlers store through the engine, rebuild the list from getNames, move the
 * selection onto the affected object and, in most handlers, call changeSetting so the preview and
 * chosenSettings follow the selection. Closing always goes through close, which disposes the
 * engine before the window closes.
 */
package qline.qwindows.settingschooser;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.io.File;
import qline.qwindows.MessageWindow;
import qline.qwindows.WinProcessCommunicator;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.Dimension;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.Button;
import qline.win.bricks.List;
import qline.win.bricks.file.FileWindow;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

public class SettingsChooserWindow extends ClosableWindow {
    private SettingsEngine engine;

    private SettingsManipulator manipulator;

    private List settingList;

    private Param settingParam = new Param();

    /**
     * Snapshot of the selected object, refreshed by changeSetting; the modify, export, copy and
     * delete handlers test it for null to decide whether anything is selected.
     */
    private SettingsObject chosenSettings;

    public SettingsChooserWindow(String name, SettingsEngine en, SettingsManipulator sm) {
        super("Chooser");
        this.engine = en;
        this.manipulator = sm;
        // The manipulator gets this window as its parent before any of its GUI is used.
        sm.setParent(this);

        setTitle(name);

        Dimension d = new Dimension(4, 4);

        SerialPanel main = new SerialPanel(SerialPanel.HORIZ);
        main.setGap(d);

        SerialPanel upperPanel = new SerialPanel(SerialPanel.VERT);
        upperPanel.setGap(d);
        Panel3d p = new Panel3d(sm.getComponent(), Graph3d.LOWERED_PANEL);
        upperPanel.add(p);

        SerialPanel listPanel = new SerialPanel(SerialPanel.HORIZ);

        settingList = new List(getNames(), 20, 15, settingParam);
        listPanel.add(settingList);

        SerialPanel listButtonPanel = new SerialPanel(SerialPanel.VERT);
        listButtonPanel.setGap(d);

        listButtonPanel.add(new BubbleHelp(new Button(new Action(new MethodProc(this, "buttonUp"), true, Application
                .app.translate("QLINE", "W gór\u0119"))), Application.app.translate(
                "QLINE", "Przesunięcie wybranego ustawienia o jedną pozycję w górę")));

        listButtonPanel.add(new BubbleHelp(new Button(new Action(new MethodProc(this, "buttonDown"), true, Application
                .app.translate("QLINE", "W dół"))), Application.app.translate("QLINE",
                "Przesunięcie wybranego ustawienia o jedną pozycję w dół")));

        listPanel.add(listButtonPanel);

        upperPanel.add(listPanel);

        // Registered after the list is built, so any selection change in the list goes through
        // changeSetting.
        settingParam.addChangeProc(new MethodProc(this, "changeSetting"));

        SerialPanel buttons = new SerialPanel(SerialPanel.VERT);
        buttons.setGap(d);

        for (int i = 0; i < sm.getActions().length; i++) {
            Action a = sm.getActions()[i];
            // Manipulator actions flagged as closing get close appended, so running them also
            // disposes the engine and shuts the window.
            if (sm.isActionClosing(i))
                a.addActionPerformedProc(new MethodProc(this, "close"));
            // Only the first manipulator action, index 0, is bound to F10.
            if (i == 0)
                frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), a);
            buttons.add(new Button(a));
        }

        buttons.add(new BubbleHelp(new Button(new Action(new MethodProc(this, "buttonNew"), true, Application
                .app.translate("QLINE", "Nowy..."))), Application.app.translate("QLINE",
                "utworzenie nowego ustawienia (INSERT)")));
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_INSERT), new MethodProc(this, "buttonNew"));

        buttons.add(new BubbleHelp(new Button(new Action(new MethodProc(this, "buttonCopy"), true, Application
                .app.translate("QLINE", "Skopiuj"))), Application.app.translate("QLINE",
                "powielenie wybranego ustawienia (N)")));
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_N), new MethodProc(this, "buttonCopy"));

        buttons.add(new BubbleHelp(new Button(new Action(new MethodProc(this, "buttonDel"), true, Application
                .app.translate("QLINE", "Usuń"))), Application.app.translate("QLINE",
                "usunięcie wybranego ustawienia (DELETE)")));
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_DELETE), new MethodProc(this, "buttonDel"));

        buttons.add(new BubbleHelp(new Button(new Action(new MethodProc(this, "buttonModify"), true, Application
                .app.translate("QLINE", "Modyfikuj..."))), Application.app.translate(
                "QLINE", "modyfikacja wybranego ustawienia (M)")));
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_M), new MethodProc(this, "buttonModify"));

        buttons.add(new BubbleHelp(new Button(new Action(new MethodProc(this, "buttonImport"), true, Application
                .app.translate("QLINE", "Import..."))), Application.app.translate("QLINE",
                "import ustawienia z pliku (CTRL + I)")));
        frame.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_I), new MethodProc(this, "buttonImport"));

        buttons.add(new BubbleHelp(new Button(new Action(new MethodProc(this, "buttonExport"), true, Application
                .app.translate("QLINE", "Eksport..."))), Application.app.translate("QLINE",
                "eksport ustawienia do pliku (CTRL + E)")));
        frame.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_E), new MethodProc(this, "buttonExport"));

        frame.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_UP), new MethodProc(this,
                "upOnList"));
        frame.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, Input.VK_DOWN), new MethodProc(this,
                "downOnList"));

        buttons.add(new BubbleHelp(new Button(new Action(new MethodProc(this, "buttonClose"), true, Application
                .app.translate("QLINE", "Zamknij"))), Application.app.translate("QLINE",
                "opuszczenie tego okna (ESCAPE)")));

        main.add(upperPanel);
        main.add(buttons);

        getFrame().setChild(main);

        // Syncs the preview and chosenSettings with the list's initial selection; with no
        // selection both become null.
        changeSetting();
    }

    public void changeSetting() {
        // getSelectedSO runs twice, so the manipulator and chosenSettings each receive the result
        // of a separate engine.get call.
        manipulator.setChosenObject(getSelectedSO());
        chosenSettings = getSelectedSO();
    }

    public void buttonUp() {
        int pos = settingParam.getInt();
        // Rejects a missing or out-of-range selection, and position 0 cannot move up; e.g. pos 2
        // swaps ids 2 and 1, then the selection follows to 1.
        if (pos < 0 || pos >= engine.getIds().getSize())
            return;
        else if (pos < 1)
            return;
        // FileSettingsEngine writes the new order to its list file at once, while
        // ParamSettingsEngine keeps it in memory until dispose.
        engine.swap(pos, pos - 1);
        settingParam.set(pos - 1);
        // The names are rebuilt because swap only reorders ids in the engine; the list widget
        // keeps its own copy.
        settingList.setElements(getNames());
    }

    public void buttonDown() {
        int pos = settingParam.getInt();
        // The last position (size - 1) cannot move down; e.g. with 3 ids pos 1 swaps with 2 and
        // the selection moves to 2.
        if (pos < 0 || pos >= engine.getIds().getSize())
            return;
        else if (pos == engine.getIds().getSize() - 1)
            return;
        engine.swap(pos, pos + 1);
        settingParam.set(pos + 1);
        settingList.setElements(getNames());
    }

    public void buttonNew() {
        // A null result means the creation dialog was closed, so nothing is stored; changeSetting
        // still runs afterwards.
        SettingsObject so = manipulator.create(engine.getFreeId());
        if (so != null) {
            engine.put(so);
            settingList.setElements(getNames());
            setToSO(so);
        }
        changeSetting();
    }

    public void buttonModify() {
        if (chosenSettings == null) {
        } else {
            SettingsObject so = manipulator.modify(chosenSettings);
            if (so != null) {
                // The modified object keeps its id, so put replaces the stored version instead of
                // adding a new entry.
                engine.put(so);
                settingList.setElements(getNames());
                setToSO(so);
            }
        }
        changeSetting();
    }

    public void buttonImport() {
        ProcessCommunicator pcomm = new WinProcessCommunicator(Window.getModalParentFromWindow(this));
        FileWindow fw = new FileWindow(".", Array.createArray("Q-Setting files (*.qso)", "All files (*.*)"));
        fw.runCenter(this);

        // A null or empty result means the file dialog was cancelled.
        if (fw.getResult() == null || fw.getResult().equals(""))
            return;
        else {
            SettingsObject so = null;
            try {
                so = manipulator.readFromFile(engine.getFreeId(), new File(fw.getResult()));
            } catch (Throwable t) {
                t.printStackTrace();
                pcomm.showMessage(manipulator.getInvalidFileMessage());
                return;
            }
            engine.put(so);
            settingList.setElements(getNames());
            pcomm.showMessage(Application.app.translate("QLINE", "Import zakończony pomyślnie"));
            setToSO(so);
        }
    }

    public void buttonExport() {
        if (chosenSettings == null)
            return;

        FileWindow fw = new FileWindow(".", Array.createArray("Q-Setting files (*.qso)", "All files (*.*)"),
                1);
        fw.runCenter(this);

        if (fw.getResult() == null || fw.getResult().equals(""))
            return;
        else {
            String f = fw.getResult();
            // Case-insensitive check: "a.QSO" stays as is, "a" becomes "a.qso".
            if (!f.toUpperCase().endsWith(".QSO"))
                f += ".qso";
            chosenSettings.save(new File(f));
            ProcessCommunicator pcomm = new WinProcessCommunicator(Window.getModalParentFromWindow(this));
            pcomm.showMessage(Application.app.translate("QLINE", "Eksport zakończony pomyślnie"));
        }
    }

    public void buttonCopy() {
        if (chosenSettings == null) {
        } else {
            SettingsObject so = manipulator.copy(engine.getFreeId(), chosenSettings);
            // The name is changed before put, so the stored copy already carries the translated
            // copy name built from the original's name.
            so.setName(Application.app.translate("QLINE", "Kopia %s", so.getName()));
            engine.put(so);
            settingList.setElements(getNames());
            setToSO(so);
        }
        changeSetting();
    }

    public void buttonDel() {
        if (chosenSettings == null) {
        } else {
            // Removal happens only when the dialog returns MessageWindow.YES.
            if (Application.app.messageBox(getModalParentFromWindow(this),
                    Application.app.translate("QLINE", "Uwaga"),
                    Application.app.translate("QLINE", "Czy na pewno chcesz usunąć wybrane ustawienia?"),
                    MessageWindow.STYLE_YES_NO) == MessageWindow.YES) {
                // The id is taken from a fresh lookup of the current selection rather than from
                // chosenSettings.
                if (!engine.remove(getSelectedSO().getId())) {
                    Application.app.messageBox(
                            getModalParentFromWindow(this),
                            Application.app.translate("QLINE", "Uwaga"),
                            Application.app.translate("QLINE", "Nie można usunąć ustawienia!"),
                            MessageWindow.STYLE_OK);
                }
                // The list is rebuilt even when removal reports failure; with the file engine the
                // id is already dropped from its list by then.
                settingList.setElements(getNames());
            }
        }
        // The selection index is left unchanged, so it now points at the next object, or past the
        // end; e.g. deleting index 2 of 3 leaves 2 >= size 2, and the preview gets null.
        changeSetting();
    }

    public void buttonClose() {
        close();
    }

    private void setToSO(SettingsObject so) {
        // A -1 from find leaves the current selection untouched.
        int i = engine.getIds().find(so.getId());
        if (i > -1)
            settingParam.set(i);
    }

    /**
     * @return the settings object that is selected, null if none
     */
    private SettingsObject getSelectedSO() {
        int i = settingParam.getInt();
        // Any index outside 0..size-1, including -1 for no selection, yields null.
        if (i < engine.getIds().getSize() && i >= 0)
            return engine.get(engine.getIds().getString(i));
        return null;
    }

    /**
     * @return list of names of all settings objects in the engine's order
     */
    private FinalArray getNames() {
        ReadOnlyArray ids = engine.getIds();
        Array names = new Array();
        for (int i = 0; i < ids.getSize(); i++) {
            // Every id is loaded through engine.get just to read its name; with FileSettingsEngine
            // that parses each settings file.
            names.add(engine.get(ids.getString(i)).getName());
        }
        // Made final before handing it to the list widget.
        return names.makeFinal();
    }

    public void close() {
        // Disposal comes first: ParamSettingsEngine saves its settings and order here, including
        // swaps not yet written.
        engine.dispose();
        _runClose();
    }

    public void upOnList() {
        // The null check keeps getInt from running when nothing is selected; the index stops at 0.
        if (settingParam.get() != null && settingParam.getInt() > 0)
            settingParam.set(settingParam.getInt() - 1);
    }

    public void downOnList() {
        // The selection stops at the last id, size - 1.
        if (settingParam.get() != null && settingParam.getInt() < engine.getIds().getSize() - 1)
            settingParam.set(settingParam.getInt() + 1);
    }
}
