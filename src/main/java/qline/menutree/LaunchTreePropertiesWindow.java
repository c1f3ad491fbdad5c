/*
 * Modal dialog for editing a launch tree window's own settings alongside the settings of its menu
 * elements. The constructor lays out a record editor filled from the window properties, the
 * element properties panel and an OK/Cancel column side by side. OK and F10 run accept, while
 * Cancel and Escape run close. accept commits the element changes and saves the edited record
 * through the window properties manager. close discards the element changes. Both then close the
 * dialog.
 */
package qline.menutree;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyRecord;
import qline.config.TabDefinitionBlock;
import qline.qwindows.engine.ClosableWindow;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.conductors.KeyShortcut;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

public class LaunchTreePropertiesWindow extends ClosableWindow {
    private RecordEditWindow recEdit;
    private MTElementsPropertiesWindow mtepw;

    final static String WINDOW_NAME = "W\u0142asno\u015bci i ustawienia okna";
    private LaunchTreeWindowPropertiesManager properties;
    private MTElementsPropertiesManager elementsProperties;

    /**
     * Held as fields so that the buttons and the keyboard shortcuts call the same procedures.
     */
    private MethodProc acceptProc = new MethodProc(this, "accept");
    private MethodProc cancelProc = new MethodProc(this, "close");
    final static String LAUNCH_TREE_PROPERTIES_EDIT = "LAUNCH_TREE_PROPERTIES";

    public LaunchTreePropertiesWindow(
            LaunchTreeWindowPropertiesManager properties,
            MTElementsPropertiesManager elementsProperties,
            MenuTreeElement root,
            MenuTreeElement rootType) {
        super("LaunchTreePropWnd");

        setTitle(WINDOW_NAME);

        this.properties = properties;
        this.elementsProperties = elementsProperties;

        int[] flags = new int[1];
        setButtonsFlags(flags);
        enable();
        SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
        // Must come after the properties field is assigned, because getRecEdit reads its current
        // record.
        recEdit = getRecEdit();
        mtepw = new MTElementsPropertiesWindow(elementsProperties, root, rootType);
        SerialPanel buttons = new SerialPanel(SerialPanel.VERT);
        Button bOK = new Button(new Action(acceptProc, true, Application.app.translate("QLINE", "OK")));
        Button bCancel = new Button(new Action(cancelProc, true, Application.app.translate("QLINE", "Anuluj")));
        buttons.add(bOK);
        buttons.add(bCancel);
        s.setGap(new Dimension(4, 4));
        s.add(recEdit.getFrame());
        s.add(mtepw.getSerialPanel());
        s.add(buttons);
        frame.setChild(s);
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), acceptProc);
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), cancelProc);
    }

    /**
     * Builds an editor in modify mode over the LAUNCH_TREE_PROPERTIES tab definition, preloaded
     * with the record that the properties manager currently holds, with its title hidden so that
     * it sits inside this dialog.
     */
    private RecordEditWindow getRecEdit() {
        TabDefinitionBlock tab =
                Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(LAUNCH_TREE_PROPERTIES_EDIT);
        RecordEditTabDefBlock recDef = new RecordEditTabDefBlock(tab);
        RecordEditWindow r = new RecordEditWindow(recDef, false, RecordEditWindow.EDIT_STATUS_MODIFY);
        r.setTransaction(null);
        r.hideTitle();
        r.setRecord((ReadOnlyRecord) properties.getProperties().get());
        return r;
    }

    /**
     * Element changes are committed before the window record is saved. The result is read without
     * closing the embedded editor, and the dialog is closed only afterwards. Saving sets the
     * shared Param to which LaunchTreeWindow attaches its reload procedure.
     */
    public void accept() {
        elementsProperties.commitChanges();
        properties.save(recEdit.getResultWithoutClosingWindow());
        super._runClose();
    }

    /**
     * Escape and the Cancel button both end here, so unsaved element edits are dropped either way.
     */
    public void close() {
        elementsProperties.discardChanges();
        super._runClose();
    }
}
