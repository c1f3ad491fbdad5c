/*
 * Writes the PostgreSQL structure script under "struct.pgsql" with the PostgreSQL holder and
 * translator; all other output is inherited from the base writer.
 */
package qline.sql.vendor.postgresql;

import qline.sql.vendor.SQLServerFileCreator;

public class PostgresServerFileCreator extends SQLServerFileCreator {

    private static final String SERVER_FILENAME = "struct.pgsql";

    public PostgresServerFileCreator() {
        PARAMS_HOLDER = PostgresParamsHolder.INSTANCE;
        TYPE_TRANSLATOR = PostgresTypeTranslator.INSTANCE;
    }

    @Override
    public final String getFileName() {
        return SERVER_FILENAME;
    }

}
