/*
 * Writes a DBF file from template scripts through DBFExport with LATIN2 text conversion. Calls
 * need an order: addFieldType builds up the field rules, then open creates the file and writes the
 * header and the structure, then addRecord or addDBRecord write rows, and close disposes of the
 * exporter. The structure is written only at open, from the rules present at that point.
 */
package qline.thtml;

import qline.basics.Array;
import qline.basics.AutFunNull;
import qline.basics.Basic;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.io.CharToByteConverter;
import qline.misc.dbf.DBFExport;

//**********
//@class TObjDBFFile
//**********

public class TObjDBFFile extends THTMLObject {

  private DBFExport dbfExport;
  private Array translationRules;

  public TObjDBFFile(ReadOnlyArray arr) {
    if (arr.getSize() != 0) {
      Basic.error("0 argument expected for " + this);
    }
    // The text encoding is fixed to LATIN2 for every file this object writes.
    dbfExport = new DBFExport(null, CharToByteConverter.LATIN2);
    translationRules = new Array();
  }

  public Object runMethod(String method, ReadOnlyArray args) {

    Object result = AutFunNull.AUTFUN_NULL;

    if (method.equals("open")) {
      // The two arguments are the directory and the file name, both taken via toString.
      checkArgs(method, args, 2);
      String filePath = args.get(0).toString();
      String fileName = args.get(1).toString();
      dbfExport.createDBF(filePath, fileName);
      dbfExport.setStructure(translationRules);
      dbfExport.writeHeader(10);
      dbfExport.writeStructure();
    }
    else if (method.equals("addRecord")) {
      System.out.println("arr.toString()0");
      checkArgs(method, args, 1);
      System.out.println("arr.toString()1");

      System.out.println("arr.toString()");
      // The argument must be a Pair with a record on its right, such as the value returned by
      // TObjDBRecord's getRecord.
      Pair pair = (Pair) args.get(0);
      Record rec = new Record(pair.getRightRecord());

      System.out.println(rec.makeFinal());
      dbfExport.writeDBFRec(rec.makeFinal());

    }
    else if (method.equals("addDBRecord")) {
      checkArgs(method, args, 1);
      // Takes the TObjDBRecord object itself rather than its Pair.
      TObjDBRecord dbRec = (TObjDBRecord)args.get(0);
      Record rec = new Record(dbRec.getRecord());
      dbfExport.writeDBFRec(rec.makeFinal());
    }
    else if (method.equals("close")) {

      // close does not check its argument count.
      dbfExport.dispose();

    }
    else if (method.equals("addFieldType")) {
      // The seven arguments are: source name, type and length, then DBF name, type, length and
      // decimal places. The three numeric arguments must be Number instances. Each call appends
      // one frozen rule record.
      checkArgs(method, args, 7);
      String fieldName = args.get(0).toString();
      String QfieldType = args.get(1).toString();
      int QfieldLenght = ((Number)args.get(2)).intValue();
      String DBFieldName = args.get(3).toString();
      String DBfieldType = args.get(4).toString();
      int DBfieldLenght = ((Number)args.get(5)).intValue();
      int DBdecimalPlace = ((Number)args.get(6)).intValue();
      Record translationRuleRec = new Record();
      translationRuleRec.put("Q_NAME", fieldName);
      translationRuleRec.put("Q_TYPE", QfieldType);
      translationRuleRec.put("Q_LEN", QfieldLenght);
      translationRuleRec.put("DB_NAME", DBFieldName);
      translationRuleRec.put("DB_TYPE", DBfieldType);
      translationRuleRec.put("DB_LEN", DBfieldLenght);
      translationRuleRec.put("DB_DEC", DBdecimalPlace);

      translationRules.add(translationRuleRec.makeFinal());
    }
    else {
      Basic.error("Unknown method " + method);
    }

    return result;
  }

}
