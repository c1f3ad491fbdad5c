/*
 * Edits a browser's rows in place: a SingleFieldEditWindow is mounted over the current grid cell,
 * one cell at a time, and writes into a child transaction opened from the browser's transaction.
 * The open row is described by editStatus, lastEditedID and its working copy currentRecord, which
 * persist across cell editors until the row is left. wyjscieZEdytowanejLinii then runs the record
 * checks and AfterEditRecordTrigger, commits or refuses the child transaction, and adds or
 * modifies the row in the base table, followed by the parent's TableUpdater and the after-insert
 * or after-modify triggers. Focus, the starting character, F2 and mouse presses reach a new editor
 * as events posted through the application's proc queue. initComponent must run before the other
 * methods, since it builds the layout, grid, scroll panels and key panels they use.
 */
package qline.browser;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import qline.application.Application;
import qline.application.BlobManager;
import qline.basics.AutFunBool;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.action.BrowserActionManager;
import qline.browser.narrower.Narrower;
import qline.browser.properties.BrowserPropertiesManager;
import qline.browser.triggers.AfterBroAccTransTrigger;
import qline.browser.triggers.AfterInsertTrigger;
import qline.browser.triggers.AfterInsertTriggerResult;
import qline.browser.triggers.AfterModifyTrigger;
import qline.browser.triggers.AfterModifyTriggerResult;
import qline.browser.triggers.BeforeInsertTrigger;
import qline.browser.triggers.BeforeInsertTriggerResult;
import qline.browser.triggers.BeforeModifyTrigger;
import qline.browser.triggers.BeforeModifyTriggerResult;
import qline.browser.triggers.CreateBrowserTrigger;
import qline.config.Evaluator;
import qline.config.RelationDefinitionBlock;
import qline.config.TabDefinitionBlock;
import qline.database.BaseAbortException;
import qline.database.Table;
import qline.database.TableUpdater;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.AERConditionResult;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.recordedit.RecordEditBrowserManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.SingleFieldEditWindow;
import qline.recordedit.triggers.AfterEditRecordTrigger;
import qline.recordedit.triggers.AfterEditRecordTriggerResult;
import qline.recordedit.triggers.BeforeEditRecordTrigger;
import qline.relations.Context;
import qline.relations.ParentRelationData;
import qline.scm.BasicConductor;
import qline.scm.BasicFocusConductorPanel;
import qline.scm.BasicKeyPanel;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.scm.java.TopComponent;
import qline.win.Win;
import qline.win.bricks.Line3d;
import qline.win.conductors.KeyShortcut;
import qline.win.conductors.KeyShortcutPanel;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.PixelsLayoutPanel;
import qline.win.layout.SerialCutPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;
import qline.scm.Input;

public class EditableBrowserWindow extends BrowserWindow implements GrowListener
{
    protected SimpleEditableGridComponent gcomp;
    protected GridLayoutSimpleEditable layout;
    
    protected boolean growable = false;
    /**
     * Recomputes the anti-grow panel height before storing the flag, so that call still sees the
     * old value; doGrow then resets the preferred row count, which calls setAntyGrowPanelHeight
     * again with the new value.
     */
    public void setGrowable(boolean growable)
    {
        setAntyGrowPanelHeight();
        this.growable = growable;
        if(layout!=null) layout.setGrowable(growable);
        doGrow();
    }
    public boolean getGrowable(){ return growable; }
    
    protected boolean growableRows = false;
    /**
     * Unlike setGrowable, the flag is stored first, so the panel height uses the new value; doGrow
     * is not called, so the preferred row count is left unchanged.
     */
    public void setGrowableRows(boolean growableRows)
    {
        this.growableRows=growableRows;
        setAntyGrowPanelHeight();
        if(layout!=null) layout.setGrowableRows(growableRows);
        if(gcomp!=null) gcomp.setGrowableRows(growableRows);
    }
    public boolean getGrowableRows(){return growableRows;}
    
    /**
     * When true, runAutoEdit starts an in-place modify at the mouse point; initComponent turns it
     * on.
     */
    protected boolean autoEditMode;
    public void setAutoEditMode(boolean autoEditMode){ this.autoEditMode = autoEditMode; }
    public boolean getAutoEditMode(){ return autoEditMode; }
    
    /**
     * True while a cell editor is mounted; isEditModeReady becomes true only when WrzucFocus has
     * run, and until then keyType re-posts characters and the focus panel does not move the grid
     * cursor.
     */
    protected boolean isInEditMode;
    protected boolean isEditModeReady;
    
    /**
     * A growable window asks for one row more than the layout's record count, for example 7
     * records give 8 rows, or for 10 rows before initComponent has created the layout.
     */
    public void doGrow()
    {
        // a window that cannot grow keeps the preferred row count from its properties
        Dimension d = propertiesManager.getPrefGridSize();
        if(!this.getGrowable() && ! this.getGrowableRows())
        {
            this.setPrefRowCount(d.getH());
        }
        else if(!this.getGrowable())
        {
        	this.setPrefRowCount(d.getH());
        }
        else
        {
        	if(layout==null) this.setPrefRowCount(10);
        	else 
            {
            	int i = layout.getRecordCount() + 1;
            	this.setPrefRowCount(i);
            }
        }
    }
    
    /**
     * The open row is closed, saved or reported, before the base refresh. When
     * wyjscieZEdytowanejLinii itself calls doRefresh, its re-entry flag makes this inner call
     * return at once.
     */
    public void doRefresh(boolean acceptTransaction)
    {
        wyjscieZEdytowanejLinii();
        super.doRefresh(acceptTransaction);
    }
    
    /**
     * Substitutes the record for a row: during an insert a null row becomes the unsaved new
     * record, during a modify the row whose ID equals lastEditedID becomes the edited copy, and
     * any other row is returned unchanged.
     */
    FinalRecord podmienJesliTrzeba(FinalRecord r)
    {
        // && binds tighter than ||, so this returns r when no row is open, there is no working
        // copy, or the status is neither insert nor modify.
        if(this.lastEditedID==null || this.currentRecord==null || this.editStatus!=RecordEditWindow.EDIT_STATUS_INSERT && this.editStatus!=RecordEditWindow.EDIT_STATUS_MODIFY) return r;
        if(this.editStatus==RecordEditWindow.EDIT_STATUS_INSERT && r==null || this.editStatus==RecordEditWindow.EDIT_STATUS_MODIFY && r!=null && lastEditedID.equals(r.get("ID")))
            // the row being edited is replaced by its edited, not yet saved version
            return currentRecord.makeFinal();
        return r;
    }
    
    /**
     * Focus panel around the grid cells: a traversal request moves the grid cursor to the next or
     * previous cell and returns false, so key focus stays in the panel. While an editor is mounted
     * but not ready, the cursor is not moved.
     */
    protected class MyFocusConductorPanel extends BasicFocusConductorPanel
    {
        public boolean allowTraverseToNext()
        {
            if(isEditModeReady || !isInEditMode) layout.goNext();
            return false;
        }
        
        public boolean allowTraverseToPrev()
        {
            if(isEditModeReady || !isInEditMode) layout.goPrev();
            return false;
        }
    }
    
    /**
     * Wraps the whole browser body, so losing key focus anywhere in it closes the open row.
     */
    protected class MyFocusConductorPanel2 extends BasicFocusConductorPanel
    {
        public MyFocusConductorPanel2(Component comp)
        {
            setChild(comp);
        }
        
