/*
 * Imports a QTR archive into database tables inside a transaction, or runs the same pass in check
 * mode, where records go to a checking function and the tables are not changed. doImport and
 * doCheck first call openImportStream, which obtains the QtrReader. They then call
 * doImportFromQtrReader, which reads the file header command (1) and walks table (2) and function
 * (7) commands until end of file (8). importTable handles each table recursively: records (4),
 * nested tables (2) and functions (7) until end of table (9). The fields qr, log, check_mode,
 * process, checkFunc and eInfo are set by earlier calls and read by later ones, so this call order
 * matters.
 */
package qline.qtr;

import qline.application.Application;
import qline.application.ProgressInfo;
import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.Basic;
import qline.basics.EmptyProcessCommunicator;
import qline.basics.FinalArray;
import qline.basics.FinalIntArray;
import qline.basics.FinalRecord;
import qline.basics.Pair;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.BaseTabDefBlock;
import qline.config.BasicTokenizer;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.database.BaseAbortException;
import qline.database.BaseNode;
import qline.database.NarrowTable;
import qline.database.NoModifyTable;
import qline.database.Table;
import qline.database.TableGroupTransaction;
import qline.database.Transaction;
import qline.recordedit.AutFunBuilder;
import qline.recordedit.AutFunTree;
import qline.scm.ModalParent;

/**
 * Aplikacja importu plików QTR.
 */
public class QtrImporter {
    /** Nazwa pliku na dysku, do którego jest zapisywany log importu. */
    public static final String IMPORT_LOG = "logs/last_import.log";
    /**
     * Names the configuration table definition that parses the file header options into a record,
     * and the form the user must confirm before a real import proceeds.
     */
    public static final String QTR_INFO_EDIT = "QTR_INFO_EDIT"; // cfg-tab

    /**
     * Set by analyseQtr when analysis fails and by a failed finalization; doImportFromQtrReader
     * checks it at the end to choose between the error path and the summary path.
     */
    private String error;

    /**
     * Created in openImportStream only when not in check mode; receives the start entry, per-table
     * sums, error breaks and the final summary.
     */
    private BackupLogger log; // log
    /**
     * Built for each opened file in openImportStream; it supplies the reader stored in qr.
     */
    private QtrFormatCheck check; // robi sprawdzenie pliku, wykorzystywane czytadła
    private QtrReader qr;

    /**
     * Assigned at the start of doImportFromQtrReader; when true, addTableRec hands records to
     * checkFunc instead of writing them, and importTable wraps the table in NoModifyTable.
     */
    private boolean check_mode = false;
    /**
     * Instantiated only in check mode, from the class named by the header option CHECKING_FUNC.
     */
    private QtrCheckingFunction checkFunc;
    /**
     * Chosen from the header option QTR_PROCESS; receives file, table, add and modify callbacks
     * for every record written.
     */
    private QtrProcess process; // funkcja wywołująca w trakcie importu / sprawdzenia
    /**
     * Replaced on every openImportStream; holds the communicator, and later the transaction set in
     * doImportFromQtrReader.
     */
    private EnvironmentInfo eInfo;

    /**
     * Runs an import in a transaction of its own on the default base node. The transaction is
     * accepted only when no error was recorded and the user did not cancel. It is disposed in the
     * finally block, so it is released even when the import throws.
     */
    public boolean doImport(String fname, ProcessCommunicator pcom) {
        Transaction tr = new TableGroupTransaction(Application.app.getDefaultBaseNode().createTransaction());
        try {
            boolean result = doImport(tr, fname, pcom);
            if (!pcom.hasErrors() && !pcom.isCanceled()) {
                tr.acceptTransaction();
            }
            return result;
        } finally {
            tr.dispose();
        }
    }

    /**
     * Same pattern as the import overload above, but runs the check pass on a fresh transaction;
     * the transaction is accepted only when there are no errors and no cancel.
     */
    public boolean doCheck(String fname, ProcessCommunicator pcom) {
        Transaction tr = new TableGroupTransaction(Application.app.getDefaultBaseNode().createTransaction());
        boolean result = doCheck(tr, fname, pcom);
        if (!pcom.hasErrors() && !pcom.isCanceled()) {
            tr.acceptTransaction();
        }
        tr.dispose();
        return result;
    }

    /**
     * Imports using a transaction owned by the caller. The caller decides whether to accept it;
     * the return value is true only when the communicator holds no errors.
     */
    public boolean doImport(Transaction tr, String fname, ProcessCommunicator pcom) {
        openImportStream(fname, pcom);
        // Multi-base handling is switched off through BaseNode for the whole run and switched back
        // on in the finally block, even if the import throws. The header option MULTIBASES is
        // applied separately to the default base node inside doImportFromQtrReader.
        BaseNode.setMultiBasesEnabled(false);
        try {
            // If openImportStream could not produce a reader, an error is already recorded, and qr
            // must not be used.
            if (!pcom.hasErrors()) {
                doImportFromQtrReader(tr, fname, pcom, false);
            }
        } finally {
            BaseNode.setMultiBasesEnabled(true);
        }

        if (pcom.hasErrors()) {
            pcom.showErrors();
        }
        return !pcom.hasErrors();
    }

