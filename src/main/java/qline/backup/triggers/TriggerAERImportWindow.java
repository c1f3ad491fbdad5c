/*
 * Runs after a record edit: reads a file name from the edited record, imports that file with
 * QtrImporter and reports the outcome in a BackupInfoWindow, or shows an error box when the file
 * is missing or the name ends in a separator. In multi mode the same file is imported once per row
 * of the FIRM table and the results are joined with a logical AND. The modal parent taken from the
 * edit window is shared by the importer communicators, the result window and the error box. The
 * trigger returns a true result whatever the outcome.
 */
package qline.backup.triggers;

import qline.application.Application;
import qline.backup.BackupInfoWindow;
import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.database.SelectionReadOnlyTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.File;
import qline.qtr.QtrImporter;
import qline.qwindows.MessageWindow;
import qline.qwindows.WinProcessCommunicator;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditRecordManager;
import qline.recordedit.triggers.AfterEditRecordTriggerPlugin;
import qline.recordedit.triggers.AfterEditRecordTriggerResult;
import qline.scm.ModalParent;

/**
 * <p>Import pliku po edycji rekordu i wyświetlenie okna z wynikiem.</p>
 */
public class TriggerAERImportWindow implements AfterEditRecordTriggerPlugin {

    /**
     * Set at construction; true makes runAfterEditRecord import once per company row instead of
     * once.
     */
    private boolean multi = false;

    /**
     * <p>(Konstruktor)</p>
     */
    public TriggerAERImportWindow() {
        // The no-argument form gives the single-import mode.
        this(false);
    }
    public TriggerAERImportWindow(boolean multi) {
        this.multi = multi;
    }

    /**
     * <p>(procedura wywolywana na zadanie)</p>
     */
    public AfterEditRecordTriggerResult runAfterEditRecord( RecordEditRecordManager recmgr, FieldControlManager fldmgr ) {
        // This modal parent is reused by every dialog and communicator below, so all of them stay
        // bound to the edit window.
        ModalParent mp = Window.getModalParentFromWindow( fldmgr.getParentWindow() );

        ReadOnlyRecord current = recmgr.getCurrentRecord();
        boolean showAskWindow = current.getInt("SHOW_ASK_WINDOW", 1) == 1;
        String fname = current.getString("FILENAME");
        File f = new File(fname);
        String name = new String (f.getName());
        StringUtil path = new StringUtil (f.getPath());
        String fullPath = new String (f.getPath());
        // The directory part is what remains of getPath once the file name is removed. When the
        // path ends with the name, that many characters are cut off the end, so 'dir/a.qtr' with
        // name 'a.qtr' gives 'dir/'. Otherwise every occurrence of the name is replaced with an
        // empty string.
        if (fullPath.endsWith(name))
            path = new StringUtil (fullPath.substring(0, fullPath.length() - name.length()));
        else
            path.set(path.stringReplace(name, ""));
        // A name ending in a slash or backslash goes to the error box, as does a file that does
        // not exist.
        if (f.exists() && !fname.endsWith("\\") && !fname.endsWith("/")) {
                QtrImporter importer = new QtrImporter();
                // Stays true only while every import reports success.
                boolean efect = true;
                if(multi) {
                    String actCompany = "Firma";
                    // Rows come from the FIRM table through a transaction on the FIRM base node,
                    // reading only the KOD and ID columns.
                    Transaction tr = Application.app.getBaseTabDefBlock("FIRM").getBaseNode().createTransaction();
                    Table t = tr.openTable("FIRM", Array.createArray("KOD", "ID"));
                    t = new SelectionReadOnlyTable(t,"FIRM");
                    for(t.setFirst(); t.isCurrent(); t.next()) {
                        String company = t.get().getString("KOD");
                        Record r = new Record(t.get());
                        r.put("FIRM", company);
                        // Because && short-circuits, once one import returns false doImport is not
                        // called for the remaining rows, and efect stays false.
                        efect = efect && importer.doImport(fname, new WinProcessCommunicator(mp));
                    }
                    // The table is disposed and reopened before the search, and both tables are
                    // disposed before their transaction.
                    t.dispose();
                    t = tr.openTable("FIRM", Array.createArray("KOD", "ID"));
                    t.search(actCompany);
                    Record r = new Record(t.get());
                    r.put("FIRM", actCompany);
                    t.dispose();
                    tr.dispose();
                } else {
                    efect = importer.doImport(fname, new WinProcessCommunicator(mp));
                }
                    // Header text for the result window: the translated labels, each followed by
                    // the file name and then the directory part, with trailing spaces and a blank
                    // line before the result text.
                    String settings = new StringBuilder()
                        .append( Application.app.translate(
                                "QLINE",
                                "Nazwa pliku: "
                            )
                        )
                        .append("\n")
                        .append(name)
                        .append("\n")
                        .append( Application.app.translate(
                                "QLINE",
                                "Ścieżka dostępu:"
                            )
                        )
                        .append("\n")
                        .append(path.toString())
                        .append("                                                    \n\n")
                        .toString();

                    String result;
                    // Both outcomes point to the same log file; only the translated headline
                    // differs.
                    if(efect)
                        result = new String ( new StringBuilder()
                                .append( Application.app.translate(
                                        "QLINE",
                                        "Import przebiegł pomyślnie"
                                    )
                                )
                                .append("\n")
                                .append( Application.app.translate(
                                      "QLINE",
                                      "Plik protokołu operacji: "
                                     )
                                )
                                .append("logs/last_import.log")
                                .append("\n")
                            .toString());
                    else
                        result = new String ( new StringBuilder()
                                .append( Application.app.translate(
                                        "QLINE",
                                        "UWAGA !!! Nastąpiły błędy w trakcie operacji"
                                    )
                                )
                                .append("\n")
                                .append( Application.app.translate(
                                      "QLINE",
                                      "Plik protokołu operacji: "
                                     )
                                )
                                .append("logs/last_import.log")
                                .append("\n")
                            .toString());
                    BackupInfoWindow import_window = new BackupInfoWindow (settings, result,"logs/last_import.log");
                    // Shown centred over the edit window and modal to mp.
                    import_window.runCenter( mp, fldmgr.getParentWindow() );
                } else {
                    Application.app.messageBox(
                        mp,
                        "Błąd",
                        "Podany plik nie istnieje",
                        MessageWindow.STYLE_OK
                    );
                }
        // Returned from both branches, so a missing file or a failed import does not change the
        // trigger result.
        return new AfterEditRecordTriggerResult(true);
    }
}
