/*
 * Keeps a stored mapping, for one source->dest pair, from destination field names to source field
 * names or literal values, held as two parallel arrays where entry i of sourceList feeds entry i
 * of destList. The constructor loads any saved mapping from the application parameter store and
 * reconciles it with the current field lists. getWindow builds the editing dialog, whose per-row
 * buttons call back into _onClick to change one entry. OK writes the arrays back only when
 * something changed, and Cancel reloads them. parentw, set by getWindow, is the window the
 * sub-dialogs of _onClick are centered on.
 */
package qline.application;

import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qwindows.ModalButtonsWindow;
import qline.qwindows.SelectionWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Color;
import qline.scm.Conductor;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.bricks.StringEdit;
import qline.win.bricks.TouchButton;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
* <code>TranslationTable</code> - klasa do obslugi translacji nazw pol
          z zrodla do celu.
*/

public class TranslationTable {

    public static double version=2.00;
    /**
     * Width of each header cell; the body columns use this plus 3.
     */
    public static int ColumnWidth=150;
    public static int ScrollHeight=100;

    private String source,dest;
    /**
     * sourceList and destList are parallel: entry i of sourceList is a source field name,
     * "(puste)", or a literal in double quotes, and it maps to destination field i of destList.
     */
    private Array sourceList,destList,sourceFields,destFields;
    /**
     * modified marks that the arrays differ from what is stored, so OK must save; canceled starts
     * true and only _doOK clears it.
     */
    private boolean modified,canceled;
    private Window parentw;

    public TranslationTable(String source,String dest, Array sourceFields,Array destFields) {
        this.source=source;
        this.dest=dest;
        this.modified=false;
        this.destFields=destFields;
        this.sourceFields=sourceFields;
        this.sourceList=new Array();
        this.destList=new Array();
        canceled=true;

        // Both placeholder choices are appended to the caller's array, so they appear in the
        // selection list of _onClick and count as known sources when load prunes rows.
        sourceFields.add("(puste)");
        sourceFields.add("(wartość)");

        load();

    }

    /**
     * Key under which this pair is listed in the TranslationsList parameter, e.g. source "A" and
     * dest "B" give "A->B".
     */
    private String getName() {
        return (source + "->" + dest);
    }

    /**
     * Linear search of destList that returns the source entry at the same index, or null when the
     * destination field has no row.
     */
    public String getSourceFieldName(String destfieldname) {
        for (int i = 0;i<destList.getSize();i++) {
            if (destList.getString(i).equals(destfieldname)) return sourceList.getString(i);
        }
        return null;
    }

    /**
     * True when at least one row maps from something other than a placeholder, i.e. an entry
     * starting with neither '(' nor a single quote; double-quoted literals count, while a table of
     * only "(puste)" rows gives false.
     */
    boolean isOK() {
        for (int i = 0;i<sourceList.getSize();i++) {
            if ((sourceList.getString(i).charAt(0) != '(')&&(sourceList.getString(i).charAt(0) != '\''))  return true;
        }
        return false;
    }