        public void keyFocusLost()
        {
            super.keyFocusLost();
            // leaving the browser saves the row being edited
            if (recEd != null && (recEd.isKeyFocusLostTemporarilyDisabled() || !recEd.getCurrentFieldInfo().getFocusReaction()))
            {
                return;
            }
            boolean b = recEd != null;
            // beforeF2Browser and afterF2Browser bracket the row close, as they bracket each
            // message box in wyjscieZEdytowanejLinii.
            if(b) recEd.beforeF2Browser();
            
            wyjscieZEdytowanejLinii();
            
            if(b) recEd.afterF2Browser();
        }
    }
    
    public EditableBrowserWindow(Transaction transaction, RelationDefinitionBlock broBlock, Context broContext, ReadOnlyRecord insertsRecord)
    {
        super(transaction, broBlock, broContext, insertsRecord);
    }
    
    /**
     * Pixel-positioned panel that holds the key panel at (0,0) and, while a cell is edited, the
     * editor frame at the cell's corner; child 0 is always the KeyShortcutPanel, which
     * goNextOrPrevAfterEdit relies on.
     */
    protected LayoutPanel layp;
    
    /**
     * Set when an insert opens a new row and passed to the next SingleFieldEditWindow, then
     * cleared, so only the first editor of a new row gets true.
     */
    protected boolean czyRunDefValues = false;
    /**
     * True when the current edit opened the row; only then does runInPlaceRecordEdit fire
     * BeforeEditRecordTrigger.
     */
    protected boolean pierwszaEdycjaTegoRekordu = false;
    
    /**
     * Reopens the editor on fieldID in the open row after a failed check, so the user can correct
     * that field. If the grid cursor is not on lastEditedID, the row is looked up by ID in the
     * base table and the cursor moved to it; a new row not yet added is not found, so the cursor
     * goes to EOF.
     */
    protected void edytujWBiezacymWierszuPole(String fieldID)
    {
        _assert(lastEditedID!=null, "1");
        
        // 0 means the editor closes without moving the cursor, so goNextOrPrevAfterEdit leaves it
        // on this cell.
        this.focusChangeDirection = 0;
        
        Long currID = null;
        if(this.getTable().isCurrent())
        {
            currID = (Long)(this.getTable().getView().get("ID"));
        }
        
        if(currID == null || !this.lastEditedID.equals(currID))
        {
            FinalRecord searchRec = null;
            // Opened on the ID index so lastEditedID can be searched directly; disposed in finally
            // even if the search throws.
            Table tableID = tableSource.getTransaction().openTable(btdf.getBaseTableName(), "ID");
            boolean b;
            try
            {
                b = tableID.search(lastEditedID);
                if(b)
                {
                    searchRec = tableID.get();
                }
            }
            finally
            {
                tableID.dispose();
            }
            if(b)
            {
                getTable().search(searchRec);
            }
            else
            {
                getTable().setEof();
            }
        }
        
        // findColumnNumber returns the visible column count when fieldID is not a visible column.
        layout.setCurrentColumn(findColumnNumber(fieldID));
        
        // currentRecord is already set here, so the null tableRec is not read; readonly false
        // keeps the editor in childTrans.
        runInPlaceRecordEdit(null, false, this.editStatus, null, false, null);
    }
    
    /**
     * Linear scan over the visible columns by ID; with visible columns A, B, C, "B" gives 1 and an
     * unknown ID gives 3, one past the last.
     */
    public int findColumnNumber(String fieldID)
    {
        int colNumber = 0;
        while(colNumber < propertiesManager.getLayout().getVisibleColumnsCount() && !(propertiesManager.getLayout().getVisibleColumnInfo(colNumber).getId()).equals(fieldID)) ++colNumber;
        return colNumber;
    }
    
    /**
     * Re-entry flag for wyjscieZEdytowanejLinii, which calls doRefresh and so would call itself
     * again; it is cleared in finally on every exit.
     */
    private boolean czyWyjscieZEdytowanejLinii = false;
    
