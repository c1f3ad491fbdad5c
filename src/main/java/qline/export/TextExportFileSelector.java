/*
 * Provides a panel with a label, a text field bound to filenameParam and a button that opens a
 * save FileDialog. A chosen directory and file name are joined and stored in the param.
 * ExportWindow reads the file name through getFilenameParam.
 */
package qline.export;

import java.awt.FileDialog;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.ModalInfoWindow;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.StringEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class TextExportFileSelector extends BasicConductor
{
    private Param filenameParam;
    private Action selectAction;

    private String title;

    private Window parent;

    /**
     * The text field edits filenameParam directly, so typed names and dialog choices end up in the
     * same param.
     */
    public TextExportFileSelector(Window parent_)
    {
        parent = parent_;
        title = "";
        filenameParam = new Param();

        selectAction = new Action(
                            new MethodProc(this, "doSelect"),
                            true, Application.app.translate("QLINE", "Wybierz")
                        );

        SerialPanel sp = new SerialPanel(SerialPanel.VERT);
        StringEdit se = new StringEdit(filenameParam, -1, 60);

        sp.add(new Label(Application.app.translate("QLINE", "Plik: ")));
        sp.add(new Panel3d(se, Graph3d.LOWERED_TOOLBAR), SerialPanel.RESIZABLE);
        sp.add(new Button(selectAction));
        sp.setGap(new Dimension(2, 2));

        setChild(sp);
    }

    /**
     * Sets the caption of the info window shown during doSelect; it is empty until set.
     */
    public void setTitle(String title_)
    {
        title = title_;
    }

    /**
     * Shows an info window and disables the button while the dialog is open, with the current name
     * preset. After show returns, a null getFile means the dialog was cancelled and the param is
     * left unchanged.
     */
    public void doSelect()
    {
        ModalInfoWindow miw = Application.app.showModalInfo(parent,
                                title, Application.app.translate("QLINE","Wybierz plik"));
        selectAction.setEnabled(false);
        FileDialog fd = new FileDialog(
                            Application.app.getFrame().getJavaFrame(),
                            Application.app.translate("QLINE","Wybierz plik"),
                            FileDialog.SAVE
                        );
        fd.setLocation(150, 70);
        fd.setFile(filenameParam.getString());

        fd.show();

        if ( fd.getFile() != null ) {
            // The directory and file name are joined as returned by the dialog.
            filenameParam.set(fd.getDirectory() + fd.getFile());
        }

        // Re-enables the button and hides the info window whether or not a file was chosen.
        selectAction.setEnabled(true);
        Application.app.hideModalInfo(miw);
    }

    public Param getFilenameParam()
    {
        return this.filenameParam;
    }

}
