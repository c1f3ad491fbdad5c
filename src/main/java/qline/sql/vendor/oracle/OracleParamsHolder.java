/*
 * Supplies Oracle parameters in passes, each pass combining its own record with the defaults the
 * base class produced for that pass, and reads configured values from the "Oracle" entry of the
 * application's "Database" record.
 */
package qline.sql.vendor.oracle;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.sql.vendor.SQLParamsHolder;

public class OracleParamsHolder extends SQLParamsHolder {

    public static final OracleParamsHolder INSTANCE =
        new OracleParamsHolder();

    @Override
    protected final ReadOnlyRecord createDefaultRecord(int pass) {
        ReadOnlyRecord defaults = super.createDefaultRecord(pass);
        Record rec = new Record();
        switch (pass) {
            // Pass 0 fixes the version and the nested "Script" and "RunTime" records; initrans and
            // maxtrans of 2 match the constants the server file creator treats as needing no
            // clause.
            case 0:
                rec.put("version", "9.2.0.0.0");
                rec.put("dropStorage", false);
                Record script = new Record();
                script.put("initrans", 2);
                script.put("maxtrans", 2);
                script.put("gatherStats", true);
                rec.put("Script", script.makeFinal());
                Record runTime = new Record();
                runTime.put("nls_sort", "Polish");
                runTime.put("nls_comp", "ANSI");
                rec.put("RunTime", runTime.makeFinal());
                break;
            case 1:
                // Relies on mainVersion already being present in this pass's defaults; only when
                // it is 8 or lower are the read-committed isolation and query-rewrite settings
                // added.
                if (defaults.getInt("mainVersion") <= 8) {
                    rec.put("transIsolation", "read committed");
                    runTime = new Record();
                    runTime.put("query_rewrite_enabled", "true");
                    runTime.put("query_rewrite_integrity", "trusted");
                    rec.put("RunTime", runTime.makeFinal());
                }
                break;
        }
        return Basic.calculateParams(rec.makeFinal(), defaults);
    }

    @Override
    protected final ReadOnlyRecord createParamRecord() {
        return Application.app.getParamRecord("Database")
            .getRecord("Oracle");
    }

}