    /**
     * Check counterpart of the import overload above: it passes true for check mode, so records
     * are validated by the file's checking function rather than written.
     */
    public boolean doCheck(Transaction tr, String fname, ProcessCommunicator pcom) {
        openImportStream(fname, pcom);
        BaseNode.setMultiBasesEnabled(false);
        if (!pcom.hasErrors()) {
            doImportFromQtrReader(tr, fname, pcom, true);
        }
        BaseNode.setMultiBasesEnabled(true);

        if (pcom.hasErrors()) {
            pcom.showErrors();
        }
        return !pcom.hasErrors();
    }

    /**
     * Prepares one file for reading: a fresh EnvironmentInfo tied to pcom, the import log when not
     * in check mode, and a reader from QtrFormatCheck. If the reader is null, qr stays null and an
     * error is added, so callers test pcom.hasErrors() before going on.
     */
    public void openImportStream(String fname, ProcessCommunicator pcom) {
        eInfo = new EnvironmentInfo();
        eInfo.setProcessCommunicator(pcom);

        if (!check_mode) {
            // The log is opened at IMPORT_LOG with a backup path, and the imported file name is
            // written as the first entry.
            log = new BackupLogger(IMPORT_LOG, "logs\\back_imp.log", true);
            log.writeImportInv(fname);
        }
        check = new QtrFormatCheck(fname);
        check.setEnvironmentInfo(eInfo);
        qr = check.openQtrReader();

        if (qr == null) {
            if (!check_mode) {
                log.writeErrorBreak();
            }
            pcom.addError(Application.app.translate("QLINE", "Importowany plik nie jest archiwum QTR!"));
            return;
        }
    }

    /**
     * Per-table import settings, filled by importTable from the options of the table command. It
     * is an inner class, so its hooks read the enclosing check_mode and log.
     */
    private class RecImportOptions {
        /**
         * Set by IMPORTTYPE NEWONLY: an existing match is left untouched, and only missing records
         * are added.
         */
        boolean newonly;      // tylko dodawaj rekordy, których jeszcze nie ma
        /**
         * Set by IMPORTTYPE DELALL, after the table has been emptied; records are then added
         * without searching.
         */
        boolean delall;       // czy usunąć całą zawartość bazy?
        /**
         * True when the option AUTOINC is NEW. Added records go through t.newRecord, and modified
         * records take over the ID of the row already stored.
         */
        boolean autoinc;
        AutFunTree modify_cond_tree = null;
        AutFunTree valid_cond_tree = null;
        /**
         * Set only when a valid or modify condition is given; the evaluator uses it for both the
         * source and the destination record.
         */
        TabDefinitionBlock tabDef = null;
        QtrAfterAddFunc afterAddFunc;
        QtrAfterModifyFunc afterModifyFunc;
        /**
         * Taken from FORCESPEC TRUE: it decides whether the subtables of an existing record are
         * still imported under NEWONLY.
         */
        boolean forcespec; // Czy importować podrzędne, gdy rekord właściwy nie jest importowany
        /**
         * From MODIFY_FIELDS; when present, a modification changes only these fields of the stored
         * row.
         */
        FinalArray copymod_fields;
        /**
         * From COPY_TO_PARENT. Its field names are the parent's destination fields and its values
         * are field names of the imported record.
         */
        FinalRecord copytopar_fields;
        boolean always; // Tryb zawsze dodaj nowy - nie szukaj istniejącego
        /**
         * In check mode the record is returned unchanged; otherwise the optional AFTER_ADD hook
         * may replace it and also receives the import log.
         */
        public FinalRecord runAfterAddFunc(Transaction tr, Table t, String baseName, QtrReader qr, FinalRecord r) {
            if (check_mode) return r;
            if (afterAddFunc != null)
                return afterAddFunc.run(tr, t, baseName, qr, r, log);
            else
                return r;
        }
        /**
         * Same rule for the AFTER_MODIFY hook. It gets the stored row (src) and the modified
         * record (dst) and returns the record kept as the result.
         */
        public FinalRecord runAfterModifyFunc(Transaction tr, Table t, QtrReader qr, FinalRecord src, FinalRecord dst) {
            if (check_mode) return dst;
            if (afterModifyFunc != null)
                return afterModifyFunc.run(tr, t, qr, src, dst);
            else
                return dst;
        }
        // Oblicz warunek modyfikacji
        public boolean evalModifyCond(FinalRecord srcRec, FinalRecord dstRec) {
            return ((AutFunBool) modify_cond_tree.evalTree(new QtrAutFunEvaluator(tabDef, srcRec, tabDef, dstRec))).booleanValue();
        }
        /**
         * Evaluates the valid condition against the incoming record alone, with no destination
         * record.
         */
        public boolean evalValidCond(FinalRecord srcRec) {
            return ((AutFunBool) valid_cond_tree.evalTree(new QtrAutFunEvaluator(tabDef, srcRec, tabDef, null))).booleanValue();
        }
    }

