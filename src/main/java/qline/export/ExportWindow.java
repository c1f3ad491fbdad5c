/*
 * Shows a dialog that lets the user pick columns of the browser's table, set an export format and
 * choose a file, and then writes the table's rows to a text file, one line per record. The shared
 * ExportPrintParams object lpp holds the column list and the active column. The header, the grid
 * and the buttons change it and then fire its change proc. doParamsChange listens to that proc,
 * but only while the window is rooted. exportFormatRecord holds five integer format codes edited
 * through doFormatModify. _myValidation checks the format and the target file, and doAccept does
 * the writing.
 */
package qline.export;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.browser.BrowserWindow;
import qline.browser.TableSource;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableLine;
import qline.config.TabBlockHolder;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.io.BufferedOutputStream;
import qline.io.CharToByteConverter;
import qline.io.File;
import qline.io.OutputStreamWriter;
import qline.io.Writer;
import qline.qwindows.ListWindow;
import qline.qwindows.MessageWindow;
import qline.qwindows.ModalButtonsWindow;
import qline.qwindows.engine.ValidatedWindow;
import qline.qwindows.engine.Window3d;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.Dimension;
import qline.scm.ModalParent;
import qline.win.bricks.Button;
import qline.win.graph_conductors.GroupPanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;

public class ExportWindow extends ValidatedWindow {

    // Statyczne obiekty globalne - do uzywania przez inne klasy

    public final static String FN_POLISH       = "POLISH";
    public final static String FN_SELECTION    = "SELECTION";
    public final static String FN_EXPORT_TYPE  = "EXPORT_TYPE";
    public final static String FN_SEPARATOR    = "SEPARATOR";
    public final static String FN_HEADER       = "HEADER";

    /**
     * Line terminator written after the header line and after every data row.
     */
    public static final String CARRIGE = "\r\n";

    /**
     * Name of the table definition used to build both edit windows and to turn a separator code
     * into its text.
     */
    private static final String LINE_PRINT_FORMAT_TAB = "EXPORT_FORMAT_EDIT";
    private static final String ORDER_SELECT_CONTROL = "ORDSEL";

    /**
     * Refreshes the column info view on every params change; it is registered in doRootSet and
     * removed in doRootRemove.
     */
    private Runnable paramsChangeProc = new MethodProc(this, "doParamsChange");

    private RecordEditWindow columnInfoWindow;
    private RecordEditWindow formatInfoWindow;

    /**
     * Column list and format params, shared with the header and grid components so all three see
     * the same columns.
     */
    private ExportPrintParams lpp;

    private Action addColumnAction;
    private Action addAllColumnsAction;
    private Action removeColumnAction;

    private TabDefinitionBlock tabdef;

    /**
     * Starts as the same params object as lpp; doCancel sets it to null, so getResult tells a
     * cancelled dialog from an accepted one.
     */
    private ExportPrintParams result;

    /**
     * Parent passed on to the progress bar shown during doAccept.
     */
    private ModalParent mp;

    /**
     * Informacja o tabeli bazowej
     */

    private TableSource tableSource;

    /**
     * Format exportu
     */

    private Record exportFormatRecord;

    /**
     * Selektor plików do exportu
     */

    private TextExportFileSelector fs;

    /**
     * Okno przeglądarki
     */

    private BrowserWindow bw;

    /**
     * Works on the source returned by createRawCopy rather than on the browser's source itself;
     * doAccept later switches that source's selected mode and opens it.
     */
    public ExportWindow(ModalParent mp_, BrowserWindow parentWindow) {
        super("ExportWindow");
        mp = mp_;
        bw = parentWindow;
        tableSource = bw.getTableSource().createRawCopy();
        tabdef = tableSource.getTabDefinitionBlock();
        exportWindow(new ExportPrintParams());
    }