    /**
     * Closes the open row. doAccept checks the record; a failed record condition (state 2) or an
     * empty required field (other non-zero states) shows a message and reopens the offending field
     * with the row still open. Otherwise the row goes through AfterEditRecordTrigger, childTrans
     * ends, and the row is written to the base table. Nothing happens while the modal parent's
     * frame is disabled.
     */
    protected void wyjscieZEdytowanejLinii()
    {
        if(czyWyjscieZEdytowanejLinii) return;
        if(!getChildrenModalParent().getFrame().isEnabled()) return;
        czyWyjscieZEdytowanejLinii = true;
        
        try
        {
        
        // No open row, no working copy, or no editor has opened childTrans yet: nothing to save.
        // The finally block still clears the flag.
        if(lastEditedID == null || currentRecord == null || this.childTrans==null) return;
        
        _assert(childTrans!=null, "3");
        _assert(currentRecord!=null, "4");
        
        // On both error paths below the method returns before childTrans is touched, so the cell
        // edits stay pending in it.
        AERConditionResult AERres = recEd.doAccept();
        
        _assert(lastEditedID!=null, "5");
        
        int aer_state = AERres.getState();
        if(aer_state != 0)
        {
            _assert(lastEditedID!=null, "6");
            if(aer_state == 2)
            {
                // a record condition is not met
                int condNo = AERres.getCondNo();
                // condNo indexes the AER_CONDITION array in the editor's header record: its MSG is
                // shown, or a text built from the number when MSG is missing, and FOCUSFLD names
                // the field to reopen, else the field edited last.
                ReadOnlyArray condlist = recEd.getRetdb().getTabDefinitionBlock().getHeaderRec().getArray("AER_CONDITION");
                String info = (String)((Record)condlist.get(condNo)).get("MSG");
                if(info==null)
                {
                    info=Application.app.translate("QLINE", "Warunek ")+condNo+Application.app.translate("QLINE", " nie spełniony!");
                }
                String focusFldId = (String)((Record)condlist.get(condNo)).get("FOCUSFLD");
                
                recEd.beforeF2Browser();
                Application.app.messageBox(childrenModalParent.getFrame(), Application.app.translate("QLINE", "Błąd!"), info, MessageWindow.STYLE_OK);
                recEd.afterF2Browser();
                
                if(focusFldId != null)
                {
                    edytujWBiezacymWierszuPole(focusFldId);
                }
                else
                {
                    edytujWBiezacymWierszuPole(this.fieldID);
                }
                
                return;
            }
            else
            {
                // a required field is empty
                String fname = recEd.getRetdb().getLabel(AERres.getFieldId());
                recEd.beforeF2Browser();
                Application.app.messageBox(childrenModalParent.getFrame(), Application.app.translate("QLINE", "Błąd!"),
                        Application.app.translate("QLINE", "Pole ")+fname+Application.app.translate("QLINE", " nie może być puste!"), MessageWindow.STYLE_OK);
                recEd.afterF2Browser();

                edytujWBiezacymWierszuPole(AERres.getFieldId());
                
                return;
            }
        }
        
        // The trigger can veto: acceptTransaction false makes result null, which refuses
        // childTrans and skips the table write; proceed false keeps the row open and reopens its
        // first visible column. A null trigger result accepts.
        AfterEditRecordTriggerResult res = AfterEditRecordTrigger.trigger.runAfterEditRecord(recEd.getRecmgr(), recEd.getFldmgr());
        ReadOnlyRecord result = recEd.getRecmgr().getCurrentRecord();
        
        if(res!=null)
        {
            if(!res.acceptTransaction) result = null;
        }
        
        if(res!=null && !res.proceed)
        {
            edytujWBiezacymWierszuPole(propertiesManager.getLayout().getVisibleColumnInfo(0).getId());
            return;
        }
        
        recdef.runCopy2HistForAllFields(result);
        
        _assert(childTrans!=null, "117");
        
        // childTrans is committed or refused, then disposed and cleared, so the next row opens a
        // fresh one; the base-table write below runs in the browser's own transaction.
        if(result==null) childTrans.refuseTransaction();
            else
        {
            childTrans.acceptTransaction();
        }
        childTrans.dispose();
        childTrans=null;

        // Remembers the cursor (EOF, or record r1 and its ID), writes the row through a separate
        // ID-indexed table, then restores the cursor: to EOF, to the new version of the edited row
        // if it was current, since r1 holds its old values, or back to r1.
        if(this.editStatus == RecordEditWindow.EDIT_STATUS_MODIFY)
        {
            if(result!=null)
            {
                try
                {
                    boolean czyEof = getTable().isEof();
                    FinalRecord r1 = null;
                    long id1 = -1L;
                    if(!czyEof)
                    {
                        r1 = getTable().get();
                        id1 = r1.getLong("ID");
                    }
                    Table t = tableSource.getTransaction().openTable(this.btdf.getBaseTableName(), "ID");
                    try
                    {
                        t.search(this.lastEditedID);
                        
                        t.modify(result);
                    }
                    finally
                    {
                        t.dispose();
                    }


                    if(czyEof)
                    {
                        getTable().setEof();
                    }
                    else if(id1 == this.lastEditedID)
                    {
                        getTable().search(result);
                    }
                    else
                    {
                        getTable().search(r1);
                    }

                    // With a parent relation, the parent's TableUpdater learns of the change,
                    // either by a full recount over the grid table or by being given the before
                    // and after records.
                    TableUpdater tu = getUpdater();
                    if(tu!=null)
                    {
                        if(tu.doRecountAlways()) recountUpdater(tu, this.getTable()); else tu.modifyRecord(this.recbef, result);
                    }

                    // AfterModifyTrigger can still reject by nulling result; a BaseAbortException
                    // from the write, updater or trigger shows the abort message and nulls it too,
                    // so doRefresh gets false.
                    AfterModifyTriggerResult ares = AfterModifyTrigger.trigger.runAfterModifyRecord(tableSource.getTransaction(), btdf, this.recbef, result, childrenModalParent);
                    if(ares!=null && !ares.acceptTrans) result=null;
                }
                catch(BaseAbortException e)
                {
                    sepAbort();
                    result = null;
                }
                childrenModalParent.getFrame().needKeyFocus();
            }

            // The row state is cleared before doRefresh, so podmienJesliTrzeba no longer
            // substitutes the row when the grid reloads.
            this.rowModificationsDone();
            
            doRefresh(result!=null);
            
            // oper 2 marks a modify here and 1 an insert below; runAfterAccTrans skips the trigger
            // for a rejected modify.
            this.runAfterAccTrans(recbef, result, 2);
        }
        else if(this.editStatus == RecordEditWindow.EDIT_STATUS_INSERT)
        {
            // A new row is added only if some cell editor returned a non-empty field, so an insert
            // row left empty is not written.
            if(result!=null && this.czyWprowadzonoJakiesDane)
            {
                try
                {
                    boolean czyEof = getTable().isEof();
                    FinalRecord r1 = null;
                    if(!czyEof)
                    {
                        r1 = getTable().get();
                    }
                    Table t = tableSource.getTransaction().openTable(this.btdf.getBaseTableName(), "ID");
                    try
                    {
                        t.add(result);
                    }
                    finally
                    {
                        t.dispose();
                    }

                    // An insert that started at EOF moves the cursor onto the added row; otherwise
                    // the cursor returns to the record it was on.
                    if(czyEof)
                    {
                        getTable().search(result);
                    }
                    else
                    {
                        getTable().search(r1);
                    }

                    TableUpdater tu = getUpdater();
                    if(tu!=null)
                    {
                        if(tu.doRecountAlways()) recountUpdater(tu, this.getTable()); else tu.addRecord(result);
                    }

                    AfterInsertTriggerResult ares = AfterInsertTrigger.trigger.runAfterInsertRecord(tableSource.getTransaction(), btdf, result, childrenModalParent);
                    if(ares!=null && !ares.acceptTrans) result=null;
                }
                catch(BaseAbortException e)
                {
                    sepAbort();
                    result = null;
                }
                childrenModalParent.getFrame().needKeyFocus();
            }

            this.rowModificationsDone();
            
            doRefresh(result!=null);
            
            this.runAfterAccTrans(recbef, result, 1);
        }
        else
        {
            // Once a row is open, editStatus must be insert or modify; anything else throws
            // through _assert.
            _assert(false, "115-" + this.editStatus);
        }
        
        }
        finally
        {
            czyWyjscieZEdytowanejLinii = false;
        }
        
    }
    
    /**
     * Rebuilds the updater from scratch: it is reset and given every row of t from the first, then
     * t's position is restored to EOF, BOF or the record that was current.
     */
    public void recountUpdater(TableUpdater tu, Table t)
    {
        boolean isEof = t.isEof();
        boolean isBof = t.isBof();
        FinalRecord r = null;
        if(t.isCurrent()) r = t.get();
        
        t.setFirst();
        tu.reset();
        
        while(true)
        {
            if(!t.isCurrent())
            {
                if(isEof) t.setEof();
                if(isBof) t.setBof();
                if(r!=null) t.search(r);
                return;
            }
            
            tu.addRecord(t.get());
            t.next();
        }
    }
    
    /**
     * Closes the open row once the grid cursor has moved to a different row, or to EOF during a
     * modify; during an insert, EOF is the new row itself, so nothing happens there.
     */
    protected void sprawdzCzyWyjscieZEdytowanejLinii()
    {
        if(lastEditedID!=null)
        {
            if(getTable().isCurrent())
            {
                FinalRecord r = getTable().get();
                long currentID = r.getLong("ID");
                if(currentID != lastEditedID)
                {
                    wyjscieZEdytowanejLinii();
                }
            }
            else if(getTable().isEof() && this.editStatus==RecordEditWindow.EDIT_STATUS_MODIFY)
            {
                wyjscieZEdytowanejLinii();
            }
        }
    }

    /**
     * Registered on the vertical scroll values: while rows overflow the view (total above visible)
     * the filler beside the column header is one default unit wide, otherwise 0. The width is
     * redefined only when it differs.
     */
    public void adjustZapchajdziura()
    {
        int zapchajdziuraPrefWidth;
        if(scrollPanel.getValueY().getTotalAmount() > scrollPanel.getValueY().getVisibleAmount())
        {
            zapchajdziuraPrefWidth = Win.DEFAULT_UNIT.getH();
        }
        else
        {
            zapchajdziuraPrefWidth = 0;
        }
        if(zapchajdziura.getDefinedWidth() != zapchajdziuraPrefWidth)
        {
            zapchajdziura.defineWidth(zapchajdziuraPrefWidth);
        }
    }
    
