/*
 * Modal dialog that scans the browser's current table row by row for a substring in the displayed
 * text of every configured field, starting after the current row and wrapping round. Settings are
 * loaded from the params engine into Param objects before the controls are built, so the edit box,
 * checkboxes and radio buttons read and write those Params directly, and saveSettings stores them
 * under the same keys. doAccept reads the Params, shows a wait notice, runs searchDown or
 * searchUp, and then either reports the hit or puts the cursor back on the starting row.
 */
package qline.browser.action.standard.slowsearch;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.config.ConfigTableFieldNAME;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.qwindows.MessageWindow;
import qline.qwindows.ModalInfoWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.ModalParent;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.Checkbox;
import qline.win.bricks.Label;
import qline.win.bricks.StringEdit;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;
import qline.scm.Input;

public class SlowSearchWindow extends ClosableWindow
{
private final int IGNORE_CASE=0;
private final int CASE_SENSITIVE=1;
/**
 * Each Param backs one control; directParam holds 1 for upward and 0 for downward, hideParam and
 * showParam are tested against 1, and caseParam 0 means case-insensitive.
 */
private Param currentParam, caseParam,showParam,directParam,hideParam;
private Application app;
private BrowserWindow browser;
private TabDefinitionBlock tdb;
/**
 * Wait notice opened by doAccept; on a hit the search method hides it, on a miss doAccept does.
 */
private ModalInfoWindow mi;
/**
 * Handlers are named by string, so renaming doAccept or doRefuse means changing these strings too.
 */
private Action acceptAction=new Action(new MethodProc(this,"doAccept"),true,Application.app.translate("QLINE","Szukaj"));
private Action refuseAction=new Action(new MethodProc(this,"doRefuse"),true,Application.app.translate("QLINE","Anuluj"));

    public SlowSearchWindow(BrowserWindow browser)
        {
        super("StringSearch");
        app=Application.app;// Cache-uje.
        // Must run before init, because createControls binds the widgets to the Param fields that
        // readSettings creates.
        readSettings();
        init(browser);
        }
    private void init(BrowserWindow browser)
        {
        setTitle(Application.app.translate("QLINE","Wyszukiwanie"));
        tdb=browser.getBrowserTabDefBlock().getTabDefinitionBlock();
        frame.setChild(createControls());
        this.browser=browser;
        // F10 fires the same action as the search button and Escape the same as cancel.
        frame.addKeyShortcut(new KeyShortcut(0,Input.VK_F10),acceptAction);
        frame.addKeyShortcut(new KeyShortcut(0,Input.VK_ESCAPE),refuseAction);
        }

    public void runModal(ModalParent mp)
        {
        frame.runModal(mp);
        }

    private void readSettings()
        {
        ReadOnlyRecord set=app.getParamsEngine().getParam("SlowSearch",true);
        // With no stored entry every Param starts empty or at 0: case-insensitive, downward, no
        // field display, dialog kept open after a hit.
        if(set!=null)
            {
            currentParam=new Param(set.getString("value",""));
            caseParam=new Param(new Integer(set.getInt("caseSensitive",0)));
            showParam=new Param(new Integer(set.getInt("show",0)));
            directParam=new Param(new Integer(set.getInt("direction",0)));
            hideParam=new Param(new Integer(set.getInt("hide",0)));
            }
        else
            {
            currentParam=new Param("");
            caseParam=new Param(new Integer(0));
            showParam=new Param(new Integer(0));
            directParam=new Param(new Integer(0));
            hideParam=new Param(new Integer(0));
            }
        }

    public void saveSettings()
        {
        Record set=new Record();
        // Keys must match those read in readSettings, or the stored values are not picked up next
        // time.
        set.put("value",currentParam.getString());
        set.put("caseSensitive",caseParam.getInt());
        set.put("show",showParam.getInt());
        set.put("direction",directParam.getInt());
        set.put("hide",hideParam.getInt());
        app.getParamsEngine().putParam("SlowSearch",set,true);
        }
    private Component createControls()
        {
        SerialPanel sp=new SerialPanel(SerialPanel.HORIZ);
        sp.setGap(new Dimension(4,4));
        SerialPanel st=new SerialPanel(SerialPanel.HORIZ);
        st.add(new Label(Application.app.translate("QLINE","Podciąg znaków  ")));
        st.add(new StringEdit(currentParam,50,40));
        st.setGap(new Dimension(4,4));
        SerialPanel buttons=new SerialPanel(SerialPanel.VERT);
        buttons.add(new Button(acceptAction));
        buttons.add(new Button(refuseAction));
        buttons.setGap(new Dimension(2,2));
        st.add(buttons);
        sp.add(new Panel3d(st,Graph3d.LOWERED_TOOLBAR));
        SerialPanel sch=new SerialPanel(SerialPanel.VERT);
        SerialPanel s2=new SerialPanel(SerialPanel.HORIZ);
        SerialPanel ss1=new SerialPanel(SerialPanel.VERT);
        ss1.add(new Checkbox(caseParam));
        ss1.add(new Label(Application.app.translate("QLINE"," Uwzględnij wielkość liter        ")));
        s2.add(ss1);
        ss1=new SerialPanel(SerialPanel.VERT);
        ss1.add(new Checkbox(showParam));
        ss1.add(new Label(Application.app.translate("QLINE"," Pokaż odnalezione pole")));
        s2.add(ss1);
        ss1=new SerialPanel(SerialPanel.VERT);
        ss1.add(new Checkbox(hideParam));
        ss1.add(new Label(Application.app.translate("QLINE"," Zamknij gdy znajdziesz")));
        s2.add(ss1);
        s2.setGap(new Dimension(4,4));
        sch.add(s2);

        // Upward stores 1 and downward 0 in directParam, which doAccept uses to choose searchUp or
        // searchDown.
        RadioPanel radiopan=new RadioPanel(directParam,SerialPanel.HORIZ);
        radiopan.addRadio(Application.app.translate("QLINE","w górę"),1);
        radiopan.addRadio(Application.app.translate("QLINE","w dół"),0);
        sch.add(radiopan);
        sp.add(new Panel3d(sch,Graph3d.LOWERED_TOOLBAR));
        sp.setBackgroundColor(Win.CONTROL_AREA_COLOR);
        return sp;

        }