    /**
     * Compares the field list in the table header with the table definition, unless the option
     * CNT_CHECK is something other than YES (the default is YES). When the field counts differ, it
     * first lists each cause in pcom: duplicate names, fields missing in the base, type mismatches
     * and fields missing in the archive. It then reports the counts through qr.error. A second
     * loop checks each header field's type against the TYPE column of its config line.
     */
    private void checkHead(TabDefinitionBlock tabdef, QtrCommandData data, QtrReader qr, ProcessCommunicator pcom) {

        HeadQtrBodyData hqbd = (HeadQtrBodyData) data.getBodyData();

        final boolean docheck = data.getStringOption("CNT_CHECK", "YES").equals("YES");

        if (docheck) {

            if (hqbd.getFieldCount() != tabdef.getAllTableFields().getSize()) {
                BaseTabDefBlock btdb = new BaseTabDefBlock(tabdef);
                FinalArray bfields = btdb.getFieldIds().makeFinal();

                FinalArray cfgnames = hqbd.getNames();
                FinalIntArray cfgtypes = hqbd.getTypes().makeFinal();

                for (int i = 0; i < hqbd.getFieldCount(); i++) {
                    String fieldId = cfgnames.getString(i);
                    int pos = btdb.findField(fieldId);

                    // If find does not return the current index, the same name also occurs at
                    // another position in the header, so it is reported as a duplicate.
                    if (cfgnames.find(fieldId) != i) {
                        pcom.addError("Duplicate field in QTR:" + fieldId);
                    }

                    if (pos == -1) {
                        pcom.addError("Missing field in destination base:" + fieldId);
                    } else {
                        int cfgtype = cfgtypes.get(i);
                        int btype = btdb.getFieldType(fieldId);
                        if (btype != cfgtype) {
                            pcom.addError("field in destination base has type:" + ConfigTableFieldTYPE.getStrType(btype)
                                    + " QTR type:" + ConfigTableFieldTYPE.getStrType(cfgtype));
                        }
                    }

                }

                // Reverse direction: every base field must appear somewhere in the header.
                for (int i = 0; i < bfields.getSize(); i++) {
                    String fieldId = bfields.getString(i);
                    int pos = cfgnames.find(fieldId);
                    if (pos == -1) {
                        pcom.addError("Missing field in QTR Archive:" + fieldId);
                    }
                }

                qr.error("Bad FieldCount! Expected:" + tabdef.getAllTableFields().getSize() +
                        "got:" + hqbd.getFieldCount() + " for table " + tabdef.getBaseTableName());
            }

            // Runs whether or not the counts matched, so type errors are reported in both cases.
            for (int i = 0; i < hqbd.getFieldCount(); i++) {
                String field = hqbd.getNames().getString(i);
                int type = hqbd.getTypes().get(i);

                ConfigTableLine ctl = null;
                try {
                    ctl = tabdef.getTableLine(field);
                } catch (Throwable e) {
                    qr.error("Unknown field:" + field + " in tab " + tabdef.getName());
                }
                ConfigTableFieldTYPE ctft = (ConfigTableFieldTYPE) ctl.getColumnOrDefault("TYPE");

                // A missing TYPE column counts as a type mismatch as well.
                if (ctft == null || ctft.getType() != type) {
                    qr.error("Incorrect field type for field:" + field + " in tab " + tabdef.getName());
                }
            }
        } // if

    }

    // dodawanie w trybie autoinc
    private FinalRecord addAutoInc(Table t, FinalRecord r, boolean doAutoInc) {
        // Without AUTOINC NEW the incoming record is added as it is, including its own ID;
        // otherwise t.newRecord(r) builds the record that is added.
        if (!doAutoInc) {
            return r;
        } else {
            return t.newRecord(r).makeFinal();
        }
    }

    /**
     * Copies selected fields of the just-imported record into the destination record of the
     * nearest enclosing record command. Example: COPY_TO_PARENT {TOTAL:"SUM"} puts this record's
     * SUM into the parent's TOTAL. importTable writes the changed parent to the database after the
     * subtable ends.
     */
    private void runCopyToParent(FinalRecord result, FinalRecord copytopar_fields) {
        if (copytopar_fields == null) {
            return;
        }

        RecQtrBodyData recdata = null;
        ReadOnlyArray srcFields = copytopar_fields.getValues();
        ReadOnlyArray dstFields = copytopar_fields.getFields();

        // szukam rekordu nadrzędnego
        Array reducedCmds = new Array(qr.getCommandStack());
        // A new Array built from the command stack is shortened by one before the search, so the
        // last stack entry is not considered.
        reducedCmds.decSize();
        int ofs = QtrStreamUtils.searchCmd(4, false, reducedCmds);
        // With no enclosing record (a top-level table), nothing is copied.
        if (ofs != -1) {
            recdata = (RecQtrBodyData) qr.getStackCommand(ofs).getBodyData();
            Record dstrec = new Record(recdata.getDestinationRecord());
            result.copyTo(srcFields, dstrec, dstFields);
            recdata.setDestinationRecord(dstrec.makeFinal());
        }
    }

    /**
     * Rethrows a failed add as QtrBaseAbortException carrying the record, so doImportFromQtrReader
     * can show the conflicting position to the user.
     */
    private void databaseAdd(Table t, FinalRecord r) {
        try {
            t.add(r);
        } catch (BaseAbortException e) {
            System.out.println("Record:" + r);
            e.printStackTrace();
            QtrBaseAbortException qbe = new QtrBaseAbortException(e, r);
            throw qbe;
        }
    }

    /**
     * Same wrapping for a failed modify.
     */
    private void databaseModify(Table t, FinalRecord r) {
        try {
            t.modify(r);
        } catch (BaseAbortException e) {
            e.printStackTrace();
            QtrBaseAbortException qbe = new QtrBaseAbortException(e, r);
            throw qbe;
        }
    }