    public Window getWindow() {
        Window w = new Window("TranslTable");
        w.setTitle(Application.app.translate("QLINE","Tablica translacji"));

        // With no destination fields there is nothing to map, so only a message and the buttons
        // are shown, and no OK or Cancel procs are attached.
        if (destFields.getSize()==0) {
            SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
            s.setGap(new Dimension(5,5));
            s.add(new Label(Application.app.translate("QLINE","Brak pól w elemencie docelowym! ")));
            w.setContext("TransTableErr");
            s.add(new Window3d(new ModalButtonsWindow(w)));
            w.getFrame().setChild(s);
            return w;
        }

        SerialPanel sg = new SerialPanel(SerialPanel.HORIZ);
        sg.setGap (new Dimension(5,5));

        // spanel combines the raised header, which shows the source and destination names, with
        // the body holding the mapping rows.
        SerialPanel spanel=new SerialPanel(SerialPanel.HORIZ);
        SerialPanel header=new SerialPanel(SerialPanel.VERT);
        spanel.add(new Panel3d(header,Graph3d.RAISED_TOOLBAR,5));

        PrefSizePanel hl=new PrefSizePanel();
        hl.defineWidth(ColumnWidth);
        SerialPanel l=new SerialPanel(SerialPanel.HORIZ);
        l.add(new Label("Zrodlo:"));
        hl.setChild(l);
        header.add(hl);

        Label s=new Label(source);
        s.setBackgroundColor(Color.GREEN);
        s.setTextColor(Color.WHITE);
        SerialPanel ss=new SerialPanel(SerialPanel.HORIZ);
        ss.setBackgroundColor(Color.GREEN);
        ss.add(s);
        ss.setGap(new Dimension(5,5));
        l.add(new Panel3d(ss,Graph3d.LOWERED_TOOLBAR));

        PrefSizePanel hr=new PrefSizePanel();
        hr.defineWidth(ColumnWidth);
        SerialPanel r=new SerialPanel(SerialPanel.HORIZ);
        r.add(new Label ("Cel:"));
        hr.setChild(r);
        header.add(hr);

        s=new Label(dest);
        s.setBackgroundColor(Color.GREEN);
        s.setTextColor(Color.WHITE);
        ss=new SerialPanel(SerialPanel.HORIZ);
        ss.setBackgroundColor(Color.GREEN);
        ss.add(s);
        ss.setGap(new Dimension(5,5));
        r.add(new Panel3d(ss,Graph3d.LOWERED_TOOLBAR));

        // Body columns are 3 wider than the header cells sized with ColumnWidth.
        PrefSizePanel leftps = new PrefSizePanel();
        leftps.defineWidth(ColumnWidth+3);
        PrefSizePanel rightps  = new PrefSizePanel();
        rightps.defineWidth(ColumnWidth+3);

        SerialPanel downPanel = new SerialPanel(SerialPanel.VERT);
        downPanel.add(leftps);
        downPanel.add(new Line3d(Graph3d.LOWERED_TOOLBAR));
        downPanel.add(rightps);
        spanel.add(new Panel3d(downPanel, Graph3d.RAISED_TOOLBAR));
        SerialPanel prawy = new SerialPanel(SerialPanel.HORIZ);
        SerialPanel lewy = new SerialPanel(SerialPanel.HORIZ);
        leftps.setChild(lewy);
        rightps.setChild(prawy);
        prawy.setGap(new Dimension(2,2));
        prawy.setBackgroundColor(Win.CONTROL_AREA_COLOR);
        // Row i gets a button showing its current source entry; the button keeps i, so a click
        // edits sourceList at the same index as the destination label added below.
        for (int i = 0;i<sourceList.getSize();i++) {
            lewy.add(new prawieComboBox(this,i,sourceList.getString(i)));
        }

        for (int i = 0;i<destList.getSize();i++) {
            prawy.add (new Label(destList.getString(i)));
        }



        w.getFrame().setChild(sg);

        sg.add(new Panel3d(spanel,Graph3d.LOWERED_TOOLBAR));
        ModalButtonsWindow mb=new ModalButtonsWindow(w);
        // OK and Cancel reach _doOK and _doCancel through MethodProc by name, so renaming those
        // methods breaks the buttons.
        mb.addOkProc(new MethodProc(this,"_doOK"));
        mb.addCancelProc(new MethodProc(this,"_doCancel"));

        sg.add (new Window3d(mb));
        // Kept so the field and value dialogs of _onClick open centered on this window.
        parentw=w;
        return(w);
    }

    /**
     * Slots are numbered from 1 in the order of the TranslationsList names: a name at index 0 is
     * stored as Translation1, and a new name appended to a list of one ends at size 2 and is
     * stored as Translation2. load reads the same slot through nr+1.
     */
    private void save() {
        ReadOnlyRecord r=Application.app.getParamsEngine().getParam("TranslationsList");
        ReadOnlyArray l=null;
        Array list=null;
        if(r!=null) l=r.getArray("list");
        if(l!=null) list=new Array(l);
        int nr=-1;
        if (list !=null) nr=list.find(this.getName());
        // A new pair is appended and the whole list record is rewritten; its slot number is then
        // taken from the new size.
        if (nr==-1) {
            if (list == null) list = new Array();
            list.add(this.getName());
            Record rr = new Record();
            rr.put("list", list);
            Application.app.getParamsEngine().putParam("TranslationsList", rr);
            nr = list.getSize();
        } else {nr++;}

        Record n=new Record();
        n.put("SName",source);
        n.put("DName",dest);
        n.put("S",sourceList);
        n.put("D",destList);
        Application.app.getParamsEngine().putParam("Translation"+nr,n);
    }