    /**
     * Builds the whole dialog around lpp_, sets default format codes and the initial column view;
     * the constructor calls it once.
     */
    public void exportWindow(ExportPrintParams lpp_) {
        lpp = lpp_;
        setTitle(Application.app.translate("QLINE", "Export danych do pliku"));

        fs = new TextExportFileSelector(this);

        // The column and format info windows are read-only views; editing happens in separate
        // windows opened by doColumnModify and doFormatModify.
        columnInfoWindow = createEditWindow(true, true);
        columnInfoWindow.hideTitle();

        formatInfoWindow = createEditWindow(false, true);
        formatInfoWindow.hideTitle();


        result = lpp_;

        /**
         * Domyslne parametry formatu
         */

        Record res = new Record();
        res.put(FN_EXPORT_TYPE, 0);
        res.put(FN_SEPARATOR,   0);
        res.put(FN_SELECTION,   0);
        res.put(FN_POLISH,      0);
        res.put(FN_HEADER,      0);
        exportFormatRecord = new Record(res);
        formatInfoWindow.setRecord(res);
        lpp_.setParams(res);


        // Horizontal layout: scrollable header and grid, then file selector with column tools,
        // then format info with its button, then OK and Cancel.
        SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
        sp.setGap(new Dimension(2, 2));

        // Header and grid get the same lpp_, so a column added here shows up in both after the
        // change proc runs.
        ExportHeader header = new ExportHeader(lpp_);
        ExportPrintGrid grid = new ExportPrintGrid(lpp_);
        SerialPanel spH = new SerialPanel(SerialPanel.HORIZ);
        spH.setGap(new Dimension(2, 0));
        spH.add(header);
        spH.add(grid);
        ScrollPanel scrollPanel = new ScrollPanel(spH, 3, 1);
        sp.add(scrollPanel);

        // Kolumny

        addColumnAction = new Action(
                            new MethodProc(this, "doAddColumn"),
                            true, Application.app.translate("QLINE", "Dodaj kolumnę")
                        );

        addAllColumnsAction = new Action(
                                new MethodProc(this, "doAddAllColumns"),
                                true, Application.app.translate("QLINE", "Dodaj wszystkie kolumny")
                            );

        removeColumnAction = new Action(
                                new MethodProc(this, "doRemoveColumn"),
                                true, Application.app.translate("QLINE", "Usuń kolumnę")
                            );

        SerialPanel spFile = new SerialPanel(SerialPanel.HORIZ);

        SerialPanel spTools = new SerialPanel(SerialPanel.VERT);
        spTools.setGap(new Dimension(2, 2));
        spTools.add(new Button(addColumnAction));
        spTools.add(new Button(removeColumnAction));
        spTools.add(new Button(addAllColumnsAction));

        spFile.add(fs);
        spFile.add(spTools);

        sp.add(spFile);


        // Info o formacie eksportu.

        SerialPanel spV = new SerialPanel(SerialPanel.VERT);
        spV.setGap(new Dimension(2, 2));

        /**
         * SerialPanel zeby dac obok siebie okno formatu i butona MODYFIKUJ
         */

        SerialPanel spH1 = new SerialPanel(SerialPanel.HORIZ);
        spH1.setGap(new Dimension(2, 2));

        spH1.add(formatInfoWindow.getFrame(), SerialPanel.RESIZABLE);

        spH1.add(new Button(new Action(
                                    new MethodProc(this, "doFormatModify"),
                                    true, Application.app.translate("QLINE", "Modyfikuj")
                            )));
        spV.add(new GroupPanel(spH1, formatInfoWindow.getTitle() ));


        sp.add(spV, SerialPanel.RESIZABLE);

        frame.setChild(sp);

        // Ties the listener on lpp to the window's time on screen so it is not left registered
        // after the window is removed.
        addRootSetProc(new MethodProc(this, "doRootSet"));
        addRootRemoveProc(new MethodProc(this, "doRootRemove"));

        ModalButtonsWindow mbw = new ModalButtonsWindow(this);

        // Cancel clears result; OK runs doAccept.
        mbw.addCancelProc(new MethodProc(this, "doCancel"));
        mbw.addOkProc(new MethodProc(this, "doAccept"));

        sp.add(new Window3d(mbw));

        // Sets the initial column info and remove button state; with no active column (-1) it
        // shows an empty record and disables removal.
        doParamsChange();
    }


