/*
 * Maps table-definition fields to SQL Server column type names; as written, every field falls
 * through to the base translator's name.
 */
package qline.sql.vendor.microsoft;

import qline.config.BaseTabDefBlock;
import qline.sql.vendor.SQLTypeTranslator;

public class MSTypeTranslator extends SQLTypeTranslator {

    {
        // Runs for each instance before its constructor body, so INSTANCE already points at the
        // Microsoft parameters when it is created.
        PARAMS_HOLDER = MSParamsHolder.INSTANCE;
    }
    public static final MSTypeTranslator INSTANCE =
        new MSTypeTranslator();

    @Override
    public final String getSQLTypeName(BaseTabDefBlock btdb, int index) {
        String name = null;
        long len = btdb.getFieldLen(index);
        String id = btdb.getFieldId(index);
        switch (getSQLType(btdb, id)) {
            default:
                name = super.getSQLTypeName(btdb, index);
        }
        return name;
    }

}
