/*
 * Unchecked abort error for the SQL layer, with an optional message.
 */
package qline.sql;

import qline.database.BaseAbortException;

public class SQLException extends BaseAbortException
{
    public SQLException() {super();}

    public SQLException(final String msg) {super(msg);}

};
