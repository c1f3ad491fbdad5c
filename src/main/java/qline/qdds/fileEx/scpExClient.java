/*
 * Moves transfer files between branches by copying them into branch directories. sendFile copies a
 * file into the recipient's localdir under a name made of the "file" prefix, the sender's unit
 * code and a per-sender counter kept in table PSCP_NR. Receiving lists RECV_DIR, orders the names
 * by their trailing number and walks them with setFirst, next and deleteFile. Branch directories
 * come from TransferEngine.pscpExBranches, which must be filled before a client is built.
 */
package qline.qdds.fileEx;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import qline.application.Application;
import qline.application.ParamsEngineAbstract;
import qline.application.ParamsEngineFile;
import qline.basics.Array;
import qline.basics.Compare;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.File;
import qline.qdds.Logger;
import qline.qdds.TransferEngine;

public class scpExClient extends fileExClient {

    public static final String SECTION_PSCP = "pscpExConfig";
    public static final Logger DEFAULT_LOGGER = new Logger("fileEx.log");
    private static String CP;
    private static String PSCP;
    private static String PSCP_ARG1 = "";

    public scpExClient(ReadOnlyRecord cfg) {
        init(cfg);
    }

    public scpExClient(String cfgFile) {
        ParamsEngineAbstract parEngine = new ParamsEngineFile(cfgFile);
        Record cfg = new Record();
        parEngine.getParam("fileExConfig").copyTo(cfg);
        parEngine.getParam(SECTION_PSCP).copyTo(cfg);
        parEngine.getParam("identification").copyTo(cfg);
        init(cfg);
    }

    /**
     * Same as the file constructor, except that unit code and password come from the arguments
     * instead of the identification section.
     */
    public scpExClient(String unit, String pass, String cfgFile) {
        ParamsEngineAbstract parEngine = new ParamsEngineFile(cfgFile);
        Record cfg = new Record();
        parEngine.getParam("fileExConfig").copyTo(cfg);
        parEngine.getParam(SECTION_PSCP).copyTo(cfg);
        cfg.put("unitCode", unit);
        cfg.put("unitPass", pass);

        init(cfg);
    }

    /**
     * checkUID is on only when the config has a unitId. PSCP, CP and RECV_FILES_PREFIX are static,
     * so the last client initialised sets them for all instances.
     */
    private void init(ReadOnlyRecord cfg) {
        this.cfg = cfg;
        if (cfg != null) {
            checkUID = cfg.getLong("unitId", -1) != -1;
            PSCP = cfg.getString("pscp");
            CP = cfg.getString("cp");
        }
        info = new Param(new String());
        log("scpExClient started");
        RECV_FILES_PREFIX = "file";
        String dest;
        dest = null;
        ReadOnlyArray ar = TransferEngine.pscpExBranches;
        for (int i = 0; i < ar.getSize(); i++) {
            if (((Record) ar.get(i)).get("name").equals(cfg.get("unitCode"))) {
                RECV_DIR = ((Record) ar.get(i)).getString("localdir");
            }
        }
    }

    /**
     * Sorts by the number after the prefix and a three-character unit code: with prefix "file",
     * "fileABC12" gives substring(7), which is "12". A tail that does not parse counts as 0.
     */
    private static final Compare RECV_FILES_SEQ_COMPARE_SCP = new Compare() {
        @Override
        public int compare(Object l, Object r) {
            if (!(l instanceof String && r instanceof String))
                return compNull(l, r);
            long lid, rid;
            try {
                lid = Long.parseLong(((String) l).substring(RECV_FILES_PREFIX.length() + 3));
            } catch (Throwable e) {
                lid = 0;
            }
            try {
                rid = Long.parseLong(((String) r).substring(RECV_FILES_PREFIX.length() + 3));
            } catch (Throwable e) {
                rid = 0;
            }
            return compLong(lid, rid);
        }
    };


    @Override
    public void setLogger(Logger logger) {
        this.logger = logger;
        this.log = true;
    }

