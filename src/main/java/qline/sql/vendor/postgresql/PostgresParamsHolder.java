/*
 * Supplies PostgreSQL parameters: pass 0 adds a version and runtime settings on top of the base
 * defaults, and configured values come from the "PostgreSQL" entry of the application's "Database"
 * record.
 */
package qline.sql.vendor.postgresql;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.sql.vendor.SQLParamsHolder;

public class PostgresParamsHolder extends SQLParamsHolder {

    public static final PostgresParamsHolder INSTANCE =
        new PostgresParamsHolder();

    @Override
    protected final ReadOnlyRecord createDefaultRecord(int pass) {
        ReadOnlyRecord defaults = super.createDefaultRecord(pass);
        Record rec = new Record();
        switch (pass) {
        case 0:
            rec.put("version", "7.3.3");
            // These runtime settings switch off sequential scans and explicit sorts in the planner
            // and log failing statements at error level.
            Record runTime = new Record();
            runTime.put("enable_seqscan", "off");
            runTime.put("enable_sort", "off");
            runTime.put("log_min_error_statement", "error");
            rec.put("RunTime", runTime.makeFinal());
            break;
        }
        return Basic.calculateParams(rec.makeFinal(), defaults);
    }

    @Override
    protected final ReadOnlyRecord createParamRecord() {
        return Application.app.getParamRecord("Database")
            .getRecord("PostgreSQL");
    }

}
