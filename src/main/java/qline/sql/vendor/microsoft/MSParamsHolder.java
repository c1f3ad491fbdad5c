/*
 * Supplies the Microsoft SQL Server parameters: defaults built pass by pass on top of the base
 * class's defaults, and configured values taken from the "Microsoft" entry of the application's
 * "Database" record.
 */
package qline.sql.vendor.microsoft;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.sql.vendor.SQLParamsHolder;

public class MSParamsHolder extends SQLParamsHolder {

    public static final MSParamsHolder INSTANCE =
        new MSParamsHolder();

    @Override
    protected final ReadOnlyRecord createDefaultRecord(int pass) {
        // Pass 0 adds a default version; any other pass adds nothing, so only the inherited
        // defaults are combined.
        ReadOnlyRecord defaults = super.createDefaultRecord(pass);
        Record rec = new Record();
        switch (pass) {
            case 0:
                rec.put("version", "8.00.760");
                break;
        }
        return Basic.calculateParams(rec.makeFinal(), defaults);
    }

    @Override
    protected final ReadOnlyRecord createParamRecord() {
        return Application.app.getParamRecord("Database")
            .getRecord("Microsoft");
    }

}
