/*
 * Shows the rows of a database table in a scrollable grid, which is fed by a TableSource. The grid
 * can have a toolbar, an order bar and a vertical drag scroller around it, and the browser can run
 * as a modal picker that returns the chosen record. The constructors build the narrower, wrapping
 * it in a summing narrower when the tab definition has group configuration, and then build the
 * panel tree with empty conductors. The conductors are filled only in the root-set callback. That
 * callback loads properties, opens the table at the remembered record and restores the scroll
 * position. The root-remove callback saves that recent state and disposes the table and
 * transaction. rebuildComponent runs removal and setup again in the same order.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.HashSet;
import qline.basics.MethodProc;
import qline.basics.Pair;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Value;
import qline.browser.action.BrowserActionManager;
import qline.browser.narrower.BasicNarrower;
import qline.browser.narrower.Narrower;
import qline.browser.narrower.NarrowerCreator;
import qline.browser.narrower.PrefixNarrower;
import qline.browser.narrower.SummingNarrower;
import qline.browser.properties.BrowserPropertiesManager;
import qline.browser.properties.BrowserPropertiesWindow;
import qline.browser.triggers.CreateBrowserTrigger;
import qline.config.GroupTableConfigInfo;
import qline.config.RelationDefinitionBlock;
import qline.config.TabDefinitionBlock;
import qline.database.DualTable;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.relations.Context;
import qline.relations.ParentRelationData;
import qline.relations.RelationControl;
import qline.scm.BasicConductor;
import qline.scm.BasicKeyPanel;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.LayoutPanel;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.bricks.file.FileWindow;
import qline.win.conductors.KeyShortcut;
import qline.win.conductors.KeyShortcutPanel;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;
import qline.scm.Input;

public class BrowserWindow extends ClosableWindow implements FieldControl, Browser {




    
    
    // -----------------------------------------------------
    // internal and "internals"
    // -----------------------------------------------------

    public static final int DEF_BUFFER_SIZE = 150;
    

    // horizontal scroll step of the scroll panel
    private static final int HORIZ_SCROLLBAR_VALUE = Win.DEFAULT_UNIT.getW();
    
    protected BrowserTabDefBlock btdf;
    protected TableSource tableSource;
    protected FinalRecord params;

    protected Grid grid;
    protected Component header;
    
    
    protected OrderComponentBar orderCB;
    protected ScrollPanel scrollPanel;
    protected SerialPanel body;
    protected PrefSizePanel prefSizePanel;

    /**
     * Handed to the TableSource on every root set, so it must be set before the window is attached
     * to take effect.
     */
    protected ParentRelationData parentRelData = null;
    
    /**
     * Starts false in initComponent; setReadOnly forwards to the action manager only when the
     * value really changes.
     */
    protected boolean readOnlyBrowser;
    protected KeyShortcutPanel keys;
    /**
     * Defaults to this window and is used as the parent for the file chooser and message windows
     * this browser opens.
     */
    protected Window childrenModalParent;
    /**
     * Stays null unless runReturnCurrent stores a final copy of the current record; runModal
     * returns it once the modal loop ends.
     */
    protected FinalRecord result;
    protected ToolBar toolbar;
    
    /**
     * Holds the RECENT_* keys used to reopen and position the table. A value set through
     * setEntryRec before root set wins over the saved recent record.
     */
    protected ReadOnlyRecord entryRec = null;



    /**
     * Empty placeholders created in initComponent and given children in fillConductors, so the
     * layout exists before properties are loaded.
     */
    protected BasicConductor toolbarConductor;


    protected BasicConductor orderBarConductor;
    protected BasicConductor headerConductor;
    protected BasicConductor vertScrollConductor;
    protected BasicConductor gridPanel;





    
    
    
    /**
     * -1 means take the width from the properties' preferred grid size; defineWidth overrides it
     * but is read only in fillConductors.
     */
    private int widthUnits = -1;
    /**
     * -1 means use the properties' preferred row count; setPrefRowCount stores a value so a later
     * fillConductors keeps it.
     */
    private int rowCount = -1;
    /**
     * Set only by setPastedMode and read in fillConductors, so it must be set before root set; in
     * pasted mode the toolbar goes to the title label instead of its conductor.
     */
    private boolean pastedMode = false;



    protected HashSet saveConfig = BrowserPropertiesManager.CONFIG_BIT_ALL;

    protected BrowserMenuManager menuManager;
    protected BrowserActionManager actionManager;
    protected BrowserPropertiesManager propertiesManager;




    /**
     * MethodProc finds the methods by name, so renaming _doRootSet or _doRootRemove silently
     * breaks the root callbacks.
     */
    private MethodProc rootSetProc = new MethodProc(this, "_doRootSet");
    private MethodProc rootRemoveProc = new MethodProc(this, "_doRootRemove");
    
    /**
     * Keys of the recent-state record written by saveConfig and read back by readEntryRec and
     * initPosition.
     */
    static final String BROWSER_CONFIG = "BrowserConfig";
    
    static final String RECENT_ORDER = "RecentOrder"; 
    static final String RECENT_RECORD = "RecentRecord"; 
    static final String RECENT_POSITION_X = "RecentPositionX"; 
    static final String RECENT_POSITION_Y = "RecentPositionY";

    /**
     * setSaveConfig searches for these as substrings of its argument.
     */
    public static final String
    BROWSER_CONFIG_RECENT = "RECENT",
    BROWSER_CONFIG_LAYOUT = "LAYOUT",
    BROWSER_CONFIG_PROPERTIES = "PROPERTIES";

    /**
     * The narrower as given to initComponent, already wrapped by the constructors.
     * rebuildComponent rebuilds from it, so narrowers applied later through the TableSource are
     * not carried over.
     */
    private Narrower originalNarrower;

    private long startTime;
    
    
    // -----------------------------------------------------
    // narrower creator
    // -----------------------------------------------------

    private NarrowerCreator narrowerCreator = null;    
    /**
     * Used only in setNarrower, where it wraps the incoming narrower before the summing wrapper is
     * added.
     */
    public void setNarrowerCreator(NarrowerCreator nc){
	narrowerCreator = nc;
    }
    
    // -----------------------------------------------------
    // Constructors
    // -----------------------------------------------------

    public BrowserWindow(BrowserTabDefBlock btdf, Transaction transaction){
        // The title starts empty; restoreTitle in fillConductors sets it from setTitle or the properties.
        super("");
        // Without an explicit narrower a plain BasicNarrower is the base.
        initBrowser(btdf, transaction, loadSummingNarrower(new BasicNarrower(), btdf)); 
    }

    public BrowserWindow(BrowserTabDefBlock btdf, Transaction transaction, Narrower narrower){
        super("");
        narrower = loadSummingNarrower(narrower, btdf);
        initBrowser(btdf, transaction, narrower);
    }



    public BrowserWindow(BrowserTabDefBlock btdf, Transaction transaction,
                         ReadOnlyArray narrowFields, ReadOnlyRecord narrowRecord){
        super("");
        Narrower narr = new BasicNarrower();
        if (narrowRecord != null) {
	    // The prefix narrower is added only for a non-null record; with a null record narrowFields
	    // is ignored.
	    narr = new PrefixNarrower(narr, narrowFields, narrowRecord.makeFinal());
	}
        narr = loadSummingNarrower(narr, btdf);
        initBrowser(btdf, transaction, narr);
    }


    public BrowserWindow(Transaction transaction, RelationDefinitionBlock broBlock,
			 Context context, ReadOnlyRecord insertsRecord) {
        super("");
	// The pair holds the narrower on the left and the tab definition on the right.
	Pair p = RelationControl.createTableNarrowerAndTabdef(broBlock, context, insertsRecord);
	Narrower narr = (Narrower) p.getLeft();
	TabDefinitionBlock tab = (TabDefinitionBlock) p.getRight();
        // The summing narrower is built from group configuration read through the wrapped tab
        // definition.
        narr = loadSummingNarrower(narr, new BrowserTabDefBlock(tab));
	initBrowser(new BrowserTabDefBlock(tab), transaction, narr);
    }


    /**
     * Returns narr unchanged when there is no group configuration. Otherwise it wraps it with the
     * group fields, the sum fields and the base table name, so summing is always the outermost
     * layer.
     */
    private Narrower loadSummingNarrower(Narrower narr, BrowserTabDefBlock btdf){
	GroupTableConfigInfo gtci = btdf.getGroupTableConfigInfo();
	if (gtci == null) return narr;

	return new SummingNarrower(narr, gtci.getGroupFields(),
				   gtci.getSumFields(),
				   btdf.getBaseTableName());
    }
    
    
    /**
     * Sets the translation address and registers the root callbacks before building the component,
     * so attaching the window later triggers _doRootSet.
     */
    private void initBrowser(BrowserTabDefBlock btdf, Transaction transaction, Narrower narrower){
        setTranslationAdress(btdf.getTabDefinitionBlock().getModule(),
                             btdf.getTabDefinitionBlock().getName());
                
        startTime = System.currentTimeMillis();

        addRootSetProc(rootSetProc);
        addRootRemoveProc(rootRemoveProc);
        
        initComponent(btdf, transaction, narrower);
    }


    
    // -----------------------------------------------------
    // component
    // -----------------------------------------------------

    protected void initComponent(BrowserTabDefBlock btdf, Transaction transaction, Narrower narrower) {
	// Kept for rebuildComponent.
	this.originalNarrower = narrower;
	
        // The context name is the base table name with "$bro" appended, e.g. "ITEMS" becomes
        // "ITEMS$bro".
        setContext(btdf.getTabDefinitionBlock().getBaseTableName() + "$bro");
   
        // construct table, grid    
        readOnlyBrowser=false;
        childrenModalParent=this;
        
        
        this.btdf = btdf;

        // built table source
        this.tableSource = new TableSource(btdf.getTabDefinitionBlock(), 
                                           transaction, 
                                           narrower, 
                                           btdf.getColumnManager().getBrowserColumner());
        
        // prepare properties
        propertiesManager = new BrowserPropertiesManager(btdf);

        // prepare action manager
        actionManager = new BrowserActionManager(btdf, this);
        
        // prepare menu manager
        menuManager = new BrowserMenuManager(null, actionManager);
        
        // Layout type 0 selects the simple grid layout and 1 selects the group-by layout; other
        // values leave layout null.
        GridLayout layout = null;
        int type = btdf.getLayoutType();
        if (type == 0)  {
            layout = new GridLayoutSimple();
        } else if (type == 1) {
            layout = new GridLayoutGroupby(btdf.getGroupByLayoutArray(),
                                           getBrowserTabDefBlock().getTabDefinitionBlock());
        }

        grid = new Grid(this, propertiesManager, new SimpleGridComponent(), layout);
       
        body = new SerialPanel(SerialPanel.VERT);
        // The header and the key panel that holds the grid share this horizontal panel inside the
        // scroll panel, so both scroll sideways together. The toolbar and order bar sit left of
        // the scroll area, and the vertical scroller sits below it.
        LayoutPanel panel = new SerialPanel(SerialPanel.HORIZ);
        
        // header
        headerConductor = new BasicConductor();
        panel.add(headerConductor);

        // grid
        gridPanel = new BasicKeyPanel();
        keys = new KeyShortcutPanel();
        keys.setChild(gridPanel);
        panel.add(keys, SerialPanel.RESIZABLE);
        
        scrollPanel = new ScrollPanel(panel, 3, 1);
        scrollPanel.setHorizScrollBarValue(HORIZ_SCROLLBAR_VALUE);
        SerialPanel spV = new SerialPanel(SerialPanel.VERT);
        spV.add(scrollPanel, SerialPanel.RESIZABLE);
        vertScrollConductor = new BasicConductor();
        spV.add(vertScrollConductor);

        SerialPanel spH = new SerialPanel(SerialPanel.HORIZ);
        toolbarConductor = new BasicConductor();
        spH.add(toolbarConductor);
        orderBarConductor = new BasicConductor();
        spH.add(orderBarConductor);

        spH.add(spV, SerialPanel.RESIZABLE);
        
        
        prefSizePanel = new PrefSizePanel();
        prefSizePanel.setChild(new Panel3d(spH, Graph3d.LOWERED_TOOLBAR));
        body.add(prefSizePanel, SerialPanel.RESIZABLE);
        
        frame.setChild(body);
        // The create trigger runs after the panel tree exists but before any conductor is filled
        // or the table is opened.
        CreateBrowserTrigger.trigger.runCreateBrowser(this);
    }
        
    
    
    // -----------------------------------------------------
    // fill conductors with content, customize grid
    // -----------------------------------------------------
    
    private void fillConductors() {   

        // grid
        grid.init();
        // grid.init runs before the table source is attached, and the header is taken from the
        // layout after that.
        grid.setTableSource(tableSource);
        gridPanel.setChild(grid);
        
        
        // header
        headerConductor.setChild(grid.getGridLayout().getHeader());
	
        // toolbar
        if (pastedMode) {

	    // In pasted mode the toolbar always uses mini icons with no gap and is attached to the
	    // title label. With type NONE the title label gets null instead.
	    if (!propertiesManager.getProperties().getToolbarType().equals("NONE")) {
		toolbar = new ToolBar(true);
		toolbar.setGap(new Dimension(0,0));
		enableActionOnTitleLabel(toolbar);
	    } else {
		enableActionOnTitleLabel(null);
	    }
        } else {            
	    // Normal mode: "SMALL" gives mini icons and any other value except "NONE" gives full-size
	    // icons, placed in the toolbar conductor.
	    String toolbarType = propertiesManager.getProperties().getToolbarType();
	    if (!toolbarType.equals("NONE")) {
		boolean miniIcons = toolbarType.equals("SMALL");
		toolbar = new ToolBar(miniIcons);
		toolbarConductor.setChild(toolbar);
	    }
	}

	VerticalDragScroll vscroll;
	// The vertical drag scroller is built only when the properties ask for vertical cursors;
	// otherwise its conductor stays empty.
	if (propertiesManager.getProperties().hasVertCursors()) {
	    vscroll = new VerticalDragScroll(grid, propertiesManager.getProperties().getVertRowsCount(),
						    propertiesManager.getProperties().getVertMoveMatic());
	    vertScrollConductor.setChild(vscroll.buildBody());	
	}
	
	// orderCB is created only with an order bar; buildToolbarAndShortcuts checks the same property
	// before binding ORDER_CHANGE to it.
	if (propertiesManager.getProperties().hasOrderBar()) {
	    orderCB = new OrderComponentBar(this);
	    orderBarConductor.setChild(orderCB);
	}
	
        Dimension d = propertiesManager.getPrefGridSize();
        // For layout type 0 the preferred width is units times the unit width plus 3 per visible
        // column; e.g. 20 units of 8 with 5 columns gives 160 + 15 = 175.
        if (widthUnits == -1){
            widthUnits = d.getW();
        }

	// prepare preferred size panel dimensions
	if (btdf.getLayoutType() == 0)
	    prefSizePanel.defineWidth(widthUnits * Win.DEFAULT_UNIT.getW() + 
				      3 * propertiesManager.getLayout().getVisibleColumnsCount());

	// An explicit row count from setPrefRowCount wins over the height of the preferred grid size.
	if (rowCount == -1) {
	    grid.setPrefRowCount(d.getH());
	} else {
	    grid.setPrefRowCount(rowCount);
	}
        
        // The title is set last, after the properties are known.
        restoreTitle();
    }

    
    /**
     * Must run after fillConductors, because it binds to orderCB and fills the toolbar created
     * there.
     */
    private void buildToolbarAndShortcuts() {    
        // action menu
        menuManager.addAdditionalActions(actionManager, this);        

        // Arrow, Home and End keys are bound to the move methods below by name. Alt+F removes a
        // file-based narrowing filter.
        keys.add(new KeyShortcut(0, Input.VK_LEFT), new MethodProc(this, "goLeft"));
        keys.add(new KeyShortcut(0, Input.VK_RIGHT),new MethodProc(this, "goRight"));
        keys.add(new KeyShortcut(0, Input.VK_HOME), new MethodProc(this, "goHome"));
        keys.add(new KeyShortcut(0, Input.VK_END), new MethodProc(this, "goEnd"));
        keys.add(new KeyShortcut(Input.ALT_MASK, Input.VK_F), new MethodProc(this, "disableNarrowingFilter"));      
        if (propertiesManager.getProperties().hasOrderBar() &&
            actionManager.hasAction("ORDER_CHANGE")){
            actionManager.setAction("ORDER_CHANGE", new MethodProc(orderCB, "doSelectOrderChange"));                    
        }
        
        // A VIEW action also becomes the Enter key and the grid's enter handler.
        if (actionManager.hasAction("VIEW")) {
            setEnterAndMouseProc(actionManager.getActionInfo("VIEW").getAction());
        }

        // Runs after the explicit bindings above.
        actionManager.fillKeyPanel(keys);
	// Skipped when fillConductors created no toolbar.
	if (toolbar != null)
	    actionManager.fillToolBar(toolbar);
    }

    

    
    // -----------------------------------------------------
    // constructor and topology section
    // -----------------------------------------------------

    public Point getPrefPoint(){ 
        return btdf.getPrefPos();
    }    

    public BrowserPropertiesManager getPropertiesManager(){
        return propertiesManager;
    }


   
    /**
     * Drops the buffered rows and makes the grid redraw from the table.
     */
    public void flushAll() {
        tableSource.clearBuf();
        grid.doTableChange();
    }




    /**
     * Same as doRefresh but asks the TableSource to accept the transaction.
     */
    public void refreshAll(){
        doRefresh(true);
    }
    
  


    /**
     * Adds a VIEW action if it is missing and binds proc to it, to Enter and to the grid. It needs
     * keys and grid, so it only works after initComponent.
     */
    public void setEnterAndMouseProc(Runnable proc){
        if (!actionManager.hasAction("VIEW"))
            actionManager.addAction("VIEW");        

        actionManager.setAction("VIEW", proc);            
        keys.add(new KeyShortcut(0, Input.VK_ENTER), proc);
        grid.setEnterProc(proc);        
    }
    

    
    
    public void printTime(String k) {
    }

    
    // -----------------------------------------------------
    // roots 
    // -----------------------------------------------------

    
    public void _doRootSet() {        
        // The order matters. Properties load first because fillConductors reads them, and the
        // entry record is read before the order is set and the table opened. The buffer size and
        // parent relation are also set before openTable, and the position is restored only once
        // the table is open.
        propertiesManager.load();
        printTime("0");
        fillConductors();
        buildToolbarAndShortcuts();

        readEntryRec();

        printTime("1");
        // Read previous position etc.
        if (btdf.getTabDefinitionBlock().getPreferredOrders() == null) {
            // The remembered order is used only when the tab definition has no preferred orders.
            tableSource.getOrderManager().
                setCurrentOrder(entryRec.getArray(BrowserWindow.RECENT_ORDER));
        } 

        printTime("2");
        tableSource.setBufSize(DEF_BUFFER_SIZE);
        printTime("4");

        tableSource.setParentRelationData(parentRelData);
        printTime("5");        
        tableSource.openTable(entryRec.getRecord(BrowserWindow.RECENT_RECORD));
        printTime("6");

        grid.doTableChange();
        // Focus goes to the grid's key client once the table has rows to show.
        frame.setEntryFocus(grid.getKeyController().getMyKeyClient());
        printTime("7");
        
        initPosition();

    }
    

    /**
     * saveConfig runs while the table and scroll panel still hold their state. The grid is
     * detached before the table and transaction are disposed.
     */
    public void _doRootRemove() {
        startTime = System.currentTimeMillis();
        tableSource.clearBuf();
        printTime("21");
        
        printTime("22");

        saveConfig();
        
        printTime("23");
        
        grid.removeTableSource();     
        printTime("24");
        tableSource.disposeTable();
        printTime("25");
        tableSource.disposeTransaction();
        printTime("26");

    }
    

    
    // -----------------------------------------------------
    // actions: move, disableFilter
    // -----------------------------------------------------
    
    public void goHome() {
        Value v = scrollPanel.getValueX(); 
        v.setValue(0);
    }

    public void goEnd() {
        Value v = scrollPanel.getValueX();
        // The last scroll position is the adjustable amount minus one.
        v.setValue(v.getAdjustableAmount() - 1);
    }

    public void goLeft() {
        // Layouts that move across columns handle it themselves. Otherwise the view scrolls by a
        // sixth of its visible width, e.g. from 300 with 600 visible to 200.
        if (grid.getGridLayout().isRightLeftMoving()){
            grid.getGridLayout().goLeft();
        } else {
            Value v = scrollPanel.getValueX();
            v.setValue(v.getValue() - v.getVisibleAmount() / 6);
        }
    }

    public void goRight() {
        if (grid.getGridLayout().isRightLeftMoving()){
            grid.getGridLayout().goRight();
        } else {
            Value v = scrollPanel.getValueX();
            v.setValue(v.getValue() + v.getVisibleAmount() / 6);
        }
    }


    

    
    // -----------------------------------------------------
    // table
    // -----------------------------------------------------
    
    public String getBaseTableName() {
	return btdf.getBaseTableName();
    }
    
    public TableSource getTableSource(){
        return tableSource;
    }


    /**
     * Read only in fillConductors, so it has to be called before root set or before
     * rebuildComponent.
     */
    public void defineWidth(int units) {
        widthUnits = units;
    }
    


    protected void correctTable() {
        grid.correctTable();
    }


    
    
    // -----------------------------------------------------
    // refresh
    // -----------------------------------------------------

    public void doRefresh() {
        doRefresh(false);
    }

    /**
     * With its own transaction and outside selection mode, the table is refreshed in place with
     * mode 1 when accepting and 2 otherwise. In any other case it is reopened with mode 0.
     */
    public void doRefresh(boolean acceptTransaction){
        if (tableSource.hasOwnTransaction() &&
            !tableSource.getSelectionManager().isSelectedMode()){
            
            tableSource.refresh(null, null, acceptTransaction
                                ? 1
                                : 2);           
            grid.doTableChange();
        } else {
            reOpenTable();
        }
    }


    



    public Param getTitleParam(){
        return frame.getTitleParam();
    } 

        
    /**
     * Kept in rowCount so a rebuild keeps the count; grid must already exist.
     */
    public void setPrefRowCount(int count){
        rowCount = count;
        grid.setPrefRowCount(count);
    }



    public DualTable getTable(){
        return tableSource.getTable();
    }

    

    // -----------------------------------------------------
    // closing and exit
    // -----------------------------------------------------


    
    @Override
    public void _runClose() {
        // Closing the window behaves like runExit, so result is left as it is.
        runExit();
    }




    public void runExit() {
        flushAll();
        stopModal();
    }



    /**
     * Without a current record a message is shown and the window stays open; otherwise the current
     * record's final copy becomes the result.
     */
    public void runReturnCurrent() {
        flushAll();
        if (!getTable().isCurrent()) {                                
            noCurrentInfo();
            return;
        }    
        
        result = getTable().get().makeFinal();
        stopModal();
    }

    public ReadOnlyRecord runModal(ModalParent mp, Window parentw, Point p) {
        // Reset first so a modal run ended by exit or close returns null.
        result = null;
        super.runAtPoint(mp, parentw, p);
        return result;
    } 

    public void stopModal(){
        frame.stopModal();
    }
    

    public void doChildModalEnter() {
        frame.doChildModalEnter();
    }

    public void doChildModalExit() {
        frame.doChildModalExit();
    }


    
    /**
     * Positions the table on the record found for r and redraws the grid.
     */
    public void doSearch(Record r) {
        getTable().search(r);
        grid.doTableChange();    
    }



    // -----------------------------------------------------
    // BrowserInterface implementation    
    // -----------------------------------------------------



    // Interface part 1
    
    public void setChildrenModalParent(Window mp) {
        childrenModalParent = mp;
    }


    /**
     * Returns early when the state is unchanged, so the action manager and keys are not updated
     * twice.
     */
    public void setReadOnly(boolean state) {
	if (readOnlyBrowser == state) return;
        readOnlyBrowser = state; 
        actionManager.setReadOnly(state, keys); 
    }


    
    public void setCapital(boolean state) {
    }

    public void setFCapital(boolean state) {
    }


    // -----------------------------------------------------
    // grid appearance
    // -----------------------------------------------------

    public void setTextColor(Color c) {
    }    



    public void setBackgroundColor(Color c) {
        grid.setBackGroundColor(c);
    }    









    public void setFont(Font font) {
    }



    public Window getChildrenModalParent(){
        return childrenModalParent;
    }



    // -----------------------------------------------------
    // configs methods
    // -----------------------------------------------------


    // config
    
    protected void saveConfig(){
        Application.app.getParamsEngine();
        // The order and scroll positions are always saved, but the key record only when a table is
        // open; the Y position is the grid's current line.
        Record r = new Record();
            r.put(BrowserWindow.RECENT_ORDER, tableSource.getOrderManager().
                    getCurrentOrder());
            if (tableSource.getTable() != null)
                r.put(BrowserWindow.RECENT_RECORD, tableSource.getTable().getKeyRecord());
            r.put(BrowserWindow.RECENT_POSITION_X, scrollPanel.getValueX().getValue());
            r.put(BrowserWindow.RECENT_POSITION_Y, grid.getCurrentLine());
        printTime("22a");
        propertiesManager.save(r);
    }



    /**
     * An entry record set earlier takes priority. FinalRecord.ZERO is the fallback, so later
     * lookups never run on null.
     */
    public void readEntryRec(){
        if (entryRec == null) entryRec = propertiesManager.getRecentRec();
        if (entryRec == null) entryRec = FinalRecord.ZERO;
    }




    public void initPosition(){
        if (entryRec.get(BrowserWindow.RECENT_RECORD) != null) {
            tableSource.getTable().search(entryRec.getRecord(BrowserWindow.RECENT_RECORD));
        }
        else {
            tableSource.getTable().setFirst();
        }              
        printTime("8"); 
        if (entryRec != null) {            
            // go back to the previously visible line
            int jump = entryRec.getInt(BrowserWindow.RECENT_POSITION_Y, 0);
            jump = -tableSource.getTable().moveBy(-jump);
            grid.getGridLayout().goToLine(0, jump);
        }            	
        printTime("9");
        // horiz position
        if (entryRec.get(BrowserWindow.RECENT_POSITION_X) != null){
            scrollPanel.getValueX().setValue(entryRec.getInt(BrowserWindow.RECENT_POSITION_X));
        }            
        printTime("10");
        grid.configLoaded();
        printTime("11");
    }

    /**
     * Restores the position, then refreshes.
     */
    public void doLoadConfig(){
        initPosition();
        doRefresh();
    }
    
    

    
    public BrowserTabDefBlock getBrowserTabDefBlock(){
        return btdf;
    }



    
    // transaction methods for fldwins "extra" narrower
    public void setNarrower(Narrower narrower, int transHandle){
	if (narrowerCreator != null) {
	    narrower = narrowerCreator.createNarrower(narrower);
	}
	narrower = loadSummingNarrower(narrower, btdf);
        tableSource.refresh(narrower, null, transHandle);
	if (tableSource.getTable() == null) return;
        if (grid != null) {
            grid.doTableChange();
        }
    }


    /**
     * Swaps the transaction through the TableSource; the grid is redrawn only if a table remains.
     */
    public void setTransaction(Transaction transaction, int transHandle){
        tableSource.refresh(null, transaction, transHandle);
	if (tableSource.getTable() == null) return;
        grid.doTableChange();
    }

    
    

    public FinalRecord getResult(){
        return result;
    }

    public void setParentRelationData(ParentRelationData parRel){
        parentRelData = parRel;
    }




    public ParentRelationData getParentRelationData(){
        return parentRelData;
    }
    


    
    /**
     * Only used when set before root set, since readEntryRec keeps any non-null value.
     */
    public void setEntryRec(FinalRecord entryRec){
        this.entryRec = entryRec;
    }   

    
    public void setEntryRec(FinalArray order, FinalRecord rec){
        Record newEntry = new Record();
        newEntry.put(BrowserWindow.RECENT_ORDER, order);
        newEntry.put(BrowserWindow.RECENT_RECORD, rec);
        
        setEntryRec(newEntry.makeFinal());
    }


    public void setChangePosProc(Runnable proc){
        grid.setChangePosProc(proc);
    }    

    
    /**
     * Mode 0 reopens with the current narrower and transaction.
     */
    public void reOpenTable(){
        tableSource.refresh(null, null, 0);            
        grid.doTableChange();
    }

    @Override
    public ReadOnlyArray getProtectedChildrenObjects(){
        return actionManager.getProtectedObjects();
    }


    // -----------------------------------------------------
    // bro panel
    // -----------------------------------------------------


    @Override
    public void _runProperties(){
        BrowserPropertiesWindow pbw = new BrowserPropertiesWindow(this);
        pbw.runAtPoint(this, new Point(100,10));
    }
    

    /**
     * Lets the user pick a .qbf file and builds a narrower on top of the current one, so filters
     * stack. " -> filter title" is appended to the window title. Only the narrower from before the
     * first filter is remembered, so disabling removes all stacked filters at once.
     */
    public void runNarrowingFilter(){
        FileWindow fw = new FileWindow(".", 
                                       Array.createOneElementArray("Qline browser filters (*.qbf)").
                                       makeFinal(), 
                                       0);

        fw.runCenter(childrenModalParent);
        String filename = fw.getResult();
        if (filename == null) return;
        
        BrowserUserNarrower bun = new BrowserUserNarrower(btdf);
        Narrower nnarr = bun.buildUserNarrower(tableSource.getNarrower(),
                                               filename,
                                               Window.getModalParentFromWindow(childrenModalParent));
        if (nnarr == null) return;
        
        String oldTitle = getTitleParam().getString();
        getTitleParam().set(oldTitle + "->" + bun.getTitle());
        if (preFilterNarrower == null) preFilterNarrower = tableSource.getNarrower();
        // The narrower is swapped without refreshing the table, and reOpenTable then reopens it
        // once.
        tableSource.refresh(nnarr, null, TableSource.NO_TABLE_REFRESH);
        reOpenTable();
    }

    private Narrower preFilterNarrower = null;

    /**
     * Bound to Alt+F in buildToolbarAndShortcuts. Restores the title and the narrower from before
     * the first filter, then reopens the table.
     */
    public void disableNarrowingFilter(){
        restoreTitle();
        tableSource.refresh(preFilterNarrower, null, TableSource.NO_TABLE_REFRESH);
        preFilterNarrower = null;
        reOpenTable();
    }



    /**
     * A title given through setTitle wins over the title from the properties.
     */
    protected void restoreTitle(){
        getTitleParam().set(title != null ? title : propertiesManager.getProperties().getTitle());
    }

    // A title given by the caller (runBrowser, NARROW_BROWSER TITLE) replaces the properties' one.
    private String title = null;

    public void setTitle(String title){
        this.title = title;
        super.setTitle(title);
    }




    public void setPastedMode(){
        pastedMode = true;
    }
        

    public Rectangle getAbsoluteRectangle(){return null;}
    public void needKeyFocus(){}
        

    
    // bro panel, saveConfig and fillBasicMainPanel interface methods
    public void setSaveConfig(String value){
        // Only exactly "ALL" selects every section. Otherwise sections are matched by substring,
        // e.g. "RECENT,LAYOUT" selects recent and layout, and a string matching none gives an
        // empty set.
        if (value.equals("ALL")){
            propertiesManager.setSaveConfig(BrowserPropertiesManager.CONFIG_BIT_ALL);
        } else {
            HashSet sectionSet = new HashSet();
            if (value.indexOf(BROWSER_CONFIG_RECENT) != -1){
                sectionSet.add(BrowserPropertiesManager.CONFIG_BIT_RECENT);
            }
            
            if (value.indexOf(BROWSER_CONFIG_PROPERTIES) != -1){
                sectionSet.add(BrowserPropertiesManager.CONFIG_BIT_PROPERTIES);
            }
            
            if (value.indexOf(BROWSER_CONFIG_LAYOUT) != -1){
                sectionSet.add(BrowserPropertiesManager.CONFIG_BIT_LAYOUT);
            }            
            propertiesManager.setSaveConfig(sectionSet);
        }
    }

    /**
     * The flag is ignored; it always refreshes without accepting the transaction.
     */
    public void refresh(boolean immediately){
        doRefresh(false);
    }
    public void moveBy (long i){
    }

    /**
     * Replaces the menu manager. Its extra actions are added in buildToolbarAndShortcuts, so this
     * must happen before root set.
     */
    public void setF2Menu(String f2Menu){
        menuManager = new BrowserMenuManager(f2Menu, actionManager);
    }

    protected void noCurrentInfo(){
        MessageWindow mw = new MessageWindow(Application.app.translate("QLINE", "Nie ma bie\u017c\u0105cego rekordu"));
        mw.runCenter(childrenModalParent);
    }
    
    public void setPanelColor(Color c){}

    
    /**
     * A toolbar conductor with no child is taken as pasted mode. The root-remove steps save and
     * dispose the current state, and the component is rebuilt from the original narrower with the
     * same F2 menu. The root-set steps then run and the grid asks for focus.
     */
    public void rebuildComponent(){
	boolean isPastedMode = !toolbarConductor.hasChild();

        frame.removeChild();
        _doRootRemove();
       
	String f2MenuName = menuManager.getF2MenuName();
	initComponent(propertiesManager.getBrowserTabDefBlock(), tableSource.getTransaction(), originalNarrower);
	if (isPastedMode) setPastedMode();
	setF2Menu(f2MenuName);
	_doRootSet();
	grid.getKeyController().getMyKeyClient().needKeyFocus();
    }

    public BrowserActionManager getActionManager(){
	return actionManager;
    }

    public BrowserMenuManager getMenuManager(){
	return menuManager;
    }

    public Grid getGrid(){
	return grid;
    }

    public KeyShortcutPanel getKeys(){
	return keys;
    }
}