    public void doRefuse()
        {
        frame.stopModal();
        }
    public void doAccept()
        {
        Table t=browser.getTable();
        // With no current row there is no starting point, so the search stops before the wait
        // notice appears.
        if(!t.isCurrent())
            {
            MessageWindow mw=new MessageWindow(Application.app.translate("QLINE","Tabela pusta!"));
            mw.runCenter(this);
            return;
            }
        mi=Application.app.showModalInfo(Window.getModalParentFromWindow(this),Application.app.translate("QLINE","Proszę czekać"),Application.app.translate("QLINE","Trwa przeszukiwanie tabeli..."));
        String serstr=currentParam.getString();
        // In case-insensitive mode both this pattern and each field text in the loops are
        // lowercased, so "Abc" matches "xABCy".
        if(caseParam.getInt()==IGNORE_CASE)
            serstr=serstr.toLowerCase();
        // Remember the start row: the scan moves the table cursor and ends when it comes back to
        // this row's ID.
        ReadOnlyRecord current=t.get();
        ReadOnlyArray fields=tdb.getAllTableFields();
        String s=null;
        if(directParam.getInt()==0)
            s=searchDown(t,serstr,fields,current);
        else
            s=searchUp(t,serstr,fields,current);
        // On a miss the cursor has travelled round the whole table, so search(current) puts it
        // back on the starting row.
        if(s==null)
            {
            Application.app.hideModalInfo(mi);
            MessageWindow mw=new MessageWindow(Application.app.translate("QLINE","Nie znalazłem podanego podciągu!"));
            mw.runCenter(this);
            t.search(current);
            }
        else
            {
            // On a hit the search has already moved the browser to the found row through doSearch;
            // these flags only decide whether the dialog closes and whether the field name and
            // text are shown.
            if(hideParam.getInt()==1)
                {
                frame.stopModal();
                }
            if(showParam.getInt()==1)
                {
                frame.setEnabled(false);
                frame.setEnabled(true);
                MessageWindow mw=new MessageWindow(s);
                mw.runCenter(this);
                }
            }
        }

    /**
     * Steps forward from the row after the current one; at the end it rewinds with setBof and
     * recurses, so the starting row is checked last. Returns the field's configured name, a
     * newline, a label and at most 40 characters of the original-case text, or null.
     */
    private String searchDown(Table t,String serstr,ReadOnlyArray fields,ReadOnlyRecord current)
        {
        t.next();
        while(t.isCurrent())
            {
            Record line=new Record(t.get());
            for(int i=0;i<fields.getSize();i++)
                {
                String column=fields.getString(i);
                Object o=line.get(column);
                String s;
                // A null value counts as empty text, which only an empty pattern matches.
                if(o==null)
                    s="";
                else
                    s=tdb.getStringRepresentation(o,column);
                // Keep the text before lowercasing, since the message shows it as stored.
                String origs=new String(s);
                if(caseParam.getInt()==IGNORE_CASE)
                    s=s.toLowerCase();
                if(s.indexOf(serstr)!=-1)
                    {
                    Application.app.hideModalInfo(mi);
                    browser.doSearch(line);
                    // For example a 55-character value is cut to its first 40 characters.
                    if(origs.length()>40)
                        origs=origs.substring(0,40);
                    String name=((ConfigTableFieldNAME)tdb.getTableLine(column).getColumns().get("NAME")).getName();
                    return name+"\n"+Application.app.translate("QLINE","Treść pola: ")+origs;
                    }
                }
            // Tested after the fields, so the starting row itself is searched once, at the end of
            // the wrap-around.
            if(current.getLong("ID")==line.getLong("ID"))
                {
                return null;
                }
            t.next();
            }
        t.setBof();
        return searchDown(t,serstr,fields,current);
        }
    /**
     * Mirror of searchDown: steps backward with prev, wraps to the end with setEof and recurses,
     * and returns null on reaching the starting row's ID.
     */
    private String searchUp(Table t,String serstr,ReadOnlyArray fields,ReadOnlyRecord current)
        {
        t.prev();
        while(t.isCurrent())
            {
            Record line=new Record(t.get());
            for(int i=0;i<fields.getSize();i++)
                {
                String column=fields.getString(i);
                Object o=line.get(column);
                String s;
                if(o==null)
                    s="";
                else
                    s=tdb.getStringRepresentation(o,column);
                String origs=new String(s);
                if(caseParam.getInt()==IGNORE_CASE)
                    s=s.toLowerCase();
                if(s.indexOf(serstr)!=-1)
                    {
                    Application.app.hideModalInfo(mi);
                    browser.doSearch(line);
                    if(origs.length()>40)
                        origs=origs.substring(0,40);
                    String name=((ConfigTableFieldNAME)tdb.getTableLine(column).getColumns().get("NAME")).getName();
                    return name+"\n"+Application.app.translate("QLINE","Treść pola: ")+origs;
                    }
                }
            if(current.getLong("ID")==line.getLong("ID"))
                {
                return null;
                }
            t.prev();
            }
        t.setEof();
        return searchUp(t,serstr,fields,current);
        }
}