    /**
     * Loads the LINE_PRINT_FORMAT_TAB definition from the application config and wraps it in a
     * record editor opened in modify status; readonly decides whether the user can change fields.
     */
    private RecordEditWindow createEditWindow(boolean column, boolean readonly) {

        TabBlockHolder tbh = Application.app.getConfigHolder().getTabHolder();


        TabDefinitionBlock editTabdef = tbh.getTabDefinitionBlock(LINE_PRINT_FORMAT_TAB);
        RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(editTabdef);

        return new RecordEditWindow(recdef, readonly, RecordEditWindow.EDIT_STATUS_MODIFY);
    }


    /**
     * Does nothing without an active column. Otherwise it edits the column as a record in a modal
     * window, and only when the window returns a result does it replace the column and notify
     * listeners.
     */
    public void doColumnModify() {
        if ( lpp.getActiveColumn() == -1 )
            return;

        RecordEditWindow recEd = createEditWindow(true, false);
        recEd.setRecord(lpp.getColumn(lpp.getActiveColumn()).toRecord());
        recEd.runCenter(this);
        if ( recEd.getResult() != null ) {
            lpp.putColumn(lpp.getActiveColumn(), new ExportPrintColumn(recEd.getResult()));
            lpp.getParamsChangeParam().runChangeProc();
        }
    }

    /**
     * Returns the control's int value, or 0 when the control holds null, so a field the user
     * cleared counts as 0 instead of making getInt fail.
     */
    public int checkIfNull(RecordEditWindow recEd, String fieldName) {

        Object o = recEd.getParamManager().getOrCreateControlParam(fieldName).get();

        if (o != null) return recEd.getParamManager().getOrCreateControlParam(fieldName).getInt();
        else return 0;
    }

    /**
     * Edits the current format in a modal, editable window. On a null result (cancel), the format
     * record, the info view and lpp keep their old values.
     */
    public void doFormatModify() {

        RecordEditWindow recEd = createEditWindow(false, false);
        recEd.setRecord(exportFormatRecord);
        recEd.runCenter(this);
        if ( recEd.getResult() != null ) {

            // obsluga sytuacji, kiedy uzytkownik usuwa zawartosc pola, poprawny getInt()

            int fileIndex = checkIfNull(recEd, FN_EXPORT_TYPE);
            int separator = checkIfNull(recEd, FN_SEPARATOR);
            int selection = checkIfNull(recEd, FN_SELECTION);
            int polish    = checkIfNull(recEd, FN_POLISH);
            int header    = checkIfNull(recEd, FN_HEADER);

            // Rebuilds the record from the five read codes, so any cleared field is stored as 0,
            // then updates the stored format, the read-only view and lpp together.
            Record res = new Record();
            res.put(FN_EXPORT_TYPE, fileIndex);
            res.put(FN_SEPARATOR, separator);
            res.put(FN_SELECTION, selection);
            res.put(FN_POLISH, polish);
            res.put(FN_HEADER, header);
            exportFormatRecord = new Record(res);
            formatInfoWindow.setRecord(res);
            lpp.setParams(res);
        }

    }


    public void doRootSet() {
        lpp.getParamsChangeParam().addChangeProc(paramsChangeProc);
    }

    public void doRootRemove() {
        lpp.getParamsChangeParam().removeChangeProc(paramsChangeProc);
    }

    /**
     * Shows the active column's data in the info window and enables removal only while a column is
     * active, so doRemoveColumn never runs with -1 from the button.
     */
    public void doParamsChange() {
        if ( lpp.getActiveColumn() != -1 ) {
            columnInfoWindow.setRecord(
                    lpp.getColumn(lpp.getActiveColumn()).toRecord()
                    );
            removeColumnAction.setEnabled(true);
        } else {
            columnInfoWindow.setRecord(new Record());
            removeColumnAction.setEnabled(false);
        }
    }