    /**
     * Keeps the column header in step with horizontal scrolling by copying the body's X scroll
     * value; Y stays 0.
     */
    public void adjustScrollPanelNaglowek()
    {
        scrollPanelNaglowek.setScrollTop(new Point(this.scrollPanel.getValueX().getValue(), 0));
    }
    
    /**
     * Header scroll panel, driven only by adjustScrollPanelNaglowek.
     */
    protected ScrollPanel scrollPanelNaglowek;
    /**
     * Wraps the body scroll panel; setAntyGrowPanelHeight fixes its height unless the window is
     * growable.
     */
    protected PrefSizePanel antyGrowPanel;
    /**
     * Filler at the right end of the header row, sized by adjustZapchajdziura.
     */
    protected PrefSizePanel zapchajdziura;
    
    protected void initComponent(BrowserTabDefBlock btdf_, Transaction transaction_, Narrower narrower_)
    {
        AutFunTree lineColorAutFunTree = null;
        ReadOnlyRecord lineAttribRecord = btdf_.getTabDefinitionBlock().getHeaderRec().getRecord("LINE_ATTRIB");
        if(lineAttribRecord!=null) lineColorAutFunTree = (AutFunTree)lineAttribRecord.get("COLOR", null);
        
        this.setContext(btdf_.getBaseTableName() + "$bro");
        
        // In-place editing is allowed; runInPlaceModify and runInPlaceIns return at once when
        // readOnlyBrowser is true.
        readOnlyBrowser = false;
        
        // setParentEscapeProc acts only when childrenModalParent is a RecordEditWindow, which this
        // assignment is not.
        childrenModalParent = this;
        this.btdf = btdf_;
        
        this.tableSource = new TableSource(btdf_.getTabDefinitionBlock(), transaction_,
            narrower_, btdf_.getColumnManager().getBrowserColumner());    
            
        this.propertiesManager = new BrowserPropertiesManager(this.btdf);
        this.propertiesManager.load();
        
        this.body = new SerialPanel(SerialPanel.VERT);
        
        
        this.layout = null;
        // Only layout type 0 creates the editable grid layout, which is linked back to this window
        // for its callbacks.
        int type = this.btdf.getLayoutType();
        if(type == 0)
        {
            this.layout = new GridLayoutSimpleEditable();
            this.layout.setEditableBrowserWindow(this);
        }
        else if(type == 1)
        {
            Basic.error("EditableBrowserWindow (MSA): LAYOUT_TYPE_GROUPBY nie zaimplementowany");
        }
            
        gcomp = new SimpleEditableGridComponent();
        
        this.grid = new Grid(this, propertiesManager, gcomp, layout, this);

        this.grid.setTableSource(this.tableSource);

        this.headerConductor = new BasicConductor();

        this.orderCB = new OrderComponentBar(this);

        // The same focus panel is gridPanel and the innermost child of the key panels, so
        // traversal inside the cell area moves the grid cursor.
        MyFocusConductorPanel mfcp = new MyFocusConductorPanel();
        
        gridPanel = mfcp;
        
        this.actionManager = new BrowserActionManager(this.btdf, this);
        
        // - panel z nazwami kolumn
        // - panel z wierszami
        
        LayoutPanel panel = new SerialPanel(SerialPanel.HORIZ);
        
        // Header row: the column-header conductor in a scroll panel that takes the spare width,
        // then the filler.
        scrollPanelNaglowek = new ScrollPanel(headerConductor, 2, 1);
        LayoutPanel headerPanel = new SerialCutPanel(SerialPanel.VERT);
        zapchajdziura = new PrefSizePanel(new Line3d(Graph3d.RAISED_TOOLBAR));
        zapchajdziura.defineWidth(Win.DEFAULT_UNIT.getH());
        headerPanel.add(scrollPanelNaglowek, SerialPanel.RESIZABLE);
        headerPanel.add(zapchajdziura);
        panel.add(headerPanel);
        
        BasicKeyPanel keyPanel = new BasicKeyPanel();
        keyPanel.setChild(mfcp);
        
        keys = new KeyShortcutPanel(); 
        
        keys.setChild(keyPanel);
        
        // The key panels sit at pixel (0,0) of layp inside the body scroll panel; editor frames
        // are later added to layp over a cell. The two procs registered below keep the header and
        // filler in step with scrolling.
        layp = new PixelsLayoutPanel();
        layp.addOnPixelsPos(keys, new Point(0, 0));
        
        scrollPanel = new ScrollPanel(layp, 4, 3);
        
        scrollPanel.getValueX().addParamChangeProc(new MethodProc(this, "adjustScrollPanelNaglowek"));
        scrollPanel.getValueY().addParamChangeProc(new MethodProc(this, "adjustZapchajdziura"));
        
        // antyGrowPanel takes the spare width of the row beside the header column and limits the
        // body height as setAntyGrowPanelHeight decides.
        antyGrowPanel = new PrefSizePanel(scrollPanel);
        panel.add(antyGrowPanel, SerialPanel.RESIZABLE);
        
        // Shortcuts for the configured actions are registered on the same KeyShortcutPanel as the
        // fixed bindings below.
        actionManager.fillKeyPanel(keys);
        
        SerialPanel spV = new SerialPanel(SerialPanel.VERT);
        
        spV.add(panel, SerialPanel.RESIZABLE);
        SerialPanel spH = new SerialPanel(SerialPanel.HORIZ);
        
        this.vertScrollConductor = new BasicConductor();
        spV.add(this.vertScrollConductor);
        
        this.toolbarConductor = new BasicConductor();
        spH.add(this.toolbarConductor);
        this.orderBarConductor = new BasicConductor();
        spH.add(this.orderBarConductor);
        
        spH.add(spV, SerialPanel.RESIZABLE);


        // prefSizePanel's width is set by defineWidth; MyFocusConductorPanel2 around the whole
        // body closes the open row on focus loss.
        prefSizePanel = new PrefSizePanel();
        prefSizePanel.setChild(new MyFocusConductorPanel2(new Panel3d(spH, Graph3d.LOWERED_TOOLBAR)));
        body.add(prefSizePanel, SerialPanel.RESIZABLE);
        
        // Methods are bound by name through MethodProc here and for the scroll procs above, so a
        // rename of goLeft, goRight, goHome, goEnd or disableNarrowingFilter must be mirrored in
        // these strings.
        keys.add(new KeyShortcut(0, Input.VK_LEFT), new MethodProc(this, "goLeft"));
        keys.add(new KeyShortcut(0, Input.VK_RIGHT), new MethodProc(this, "goRight"));
        keys.add(new KeyShortcut(0, Input.VK_HOME), new MethodProc(this, "goHome"));
        keys.add(new KeyShortcut(0, Input.VK_END), new MethodProc(this, "goEnd"));
        keys.add(new KeyShortcut(Input.ALT_MASK, Input.VK_F), new MethodProc(this, "disableNarrowingFilter"));
        
        frame.setChild(this.body);
        // setGrowable and setGrowableRows call doGrow and setAntyGrowPanelHeight, which need
        // propertiesManager, grid and layout, so they must come after those are built.
        this.setGrowable(false);
        this.setGrowableRows(true);
        this.setAutoEditMode(true);
        isInEditMode = false;
        isEditModeReady = false;
        editStatus = 0;
        
        // Width and row count come from the saved grid size.
        Dimension d = propertiesManager.getPrefGridSize();
        defineWidth(d.getW());
        this.setPrefRowCount(d.getH());
        this.restoreTitle();
        childTrans = null;
        
        // CreateBrowserTrigger sees the fully built window; goFirst then puts the cursor on the
        // first row.
        CreateBrowserTrigger.trigger.runCreateBrowser(this);

        this.layout.goFirst();
    }
    
