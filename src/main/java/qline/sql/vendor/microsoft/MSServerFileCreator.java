/*
 * Writes the SQL Server structure script "struct.sql" with the Microsoft parameter holder and type
 * translator, changing the base writer's header, field definitions and sequence output.
 */
package qline.sql.vendor.microsoft;

import qline.config.BaseTabDefBlock;
import qline.config.Config;
import qline.sql.vendor.SQLServerFileCreator;

public class MSServerFileCreator extends SQLServerFileCreator {

    private static final String SERVER_FILENAME = "struct.sql";

    public MSServerFileCreator() {
        PARAMS_HOLDER = MSParamsHolder.INSTANCE;
        TYPE_TRANSLATOR = MSTypeTranslator.INSTANCE;
    }

    @Override
    public final String getFileName() {
        return SERVER_FILENAME;
    }

    @Override
    public final void writeHeader() {
        super.writeHeader();
        // Quoted identifiers are switched on before any table statement, followed by three blank
        // lines.
        out.writeString("SET QUOTED_IDENTIFIER ON;");
        Config.writeln(out);
        Config.writeln(out);
        Config.writeln(out);
    }

    @Override
    protected final String createBodyFieldName(BaseTabDefBlock btdb, int index,
        String fieldID, int maxSize, boolean first) {
        String retVal = super.createBodyFieldName(btdb, index, fieldID,
            maxSize, first);
        // The match is exact and case-sensitive, and fieldID must be non-null; only a field named
        // "ID" becomes an identity column starting at 0 and incrementing by 1.
        if (fieldID.equals("ID"))
            retVal = retVal + " IDENTITY (0, 1)";
        return retVal;
    }

    @Override
    protected final void writeSequence(String tableId) {
        // Left empty, so no sequence statement is written for any table.
        return;
    }

}
