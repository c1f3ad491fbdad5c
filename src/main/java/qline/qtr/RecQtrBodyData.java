package qline.qtr;

import java.math.BigInteger;

import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.config.Config;
import qline.config.Tokenizer;
import qline.io.Writer;
import qline.config.ConfigTableFieldTYPE;

/**
  Class is an interface between command data and 
  QtrReader(supportively).
  This class is thanks to HEAD command
  sufficient for writing as a record as txt data.
*/
public class RecQtrBodyData extends QtrBodyData {
  private FinalRecord rec;
  private FinalRecord dstrec;
  private FinalRecord options;
  private HeadQtrBodyData head;

  private boolean imported;

  public RecQtrBodyData(FinalRecord rec, QtrCommandData headcommand){
    // The head command's body must be a HeadQtrBodyData, or the cast throws.
    head = (HeadQtrBodyData)headcommand.getBodyData();
    options = headcommand.getOptions();

    this.rec = rec;
    // No destination record until setDestinationRecord; imported starts true.
    dstrec = null;
    imported = true;
  }

  void setDestinationRecord(FinalRecord r){
    dstrec =  r;
  }

  void setImported(boolean imported){
    this.imported=imported;
  }

  boolean getImported(){
    return imported;
  }

  public FinalRecord getDestinationRecord(){
    return dstrec;
  }

  public FinalRecord getRecord(){
    return rec;
  }

  /**
    Writes the record values in the order and with the types of the HEAD command.
  */
  public void write(Writer wri, QtrCommandData currentcommand, ReadOnlyArray stack){
    FinalArray names = head.getNames();
    wri.write('{');
    for (int i=0; i<names.getSize(); i++){
      if (i>0) wri.write(' ');
      String fieldname = names.getString(i);
      Object obj = rec.get(fieldname);
      // The type is taken by position in HEAD, so the names and types lists must line up.
      int type = head.getTypes().get(i);
      if (obj==null){
        wri.writeString("null");
      }else{
        //TYPE_STRING = string, TYPE_INT = long, TYPE_DOUBLE = double
        if (type==ConfigTableFieldTYPE.TYPE_STRING){
          wri.writeString(Tokenizer.toQuotedString(obj.toString()));
        }else
        if (type==ConfigTableFieldTYPE.TYPE_INT){
          // BigInteger is written in full; longValue() would drop its high bits.
          if (obj instanceof BigInteger){
            wri.writeString(obj.toString());
          }else{
            // Any other Number is cut to a long (2.7 becomes 2). A non-Number value throws here.
            wri.writeString(new Long(((Number)obj).longValue()).toString());
          }
        }else
        if (type==ConfigTableFieldTYPE.TYPE_DOUBLE){
          Config.writeObject(wri,obj);
        }else{
          // Unknown type codes write the value's toString() unquoted.
          wri.writeString(obj.toString());
        }
      }
    }
    wri.write('}');
  }
  
}
