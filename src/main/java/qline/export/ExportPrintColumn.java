/*
 * Describes one export column: source field id, shown name, width in characters, visibility,
 * alignment and summary function. It converts to and from a Record under fixed keys. Visibility is
 * stored inverted, 0 meaning visible, so a record with no VISIBLE entry reads back as visible. A
 * missing name falls back to the id, and a missing length defaults to 3.
 */
package qline.export;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

//One column
public class ExportPrintColumn
 {
  /**
   * Keys used by toRecord and the Record constructor; the spelling must match stored data.
   */
  public static final String STR_ID     = "FIELDID";
  public static final String STR_NAME   = "NAME";
  public static final String STR_LENGHT = "LENGHT";
  public static final String STR_VISIBLE= "VISIBLE";
  public static final String STR_ALIGN  = "ALIGN";
  public static final String STR_FUNCTION = "FUNCTION";

  public static final int ALIGN_DEFAULT=0;
  public static final int ALIGN_LEFT=1;
  public static final int ALIGN_CENTER=2;
  public static final int ALIGN_RIGHT=3;

  public static final int FUNC_NONE=0;
  public static final int FUNC_SUM=1;
  public static final int FUNC_AVERAGE=2;
  public static final int FUNC_MAX=3;
  public static final int FUNC_MIN=4;
  public static final int FUNC_AMOUNT=5;
  public static final int FUNC_AVERAGE_WITHOUT_ZEROS=6;
  public static final int FUNC_DEVIATION=7;
  public static final int FUNC_DEVIATION_WITHOUT_ZEROS=8;

  /**
   * Printing and the header look up values and draw cells by this id; the id __EMPTY marks a
   * spacer column with no content.
   */
  public final String id;        //Identifier (equal to field id in TabDataset)
  public String name;            //Name (basically field name but you can change it here)
  public int length;             //Length of column (in characters)
  public boolean visible;        //Column visible
  public int align;              //Align
  public int function;           //Function

  public ExportPrintColumn(String id, String name, int length, boolean visible, int align, int function)
   {
    this.id = id;
    this.name = name;
    this.length = length;
    this.visible = visible;
    this.align = align;
    this.function = function;
   }

  public ExportPrintColumn(String id)
   {
    this(id, id, 3, true, ALIGN_DEFAULT, FUNC_NONE);
   }

  public ExportPrintColumn(ReadOnlyRecord r)
   {
    this(r.getString(STR_ID), r.getString(STR_NAME, r.getString(STR_ID)), 
         r.getInt(STR_LENGHT, 3), r.getInt(STR_VISIBLE, 0) == 0,
         r.getInt(STR_ALIGN,0), r.getInt(STR_FUNCTION, FUNC_NONE));
   }

  public Record toRecord()
   {
    Record r = new Record();

    r.put(STR_ALIGN, align);
    r.put(STR_FUNCTION, function);
    r.put(STR_ID,id);
    r.put(STR_LENGHT,length);
    r.put(STR_NAME,name);
    // Inverted so it reads back through the Record constructor's test for 0.
    r.put(STR_VISIBLE, visible ? 0 : 1);

    return r;
   }

 }