    /**
     * When this pair's name is listed, source, dest and both arrays are replaced with the saved
     * copy; the rows are then reconciled with the current fields.
     */
    private void load(){
        ReadOnlyRecord r=Application.app.getParamsEngine().getParam("TranslationsList");
        ReadOnlyArray l=null;
        Array list=null;
        int nr=-1;
        if(r!=null) l=r.getArray("list");
        if(l!=null) {
            list=new Array(l);
            nr=list.find(this.getName());
        }

        if (nr!=-1) {
            ReadOnlyRecord rr=Application.app.getParamsEngine().getParam("Translation"+(nr+1));
            source=rr.getString("SName");
            dest=rr.getString("DName");
            sourceList=new Array(rr.getArray("S"));
            destList=new Array(rr.getArray("D"));

        }
        // A row is dropped when its destination field no longer exists, or when its source is
        // neither a known field nor a double-quoted literal. Because && binds tighter than ||, a
        // quoted literal survives only while its destination still exists. i advances only when
        // nothing is removed, since a removal shifts the next row into i.
        int i=0;
        while (i<sourceList.getSize()) {
          if ((sourceFields.find(sourceList.getString(i))== -1)&&(sourceList.getString(i).charAt(0) != '"')
                              || (destFields.find(destList.getString(i)) == -1)) {
            sourceList.remove(i);
            destList.remove(i);
            modified=true;
          } else i++;
        }
        // Each destination field without a row gets one mapped to "(puste)"; with no saved table
        // this builds every row and sets modified, so the first OK saves.
        for (i=0;i<destFields.getSize();i++) {
            if (destList.find(destFields.getString(i))== -1) {
                sourceList.add("(puste)");
                destList.add(destFields.getString(i));
                modified = true;
            }
        }
        // Empty rows are filled with the source field named like the destination after its last
        // dot, e.g. destination "klient.nazwa" takes source "nazwa" when sourceFields contains it.
        for (i=0;i<destFields.getSize();i++) {
            if (sourceList.getString(i).equals("(puste)")
               && sourceFields.find(wezBezKropki(destList.getString(i))) != -1) {
                sourceList.put(i, wezBezKropki(destList.getString(i)));
            }
        }
    }

    /**
     * Returns the text after the last '.': "a.b.c" gives "c", a string with no dot is returned
     * whole, and "x." gives "".
     */
    private String wezBezKropki(String s) {
        int poz=0;
        for (int i=0;i<s.length();i++)
          if(s.charAt(i)=='.') poz=i+1;
        return (s.substring(poz));
    }


    /**
     * Marks the dialog as accepted, and writes the arrays only when load or an edit changed them.
     */
    public void _doOK() {
        canceled = false;
        if (modified) save();
    }

    /**
     * Discards edits by emptying the arrays and reloading them from the stored parameters; with no
     * stored table, load rebuilds every row as "(puste)" plus the auto-filled matches. The row
     * buttons already shown are not refreshed.
     */
    public void _doCancel() {
        canceled=true;
        if (modified) {
            sourceList=new Array();
            destList=new Array();
            load();
        }
    }


    /**
     * number is the row index in sourceList, and p is that row's button, which is relabelled to
     * match the new entry.
     */
    public void _onClick(int number, prawieComboBox p) {
        Window w=new Window ("TTableSelectField");
        w.setTitle (Application.app.translate("QLINE","Wybierz pole ze źródła"));
        SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
        s.setGap(new Dimension(5,5));
        Param selected=new Param();
        s.add(new Window3d(new SelectionWindow(selected,sourceFields)));

        ModalButtonsWindow mb=new ModalButtonsWindow(w);
        s.add(new Window3d(mb));

        w.getFrame().setChild(s);
        // The result is read after runCenter returns, so the selection must be made by then.
        w.runCenter(parentw);


        if (mb.getResult()== ModalButtonsWindow.OK) {
           // Choosing "(wartość)" asks for a literal instead. Typing 10 stores "10" with its
           // double quotes, which load keeps as a literal rather than pruning it as an unknown
           // field.
           if (selected.getString().equals("(wartość)")) {
               Window ww=new Window ("TTableGetValue");
               ww.setTitle (Application.app.translate("QLINE","Podaj wartość"));
               SerialPanel ss=new SerialPanel(SerialPanel.HORIZ);
               ss.setGap(new Dimension(5,5));
               Param wartosc=new Param("");
               ss.add( new StringEdit(wartosc,50,50));

               ModalButtonsWindow mb2=new ModalButtonsWindow(ww);
               ss.add(new Window3d(mb2));
               ww.getFrame().setChild(ss);
               ww.runCenter(parentw);
               if (mb2.getResult()== ModalButtonsWindow.OK) {
                   sourceList.put(number,"\""+wartosc.getString()+"\"");
                   p.setString("\""+wartosc.getString()+"\"");
                   modified = true;
               }
           } else {
               // Any other choice, including "(puste)", is stored as selected.
               sourceList.put(number,selected.getString());
               p.setString(selected.getString());
               modified =true;
           }
        }
    }


    /**
     * Button-like row control that remembers its row index and passes each click to the owning
     * table.
     */
    public class prawieComboBox extends Conductor {
            private int number;
            private TranslationTable owner;
            private TouchButton tb;
            /**
             * Created in the field initializer, which runs before the constructor body uses it,
             * and reused by every replacement button.
             */
            private Runnable clickProc=new MethodProc(this,"doClick");


            public prawieComboBox(TranslationTable o, int i, String napis) {
                number=i;
                owner=o;
                tb= new TouchButton (new Action(clickProc,true,napis));
                setConductorBody(tb);
            }

            public void doClick() {
                owner._onClick(number,this);
            }

            /**
             * The caption is changed by building a new TouchButton and swapping it in as the
             * conductor body.
             */
            public void setString (String napis) {
                tb= new TouchButton(new Action(clickProc,true,napis));
                removeConductorBody();
                setConductorBody(tb);
            }
        }




}