    /**
     * For example, 40 units with a default unit width of 8 pixels and 5 visible columns give 40*8
     * + 3*5 + 2 = 337 pixels.
     */
    public void defineWidth(int units)
    {
        // units are converted to pixels with the default unit, plus the column separators
        prefSizePanel.defineWidth(units * Win.DEFAULT_UNIT.getW() + (3*propertiesManager.getLayout().getVisibleColumnsCount()) + 2);
    }
    
    /**
     * Overridden so each change of the preferred row count also resizes the anti-grow panel.
     */
    public void setPrefRowCount(int count)
    {
        super.setPrefRowCount(count);
        setAntyGrowPanelHeight();
    }
    
    /**
     * Without growable, the height is rows times row height, plus one default unit height when
     * rows are not growable: 10 rows of 18 pixels with a unit height of 20 give 180, or 200. A
     * growable window has no fixed height.
     */
    protected void setAntyGrowPanelHeight()
    {
        if(!growable)
        {
            if(growableRows)
            {
                antyGrowPanel.defineHeight(grid.getPrefRowCount()*layout.getRowHeight());
            }
            else
            {
                antyGrowPanel.defineHeight(grid.getPrefRowCount()*layout.getRowHeight() + Win.DEFAULT_UNIT.getH());
            }
        }
        else antyGrowPanel.undefineHeight();
    }
    
    public void goHome() { layout.goHome(); }
    public void goEnd() { layout.goEnd(); }
    
    /**
     * Looks up the field of the current layout column and asks whether it is editable in mode,
     * using the open row's recdef or, before any row was opened, the configured record-edit block.
     */
    protected boolean isCurrentFieldEditable(int mode)
    {
        String fieldID = propertiesManager.getLayout().getVisibleColumnInfo(layout.getCurrentTableColumn()).getId();
        return GridLayoutSimpleEditable.isFieldEditable(fieldID, mode, this.recdef != null?this.recdef:btdf.getRecordEditBlock(Application.app.getConfigHolder()));
    }
    
    public void runInPlaceModify()
    {
        runInPlaceModify(null, false, null);
    }
    
    /**
     * On a read-only browser or a non-editable column, Enter moves to the next cell and tries to
     * edit there. Status 0 is checked as modify (RecordEditWindow.EDIT_STATUS_MODIFY).
     */
    public void runInPlaceModifyEnter()
    {
        if(readOnlyBrowser || !isCurrentFieldEditable(this.editStatus==0?RecordEditWindow.EDIT_STATUS_MODIFY:this.editStatus))
        {
            this.focusChangeDirection = 2;
            this.goNextOrPrevAfterEdit();
        }
        else
        {
            runInPlaceModify(null, false, null);
        }
    }
    
    /**
     * True when no column to the left of the current one is editable for insert, that is, the
     * cursor is at the first column a new row can be edited in; column 0 always counts.
     */
    private boolean czyJestesmyWPierwszejEdytowalnejKolumnie()
    {
        int i = layout.getCurrentTableColumn();
        if(i>0)
        {
            BrowserTabDefBlock btdf = propertiesManager.getBrowserTabDefBlock();
            RecordEditTabDefBlock retdb = btdf.getRecordEditBlock(Application.app.getConfigHolder());
            for(int j=0; j<i; ++j)
            {
                if(retdb.getVisibleElement(propertiesManager.getLayout().getVisibleColumnInfo(j).getId()).isEditable(RecordEditWindow.EDIT_STATUS_INSERT)) return false;
            }
            return true;
        }
        return true;
    }
    
    /**
     * Applies focusChangeDirection left by the closed editor. Any move first gives key focus back
     * to the KeyShortcutPanel; 1 or 2 go to the next cell, -1 to the previous, 0 stays. With 2 a
     * new edit starts in the reached cell, except on the EOF row when no editable column lies to
     * the left.
     */
    protected void goNextOrPrevAfterEdit()
    {
        if(focusChangeDirection!=0) ((KeyShortcutPanel)(layp.getChild(0))).needKeyFocus();
        
        if(focusChangeDirection>0)
        {
            layout.goNext();
            if(focusChangeDirection>1 && (!getTable().isEof() || !czyJestesmyWPierwszejEdytowalnejKolumnie()))
            {
                runInPlaceModify(null, false, null);
            }
        }
        else if(focusChangeDirection<0)
        {
            layout.goPrev();
        }
    }
    
    /**
     * Edits the current cell, starting with a typed character c, F2, or a mouse point. At EOF this
     * becomes an insert. On the first cell of a row the row is locked, lastEditedID and editStatus
     * are set, CHANGE_CONDITION is checked and BeforeModifyTrigger runs; recbef keeps the
     * unmodified copy for the updater and after-triggers. Later cells of the same row go straight
     * to the editor.
     */
    public void runInPlaceModify(Character c, boolean czyF2, Point mousePoint)
    {
        if(readOnlyBrowser) return;
        
        if(getTable().isEof())
        {
            runInPlaceIns(false, czyF2, c);
            return;
        }
        
        if(!isCurrentFieldEditable(this.editStatus==0?RecordEditWindow.EDIT_STATUS_MODIFY:this.editStatus)) return;
        if(!actionManager.hasAction("IN_PLACE_MODIFY")) return;
        
        boolean ok = true;
        
        this.pierwszaEdycjaTegoRekordu = lastEditedID==null;
        
        if(lastEditedID == null)
        {
            record = lockRecord();
            if(record == null) return;
            
            lastEditedID = (Long)record.get("ID");
            setParentEscapeProc();

            if(editStatus == 0) editStatus = RecordEditWindow.EDIT_STATUS_MODIFY;
            
            recdef = btdf.getRecordEditBlock(Application.app.getConfigHolder());
            recdef.setParentRelationData(this.parentRelData);
            if(!checkChangeCond(recdef, record, RecordEditWindow.EDIT_STATUS_MODIFY))
            {
                // dropRowModifications refreshes without accepting and clears the row state set
                // just above.
                this.dropRowModifications();
                
                return;
            }

            
            BeforeModifyTriggerResult tres = BeforeModifyTrigger.trigger.runBeforeModifyRecord(tableSource.getTransaction(), recdef, record,childrenModalParent);
            
            recbef = record.makeFinal();
            // A veto from BeforeModifyTrigger leaves lastEditedID set until dropRowModifications
            // below clears it.
            if(tres!=null && !tres.domodify)
            {
                ok = false;
            }
        }
        
        _assert(editStatus == RecordEditWindow.EDIT_STATUS_INSERT || editStatus == RecordEditWindow.EDIT_STATUS_MODIFY, "7");
        
        if(ok) runInPlaceRecordEdit(record, false, editStatus, c, czyF2, mousePoint);
            else dropRowModifications();
    }
    
