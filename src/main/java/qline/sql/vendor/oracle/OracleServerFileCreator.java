/*
 * Writes the Oracle structure script "struct.sql": settings are read once from the Oracle
 * parameter holder at construction, then shape the session header, the table and index footers,
 * and an optional statistics call at the end.
 */
package qline.sql.vendor.oracle;

import java.sql.Types;

import qline.config.BaseTabDefBlock;
import qline.config.Config;
import qline.sql.vendor.SQLParamsHolder;
import qline.sql.vendor.SQLServerFileCreator;

public class OracleServerFileCreator extends SQLServerFileCreator {

    private static final String SERVER_FILENAME = "struct.sql";
    private static final int INITRANS_DEFAULT = 2;
    private static final int MAXTRANS_DEFAULT = 2;

    private final int mainVersion;
    private final int initrans;
    private final int maxtrans;
    private final boolean gatherStats;
    private final String nls_sort;

    public OracleServerFileCreator() {
        // The holders are assigned before the reads below because every parameter lookup goes
        // through PARAMS_HOLDER.
        PARAMS_HOLDER = OracleParamsHolder.INSTANCE;
        TYPE_TRANSLATOR = OracleTypeTranslator.INSTANCE;
        mainVersion = PARAMS_HOLDER.getParamRecord(SQLParamsHolder.RECORD_ROOT)
            .getInt("mainVersion");
        // A missing initrans or maxtrans falls back to 2, the same value the footers treat as the
        // default and leave out.
        initrans = PARAMS_HOLDER.getParamRecord("Script")
            .getInt("initrans", INITRANS_DEFAULT);
        maxtrans = PARAMS_HOLDER.getParamRecord("Script")
            .getInt("maxtrans", MAXTRANS_DEFAULT);
        gatherStats = PARAMS_HOLDER.getParamRecord("Script")
            .getBoolean("gatherStats");
        nls_sort = PARAMS_HOLDER.getParamRecord("RunTime")
            .getString("nls_sort");
    }

    @Override
    public final String getFileName() {
        return SERVER_FILENAME;
    }

    @Override
    public final void writeHeader() {
        super.writeHeader();
        // NLS_LENGTH_SEMANTICS is set only from main version 9; NLS_SORT is always written, with
        // the configured value inserted as is between quotes.
        if (mainVersion >= 9) {
            out.writeString("ALTER SESSION SET NLS_LENGTH_SEMANTICS = CHAR;");
            Config.writeln(out);
        }
        out.writeString("ALTER SESSION SET NLS_SORT = '"+nls_sort+"';");
        Config.writeln(out);
        Config.writeln(out);
        Config.writeln(out);
    }

    @Override
    public final void writeFoot() {
        // The statistics call is written before the base footer.
        if (gatherStats) {
            out.writeString("EXECUTE DBMS_STATS.GATHER_SCHEMA_STATS(NULL);");
            Config.writeln(out);
        }
        super.writeFoot();
    }

    @Override
    protected final void writeBodyFoot() {
        // Storage clauses appear only when they differ from 2; with initrans 4 and maxtrans 2 the
        // table ends with ") ", a line break, then "INITRANS 4;".
        Config.writeIndent(out, 1);
        out.writeString(") ");
        if (initrans != INITRANS_DEFAULT) {
            Config.writeln(out);
            out.writeString("INITRANS " + initrans);
        }
        if (maxtrans != MAXTRANS_DEFAULT) {
            Config.writeln(out);
            out.writeString("MAXTRANS " + maxtrans);
        }
        out.writeString(";");
        Config.writeln(out);
        Config.writeln(out);
    }

    @Override
    protected final void writeIndexFoot() {
        // Same rule as the table footer, but kept on one line with a space after each clause, so
        // initrans 4 gives ") INITRANS 4 ;".
        Config.writeIndent(out, 1);
        out.writeString(") ");
        if (initrans != INITRANS_DEFAULT) {
            out.writeString("INITRANS "+initrans+" ");
        }
        if (maxtrans != MAXTRANS_DEFAULT) {
            out.writeString("MAXTRANS "+maxtrans+" ");
        }
        out.writeString(";");
        Config.writeln(out);
        Config.writeln(out);
    }

    protected final String createIndexFieldName(BaseTabDefBlock btdb,
        String fieldID, int maxSize, boolean first) {
        String retVal = super.createIndexFieldName(btdb, fieldID, maxSize,
            first);
        // CHAR columns are indexed through NLSSORT, so the key follows the linguistic sort order
        // rather than raw bytes; other types keep the base name.
        int type = TYPE_TRANSLATOR.getSQLType(btdb, fieldID);
        switch (type) {
            case Types.CHAR:
                retVal = "NLSSORT("+retVal+")";
                break;
        }
        return retVal;
    }

}
