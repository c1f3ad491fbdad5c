/*
 * Converts values between the program and PostgreSQL, handling NUMERIC fields itself as BigInteger
 * on the program side and BigDecimal on the SQL side, and passing every other type to the base
 * translator.
 */
package qline.sql.vendor.postgresql;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;

import qline.sql.SQLFieldInfo;
import qline.sql.vendor.SQLValueTranslator;

public class PostgresValueTranslator extends SQLValueTranslator {

    @Override
    protected final void getPrimitiveVariable(Object value,
        SQLFieldInfo fi) {
        switch (fi.getType()) {
            case Types.NUMERIC:
                // Nothing is done for NUMERIC fields, and the base handling is bypassed.
                break;
            default:
                super.getPrimitiveVariable(value, fi);
        }
    }

    @Override
    protected final Object _getSQLValue(Object value, SQLFieldInfo fi) {
        Object retVal;
        switch (fi.getType()) {
            case Types.NUMERIC:
                // A BigInteger converts exactly; any other value must be a Number and goes through
                // longValue, so 3.7 becomes 3.
                if (value == null)
                    retVal = null;
                else if (value instanceof BigInteger)
                    retVal = new BigDecimal((BigInteger)value);
                else
                    retVal = BigDecimal.valueOf(((Number)value).longValue());
                break;
            default:
                retVal = super._getSQLValue(value, fi);
        }
        return retVal;
    }

    @Override
    protected final Object _getNativeValue(Object value, SQLFieldInfo fi) {
        Object retVal;
        switch (fi.getType()) {
            case Types.NUMERIC:
                // Expects a BigDecimal; toBigInteger drops any fraction, so 12.9 becomes 12.
                retVal = (value == null) ? null : ((BigDecimal)value).toBigInteger();
                break;
            default:
                retVal = super._getNativeValue(value, fi);
        }
        return retVal;
    }

    @Override
    protected final String _getSQLString(Object value, SQLFieldInfo fi) {
        String s;
        switch (fi.getType()) {
            case Types.NUMERIC:
                // The value must be non-null here; its own toString is used.
                s = value.toString();
                break;
            default:
                s = super._getSQLString(value, fi);
        }
        return s;
    }

}
