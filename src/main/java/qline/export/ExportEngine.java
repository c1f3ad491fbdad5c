/*
 * Lays out a table source as printed pages with a header row, detail rows, optional group rules
 * and summary rows, and a page footer. The constructor takes a raw copy of the source and finds
 * whether any column has a summary function and which fields make up the chosen order. print()
 * walks the ordered table and feeds each row and each group or print boundary to addLine. addLine
 * buffers lines for the current page in two parallel arrays and keeps the page's running height.
 * When that height passes the page limit, or the print ends, printPage draws the buffered lines
 * through printLine and clears the buffers. initFunc, countFunc and evalFunc keep the per-group
 * and grand-total counters that become the summary rows.
 */
package qline.export;

import qline.application.Application;
import qline.application.ProgressBar;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.IntArray;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.TestObject;
import qline.browser.TableSource;
import qline.config.ConfigOrderObject;
import qline.config.OrdersHolder;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.print.PrintJob;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Region;
import qline.win.Win;

public class ExportEngine
    extends TestObject
 {
    //Record type (for print functions) 
    private static final int TYPE_NORMAL =1;          //Normal record
    /**
     * Line kinds passed to addLine and stored in linesType; printLine draws the BEG and END of
     * group kinds as horizontal rules and the row, info and header kinds as cell rows.
     */
    private static final int TYPE_GROUP  =2;          //Normal record (in group)
    private static final int TYPE_GROUP_INFO =3;      //Summary of group (function info)
    private static final int TYPE_BEG_OF_GROUP=9;     //Begin of group (beg line or end line of group)
    private static final int TYPE_END_OF_GROUP=10;    //End of group (end line of group)   
    private static final int TYPE_TOTAL_INFO =4;      //Summary of table (function info)
    private static final int TYPE_BEG_OF_PRINT=11;    //Print begin
    private static final int TYPE_END_OF_PRINT=5;     //End of print
    private static final int TYPE_BEG_OF_PAGE=6;      //Bwgin of page (begin line)
    private static final int TYPE_END_OF_PAGE=7;      //End of page (end line)
    private static final int TYPE_HEADER=8;           //Header

    /**
     * Column layout, ordering and grouping switches read on every pass.
     */
    private ExportPrintParams lpp;
    private PrintJob pj;
    /**
     * Private raw copy made in the constructor, so opening, ordering and disposing it leaves the
     * caller's source alone.
     */
    private TableSource source;

    /**
     * Advanced once per printed page and polled after each record so the user can cancel.
     */
    private ProgressBar pb;

    private Font font = new Font(Win.SERIF_FONT, 0, 10);               //Standard print font
    private Font fontSmall = new Font(Win.SERIF_FONT, 0, 7);           //Small print font (?)
    /**
     * Character cell size of the print font; column widths are length times its width, and row
     * heights are multiples of its height.
     */
    private Dimension unit = Win.getScreenFontUnit(font);              //Basic constant
    private FontMetrics fm = Win.getScreenFontMetrics(font);           //Basic constant
    private FontMetrics fmSmall = Win.getScreenFontMetrics(fontSmall); //Basic constant

    private TabDefinitionBlock tabdef;

    /**
     * Lines buffered for the page being built; a null entry is a horizontal rule. linesType holds
     * the matching kind at the same index, so both arrays must always be added to and cleared
     * together.
     */
    private Array lines = new Array();
    private IntArray linesType = new IntArray();
    private int page;

    /**
     * Printable area inside a 50-unit margin on each side, set in print().
     */
    private int pageX, pageY, pageW, pageH;

    private boolean hasFunction;

    /**
     * Field ids of the order whose id matches lpp.getOrder(); left null when no order matches, and
     * read only when grouped rows without repeat drop their leading key fields.
     */
    private ReadOnlyArray orderFields;

    public ExportEngine(ExportPrintParams lpp, TableSource source, PrintJob pj, ProgressBar pb) 
     {
      this.lpp = lpp;
      this.pj  = pj;
      this.pb = pb;

      this.source = source.createRawCopy();
      this.tabdef = this.source.getTabDefinitionBlock();

      // A true hasFunction makes group and total summary rows print; without it they print only in
      // the grouped, info-only mode.
      hasFunction = false;
      for (int i=0; i<lpp.getColumnCount(); i++)
       {
        if (lpp.getColumn(i).function != ExportPrintColumn.FUNC_NONE) 
          {
           hasFunction = true;
           break;
          }
       }        

      ReadOnlyArray orders =  tabdef.getTableOrders();
      for (int i=0; i<orders.getSize(); i++)
       {
        ConfigOrderObject ord = (ConfigOrderObject)orders.get(i);
        if (lpp.getOrder().equals(ord.getId()))
           {
            orderFields = ord.getFields();
            break;
           }
       }        
     }

    /**
     * The counters must be initialised before the loop because countFunc casts average and
     * deviation entries to Triplet and expects them to exist. The current order is set before
     * setFirst so rows come out in the export order, and the group test compares each row with the
     * one before it over lpp.getFieldCount() fields. When that comparison finds a difference, the
     * finished group's summary goes out first, then its counters reset and a group-start rule is
     * added, all before the new row. A cancel breaks the loop and skips the closing summaries, but
     * TYPE_END_OF_PRINT is still sent so the last page is flushed.
     */
    public void print()
     {
      source.setSelectedMode(true);
      source.openTable();
  
      Record funcTotal = new Record();            //Record to store functions (total)
      Record funcGroup = new Record();            //Record to store functions (only group)
      initFunc(funcTotal);                       //Let's create a Record which will have counters, and initialize them
      initFunc(funcGroup);                       //Let's create a Record which will have counters, and initialize them

      page=1;
      pageX=50; pageY=50;
      // Example: a page 800 wide and 1000 high gives a 700 by 900 area starting at (50, 50).
      pageW = pj.getPageSize().getW()-100; pageH = pj.getPageSize().getH()-100;

      Table t = source.getTable();

      OrdersHolder ordh = Application.app.getConfigHolder().getOrdersHolder();
      source.setCurrentOrder(ordh.getTabOrderFields(source.getTabDefinitionBlock().getName(), lpp.getOrder()));

      t.setFirst();

      FinalRecord prevRec = null;
      addLine(null, TYPE_BEG_OF_PRINT);
 
      while (t.isCurrent())
       {
        FinalRecord r = t.get(); 

        if (lpp.getGroup() && prevRec != null && t.compare(r, prevRec, lpp.getFieldCount()) != 0)
         {
          addLine(evalFunc(funcGroup), TYPE_GROUP_INFO);
          initFunc(funcGroup);
          addLine(null, TYPE_BEG_OF_GROUP);
         }

        addLine(r, TYPE_GROUP);
        prevRec = r;
     
        countFunc(funcTotal, r);
        if (lpp.getGroup()) countFunc(funcGroup, r);
        t.next();

        if (pb.isCanceled()) break;
       }

      if (!pb.isCanceled())
       {
        // The last group never meets a following row with different keys, so its summary is added
        // here; addLine drops it when grouping is off.
        addLine(evalFunc(funcGroup), TYPE_GROUP_INFO);
        addLine(evalFunc(funcTotal), TYPE_TOTAL_INFO);
       }

      addLine(null, TYPE_END_OF_PRINT);

      pj.end();
    
      source.disposeTable();
     }
    

    private boolean isSelected(ReadOnlyRecord r)
     {
      if (r.get("SELECTED") != null) return true;
      return false;
     }

    //PAGE FILLING
    private int currentY = unit.getH()*3/2;   //Gdzie zaczynamy rysować
    private int prevType=-1;                  //Poprzednio drukowany typ
    private ReadOnlyRecord prevRecord;

    /**
     * Vertical space given to rule lines; it is 0 here, so rules add no height to the running
     * total.
     */
    private int horizLineHeight=0;            //Wysokosc linij
    /**
     * Turns one logical event into zero or more buffered lines and adds their heights to currentY.
     * prevType and prevRecord remember the last event for the next call. TYPE_END_OF_PRINT, or
     * passing the page limit, prints and clears the page.
     */
    private void addLine(ReadOnlyRecord rec, int lineType)
     {
      if (lineType == TYPE_BEG_OF_GROUP)
           {
            if (lpp.getGroup())
             {
              //Jeśłi przed całą grupą mamy wydrukować linię...
              currentY+=horizLineHeight;
              lines.add(null); linesType.add(TYPE_BEG_OF_GROUP);
             }
          
           }
      else if (lineType == TYPE_GROUP)
           {
            // Info-only grouping buffers no detail rows; prevRecord is still set below, so the
            // summary row can borrow this row's field values.
            if (lpp.getOnlyInfo() && lpp.getGroup()) 
             {

             }
            else
             {
              // Without repeat, only the first row after a group or print start shows the key
              // fields; later rows get a copy lacking the first getFieldCount order fields.
              // Example: with order fields A and B and a field count of 1, the second and later
              // rows of a group leave column A blank.
              if (lpp.getGroup() && !lpp.getRepeat() &&  prevType != TYPE_BEG_OF_GROUP && prevType != TYPE_BEG_OF_PRINT) 
               {
                //Create new record (ommiting some fields) (only in group)
                Record rec2 = new Record(rec);
                for (int i=0; i<lpp.getFieldCount(); i++)
                 {
                  rec2.removeField(orderFields.getString(i));
                 }
                lines.add(rec2); linesType.add(TYPE_GROUP);
                
               }
              else
               {
                //Plain old record
                lines.add(rec); linesType.add(TYPE_GROUP);
               }
              currentY+=unit.getH();
             }
           }
      else if (lineType == TYPE_GROUP_INFO)
           {
            if (lpp.getGroup())
             {
              //If group lines enabled, draw group summary line
              currentY+=horizLineHeight;
              // A rule closes the group before its summary row.
              lines.add(null); linesType.add(TYPE_END_OF_GROUP);
              ReadOnlyRecord rec2 = rec;
              if (lpp.getOnlyInfo()) 
               {
                //If only summary line, create new record which will combine group and summary info
                Record rec3 = new Record(prevRecord);
                rec.copyTo(rec3); rec2 = rec3;
               }

              if (hasFunction || lpp.getOnlyInfo()) 
               {
                //But draw it only if any function 
                currentY+=unit.getH();
                lines.add(rec2); linesType.add(TYPE_GROUP_INFO);
               }
             }
           }
      else if (lineType == TYPE_TOTAL_INFO)
           {
            if (hasFunction) 
             {
              //If functions exists, draw total info
              currentY+=unit.getH();
              lines.add(rec); linesType.add(TYPE_TOTAL_INFO);
             }
           }
      else if (lineType == TYPE_END_OF_PRINT)
           {
            if (!lpp.getGroup())
             {
              // Without grouping, nothing else closes the body, so a closing rule is added once
              // here; with grouping, the last group's summary already added one.
              lines.add(null); linesType.add(TYPE_END_OF_GROUP);
             }
           }
      else if (lineType == TYPE_BEG_OF_PRINT) 
           { 
            // Opening rule drawn under the header on the first page only, since it is buffered
            // once.
            lines.add(null); linesType.add(TYPE_BEG_OF_GROUP); 
           }
      prevType = lineType;
      prevRecord = rec;

      // Breaks when the running height leaves less than two rows of room, which keeps the footer
      // clear. Example: with a row height of 12 and pageH of 900, the page is flushed once
      // currentY exceeds 876.
      if (currentY > pageH-2*unit.getH() || lineType == TYPE_END_OF_PRINT) 
       {
        printPage();
        lines.setSize(0); linesType.setSize(0);        
        currentY = unit.getH()*3/2;
       }
     }

    /**
     * Page drawing clips to the printable area and caps the table width at the combined column
     * widths. It prints the header from column names, then each buffered line in its own clipped
     * strip one row high, then the centred page number. The page counter and progress bar advance
     * once per page.
     */
    private void printPage()
     {
      Graphics pageGr = pj.newPage();
      Graphics g = pageGr.create(pageX, pageY, pageW, pageH);

      // Rules and strips stop at the table's right edge, or at the clip edge when the columns are
      // wider than the page.
      int w = Math.min(g.getClipBounds().getW(), lpp.getTotalLenght()*unit.getW());

      //Print header
      Record headRecord = new Record();
      for (int i=0; i<lpp.getColumnCount(); i++)
       {
        headRecord.put(lpp.getColumn(i).id, lpp.getColumn(i).name);
       }

      // The header row is keyed by column id so printLine can look up names the same way it looks
      // up data values.
      int y = printLine(g, headRecord, TYPE_HEADER);

      //Print contents      
      for (int i=0; i<lines.getSize(); i++)
       {
        Graphics g2 = g.create(0, y, w+1, unit.getH()+1);
        y+=printLine(g2, lines.getRecord(i), linesType.get(i));
        g2.dispose();
       }

      //Print footer        
      g.setFont(font); g.setColor(Color.BLACK);
      String s = Application.app.translate("QLINE","Strona")+" "+page;
      g.drawString(s, (pageW-fm.getWidth(s)) / 2, pageH-fm.getDescent());
      g.dispose();

      pb.inc();
      page++;
     }

    /**
     * Draws one line at the top of g and returns the height it uses, so printPage can stack lines.
     * Rule kinds draw a segment over each non-__EMPTY column. Row kinds draw each cell's text and
     * borders, and __EMPTY columns only take up width. Any other kind throws an Error.
     */
    private int printLine(Graphics g, ReadOnlyRecord r, int lineType)
     {
      if (lineType == TYPE_END_OF_GROUP || lineType==TYPE_BEG_OF_GROUP)
       {
        g.setColor(Color.BLACK); 
        
        //Draw horizontal line
        int x = 0;
        for (int i=0; i<lpp.getColumnCount(); i++)
         {
          ExportPrintColumn column = lpp.getColumn(i);
          int w = getColumnWidth(i);
          if (!column.id.equals("__EMPTY"))
           {
            g.drawLine(x, 0, x+w, 0);           
           }
          x+=w;
         }        
       
        return horizLineHeight;
       }
      else if (lineType == TYPE_GROUP || lineType == TYPE_GROUP_INFO || lineType == TYPE_TOTAL_INFO ||
               lineType == TYPE_HEADER)
       {
        g.setFont(font);
        
        int x = 0;
        int h = unit.getH();
        for (int i=0; i<lpp.getColumnCount(); i++)
         {
          ExportPrintColumn column = lpp.getColumn(i);
          int w = getColumnWidth(i);

          if (column.id.equals("__EMPTY")) 
           {
            x+=w;
            continue;
           }

          g.setFont(font);
          g.setColor(Color.BLACK);

          Object o = r.get(column.id); 

          // Detail rows always get side borders; header and summary rows get them only in cells
          // with a value, so columns without a function stay open in summary rows.
          if (lineType == TYPE_GROUP || o != null)
           {
            g.drawLine(x,   0, x,   h);
            g.drawLine(x+w, 0, x+w, h);
           
            // Summary rows also get a bottom border.
            if (lineType == TYPE_GROUP_INFO || lineType == TYPE_TOTAL_INFO)
             {
              g.drawLine(x, h, x+w, h);
             }
           }

          if (lineType == TYPE_HEADER)
           {
            g.drawRect(x,0, w-1,h);
           }

          String s; 
          try 
           {
            // The table definition formats the value for the column; if that throws, the plain
            // toString is used.
            s = tabdef.getStringRepresentation(o, column.id);
           }
          catch (Exception e)
           {
            s = o.toString();
           }  

          int align = column.align;
          if (align == ExportPrintColumn.ALIGN_DEFAULT) align = ExportPrintColumn.ALIGN_LEFT;


          int wid = fm.getWidth(s);
          // Only numbers get a fallback when too wide. They try the small font, or if that also
          // does not fit they become a run of asterisks cut off by the cell clip. Text that is too
          // wide is just cut off.
          if (wid > w)
           {
            if (o instanceof Number)
             {
              //Number too long -> try small font
              int ww = fmSmall.getWidth(s);
              if (ww < w) 
               {
                g.setFont(fontSmall);
                wid=ww;
               }
              else
               {
                //Not possible to fit in -> should be replaced with * sign
                s="****************************************";
               }
             }
           }
          int dx=0;

          // Cell padding is 2 units each side. Example: a right-aligned text 30 wide in a 60-wide
          // cell starts at dx = 60 - 2 - 30 = 28; centred, it starts at 15.
          if (align == ExportPrintColumn.ALIGN_LEFT) dx=2;
          else if (align == ExportPrintColumn.ALIGN_RIGHT) dx=w-2-wid;
          else if (align == ExportPrintColumn.ALIGN_CENTER) dx = (w-wid)/2;

          Region region = g.getClip();
          // The clip stays inside the borders; the previous region is restored so later cells can
          // draw freely.
          g.intersectClipWith(x+2, 1, w-3, h-1);
          g.drawString(s, x+dx, fm.getAscent());
          g.setClip(region);
          x+=w;
         }

        // The header is 1.5 rows high, the same as the starting value of currentY.
        if (lineType == TYPE_HEADER) return unit.getH()*3/2;

        return unit.getH();
       }
      else throw new Error("Unknown line type: "+lineType);
     }

    private int getColumnWidth(int index)
     {
      return lpp.getColumn(index).length*unit.getW();
     }




    //Show functions
    private class Triplet
     {
      double count, sum, sqrsum;
      
      Triplet(double count, double sum, double sqrsum)
       {
        this.count=count;
        this.sum=sum;
        this.sqrsum=sqrsum;
       }
     }


    /**
     * Also called again to reset the group counters after each group. Count and sum start at 0,
     * average and deviation start at an empty Triplet, and max and min start at null meaning no
     * value yet.
     */
    private void initFunc(Record r)
     {
      //Initialize record with starting counters (functions)
      for (int i=0; i<lpp.getColumnCount(); i++)
       {
        ExportPrintColumn col = lpp.getColumn(i);
        int function = col.function;
        if (function == ExportPrintColumn.FUNC_NONE) continue;

        String fId = lpp.getColumn(i).id;
        if (function == ExportPrintColumn.FUNC_AMOUNT)       r.put(fId, 0);
        else if (function == ExportPrintColumn.FUNC_AVERAGE)            r.put(fId, new Triplet(0,0,0));
        else if (function == ExportPrintColumn.FUNC_AVERAGE_WITHOUT_ZEROS) r.put(fId, new Triplet(0,0,0));
        else if (function == ExportPrintColumn.FUNC_DEVIATION)          r.put(fId, new Triplet(0,0,0));
        else if (function == ExportPrintColumn.FUNC_DEVIATION_WITHOUT_ZEROS) r.put(fId, new Triplet(0,0,0));

        else if (function == ExportPrintColumn.FUNC_MAX)              r.put(fId, null);
        else if (function == ExportPrintColumn.FUNC_MIN)              r.put(fId, null);
        else if (function == ExportPrintColumn.FUNC_SUM)              r.put(fId, 0);
       }
     }

    /**
     * Values that are neither Long nor Double count as 0.0, which also means they are left out of
     * the zero-skipping variants.
     */
    private void countFunc(Record r, ReadOnlyRecord tabRec)
     {
      //Update counters with values of the table record
      for (int i=0; i<lpp.getColumnCount(); i++)
       {
        ExportPrintColumn col = lpp.getColumn(i);
        int function = col.function;
        if (function == ExportPrintColumn.FUNC_NONE) continue;

        String fId = col.id;
        double val;
        if (tabRec.get(col.id) instanceof Long) val = (double)tabRec.getLong(col.id, 0l);
        else if (tabRec.get(col.id) instanceof Double) val = tabRec.getDouble(col.id, 0.0d);
        else val = 0d;

        // Amount counts rows whatever their value.
        if (function == ExportPrintColumn.FUNC_AMOUNT) r.put(fId, r.getInt(col.id)+1);
        else if (function == ExportPrintColumn.FUNC_AVERAGE)           
         {
          Triplet t = (Triplet)r.get(fId);
          t.count++;
          t.sum+=val;
         }
        else if (function == ExportPrintColumn.FUNC_AVERAGE_WITHOUT_ZEROS) 
         {
          if (val != 0.0)
           {
            Triplet t = (Triplet)r.get(fId);
            t.count++;
            t.sum+=val;
           }
         }
        else if (function == ExportPrintColumn.FUNC_DEVIATION)         
         {
          Triplet t = (Triplet)r.get(fId);
          t.count++;
          t.sum+=val;
          t.sqrsum+=val*val;
         }
        else if (function == ExportPrintColumn.FUNC_DEVIATION_WITHOUT_ZEROS) 
         {
          if (val != 0.0)
           {
            Triplet t = (Triplet)r.get(fId);
            t.count++;
            t.sum+=val;
            t.sqrsum+=val*val;
           }
         }

        else if (function == ExportPrintColumn.FUNC_MAX)              
         {
          // The first value is taken as it is; after that the stored number is kept as a running
          // extreme.
          if (r.get(fId) != null)
           {
            r.put(fId, Math.max(val, r.getDouble(fId)));
           }
          else r.put(fId, val);
         }
        else if (function == ExportPrintColumn.FUNC_MIN)              
         {
          if (r.get(fId) != null)
           {
            r.put(fId, Math.min(val, r.getDouble(fId)));
           }
          else r.put(fId, val);
         }
        else if (function == ExportPrintColumn.FUNC_SUM)              
         {
          r.put(fId, r.getDouble(fId)+val);
         }
       }
     }

    /**
     * Builds a new record of results keyed by column id, leaving the counters untouched. Count,
     * max, min and sum pass through as stored. An empty Triplet gives 0 for average and deviation
     * rather than dividing by zero.
     */
    private ReadOnlyRecord evalFunc(Record r)
     {
      //Compute function results from counters
      Record res = new Record();
      for (int i=0; i<lpp.getColumnCount(); i++)
       {
        ExportPrintColumn col = lpp.getColumn(i);
        int function = col.function;
        if (function == ExportPrintColumn.FUNC_NONE) continue;

        String fId = lpp.getColumn(i).id;
        if (function == ExportPrintColumn.FUNC_AMOUNT || 
            function == ExportPrintColumn.FUNC_MAX ||
            function == ExportPrintColumn.FUNC_MIN ||
            function == ExportPrintColumn.FUNC_SUM        ) res.put(fId, r.get(fId));
        else if (function == ExportPrintColumn.FUNC_AVERAGE ||
                 function == ExportPrintColumn.FUNC_AVERAGE_WITHOUT_ZEROS) 
         {
          Triplet t = (Triplet)r.get(fId);
          if (t.count != 0.0) res.put(fId, t.sum/t.count);
          else res.put(fId, 0);
         }
        else if (function == ExportPrintColumn.FUNC_DEVIATION ||
                 function == ExportPrintColumn.FUNC_DEVIATION_WITHOUT_ZEROS)
         {
          Triplet t = (Triplet)r.get(fId);
          // Population standard deviation, the square root of mean of squares minus squared mean,
          // floored at 0 so rounding cannot yield the root of a tiny negative. Example: values 2
          // and 4 give 20/2 - 3*3 = 1, so 1.0.
          if (t.count != 0.0) res.put(fId, Math.sqrt(Math.max(0.0,
                t.sqrsum/t.count - 
                (t.sum/t.count)*(t.sum/t.count))));
          else res.put(fId, 0);
         }       
       }
      return res;
     }


 }