    /**
     * Returns at once when the column count equals the field count, meaning every field is already
     * a column. Otherwise it offers the remaining fields by display name.
     */
    public void doAddColumn() {
        ReadOnlyArray columns = tabdef.getTableFields().getFields();
        if ( lpp.getColumnCount() == columns.getSize() )
            return;
        // elements and fieldsId are filled in step, so a list index maps back to its field id.
        // Example: fields A, B, C with B already a column give [name of A, name of C] and [A, C];
        // choosing index 1 adds C.
        Array elements = new Array();
        Array fieldsId = new Array();
        for ( int i = 0; i < columns.getSize(); i++ ) {
            String fId = columns.getString(i);
            if ( !lpp.existsColumn(fId) ) {
                ConfigTableLine line = tabdef.getTableLine(fId);
                ConfigTableFieldNAME ctfName =
                        (ConfigTableFieldNAME)line.getColumnOrDefault("NAME");
                elements.add(ctfName.getName());
                fieldsId.add(fId);
            }
        }
        ListWindow lw = new ListWindow(elements.makeFinal());
        lw.setTitle(Application.app.translate("QLINE", "Wybierz kolumnę"));
        lw.runCenter(this);

        // -1 means the list was closed without a choice, and nothing is added.
        if ( lw.getResult() == -1 )
            return;

        String fId = fieldsId.getString(lw.getResult());

        ExportPrintColumn column = new ExportPrintColumn(fId);

        // New columns start with align 0, length 6 and visible; the name is the field id, except
        // "__EMPTY", which gets the translated label instead.
        column.align = 0;
        column.length = 6;

        // Pole "__EMPTY" dostaje nazwe "Pusta"

        if (fId.equals("__EMPTY")) {
                column.name = Application.app.translate("QLINE", "Pusta");
            } else {
                column.name = fieldsId.getString(lw.getResult());
            }
        column.visible = true;
        lpp.addColumn(column);
        lpp.getParamsChangeParam().runChangeProc();

    }


    /**
     * Appends every field that is not yet a column, in table field order, with the same defaults
     * as doAddColumn but always named by field id. It notifies listeners once after the loop and
     * then disables both add actions until doRemoveColumn re-enables them.
     */
    public void doAddAllColumns() {
        ReadOnlyArray columns = tabdef.getTableFields().getFields();

        Array elements = new Array();
        Array fieldsId = new Array();

        for ( int i = 0; i < columns.getSize(); i++ ) {
            String fId = columns.getString(i);
            if ( !lpp.existsColumn(fId) ) {
                ConfigTableLine line = tabdef.getTableLine(fId);
                ConfigTableFieldNAME ctfName =
                        (ConfigTableFieldNAME)line.getColumnOrDefault("NAME");
                elements.add(ctfName.getName());
                fieldsId.add(fId);
            }
        }

        Param p = new Param();
        ExportPrintColumn column = new ExportPrintColumn("");

         for ( int i = 0; i < elements.getSize(); i++ ) {

            String fId = fieldsId.getString(i);

            column = new ExportPrintColumn(fId);
            column.align = 0;
            column.length = 6;
            column.name = fieldsId.getString(i);
            column.visible = true;

            lpp.addColumn(column);

        }


        column.visible = true;
        lpp.getParamsChangeParam().runChangeProc();
        addColumnAction.setEnabled(false);
        addAllColumnsAction.setEnabled(false);
    }


    /**
     * Removes the active column, refreshes views through the change proc and re-enables both add
     * actions, since at least one field is now free again.
     */
    public void doRemoveColumn() {
        lpp.removeColumn(lpp.getActiveColumn());
        lpp.getParamsChangeParam().runChangeProc();
        addColumnAction.setEnabled(true);
        addAllColumnsAction.setEnabled(true);
    }

    public void doCancel() {
        result = null;
    }

    /**
     * null after Cancel, otherwise the params object the dialog was built with.
     */
    public ExportPrintParams getResult() {
        return result;
    }

    /**
     * Czy wszystkie pola formatu eksportu sa ustawione
     */

    public boolean checkIfFormatEmpty(Record r) {
        // pola FN_POLISH, FN_SEPARATOR, FN_SELECTION...

        if (r.getInt(FN_POLISH, -1) == -1) {
            // A key missing from the record reads as the default -1, so a missing key and a stored
            // -1 both count as an unset format.
            return true;
        }
        if (r.getInt(FN_SELECTION, -1) == -1) {
            return true;
        }
        if (r.getInt(FN_SEPARATOR, -1) == -1) {
            return true;
        }
        if (r.getInt(FN_EXPORT_TYPE, -1) == -1) {
            return true;
        }
        if (r.getInt(FN_HEADER, -1) == -1) {
          return true;
        }
        return false;
    }

    /**
     * Ustalenie typu konwersji za pomoca statycznych obiektow globalnych
     */