    /**
     * doRefresh first runs wyjscieZEdytowanejLinii; escapeCurrentRow clears childTrans before
     * calling here, so that call returns without saving.
     */
    protected void dropRowModifications()
    {
        this.doRefresh(false);

        this.rowModificationsDone();
    }
    
    /**
     * Clears the per-row state and removes the escape procedure from a parent RecordEditWindow;
     * childTrans is not touched here.
     */
    protected void rowModificationsDone()
    {
        lastEditedID = null;
        editStatus = 0;
        currentRecord = null;
        
        unsetParentEscapeProc();
    }
    
    /**
     * Working copy of the open row, replaced by each cell editor's non-null result; null when no
     * row is open.
     */
    protected Record currentRecord = null;
    
    /**
     * ID of the open row; for an insert, the ID newRecord gave the new record.
     */
    protected Long lastEditedID = null;
    
    protected int editStatus; // 0 - no row is being edited, RecordEditWindow.EDIT_STATUS_INSERT - insert, RecordEditWindow.EDIT_STATUS_MODIFY - modify
            
    /**
     * Editor of the current cell; it stays referenced after it closes.
     */
    protected SingleFieldEditWindow recEd;
    protected String fieldID;
    
    /**
     * Copy of the row before modification, given to the updater and the after-triggers.
     */
    protected FinalRecord recbef;
    /**
     * Transaction the cell editors write to, opened from the browser's transaction by the first
     * non-read-only editor and ended in wyjscieZEdytowanejLinii, escapeCurrentRow or
     * _doRootRemove.
     */
    protected Transaction childTrans;
    /**
     * When set, each editor works on a blob-converted copy of currentRecord.
     */
    protected BlobManager bm;
    
    protected Record blobRecord;
    RecordEditTabDefBlock recdef;

    /**
     * Locked copy of the row returned by lockRecord.
     */
    Record record;
    
    /**
     * Whether the last closed editor left its field null or with empty text.
     */
    protected boolean lastInPlaceEditWasNull;
    
        /**
         * Set once any closed editor returned a non-empty field; an insert row without it is not
         * added.
         */
        boolean czyWprowadzonoJakiesDane;
    
    public void runInPlaceIns()
    {
        runInPlaceIns(true, false, null);
    }
    /**
     * Starts or continues an insert. For a new row: demo mode for the table shows a notice and
     * stops, flushAll runs, newRecord supplies the record and its ID, then BeforeInsertTrigger and
     * the lookups run, the lookups even when the trigger vetoes. With czyUstawiacKursor the cursor
     * goes to EOF and the first column.
     */
    public void runInPlaceIns(boolean czyUstawiacKursor, boolean czyF2, Character c)
    {
        if(readOnlyBrowser || !actionManager.hasAction("IN_PLACE_INSERT")) return;

        if(!isCurrentFieldEditable(2)) return;
        
        this.czyRunDefValues = lastEditedID==null;
        
        this.pierwszaEdycjaTegoRekordu = lastEditedID==null;

        if(lastEditedID == null)
        {
            if(Application.app.getCrypt().isDemo(this.tableSource.getTable()))
            {
                MessageWindow mw = new MessageWindow(Application.app.translate("QLINE", "Uwaga"), Application.app.translate("QLINE", "Program działa w wersji %s z ograniczoną liczbą danych", Application.app.getCrypt().getVersion()), MessageWindow.STYLE_OK);
                mw.runCenter(this);
                return;
            }

            flushAll();
            
            currentRecord = getTable().newRecord();
            
            lastEditedID = (Long)currentRecord.get("ID");
            editStatus = RecordEditWindow.EDIT_STATUS_INSERT;
            setParentEscapeProc();
            czyWprowadzonoJakiesDane = false;
            
            recdef = btdf.getRecordEditBlock(Application.app.getConfigHolder());
            recdef.setParentRelationData(this.parentRelData);
            
            BeforeInsertTriggerResult tres = BeforeInsertTrigger.trigger.runBeforeInsertRecord(tableSource.getTransaction(), recdef, currentRecord, childrenModalParent);
            recdef.runLookups(currentRecord, Application.app);
            if(tres!= null && !tres.doinsert)
            {
                this.dropRowModifications();
            
                return;
            }
            
            try
            {
                if(czyUstawiacKursor)
                {
                    getTable().setEof();
                    goHome();
                }
            }
            catch(BaseAbortException e)
            {
                sepAbort();
            }
        }
        
        if(currentRecord != null)
        {
            editStatus = RecordEditWindow.EDIT_STATUS_INSERT;
            runInPlaceRecordEdit(currentRecord, false, editStatus, c, czyF2, null);
        }
    }
    
    /**
     * Forces the current row to the height asked for while editing; closeNotify resets it with -1.
     */
    public void growNotify(int height)
    {
        layout.forceCurrentRowHeight(height);
    }
        /**
         * Called to notify the layout (or more generally, the GrowListener) handler that an entry in the grid should resize
         * to given size.
         * */
    
    int focusChangeDirection = 0;
                /* -1=prev 0=cur 1=next 2=next and edit */
                
    
    protected class WrzucMysz implements Runnable
    {
        /**
         * Point relative to the grid component; run converts it to root coordinates and posts a
         * mouse move and a left-button press there, so the click reaches the editor.
         */
        Point mousePoint;
        
        WrzucMysz(Point mp)
        {
            mousePoint = mp;
        }
        
        public void run()
        {
            Point p = gcomp.getAbsolutePosition().translate(this.mousePoint);
            ((TopComponent)Application.app.getMainPanel().getRoot()).postAWTEventWithoutWaiting(new MouseEvent(Application.app.getMainPanel().getRoot().getJavaComp(),MouseEvent.MOUSE_MOVED,0L,0,p.getX(), p.getY(), 0, false));
            ((TopComponent)Application.app.getMainPanel().getRoot()).postAWTEventWithoutWaiting(new MouseEvent(Application.app.getMainPanel().getRoot().getJavaComp(),MouseEvent.MOUSE_PRESSED,0L,MouseEvent.BUTTON1_MASK,p.getX(), p.getY(), 1, false));
        }
    }
    
    /**
     * Replays a typed character as a KEY_TYPED event on the root component, so the character that
     * started the edit reaches the editor.
     */
    protected class WrzucKlawisz implements Runnable
    {
        char ch;
        
        WrzucKlawisz(char c)
        {
            ch = c;
        }
        
        public void run()
        {
            ((TopComponent)Application.app.getMainPanel().getRoot()).postAWTEventWithoutWaiting(new KeyEvent(Application.app.getMainPanel().getRoot().getJavaComp(),KeyEvent.KEY_TYPED,0L,0,0,ch));
        }
    }
    
    /**
     * Posts a KEY_PRESSED for vk on the root component; used to deliver F2 to a new editor.
     */
    protected class WrzucKeyPressed implements Runnable
    {
        int vk;
        
        WrzucKeyPressed(int vk)
        {
            this.vk = vk;
        }
        
        public void run()
        {
            ((TopComponent)Application.app.getMainPanel().getRoot()).postAWTEventWithoutWaiting(new KeyEvent(Application.app.getMainPanel().getRoot().getJavaComp(),KeyEvent.KEY_PRESSED,0L,0,vk));
        }
    }
    
