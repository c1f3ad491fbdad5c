/*
 * Maps fields to PostgreSQL column types, sizing NUMERIC columns from the field length and leaving
 * all other types to the base translator.
 */
package qline.sql.vendor.postgresql;

import java.sql.Types;

import qline.config.BaseTabDefBlock;
import qline.sql.vendor.SQLTypeTranslator;

public class PostgresTypeTranslator extends SQLTypeTranslator {

    {
        PARAMS_HOLDER = PostgresParamsHolder.INSTANCE;
    }
    public static final PostgresTypeTranslator INSTANCE =
        new PostgresTypeTranslator();

    @Override
    public final String getSQLTypeName(BaseTabDefBlock btdb, int index) {
        String name = null;
        long len = btdb.getFieldLen(index);
        String id = btdb.getFieldId(index);
        switch (getSQLType(btdb, id)) {
        case Types.NUMERIC:
            // Precision is 2.5 digits per unit of length, truncated, minus one: length 8 gives 19,
            // and length 3 gives 6.
            int numlen = (int)(len * 2.5) - 1;
            name = "NUMERIC("+numlen+")";
            break;
        default:
            name = super.getSQLTypeName(btdb, index);
        }
        return name;
    }

}
