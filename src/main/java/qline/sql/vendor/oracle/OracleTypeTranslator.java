/*
 * Maps table-definition fields to Oracle column types: the one-argument getSQLType folds NUMERIC
 * into BIGINT and VARCHAR into CHAR before the base mapping, and getSQLTypeName picks Oracle names
 * by type, length and main version.
 */
package qline.sql.vendor.oracle;

import java.sql.Types;

import qline.config.BaseTabDefBlock;
import qline.sql.vendor.SQLParamsHolder;
import qline.sql.vendor.SQLTypeTranslator;

public class OracleTypeTranslator extends SQLTypeTranslator {

    {
        PARAMS_HOLDER = OracleParamsHolder.INSTANCE;
        // Read once per instance at construction, so INSTANCE does not see later changes to
        // mainVersion.
        mainVersion = PARAMS_HOLDER.getParamRecord(SQLParamsHolder.RECORD_ROOT)
            .getInt("mainVersion");
    }
    public static final OracleTypeTranslator INSTANCE =
        new OracleTypeTranslator();

    private final int mainVersion;

    @Override
    public final int getSQLType(int type) {
        switch (type) {
            case Types.NUMERIC:
                type = Types.BIGINT;
                break;
            case Types.VARCHAR:
                type = Types.CHAR;
                break;
        }
        return super.getSQLType(type);
    }

    @Override
    public final String getSQLTypeName(BaseTabDefBlock btdb, int index) {
        String name = null;
        long len = btdb.getFieldLen(index);
        String id = btdb.getFieldId(index);
        switch (getSQLType(btdb, id)) {
            case Types.BIGINT:
                name = "NUMERIC(19)";
                break;
            case Types.CHAR:
                // Up to 2000 stays CHAR(len); longer becomes VARCHAR2 capped at 4000, so 3000
                // gives VARCHAR2(3000) and 5000 gives VARCHAR2(4000).
                if (len <= 2000)
                    name = "CHAR(" + len + ")";
                else
                    name = "VARCHAR2(" + Math.min(len, 4000) + ")";
                break;
            case Types.BINARY:
                // One byte more than the field length, so 16 gives RAW(17).
                name = "RAW(" + (len +1) + ")";
                break;
            case Types.DOUBLE:
                // BINARY_DOUBLE is used only from main version 10; older versions take the base
                // name.
                if (mainVersion >= 10)
                    name = "BINARY_DOUBLE";
                else
                    name = super.getSQLTypeName(btdb, index);
                break;
            default:
                name = super.getSQLTypeName(btdb, index);
        }
        return name;
    }

}