    /**
     * Writes one record according to the table options and returns a Pair: the left side is the
     * resulting destination record, the right side tells whether it counts as imported. Cases:
     * check mode gives (r, TRUE); a failed valid condition gives (null, FALSE); DELALL or ALWAYS
     * adds without searching; otherwise a search chooses between add, modify, or keeping the row
     * under NEWONLY.
     */
    private Pair addTableRec(FinalRecord r, Table t, RecImportOptions recopt, String base) {
        if (check_mode) {
            checkFunc.checkRecord(qr, r);
            return new Pair(r, Boolean.TRUE);
        } else {
            if (recopt.valid_cond_tree != null && !recopt.evalValidCond(r)) { // Nie jest zgodne z warunkiem
                return new Pair(null, Boolean.FALSE);
            } else {
                final FinalArray copymod_fields = recopt.copymod_fields;
                FinalRecord result = null;
                boolean imported = true;

                // After DELALL the table is empty, and ALWAYS asks for a new row each time, so no
                // existing row is looked up.
                if (recopt.delall || recopt.always) { // przetwarzaj zawsze
                    result = addAutoInc(t, r, recopt.autoinc);
                    result = process.beforeAddRec(t.getTransaction(),base,result); // może zmienić
                    databaseAdd(t, result);
                    // nadpisz wartościami odczytanymi z tabeli po dodaniu
                    Record tmprec = new Record(result);
                    // The buffer after the add holds the row as stored. Its values are copied over
                    // the local record, so fields filled in by the table take precedence.
                    result = t.get();
                    result.copyTo(tmprec);
                    result = tmprec.makeFinal();
                    result = process.afterAddRec(t.getTransaction(),base,result);
                    result = recopt.runAfterAddFunc(t.getTransaction(),t,base,qr,result);
                    runCopyToParent(result, recopt.copytopar_fields);
                } else {
                    // search positions the table buffer on the match, which is why t.get() below
                    // returns the existing row.
                    final boolean exists = t.search(r);
                    if (!exists) { // searche od razu ustawia bufor!!
                        result = addAutoInc(t, r, recopt.autoinc);
                        result = process.beforeAddRec(t.getTransaction(), base,result); // może zmienić
                        databaseAdd(t, result);
                        result = process.afterAddRec(t.getTransaction(), base,result);
                        result = recopt.runAfterAddFunc(t.getTransaction(), t,base,qr,result);
                    } else {
                        // jeżeli podano wyłącznie nowe - to nie ruszamy tego co już było

                        // pobieranie z tabeli
                        if (!recopt.newonly) {
                            boolean domodify = true;
                            final FinalRecord srcr = t.get();

                            // przy AUTOINC NEW przejmij ID ze starego rekordu
                            if (recopt.autoinc) {
                                // Example: incoming ID 5, stored row ID 120. The record gets ID
                                // 120, so the modify hits the stored row.
                                Record rec = new Record(r);
                                rec.put("ID", srcr.get("ID"));
                                r = rec.makeFinal();
                            }

                            // Starts from the stored row and takes only the listed fields from the
                            // incoming record. With MODIFY_FIELDS [PRICE], only PRICE changes.
                            if (copymod_fields != null) { // gdy podano listę modyfikowalnych pól
                                result = r;
                                Record dstr = new Record(srcr);
                                result.copyTo(copymod_fields, dstr, copymod_fields);
                                r = dstr.makeFinal();
                            }

                            // warunek modyfikacji
                            if (recopt.modify_cond_tree != null) { // Rekord nie pasuje
                                // When the condition is false, the stored row is returned
                                // unchanged as the result.
                                if (!recopt.evalModifyCond(srcr,r)) {
                                    domodify = false;
                                }
                            }

                            if (domodify && !check_mode) {
                                r = process.beforeModifyRec(t.getTransaction(),base,r); // zmodyfikuj rekord przez funkcję modyfikującą
                                databaseModify(t, r);
                                result = process.afterModifyRec(t.getTransaction(),base,r);
                                result = recopt.runAfterModifyFunc(t.getTransaction(),t,qr,srcr,result);
                            } else { // tu musi być wskazane to co bezpośrednio aktualnie czytałeś
                                result = srcr;
                            }
                        } else { // if newonly
                            // The existing row stays as it is; it counts as imported only under
                            // FORCESPEC, and that flag later decides whether its subtables are
                            // imported or skipped.
                            imported = recopt.forcespec;
                            result = t.get();
                        }
                    }
                    // przekaż wybrane pola do rekordu nadrzędnego
                    runCopyToParent(result, recopt.copytopar_fields);
                }
                // The flag is stored on the record command by importTable and read when a subtable
                // follows.
                return new Pair(result, new Boolean(imported));
            }
        }
    }

    // pobranie parametrów rekordu od użytkownika
    // BUGG: W tym sposobie tworzymy powtarzające się komunikaty (co rekord)
    private FinalRecord processRecOptions(Transaction tr, FinalRecord r, FinalRecord options, ProcessCommunicator pcom) {
        if (options.get("ASK") == null) {
            return r;
        }

        Record rec = new Record(r);
        ReadOnlyRecord askrec = options.getRecord("ASK");
        ReadOnlyArray fields = askrec.getArray("FIELDS");
        FinalRecord params = pcom.askParams(askrec.getString("TAB"), tr, false, false);

        if (params == null) {
            pcom.addError("Nie podano parametrów wejściowych!");
            return r;
        }

        params.copyTo(fields, rec, fields);
        return rec.makeFinal();
    }