    public CharToByteConverter getConvertTypePolish(int polish) {
       // Codes 1 to 3 pick the named converters; 0, the default, and any other value fall back to
       // DEFAULT.
       if (polish == 1) {
            return CharToByteConverter.LATIN2;
        }
        else if (polish == 2) {
            return CharToByteConverter.MAZOVIA;
        }
        else if (polish == 3) {
            return CharToByteConverter.ISO_8859_2;
        }
        return CharToByteConverter.DEFAULT;
    }


    /**
     * Turns a separator code into text through the separator field of LINE_PRINT_FORMAT_TAB, so
     * the characters written are whatever that definition gives for the code.
     */
    public String getSeparator(int separator) {

        // na podstawie wybranego przez uzytkownika przedmiotu, zwraca znak

        TabBlockHolder tbh = Application.app.getConfigHolder().getTabHolder();
        TabDefinitionBlock editTabdef = tbh.getTabDefinitionBlock(LINE_PRINT_FORMAT_TAB);

        return editTabdef.getStringRepresentation(new Long(separator), FN_SEPARATOR);
    }


    /**
     * Reads the stored format, opens a writer on the chosen file using the converter picked by the
     * polish code, and then walks the table once. It writes an optional header line and then one
     * line per record, with each field justified to its defined length and followed by the
     * separator.
     */
    public void doAccept() {

        Record recExport  = new Record(exportFormatRecord);

        // recExport jest tylko kopia "exportFormatRecord"

        boolean selectedOnly    = ( (recExport.getInt(FN_SELECTION)    == 0) ? true : false );

        int index    = recExport.getInt(FN_EXPORT_TYPE);
        int separator = recExport.getInt(FN_SEPARATOR);
        int polish    = recExport.getInt(FN_POLISH);

        int header    = recExport.getInt(FN_HEADER);

        // The filename comes from the selector's param as typed or chosen; _myValidation checks
        // that it is set and handles an existing file.
        File f = new File(fs.getFilenameParam().getString());
        Writer out = new OutputStreamWriter(new BufferedOutputStream(
                                                        f.openOutputStream(false)),
                                                        getConvertTypePolish(polish)
                                                    );

        /**
         * Wybor do exportu tylko rekordow zaznaczonych
         */

        if (selectedOnly) {
            // Selection code 0 means only marked records; any other value leaves the source's mode
            // as it was. The mode is set before openTable.
            tableSource.setSelectedMode(true); // wybor tylko zaznaczonych rekordow
        }

        tableSource.openTable();
        Table table = tableSource.getTable();

        table.setFirst();


        // Holds the column ids in grid order; both the header loop and the row loop index the
        // columns in this same order.
        Array fields = new Array();

        // Columns are written in grid order, and each column's id is used as the field id for
        // the layout lookups below.
        for (int i = 0; i < lpp.getColumnCount(); i++) {
            fields.insert(i, lpp.getColumn(i).id);
        }

        if (fields == null) {
            fields = new Array(tabdef.getAllTableFields());
        }

        // Resolved once, because every field in the header and in every row uses the same
        // separator.
        String separator2 = getSeparator(separator);

        // pasek postepu
        int count = (int) table.getRecordCount();

        // The progress bar's total is the record count of the opened table, possibly reduced to
        // selected rows, and it advances by one per row written.
        SimpleProgressBar spb = new SimpleProgressBar(
                           mp,
                           "Trwa export tabeli " + tableSource.getTabDefinitionBlock().getBaseTableName()
                                   + " do pliku " + fs.getFilenameParam().getString(),
                           table.getRecordCount(),
                           false
                      );
        count = (int) table.getRecordCount();
        spb.set(0L);
        spb.run();
        int actRec = 0;

        // naglowki

        if (header == 0) {
                // Header code 0 writes one header line of column names. Each name is justified to
                // the field's length from the table definition, not to the column's own length
                // value, and followed by the separator.
                String headerString = "";
                String k;

                for (int in = 0; in < lpp.getColumnCount(); in++) {
                    String fieldId_ = fields.getString(in);

                    ConfigTableFieldLEN ctlt =
                    (ConfigTableFieldLEN)(tabdef.getTableLine(fieldId_)).getColumnOrDefault("LEN");

                    ConfigTableFieldMASK ctmt =
                    (ConfigTableFieldMASK)(tabdef.getTableLine(fieldId_)).getColumnOrDefault("MASK");

                    StringUtil suu = new StringUtil(lpp.getColumn(in).name);
                    k = suu.justifyLeftToLength(tabdef.getFieldLength(fieldId_)) + separator2;
                    headerString += k;
                }

                headerString += CARRIGE;
                out.writeString(headerString);
            }


        // Starts the data pass at the first record.
        table.setFirst();

        // For each record, every column value is formatted with its field's mask, justified to the
        // field length and followed by the separator, so the last field also ends with a separator
        // before CARRIGE.
        while (!table.isEof()) {
            spb.inc(1L);
            FinalRecord rec = table.get();
            Array array = new Array();

            for ( int i = 0; i < fields.getSize(); i++ ) {
                String fieldId = fields.getString(i);
                ConfigTableFieldTYPE ctft =
                    (ConfigTableFieldTYPE)(tabdef.getTableLine(fieldId)).getColumnOrDefault("TYPE");

                ConfigTableFieldLEN ctlt =
                    (ConfigTableFieldLEN)(tabdef.getTableLine(fieldId)).getColumnOrDefault("LEN");

                ConfigTableFieldMASK ctmt =
                    (ConfigTableFieldMASK)(tabdef.getTableLine(fieldId)).getColumnOrDefault("MASK");

                // The mask decides the text form of the raw value before justification.
                String s = tabdef.getStringRepresentation(rec.get(fieldId), ctmt);

                StringUtil su = new StringUtil(s);
                s = su.justifyLeftToLength(tabdef.getFieldLength(fieldId)) + separator2;
                array.add(s);

            }

            String tt = "";
            for ( int i = 0; i < array.getSize(); i++ ) {
                tt += array.getString(i);
            }

            out.writeString(tt);
            out.writeString(CARRIGE);
            table.next();
        }
        // Stops the progress bar and closes the writer once the last row is written.
        spb.stop();
        out.close();
    }