    /**
     * Gives the new editor key focus and traverses focus forward twice inside its frame.
     */
    protected class WrzucFocus implements Runnable
    {
        SingleFieldEditWindow sfew;
        
        public WrzucFocus(SingleFieldEditWindow sfew)
        {
            this.sfew = sfew;
        }
        
        public void run()
        {
            sfew.getFrame().needKeyFocus();
            sfew.getFrame().traversFocusForward();
            sfew.getFrame().traversFocusForward();
            // After this, keyType and the focus panel act directly instead of re-posting or
            // holding back.
            sfew.koniecMozliwy = true;
            isEditModeReady = true;
        }
    }
    
    /**
     * Mounts a SingleFieldEditWindow over the current cell, sized to the column width minus one
     * and the row height. An editor still open is closed first. The editor gets childTrans, opened
     * on first use, unless read-only, and edits currentRecord, which is built from tableRec on the
     * row's first cell. BeforeEditRecordTrigger runs for the row's first edit, the frame is placed
     * at the cell corner, and focus and any starting key, F2 or mouse press are posted to the proc
     * queue.
     */
    protected void runInPlaceRecordEdit(Record tableRec, boolean readonly, int status, Character c, boolean czyF2, Point mousePoint)
    {
        if(isInEditMode)
        {
            closeNotify();
                
            // closeNotify can return without closing, for example while the modal frame is
            // disabled; isInEditMode is then still true and no second editor is mounted.
            if(isInEditMode) return;
        }
        
        this.isEditModeReady = false;
        this.isInEditMode = true;
        
        int currentTableColumn = layout.getCurrentTableColumn();
        this.fieldID = propertiesManager.getLayout().getVisibleColumnInfo(currentTableColumn).getId();
        
        recEd = new SingleFieldEditWindow(recdef, readonly, status, fieldID, layout.getTableColumnWidth(currentTableColumn)-1, layout.getCurrentRowHeight(), this, this.czyRunDefValues);
        
        this.czyRunDefValues=false;
        
        recEd.hideTitle();
        recEd.getFrame().setInnerWindowBehavior();
        
        if(!readonly)
        {
        if(childTrans==null)
            {
                childTrans = tableSource.getTransaction().openTransaction();
            }
        recEd.setTransaction(childTrans);
        }
        else
        {
            recEd.setTransaction(tableSource.getTransaction());
        }
        
        
        if(currentRecord == null)
        {
            currentRecord = new Record(tableRec);
            lastEditedID = (Long)currentRecord.get("ID");

            if(editStatus == 0) editStatus = RecordEditWindow.EDIT_STATUS_INSERT;

            recdef.runLookups(currentRecord, Application.app);
            
            recdef.setParentRelationData(parentRelData);
            
            this.bm = Application.app.getBlobManager();
        }
        
        // blobRecord is rebuilt for each editor so closeNotify converts back against the copy this
        // editor got.
        blobRecord = null;
        if(this.bm!=null)
        {
            TabDefinitionBlock tabdef = recdef.getTabDefinitionBlock();
            blobRecord = bm.recordToBlobRecord(currentRecord, tabdef);
            recEd.setRecord(blobRecord);
        }
        else
        {
            recEd.setRecord(currentRecord);
        }
        
        if(this.pierwszaEdycjaTegoRekordu)
            BeforeEditRecordTrigger.trigger.runBeforeEditRecord(recEd.getRecmgr(), recEd.getFldmgr());

        layp.addOnPixelsPos(recEd.getFrame(), ((GridLayoutSimpleEditable)grid.getGridLayout()).currentCellCornerCoordinates());
        
        Application.app.getProcQueue().postProc(new WrzucFocus(recEd), 0, 5);
        if(c!=null)
        {
            Application.app.getProcQueue().postProc(new WrzucKlawisz(c.charValue()), 0, 10);
        }
        if(czyF2)
        {
            Application.app.getProcQueue().postProc(new WrzucKeyPressed(KeyEvent.VK_F2), 0, 10);
        }
        if(mousePoint!=null)
        {
            Point mp = mousePoint.translate(-2,-2);
            Application.app.getProcQueue().postProc(new WrzucMysz(mp), 0, 10);
        }
    }
    
    /**
     * Called when the cell editor finishes. Returns without closing when the editor has focus-lost
     * handling disabled, the field has no focus reaction, or the modal frame is disabled.
     * Otherwise the frame is removed, the row height reset, a non-null result copied into
     * currentRecord with its focus direction, and the cursor moved. A null result keeps the
     * previous currentRecord and focusChangeDirection.
     */
    public void closeNotify()
    {
        if (recEd.isKeyFocusLostTemporarilyDisabled() || !recEd.getCurrentFieldInfo().getFocusReaction())
        {
            return;
        }

        if(!getChildrenModalParent().getFrame().isEnabled()) return;
        
        if(layp.getChildIndex(recEd.getFrame()) >= 0)
        {
            layp.remove(recEd.getFrame());
        }
        
        layout.forceCurrentRowHeight(-1);
        
        
        Record result = null;
        if(recEd.getResult()!=null)
        {
            result = new Record(recEd.getResult());
            currentRecord = new Record(result);
            
            this.focusChangeDirection = recEd.getFocusChangeDirection();
            
            // A field that is null or whose text is empty counts as not entered and does not set
            // czyWprowadzonoJakiesDane.
            lastInPlaceEditWasNull = (result.get(this.fieldID)==null || "".equals(result.get(fieldID).toString()));
            
            if(!this.lastInPlaceEditWasNull) this.czyWprowadzonoJakiesDane = true;
        }
        
        if(result!=null && this.bm!=null)
        {
            result = this.bm.blobRecordToRecord(result, blobRecord, currentRecord, btdf.getRecordEditBlock(Application.app.getConfigHolder()).getTabDefinitionBlock());
        }
        
        boolean czyEOFWyjscie = this.layout.inPlaceInsertMode;

        isInEditMode = false;
        
        this.goNextOrPrevAfterEdit();
    }
    
    /**
     * On removal an open child transaction is refused and disposed and the row state cleared
     * before the base removal.
     */
    public void _doRootRemove()
    {
        if(this.childTrans!=null)
        {
            childTrans.refuseTransaction();
            childTrans.dispose();
            childTrans = null;
        }
        this.rowModificationsDone();
        super._doRootRemove();
    }
    
    public Rectangle getAbsoluteRectangle()
    {
        return scrollPanel.getAbsoluteRectangle();
    }
    
    /**
     * Characters with a code above 32 start editing with that character, so 'a' (97) starts an
     * edit and a space (32) does not. While an editor is mounted but not ready, the character is
     * re-posted instead.
     */
    public void keyType(char keyChar)
    {
        if(keyChar > 32)
        {
            if(isInEditMode && !isEditModeReady) Application.app.getProcQueue().postProc(new WrzucKlawisz(keyChar), 0, 11);
                else runInPlaceModify(new Character(keyChar), false, null);
        }
    }
    
    public void doFocusNext()
    {
        this.gcomp.traversFocusForward();
    }
    
    public void doFocusPrev()
    {
        this.gcomp.traversFocusBackward();
    }
    
    public void runAutoEdit(Point mousePoint)
    {
        // Only starts an edit when none is mounted.
        if(this.getAutoEditMode() && !isInEditMode) runInPlaceModify(null, false, mousePoint);
    }
    