    /**
     * Reads past a whole table without importing it, recursing into nested tables, and returns the
     * RECCOUNT option of its end command. On return, the reader stands on the command after the
     * table's end.
     */
    private long skipTable(QtrReader qr) {
        this.qr.getCommand().getOptions();

        qr.testCommand(3); // nagłówek tabeli
        qr.nextCommand();

        // 9 - koniec tabeli, 4 - rekord, 2 - tabela podrzędna
        while (qr.getCommandId() != 9) {
            // Records and unknown commands are simply stepped over; only nested tables need
            // recursion, because they contain their own end command.
            if (qr.getCommandId() == 4) {
                qr.nextCommand();
            } else if (qr.getCommandId() == 2) {
                this.skipTable(qr);
            } else {
                qr.nextCommand();
            }
        }

        long cnt = qr.getCommand().getLongOption("RECCOUNT");
        qr.nextCommand();
        return cnt;
    }

    /**
     * A function command names a QtrFunction class by NAME. The class is instantiated and run with
     * the ARGUMENTS record, then the reader advances past the command.
     */
    private void readFunc(ProcessCommunicator pcom, QtrReader qr, Transaction tr) {
        FinalRecord func_cmd = qr.getCommand().getOptions();
        QtrFunction qf = (QtrFunction) Basic.getObjectInstance(func_cmd.getString("NAME"));
        qf.run(pcom, tr, func_cmd.getFinalRecord("ARGUMENTS"));
        qr.nextCommand();
    }

    // Ta metoda jest rekurencyjna
    private boolean importTable(QtrReader qr, Transaction tr, ProcessCommunicator pcom) {
        RecImportOptions recopt = new RecImportOptions();
        recopt.newonly = false;
        recopt.delall = false;
        boolean canceled = false;
        recopt.autoinc = false;
        recopt.always = false;

        long recCount = 0;

        String base = qr.getCommand().getStringOption("NAME");

        BaseTabDefBlock btabd = Application.app.getBaseTabDefBlock(base);

        if (btabd == null) {
            qr.error("Unknown basename:" + base);
        }

        // From here on, the table id from the definition is used in place of the name given in the
        // file.
        base = btabd.getTableId();

        System.out.println("QTR Importing base:" + base);

        boolean stopped = true;

        String action_desc = "Import danych z .QTR";
        if (check_mode) {
            action_desc = "Sprawdzenie danych z .QTR";
        }

        action_desc = Application.app.translate("QLINE", action_desc);
        pcom.setTitle(action_desc);
        pcom.setMessage(Application.app.translate("QLINE", "Tabela: ") + base);
        pcom.startCounter(Application.app.translate("QLINE", "Pozycja"));

        // obsługa zawężania
        FinalRecord narrec = (FinalRecord) qr.getCommand().getOption("NARROW");

        // IMPORTORDER may be an index name or an array of fields; without it, the table is opened
        // ordered by ID.
        Object order = qr.getCommand().getOption("IMPORTORDER");
        if (order == null) {
            order = "ID";
        }

        Table t;
        if (order instanceof String) {
            t = tr.openTable(base, (String) order);
        } else {
            t = tr.openTable(base, (ReadOnlyArray) order);
        }

        // ustawienie liczb autonumerycznych
        recopt.autoinc = qr.getCommand().getStringOption("AUTOINC", "SAME").equals("NEW"); // true jesli autoinc
        recopt.forcespec = qr.getCommand().getStringOption("FORCESPEC", "FALSE").equals("TRUE"); // Czy importować podrzędne
        // pola kopiowane przy modyfikacji oraz do rekordu nadrzędnego
        recopt.copymod_fields = (FinalArray) qr.getCommand().getOption("MODIFY_FIELDS");
        recopt.copytopar_fields = (FinalRecord) qr.getCommand().getOption("COPY_TO_PARENT");

        // warunki poprawności i modyfikacji
        final String valid_cond = qr.getCommand().getStringOption("VALID_COND");
        final String modify_cond = qr.getCommand().getStringOption("MODIFY_COND");
        // Conditions are parsed once per table; each tokenizer is disposed as soon as its tree is
        // built.
        if (modify_cond != null) {
            Tokenizer tk = new BasicTokenizer(modify_cond);
            AutFunTree tree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(tk, new AutFunBuilder()));
            tk.dispose();
            recopt.modify_cond_tree = tree;
            recopt.tabDef = btabd.getTabDefinitionBlock();
        }
        if (valid_cond != null) {
            Tokenizer tk = new BasicTokenizer(valid_cond);
            AutFunTree tree = new AutFunTree(ConfigExpressionTree.buildExpressionTree(tk, new AutFunBuilder()));
            tk.dispose();
            recopt.valid_cond_tree = tree;
            recopt.tabDef = btabd.getTabDefinitionBlock();
        }

        final String afterAddClass = qr.getCommand().getStringOption("AFTER_ADD");
        if (afterAddClass != null)
            recopt.afterAddFunc = (QtrAfterAddFunc) Basic.getObjectInstance(afterAddClass);