    @Override
    public boolean sendFile(String file, String rcpt, boolean toClass) {

        long kolejnynumer = -1;

        Transaction tr = Application.app.getDefaultBaseNode().createTransaction();
        Table tableNr = tr.openTable("PSCP_NR", "FILIA");

        String mojaFilia = cfg.getString("unitCode");
        Record rec = null;

        if (tableNr.search(mojaFilia)) {
            rec = new Record(tableNr.get());
            kolejnynumer = rec.getLong("NEXT");
        } else {
            kolejnynumer = 0;
        }

        String dest;
        dest = null;
        ReadOnlyArray ar = TransferEngine.pscpExBranches;
        for (int i = 0; i < ar.getSize(); i++) {
            if (((Record) ar.get(i)).get("name").equals(rcpt)) {
                dest = ((Record) ar.get(i)).getString("localdir");
            }
        }

        if (dest == null) {
            System.out.println("Nie ma zdefiniowanej nazwy docelowej " + rcpt + " w sekcji branches");
            tableNr.dispose();
            tr.acceptTransaction();
            tr.dispose();
            return false;
        }


        String srcFileName = file;
        String dstFileName = dest + RECV_FILES_PREFIX + mojaFilia + kolejnynumer;

        boolean b = true;
        try {

            int chunk;

            FileInputStream srcStream = new FileInputStream(srcFileName);
            try {
                FileOutputStream dstStream = new FileOutputStream(dstFileName);
                try {
                    while ((chunk = srcStream.read()) != -1) {
                        dstStream.write(chunk);
                    }
                } finally {
                    dstStream.close();
                }
            } finally {
                srcStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            b = false;
        }

        // The counter advances only after a successful copy, so a failed send reuses the same
        // name. A missing row creates one with NEXT 1; otherwise NEXT becomes n+1.
        if (b) {

            if (kolejnynumer == 0) {

                rec = tableNr.newRecord();
                rec.put("NEXT", 1);
                rec.put("FILIA", mojaFilia);

                tableNr.add(rec);

            } else {

                rec.put("NEXT", kolejnynumer + 1);

                tableNr.modify(rec);

            }

        }

        tableNr.dispose();
        tr.acceptTransaction();
        tr.dispose();

        return b;
    }


    @Override
    protected boolean readFiles(String dir) {
        File f = new File(RECV_DIR);
        ReadOnlyArray filteredfiles = f.getList(RECV_FILES_FILTER);
        Array newfiles = new Array(filteredfiles);
        newfiles.sort(RECV_FILES_SEQ_COMPARE_SCP);
        if (localfiles == null) localfiles = new Array();
        boolean somethingNew = false;
        for (int i = 0; i < newfiles.getSize(); i++) {
            String name = RECV_DIR + TransferEngine.SLASHTYPE + newfiles.getString(i);
            boolean found = false;
            for (int j = 0; j < localfiles.getSize(); j++) {
                if (localfiles.getString(j).equalsIgnoreCase(name)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                localfiles.add(name);
                somethingNew = true;
            }
        }
        return somethingNew;

    }

    private boolean recvFile(String dir) {
        return true;
    }


    @Override
    public void setFirst() {
        currentFile = null;
        prepareDir(RECV_DIR);
        localfiles = new Array();
        readFiles(RECV_DIR);
        currentNo = 0;
        if (localfiles.getSize() > 0) {
            currentFile = localfiles.getString(currentNo);
        }

    }


    @Override
    public void deleteFile() {
        // Advances through next whether or not the delete succeeded.
        File f = new File(currentFile);
        boolean ok = false;
        try {
            ok = f.delete();
        } catch (SecurityException e) {
            ok = false;
        }
        next();
    }


    @Override
    public void next() {
        if (currentFile == null)
            return;
        currentNo++;
        if (currentNo < localfiles.getSize())
            currentFile = localfiles.getString(currentNo);
        else {
            recvFile(RECV_DIR);
            if (readFiles(RECV_DIR)) currentFile = localfiles.getString(currentNo);
            else currentFile = null;
        }
    }


    /**
     * Replaces each backslash with a forward slash, so "a\b" becomes "a/b".
     */
    String fixDirectoryLink(String file) {
        StringBuffer sbuf = new StringBuffer();
        for (int i = 0; i < file.length(); i++) {
            if (file.charAt(i) == '\\')
                sbuf.append('/');
            else
                sbuf.append(file.charAt(i));
        }
        return new String(sbuf);
    }

}