    /**
     * Walidacje przed eksportem
     */

    @Override
    public boolean _myValidation()
    {
        // Runs three checks in order: complete format, given filename, then an existing file. Each
        // failure shows a message and returns false.
        Record recExport  = new Record(exportFormatRecord);

        if (checkIfFormatEmpty(recExport)) {
            MessageWindow mw = new MessageWindow(
                    Application.app.translate("QLINE", "Uwaga"),
                    Application.app.translate("QLINE", "Nie określony format eksportu"),
                    MessageWindow.STYLE_OK
                );
            mw.runCenter(this);
            return false;
        }

        // Concatenating with "" turns a null filename into the text "null", so a filename that was
        // never set is caught here.
        String nazwa = "" + fs.getFilenameParam().getString();
        if (nazwa.equals("null")) {

            MessageWindow mw = new MessageWindow(
                    Application.app.translate("QLINE", "Uwaga"),
                    Application.app.translate("QLINE", "Nie podana nazwa pliku"),
                    MessageWindow.STYLE_OK
                );
                mw.runCenter(this);
                return false;
        }

        File f = new File(fs.getFilenameParam().getString());

        // An existing file is deleted only after the user confirms; a result of 1 lets the export
        // go on, and any other answer stops it.
        if ( f.exists() ) {

            MessageWindow mw = new MessageWindow(
                    Application.app.translate("QLINE", "Uwaga"),
                    Application.app.translate("QLINE", "Plik o nazwie %s już istnieje\n. Dalsza kontynuacja exportu usunie ten plik", fs.getFilenameParam().getString()),
                    MessageWindow.STYLE_OK_CANCEL
                );
                mw.runCenter(this);

                if ( mw.getResult() == 1 ) {

                    // When the delete fails, the export stops, so doAccept is not run against that
                    // file.
                    if ( !f.delete() ) {

                        MessageWindow mww = new MessageWindow(
                        Application.app.translate("QLINE", "Uwaga"),
                        Application.app.translate("QLINE", "Plik jest aktualnie używany lub nie masz do niego praw dostępu"),
                            MessageWindow.STYLE_OK
                        );
                        mww.runCenter(this);
                        return false;
                    }
                } else {
                    return false;
                }

            }
        return true;
    }
}
