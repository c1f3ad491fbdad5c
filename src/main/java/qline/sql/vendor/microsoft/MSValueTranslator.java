/*
 * Adds nothing to the base value translator; all conversions are inherited.
 */
package qline.sql.vendor.microsoft;

import qline.sql.vendor.SQLValueTranslator;

public class MSValueTranslator extends SQLValueTranslator {
}