        final String afterModifyClass = qr.getCommand().getStringOption("AFTER_MODIFY");
        if (afterModifyClass != null)
            recopt.afterModifyFunc = (QtrAfterModifyFunc) Basic.getObjectInstance(afterModifyClass);

        if (narrec != null) {
            narrec = evalNarrec(narrec, qr);
            // Narrowing uses every field of the resolved record as the prefix length.
            t = new NarrowTable(t, narrec, narrec.getFields().getSize());
        }

        if (check_mode) {
            // The wrapper is applied after narrowing, so checks see the same narrowed view.
            t = new NoModifyTable(t);
            checkFunc.startTable(qr, base);
        }

        // Paired with process.endTable in the finally block below.
        process.startTable(tr, t, base);

        try {

            // tryb importu
            String opt = qr.getCommand().getStringOption("IMPORTTYPE");
            // With no IMPORTTYPE, or the value MODIFY, the import searches and modifies. DELALL
            // empties the table through an empty prefix of length 0 before any record is read.
            if (opt != null) {
                if (opt.equals("NEWONLY")) {
                    recopt.newonly = true;
                }
                if (opt.equals("MODIFY")) {
                    recopt.newonly = false;
                }
                if (opt.equals("ALWAYS")) {
                    recopt.always = true;
                }
                if (opt.equals("DELALL")) {
                    t.deletePrefix(new Record(), 0);
                    recopt.delall = true;
                }
            }

            qr.testCommand(3); // nagłówek tabeli
            if (check_mode) {
                checkFunc.checkHead(qr);
            }
            // sprawdzenie nagłówka
            this.checkHead(btabd.getTabDefinitionBlock(), qr.getCommand(), qr, pcom);

            qr.nextCommand();

            stopped = false;
            RecQtrBodyData lastrd = null;
            // 9 - koniec tabeli, 4 - rekord, 7 - funkcja, 2 - tabela podrzędna
            while (qr.getCommandId() != 9 && !canceled) {
                // readFunc and nested table imports advance the reader themselves, so only record
                // commands need the nextCommand at the end of the loop.
                boolean skip = true;
                if (qr.getCommandId() == 4) {
                    RecQtrBodyData rd = (RecQtrBodyData) qr.getCommand().getBodyData();
                    // Remembered so that, after a subtable, the parent's possibly updated
                    // destination record can be written back.
                    lastrd = rd;
                    FinalRecord toAdd = processRecOptions(tr, rd.getRecord(), qr.getCommand().getOptions(), pcom);
                    Pair resp = addTableRec(toAdd, t, recopt, base);

                    boolean imported = ((Boolean) resp.getRight()).booleanValue();
                    // Only imported records get a destination record; a null from a failed valid
                    // condition is never stored.
                    if (imported) {
                        FinalRecord dstRec = (FinalRecord) resp.getLeftRecord();
                        rd.setDestinationRecord(dstRec);
                    }

                    rd.setImported(imported);
                    // Every record command is counted, imported or not, because the total is
                    // compared with RECCOUNT.
                    recCount++;
                    pcom.incProcess();
                } else if (qr.getCommandId() == 7) {
                    readFunc(pcom, qr, tr);
                    skip = false;
                } else if (qr.getCommandId() == 2) {
                    boolean doimport = true;

                    // The nearest record on the stack is the parent of this subtable; its imported
                    // flag decides between import and skip.
                    int ofs = QtrStreamUtils.searchCmd(4, false, qr.getCommandStack());
                    if (ofs != -1) {
                        RecQtrBodyData recdata = (RecQtrBodyData) qr.getStackCommand(ofs).getBodyData();
                        doimport = recdata.getImported(); // zależne od recopt.forcespec
                    }

                    skip = false;
                    if (doimport) {
                        // The nested import reports to a separate EmptyProcessCommunicator instead
                        // of pcom.
                        this.importTable(qr, tr, new EmptyProcessCommunicator());
                        if (lastrd != null) // zapisz zmiany rekordu nadrzędnego
                        {
                            // A COPY_TO_PARENT in the child may have changed the parent's
                            // destination record, so it is written with a modify.
                            this.databaseModify(t, lastrd.getDestinationRecord());
                        }
                    } else {
                        this.skipTable(qr);
                    }
                } else {
                    qr.error("Unknown command in table " + base + ":" + QtrReader.getStringCommandIdentifier(qr.getCommandId()) + " ID:" + qr.getCommandId());
                }

                canceled = pcom.isCanceled();

                if (skip) {
                    qr.nextCommand();
                }

            } // while

            pcom.stop();

            if (!canceled) {
                if (check_mode) {
                    checkFunc.stopTable(qr);
                }

                qr.testStillCommand(9);

                // The last row in the opened order gives the ID for the base auto-increment.
                // Example: last ID 41 calls checkAndSetAutoInc with 42. Rows without an ID
                // (default -1) skip this.
                t.setLast();
                if (t.isCurrent()) {
                    final long id = t.get().getLong("ID", -1L);
                    if (id >= 0) {
                        t.getTransaction().getBaseNode().checkAndSetAutoInc(base, id + 1);
                    }
                }

                // A mismatch between the counted records and the end command's RECCOUNT is
                // reported as an error.
                long cfgCount = qr.getCommand().getIntOption("RECCOUNT");
                if (cfgCount != recCount) {
                    qr.error("Wrong record count. Was:" + recCount + " should be:" + cfgCount + "!");
                }

                qr.nextCommand();
            }
        } finally { // try
            pcom.stop();
            process.endTable(tr, t, base);
            t.dispose();
        } // finally

