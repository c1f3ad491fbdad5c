/*
 * Ties a grid's display component, layout and key and mouse controllers to a browser's table and
 * column settings. The constructor links component and layout back to this object, and the key
 * controller wraps the component and is in turn wrapped by the mouse controller. init must follow:
 * it builds the expression trees and sets the font, whose row height triggers a recount. Table
 * changes refresh the layout only after configLoaded, and column changes always recount.
 */
package qline.browser;

import qline.basics.MethodProc;
import qline.browser.properties.BrowserPropertiesManager;
import qline.database.DualTable;
import qline.database.Transaction;
import qline.recordedit.AutFunTree;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Rectangle;
import qline.win.Win;

// na podstawie danych tabeli, zleca layoutowi przebudowe tabeli wyswietlanej

public class Grid extends BasicConductor
{
    /**
     * Stays false until configLoaded() runs; until then doTableChange stores the new table but
     * skips the layout refresh.
     */
    boolean configLoaded=false;
    public static final String IDENT_GROUPBY="GROUPBY";
    public static final String IDENT_NORMAL="NORMAL";
    public static final int LAYOUT_TYPE_NORMAL=0;
    public static final int LAYOUT_TYPE_GROUPBY=1;
    public static final Color SELECTED_AREA_COLOR = Color.YELLOW.brighter();
    public Color gridColor=Win.CONTROL_AREA_COLOR;

    private DualTable table;
    private TableSource tableSource;
    private BrowserPropertiesManager propertiesManager;
    private Runnable enterProc;
    private Runnable changePosProc;
    private BrowserWindow browser;

    private Runnable tableChangeProc=new MethodProc(this,"doTableChange");
    private Runnable columnsChangeProc=new MethodProc(this,"doColumnsChange");
    Font font;
    FontMetrics fm;
    int fontHeight;
    int fontAscent;
    public Dimension unit;
    private AutFunTree lineColorAutFunTree=null;
    private AutFunTree backLineColorAutFunTree=null;
    private AutFunTree lineFontStyleAutFunTree=null;
    private GridKeyController gkc;
    private GridMouseController gmc;
    private GridComponent gcomp;
    private GridLayout glayout;

    Grid(BrowserWindow browser,BrowserPropertiesManager propertiesManager,GridComponent gc,GridLayout gl){
        this(browser,propertiesManager,gc,gl,null);
    }
    /**
     * A null ebw gives a plain key controller, otherwise an editable one. setGrid runs on
     * component and layout first so later setRowHeight calls can reach this grid.
     */
    Grid(BrowserWindow browser,BrowserPropertiesManager propertiesManager,GridComponent gc,GridLayout gl,EditableBrowserWindow ebw){
        this.propertiesManager=propertiesManager;
        this.browser=browser;
        gcomp=gc;
        glayout=gl;
        gcomp.setGrid(this);
        glayout.setGrid(this);
        if(ebw==null)gkc=new GridKeyController(this,(Component)gcomp);
        else gkc=new EditableGridKeyController(this,(Component)gcomp,ebw);
        gmc=new GridMouseController(this,gkc);
        
    }
    public void init(){
        // The three trees come from the tab definition block and may be null; countStrings then
        // keeps the default colours or style for that aspect.
        lineColorAutFunTree=propertiesManager.getBrowserTabDefBlock().buildLineColorAutFunTree();
        backLineColorAutFunTree=propertiesManager.getBrowserTabDefBlock().buildBackLineColorAutFunTree();
        lineFontStyleAutFunTree=propertiesManager.getBrowserTabDefBlock().buildLineFontStyleAutFunTree();
        // setFont ends in glayout.setRowHeight, which calls recount, so the layout is counted and
        // refreshed during init.
        setFont(Win.DEFAULT_FONT);
        gcomp._needPrefSize();
        setChild(gmc);
    }
    public GridKeyController getKeyController(){
        return gkc;
    }
    public GridMouseController getMouseController(){
        return gmc;
    }
    public GridLayout getGridLayout(){
        return glayout;
    }
    public BrowserPropertiesManager getPropertiesManager(){
        return propertiesManager;
    }
    /**
     * Call only while a table source is set; removeTableSource leaves it null.
     */
    public Transaction getTransaction(){
        return tableSource.getTransaction();
    }
    public Font getFont(){
        return font;
    }
    public DualTable getTable(){
        return table;
    }
    public TableSource getTableSource(){
        return tableSource;
    }
    
    public AutFunTree getLineColorTree(){
        return lineColorAutFunTree;
    }
    public AutFunTree getBackLineColorTree(){
        return backLineColorAutFunTree;
    }
    public AutFunTree getLineFontStyleTree(){
        return lineFontStyleAutFunTree;
    }
    public void setEnterProc(Runnable proc){
        enterProc=proc;
    }
    public void setChangePosProc(Runnable proc){
        changePosProc=proc;
    }
    public void setTableSource(TableSource tableSource){
        this.tableSource=tableSource;
    }
    public void removeTableSource(){
        tableSource=null;
    }
    public BrowserWindow getBrowser(){
        return browser;
    }

    public void configLoaded(){
        configLoaded=true;
        recount();
    }
    /**
     * Caches metrics and sets row height a quarter above the font height with integer division: a
     * height of 16 gives 20, while 13 gives 65/4 = 16.
     */
    public void setFont(Font font){
        this.font=font;
        fm=Win.getScreenFontMetrics(font);
        fontHeight=fm.getHeight();
        fontAscent=fm.getAscent();

        unit=Win.getScreenFontUnit(font);

        glayout.setRowHeight(fontHeight*5/4);
    }

    /**
     * Clears the table and unregisters the column change callback; the key controller calls this
     * before its own root removal, and calls _doRootSet after its root is set.
     */
    public void _doRootRemove(){
        table=null;
        propertiesManager.getLayout().getColumnsChangeParam().removeChangeProc(columnsChangeProc);
    }
    public void _doRootSet(){
        propertiesManager.getLayout().getColumnsChangeParam().addChangeProc(columnsChangeProc);
    }
    /**
     * The table source is read from the browser each time, replacing one passed to setTableSource.
     */
    public void doTableChange(){
        tableSource=browser.getTableSource();
        table=tableSource.getTable();
        if(!configLoaded)return;
        
        glayout.refresh();
    }
    public void doColumnsChange(){
        recount();
    }


    /**
     * Order matters: visible rows and columns are counted before the layout rebuilds its rows,
     * then the preferred size is recomputed and the component repainted.
     */
    public void recount(){
        glayout.countVisibleRowsAndCols();
        glayout.refresh();
        gcomp._needPrefSize();
        gcomp.repaint();
    }
    public void selectionChanged(){
        gcomp.repaint();
    }
    public void _needPaint(){
        gcomp.repaint();
    }
    public void _needPaint(Rectangle r){
        gcomp.repaint(r);
    }
    public void _setPrefSize(Dimension d){
        gcomp.resize(d);
    }
    public void runEnterProc(){
        if(enterProc!=null)enterProc.run();
    }

    private int prefRowCount=37;
    public int getPrefRowCount(){
        return prefRowCount;
    }
    public void setPrefRowCount(int count){
        prefRowCount=count;
        gcomp._needPrefSize();
    }
    public Dimension _getSize(){
        return gcomp.getViewSize();
    }
    public void runChangePosProc(){
        if(changePosProc!=null)changePosProc.run();
    }
    public void setBackGroundColor(Color c){
        gcomp.setBackGroundColor(c);
    }
    public int getCurrentLine(){
        return glayout.getCurrentLine();
    }
    public void correctTable(){
        getGridLayout().correctTable();
    }
}
