/*
 * Takes day fonts, colours and descriptions from a days table that holds three kinds of rows, told
 * apart by DEF_TYPE: 0 for an exact date, 1 for a yearly date and 2 for a weekday. initPaint opens
 * a transaction with one narrowed table per kind and caches the weekday rows. initDayPaint then
 * loads the matching rows for one day into re, ry and rw, and finalisePaint disposes the tables
 * and the transaction. Each getter prefers re, then ry, then rw, falling back to a fixed default.
 */
package qline.win.bricks.calendar;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Triplet;
import qline.config.TabDefinitionBlock;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.Color;
import qline.scm.Font;
import qline.win.Win;

public class TableCalendarAttribHolder
      extends BasicCalendarAttribHolder {
      /**
       * FONTNAME values are indexes into this array, so a stored value must lie between 0 and 4.
       */
      private static final String[] FONT_NAMES = new String[] {
            "SansSerif", "Arial", "Courier", "Times New Roman", "Tahoma"};
      private Transaction trans;
      private Table te;
      private Table ty;
      private ReadOnlyRecord[] weekDays;

      private ReadOnlyRecord re; //wyeksportowane z powyzszych
      private ReadOnlyRecord ry; //wyeksportowane z powyzszych
      private ReadOnlyRecord rw;

      private RecordEditTabDefBlock retdb;
      private FinalRecord parRec;
      private String baseTabName;

      public TableCalendarAttribHolder(RecordEditTabDefBlock retdb, FinalRecord parRec) {
            this.retdb = retdb;
            this.parRec = parRec;
            titleFont = Win.DEFAULT_FONT;
            fm = Win.getScreenFontMetrics(titleFont);

            baseTabName = retdb.getTabDefinitionBlock().getBaseTableName();

            Triplet triplet = retdb.getForeignNarrowerAndBrowserBase(CalendarWindow.FN_DAYS_BROWSER, parRec);
            // baseTabName is replaced by the base table of the definition found for the DAYS
            // browser of parRec; initPaint uses it to pick the node whose transaction it opens.
            baseTabName = ((TabDefinitionBlock) triplet.getB()).getBaseTableName();
      }

      @Override
      public Font getDayFont(long dayValue) {
            Font defFont = Win.DEFAULT_FONT;
            // A row is used only when both font fields are set; otherwise the next source is
            // tried. Example: re with FONTNAME 2 and FONTSTYLE 1 gives Courier with style 1 at the
            // default font's size.
            if (re != null && re.get("FONTNAME") != null && re.get("FONTSTYLE") != null) {
                  return new Font(FONT_NAMES[re.getInt("FONTNAME")], re.getInt("FONTSTYLE"), defFont.getSize());
            } else if (ry != null && ry.get("FONTNAME") != null && ry.get("FONTSTYLE") != null) {
                  return new Font(FONT_NAMES[ry.getInt("FONTNAME")], ry.getInt("FONTSTYLE"), defFont.getSize());
            } else if (rw != null && rw.get("FONTNAME") != null && rw.get("FONTSTYLE") != null) {
                  return new Font(FONT_NAMES[rw.getInt("FONTNAME")], rw.getInt("FONTSTYLE"), defFont.getSize());
            } else {
                  return defFont;
            }
      }

      @Override
      public Color getDayColor(long dayValue) {
            // Reads re, ry and rw as left by the last initDayPaint; dayValue itself is not
            // consulted, so initDayPaint must run for that day first.
            if (re != null && re.get("TEXTCOLOR") != null) {
                  return new Color(re.getString("TEXTCOLOR"));
            } else if (ry != null && ry.get("TEXTCOLOR") != null) {
                  return new Color(ry.getString("TEXTCOLOR"));
            } else if (rw != null && rw.get("TEXTCOLOR") != null) {
                  return new Color(rw.getString("TEXTCOLOR"));
            } else {
                  return Win.CONTROL_TEXT_COLOR;
            }
      }

      @Override
      public Color getDayBackground(long dayValue) {
            if (re != null && re.get("BGCOLOR") != null) {
                  return new Color(re.getString("BGCOLOR"));
            } else if (ry != null && ry.get("BGCOLOR") != null) {
                  return new Color(ry.getString("BGCOLOR"));
            } else if (rw != null && rw.get("BGCOLOR") != null) {
                  return new Color(rw.getString("BGCOLOR"));
            } else {
                  return Color.WHITE;
            }
      }

      @Override
      public String getDescription(long dayValue) {
            // Unlike the other getters, this loads the rows for dayValue itself, so it needs no
            // earlier initDayPaint call, only the tables opened by initPaint.
            initDayPaint(dayValue);

        StringBuffer sb = new StringBuffer();

        boolean insertLine = false;
        // Non-empty descriptions are joined with newlines in priority order. For example, exact
        // "A", an empty yearly value and weekday "B" give "A\nB"; null is returned when none is
        // set.
        if (re != null && !re.get("DESCRIPT", "").equals("")) {
            sb.append(re.getString("DESCRIPT"));
            insertLine = true;
        }
        if (ry != null && !ry.get("DESCRIPT", "").equals("")) {
            if (insertLine) {
                sb.append('\n');
            }

            sb.append(ry.getString("DESCRIPT"));

            insertLine = true;
        }
        if (rw != null && !rw.get("DESCRIPT", "").equals("")) {
            if (insertLine) {
                sb.append('\n');
            }

            sb.append(rw.getString("DESCRIPT"));
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    public ReadOnlyRecord searchDay(Table t, long dayValue) {
        // The day number is boxed and searched in the table's current order. A miss yields null,
        // which makes the getters fall through to the next source.
        return t.search(new Long(dayValue)) ? t.get() : null;
    }

      @Override
      public void initDayPaint(long dayValue) {
            Date date = new Date(dayValue);

            re = searchDay(te, dayValue);
            // Yearly rows are keyed by the day number of the same month and day in year 0, so one
            // row matches that date in every year.
            ry = searchDay(ty, new Date(0 /*rok bez znaczenia, nie bedzie uzywany*/, date.getMonth(), date.getDay()).getDayNumber());
            rw = weekDays[date.getWeekDay()];
      }

      @Override
      public void initPaint() {
            Record narrRec = new Record();

            trans = Application.app.getBaseTabDefBlock(baseTabName).getBaseNode().createTransaction();

                //dni indywidualne
                  te = retdb.openForeignBase(trans, CalendarWindow.FN_DAYS_BROWSER, parRec);
                          te.setOrder(Array.createArray(new String[] {
                    "DEF_TYPE", "EXACT_DATE", "ID"}));
                  narrRec.put("DEF_TYPE", 0);
                  // The narrowing record holds only DEF_TYPE, so its field count of 1 is passed,
                  // restricting te to DEF_TYPE 0 rows.
                  te = new NarrowTable(te, narrRec.makeFinal(), narrRec.getFields().getSize());
                  te.setFirst();

                    //dni roczne
                  ty = retdb.openForeignBase(trans, CalendarWindow.FN_DAYS_BROWSER, parRec);
                    ty.setOrder(Array.createArray(new String[] {
                    "DEF_TYPE", "YEAR_DATE", "ID"}));
                  narrRec.put("DEF_TYPE", 1);
                  ty = new NarrowTable(ty, narrRec.makeFinal(), narrRec.getFields().getSize());
                  ty.setFirst();

                  findWeekDays();
    }

      @Override
      public void finalisePaint() {
            te.dispose();
            ty.dispose();
            trans.dispose();
      }

      public void findWeekDays() {
            weekDays = new ReadOnlyRecord[7];

            Table t = retdb.openForeignBase(trans, CalendarWindow.FN_DAYS_BROWSER, parRec);
            t.setOrder(Array.createArray(new String[] {
                  "DEF_TYPE", "WEEK_DAY", "ID"}));
            Record narrRec = new Record();
            narrRec.put("DEF_TYPE", 2);
            t = new NarrowTable(t, narrRec.makeFinal(), narrRec.getFields().getSize());
            t.setFirst();
            // Rows arrive in WEEK_DAY then ID order, so when two rows share a weekday, the later
            // one with the higher ID replaces the earlier in its slot. Rows without WEEK_DAY are
            // skipped, and days with no row leave their slot null.
            while (t.isCurrent()) {
                  ReadOnlyRecord r = t.get();
                  int i = r.getInt("WEEK_DAY", -1);
                  if (i != -1) {
                        weekDays[i] = r;
                  }
                  t.next();
            }
            t.dispose();
      }

}