    /**
     * F2 goes to the open editor; otherwise it starts an edit and F2 is replayed into the new
     * editor.
     */
    public void runF2()
    {
        if(isInEditMode)
        {
                recEd.runF2();
        }
        else
        {
            runInPlaceModify(null, true, null);
        }
    }
    
    ScrollPanel getScrollPanel()
    {
        return scrollPanel;
    }
    
    /**
     * Throws Error, which the catch blocks for BaseAbortException don't catch, so a failed check
     * leaves the current call chain; the string tells which check failed.
     */
    public void _assert(boolean b, String s)
    {
        if(!b) throw new Error("to nie powinno się zdarzyć! " + s);
    }
    
    /**
     * Abandons the open row: closes a mounted editor without moving the cursor, refuses and
     * disposes childTrans, drops the row and refreshes the grid. Clearing childTrans first makes
     * the row close inside doRefresh return without saving.
     */
    public void escapeCurrentRow()
    {
        if(this.lastEditedID!=null)
        {
            if(isInEditMode)
            {
                this.focusChangeDirection = 0;
                closeNotify();
                ((KeyShortcutPanel)(layp.getChild(0))).needKeyFocus();
            }
            if(this.childTrans!=null)
            {
                childTrans.refuseTransaction();
                childTrans.dispose();
                childTrans = null;
            }
            this.dropRowModifications();
            grid.doTableChange();
        }
    }
    
    /**
     * With a row open, closing only abandons that row; a later close with no row open closes the
     * window.
     */
    public void _runClose()
    {
        if(this.lastEditedID!=null) escapeCurrentRow();
        else super._runClose();
    }
    
    /**
     * Installed into a parent RecordEditWindow while a row is open, so the parent's escape
     * procedure runs escapeCurrentRow.
     */
    private Runnable escapeCurrentRowProc = new MethodProc(this, "escapeCurrentRow");
    
    private void setParentEscapeProc()
    {
        setParentEscapeProc(escapeCurrentRowProc);
    }
    private void unsetParentEscapeProc()
    {
        setParentEscapeProc(null);
    }
    
    /**
     * Field ID from the parent relation's context, or null without a parent relation; getUpdater
     * uses it to find the parent's TableUpdater.
     */
    private String getThisFieldID()
    {
        ParentRelationData prd = this.getParentRelationData();
        if(prd == null) return null;
        return prd.getContext().getFieldId();
    }
    
    private TableUpdater getUpdater()
    {
        String t = this.getThisFieldID();
        if(t==null) return null;
        return((RecordEditBrowserManager)(this.getParentRelationData().getFieldControlManager().getRecordEditBrowserManager())).getUpdater(t);
    }
    
    private void setParentEscapeProc(Runnable r)
    {
        if(childrenModalParent!=null && childrenModalParent instanceof RecordEditWindow)
        {
            ((RecordEditWindow)childrenModalParent).setEscapeProc(r);
        }
    }
    
    /**
     * Depth of nested reOpenTable calls; isInReOpenTable is true while any is running.
     */
    private int ileRazyWReOpenTable = 0;
    
    public boolean isInReOpenTable()
    {
        if(ileRazyWReOpenTable>0) return true;
        return false;
    }
    
    public void reOpenTable()
    {
        ++ileRazyWReOpenTable;
        super.reOpenTable();
        --ileRazyWReOpenTable;
    }
    
    protected boolean checkChangeCond(RecordEditTabDefBlock recdef, ReadOnlyRecord rec, int status)
    {
        return checkCond(recdef, rec, status, "CHANGE_CONDITION");
    }
    
    protected boolean checkDeleteCond(RecordEditTabDefBlock recdef, ReadOnlyRecord rec, int status)
    {
        return checkCond(recdef, rec, status, "DELETE_CONDITION");
    }
    
    /**
     * Checks each entry of the header array element in order; the first failing entry shows its
     * MSG, or a default text, and returns false. An entry fails when its COND evaluates false for
     * rec and status, or when EMPTY_HIST names a foreign table, opened for rec, that has any row.
     * A missing array passes.
     */
    protected boolean checkCond(RecordEditTabDefBlock recdef, ReadOnlyRecord rec, int status, String element)
    {
        ReadOnlyArray conds = recdef.getTabDefinitionBlock().getHeaderRec().getArray(element);
        if(conds==null) return true;
        for(int i=0; i<conds.getSize(); ++i)
        {
            ReadOnlyRecord posrec = conds.getRecord(i);
            String msg = posrec.getString("MSG", Application.app.translate("QLINE", "Modyfikacja pozycji niedozwolona!"));
            AutFunTree tree = (AutFunTree)posrec.get("COND");
            boolean isok = true;
            if(isok && tree!=null)
            {
                Evaluator eval = new AutFunEvaluator(recdef, rec, status);
                isok=((AutFunBool)(tree.evalTree(eval))).booleanValue();
            }
            String histId = posrec.getString("EMPTY_HIST");
            if(isok && histId!=null)
            {
                Table t = recdef.openForeignBase(tableSource.getTransaction(), histId, rec.makeFinal());
                t.setFirst();
                isok = !t.isCurrent();
                t.dispose();
            }
            if(!isok)
            {
                Application.app.messageBox(Window.getModalParentFromWindow(this.getChildrenModalParent()), Application.app.translate("QLINE", "Operacja odwołana"), msg, MessageWindow.STYLE_OK);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Shows msg centred on the modal parent.
     */
    protected void sepAbort(String msg)
    {
        MessageWindow mw = new MessageWindow(msg);
        mw.runCenter(childrenModalParent);
    }
    protected void sepAbort()
    {
        sepAbort(Application.app.translate("QLINE", "SEP nie zezwolił na wykonanie operacji."));
    }
    
    protected Record lockRecord()
    {
        return lockRecord(true);
    }
    /**
     * Issues modify on an unchanged copy of the current row; a BaseAbortException on the first try
     * refreshes and retries once, and a second one reports that the record is being modified
     * elsewhere and returns null. No current row gives noCurrentInfo and null.
     */
    protected Record lockRecord(boolean first)
    {
        this.flushAll();
        if(!getTable().isCurrent())
        {
            noCurrentInfo();
            return null;
        }
        Record record = new Record(getTable().get());

        try
        {
            getTable().modify(record);
        }
        catch(BaseAbortException e)
        {
            if(first)
            {
                doRefresh(false);
                return lockRecord(false);
            }
            else
            {
                sepAbort(Application.app.translate("QLINE", "Rekord jest aktualnie modyfikowany na innym stanowisku."));
                return null;
            }
        }
        
        return record;
    }
    
    /**
     * No trigger when both records are null, or for a modify (oper 2) whose result was rejected;
     * an insert with a null result still triggers when rbef is set.
     */
    protected void runAfterAccTrans(ReadOnlyRecord rbef, ReadOnlyRecord raft, int oper)
    {
        if(rbef==null && raft==null) return;
        if(oper == 2 && raft==null) return;
            
        AfterBroAccTransTrigger.trigger.runAfterBroAccTrans(oper, this, rbef, raft, getModalParentFromWindow(this.getChildrenModalParent()));
    }

	/**
	 * The open row is closed, saved or reported, before the base flush.
	 */
	public void flushAll()
	{
		wyjscieZEdytowanejLinii();
		super.flushAll();

	}
    

}
