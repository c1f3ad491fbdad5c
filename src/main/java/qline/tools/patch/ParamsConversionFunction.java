/*
 * Changes the encoding of a record's NAME field. The text is turned into bytes with the ASCII
 * character converter, and those bytes are read back as characters through the private-use-area
 * converter. The result is a new final record.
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

public class ParamsConversionFunction extends QtrRecordConversionFunction
{
    protected static final String FIELD_NAME = "NAME";

    public ParamsConversionFunction(String cTableName,FinalRecord origRecord,ReadOnlyArray aFields,ReadOnlyIntArray aFieldTypes,ProcessCommunicator pComm)
    {
        super(cTableName,origRecord,aFields,aFieldTypes,pComm);
    }

    /**
     * Works on a new Record built from the inherited record, so NAME is the only field this method
     * replaces.
     */
    public FinalRecord convert()
    {
        String charValue = record.getString(FIELD_NAME);
        byte[] byteValue = CharToByteConverter.ASCII.getBytes(charValue);
        charValue = ByteToCharConverter.PRIVATE_USE_AREA.getString(byteValue);

        Record r = new Record(record);
        r.put(FIELD_NAME,charValue);

        return r.makeFinal();
    }
}
