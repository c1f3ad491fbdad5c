/*
 * Replaces the inherited character converter with CharToCharConverter.HEX_DIGIT; everything else
 * comes from the base value translator.
 */
package qline.sql.vendor.oracle;

import qline.io.CharToCharConverter;
import qline.sql.vendor.SQLValueTranslator;

public class OracleValueTranslator extends SQLValueTranslator {

    {
        CONVERTER_CHAR_TO_CHAR = CharToCharConverter.HEX_DIGIT;
    }

}