        // The log gets one summary line per table, including nested ones.
        if (!check_mode) {
            log.writeTabImportSum(base, canceled, recCount);
        }

        return !canceled;
    } // ~ importTable

    /**
     * Returns a copy of the NARROW record where each value given as a record with DST_PARENT is
     * replaced by that field of the parent's destination record. Example:
     * {DOC_ID:{DST_PARENT:"ID"}} becomes DOC_ID equal to the parent's ID. Plain values are kept as
     * they are. The parent is looked up at most once.
     */
    private FinalRecord evalNarrec(FinalRecord narrec, QtrReader reader) {
        final ReadOnlyArray fields = narrec.getFields();
        RecQtrBodyData recdata = null;

        Record rec = new Record(narrec);
        for (int i = 0; i < fields.getSize(); i++) {
            Object obj = narrec.get(fields.getString(i));
            if (obj instanceof ReadOnlyRecord) {
                if (recdata == null) {
                    int ofs = QtrStreamUtils.searchCmd(4, false, reader.getCommandStack());
                    if (ofs != -1) {
                        recdata = (RecQtrBodyData) reader.getStackCommand(ofs).getBodyData();
                    }
                }

                String fieldId = ((ReadOnlyRecord) obj).getString("DST_PARENT");
                if (fieldId != null) {
                    Object val = recdata.getDestinationRecord().get(fieldId);
                    rec.put(fields.getString(i), val);
                }
            }
        }

        return rec.makeFinal();
    }

    /**
     * Scans the file without importing anything. It reads the header options, then skips each
     * top-level table and records its RECCOUNT and options in a QtrTableInfoObject. It stops at
     * the first error, which it stores in error and reports to the communicator from the last
     * openImportStream. The reader is disposed afterwards.
     */
    public QtrAnalyserResult analyseQtr(ModalParent mp) {
        qr.testCommand(1); // nagłówek pliku
        FinalRecord file_options = qr.getCommand().getOptions();
        qr.nextCommand();

        error = null;

        ProgressInfo pi = new ProgressInfo(mp, "Trwa analiza", false);
        pi.run();

        Array arr = new Array();

        try {
            // Only table commands continue the scan; any other command ends it, and is then
            // expected to be the end of file.
            while (error == null && qr.getCommandId() == 2) {
                FinalRecord opt = qr.getCommand().getOptions();
                pi.setMessage(opt.getString("NAME"));
                long cnt = skipTable(qr);
                QtrTableInfoObject qti = new QtrTableInfoObject(cnt, opt);
                arr.add(qti);
            } // while
            qr.testStillCommand(8); // koniec pliku
        } catch (Throwable e) {
            e.printStackTrace();
            error = e.toString();
            eInfo.getProcessCommunicator().addError(error);
        } finally {
            pi.stop();
        }
        qr.dispose();

        return new QtrAnalyserResult(arr.makeFinal(), file_options);
    }

    /**
     * A null or empty class name gives EmptyQtrProcess. Otherwise the class is created through its
     * public no-argument constructor; on failure the error goes to Basic.error and null is
     * returned.
     */
    private QtrProcess getProcess(String className) {
        if (className == null || className.equals("")) {
            return new EmptyQtrProcess();
        } else {
            try {
                Class robject = Class.forName(className);
                return (QtrProcess) robject.getConstructor().newInstance();
            } catch (Throwable t) {
                Basic.error(t);
                return null;
            }

        }
    }

    /**
     * Runs the file through the reader obtained earlier. It reads the header options, asks for
     * confirmation when not in check mode, and applies the updaters and multibases switches. It
     * then imports each table and function in turn, and finalizes only when nothing failed. In
     * import mode, a cancel at the confirmation step closes the reader and the log without adding
     * an error. Exceptions from the table loop become communicator errors.
     */
    public void doImportFromQtrReader(Transaction tr, String fname, ProcessCommunicator pcom, boolean check_mode) {
        this.check_mode = check_mode;
        qr.testCommand(1); // nagłówek pliku
        QtrCommandData fileCommand = qr.getCommand();
        fileCommand.getStringOption("DATE");
        final boolean updon = fileCommand.getStringOption("UPDATERS", "OFF").equals("ON");
        final boolean multibaseson = fileCommand.getStringOption("MULTIBASES", "OFF").equals("ON");
        final String cc_name = fileCommand.getStringOption("CHECKING_FUNC");

        final String warning = fileCommand.getStringOption("WARNING");

        this.process = getProcess(fileCommand.getStringOption("QTR_PROCESS"));

        // Check mode needs CHECKING_FUNC; without it, the reader is closed and an error is added.
        if (check_mode && cc_name == null) {
            qr.dispose();
            pcom.addError("Nie zdefiniowano sprawdzenia dla tego pliku");
            return;
        }

        process.startFile(tr);

        qr.nextCommand(); // TABLE

        if (!check_mode) {
            final FinalRecord spar = Application.app.getTabDefinitionBlock(QTR_INFO_EDIT).parseRecord(fileCommand.getOptions());
            boolean ok = true;

            if (warning != null) {
                ok = ok && pcom.askOKCancelQuestion(Application.app.translate("QLINE", "UWAGA !!!\n%s\nCzy na pewno chcesz zaimportować dane?", warning), false);
            }

            // Import continues only if the user accepts the WARNING text (when one is present) and
            // confirms the header parameters in the QTR_INFO_EDIT form.
            ok = ok && (pcom.askParams(QTR_INFO_EDIT, null, spar)) != null;

            if (!ok) {
                qr.dispose();
                log.close();
                return;
            }
        }

        // Updaters follow the file's UPDATERS option (default OFF) during the import and are
        // switched back on near the end of this method.
        Application.app.getDefaultBaseNode().setUpdatersEnabled(updon);
        Application.app.getDefaultBaseNode().setMultiBasesEnabled(multibaseson);

        eInfo.setTransaction(tr);

        if (check_mode) {
            checkFunc = (QtrCheckingFunction) Basic.getObjectInstance(cc_name);
            checkFunc.setParams(pcom, tr);
            checkFunc.startFile(qr, fname);
        }

        try {
            try {
                // 2 - tabela, 7 - funkcja
                while (!pcom.hasErrors() && (qr.getCommandId() == 2 || qr.getCommandId() == 7)
                        && !pcom.isCanceled()) {

                    if (qr.getCommandId() == 2) {
                        this.importTable(qr, tr, pcom);
                    } else if (qr.getCommandId() == 7) {
                        readFunc(pcom, qr, tr);
                    }
                }
                // weryfikacja zakończenia importu
                if (!pcom.isCanceled()) {
                    qr.testStillCommand(8); // koniec pliku
                    process.endFile(tr);
                    if (check_mode) {
                        checkFunc.stopFile(qr);
                    }

                }

            } catch (QtrBaseAbortException e) {
                log.writeErrorBreak();

                // The record text after its first ": " is split on spaces and wrapped every nine
                // items. For example, twenty items produce lines of 9, 9 and 2.
                int indexOf = e.getRecord().toString().indexOf(": ");
                String[] recStr = e.getRecord().toString().substring(indexOf + 2).split(" ");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < recStr.length; i++) {
                    sb.append(recStr[i]);
                    sb.append(" ");
                    if (i % 9 == 8) {
                        sb.append("\n");
                    }
                }
                sb.append("\n");
                pcom.addError(Application.app.translate("QLINE",
                        "Wystąpił błąd podczas importowania danych.\n\n" +
                                "Identyfikator błędu:\n%s\n\n" +
                                "Jedno z pól w importowanym rekordzie ma taką samą wartość jak pole rekordu w bazie danych programu.\n" +
                                "Prawdopodobnie chodzi o pole \"numer\", \"identyfikator\" lub podobne. Wartości w tego typu polach nie mogą być takie same.\n" +
                                "Ze względu konieczności przestrzegania unikalności pól, import zostanie przerwany i w całości odrzucony.\n\n" +
                                "Pozycja generująca konflikt:\n%s", e + "", sb.toString() + ""));
                pcom.addError("Plik wejściowy generujący konflikt:");
                e.printStackTrace();
                qr.error("");

            } catch (BaseAbortException e) {
                log.writeErrorBreak();
                pcom.addError(Application.app.translate("QLINE", "Błąd danych ->") + showString(e));
                e.printStackTrace();
                qr.error("");
            } catch (Throwable e) {
                log.writeErrorBreak();
                pcom.addError(Application.app.translate("QLINE", "Błąd ->") + showString(e));
                e.printStackTrace();
                qr.error("");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            pcom.addError(showString(e));
        }
        // Finalization runs only after a clean, uncancelled pass. If it fails, error is set, so
        // the error path below reports it.
        if (!pcom.hasErrors() && !pcom.isCanceled()) {
            try {
                qr.runFinalization();
            } catch (Throwable t) {
                t.printStackTrace();
                pcom.addError(Application.app.translate("QLINE", "Transakcja odrzucona!" + t.getMessage()));

                log.writeErrorBreak();
                error = "Transaction rejected!" + t.getMessage();
            }
        }

        if (check_mode) {
            checkFunc.close();
        }

        qr.dispose();

        Application.app.getDefaultBaseNode().setUpdatersEnabled(true);

        if (check_mode) {
            checkFunc.showReport();
        }

        // The error path logs a break and closes the log; otherwise, in import mode, the summary
        // notes whether the import was cancelled.
        if (error != null) {
            log.writeErrorBreak();
            log.close();
            pcom.addError(error);
            System.out.println(error);
            return;
        } else {
            if (!check_mode) {
                log.writeImportSum(pcom.isCanceled());
                log.close();
            }
        }
    }

    public QtrReader getQtrReader() {
        return qr;
    }

    /**
     * analyseQtr and doImportFromQtrReader use whichever reader was last set here or by
     * openImportStream.
     */
    public void setQtrReader(QtrReader qr) {
        this.qr = qr;
    }

    /**
     * Falls back to toString when the throwable has no message, so the text shown is never null.
     */
    private String showString(Throwable e) {
        String s = e.getMessage();
        if (s == null) {
            s = e + "";
        }
        return s;
    }
}
