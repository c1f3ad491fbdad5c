/*
 * Mirrors the forward NAME conversion by running the converters in the opposite order. The
 * private-use-area converter turns the text into bytes, and the ASCII converter reads them back as
 * text, giving a new final record.
 */
package qline.tools.patch;

import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyIntArray;
import qline.basics.Record;
import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;
import qline.qtr.QtrRecordConversionFunction;

public class ParamsReverseConversionFunction extends QtrRecordConversionFunction
{
    private static final String FIELD_NAME = "NAME";

    public ParamsReverseConversionFunction(String cTableName,FinalRecord origRecord,ReadOnlyArray aFields,ReadOnlyIntArray aFieldTypes,ProcessCommunicator pComm)
    {
        super(cTableName,origRecord,aFields,aFieldTypes,pComm);
    }

    /**
     * The steps are the reverse of the forward function. A new Record is built from the inherited
     * record, and only NAME is put back.
     */
    public FinalRecord convert()
    {
        String charValue = record.getString(FIELD_NAME);
        byte[] byteValue = CharToByteConverter.PRIVATE_USE_AREA.getBytes(charValue);
        charValue = ByteToCharConverter.ASCII.getString(byteValue);

        Record r = new Record(record);
        r.put(FIELD_NAME,charValue);

        return r.makeFinal();
    }
}
