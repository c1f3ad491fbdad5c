/*
 * Abstract base for grid layouts: subclasses implement counting, refresh and cursor movement, and
 * this class keeps the shared row model. Rows are held per grid column as an Array of Arrays of
 * BrowserLine, grown on demand and dropped by clearRows. Visible counts have lower bounds and
 * refresh only on change. countStrings turns a record into a BrowserLine of formatted cells,
 * colours and font style.
 */
package qline.browser;

import qline.basics.Array;
import qline.basics.AutFunLong;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.properties.BrowserPropertiesManager;
import qline.browser.properties.ColumnInfo;
import qline.config.TabDefinitionBlock;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Font;
import qline.scm.Point;
import qline.win.Win;

// odpowiada za wyswietlanie kratek, poziom pionowo, listowanie wierszy
public abstract class GridLayout
{
    protected Grid grid;
    int rowHeight;
    public abstract void doCountPrefSize();
    public abstract void countVisibleRowsAndCols();
    public abstract void goDown();
    abstract void goUp();
    abstract void goPageUp();
    abstract void goPageDown();
    abstract void goFirst();
    abstract void goLast();
    abstract void goToLine(int column, int line);
    abstract void goRight();
    abstract void goLeft();
    abstract int getCurrentLine();
    public boolean isRightLeftMoving(){
        return false;
    }
    public abstract void refresh(boolean withPaint);
    public abstract Component getHeader();
    

    public abstract void correctTable();
    int rowWidth=-1;

    public void setGrid(Grid g){
        grid=g;

    }
    
    /**
     * Needs setGrid first, since it calls grid.recount.
     */
    public void setRowHeight(int height){
        rowHeight=height;
        grid.recount();
    }
    public int getRowHeight(){
        return rowHeight;
    }

    /**
     * Total pixel width of one grid column: each visible field takes its visible length in font
     * units plus 3. With unit width 7 and lengths 10 and 5: 73 + 38 = 111.
     */
    public int getColumnWidth(){
        int x=0;
        for(int i=0;i<grid.getPropertiesManager().getLayout().getVisibleColumnsCount();i++){
            int w=grid.getPropertiesManager().getLayout().getVisibleColumnInfo(i).getVisibleLength()*grid.unit.getW()+3;
            x+=w;
        }
        return x;
    }
    public int getColumnCount(){
        return columns.getSize();
    }
    protected Array columns=new Array();
    /**
     * An empty model is left as is; otherwise the outer Array is replaced rather than emptied.
     */
    public void clearRows(){
        if(columns.getSize()==0)return;
        columns=new Array();
    }
    /**
     * Pads missing columns with empty row lists, then appends at the end of the given column.
     */
    protected void addRow(int column,BrowserLine line){
        while(columns.getSize()<=column)columns.add(new Array());
        insertRow(column,getRowCount(column),line);
    }
    protected void insertRow(int column, int index,BrowserLine line){
        while(columns.getSize()<=column)columns.add(new Array());
        Array rows=(Array)columns.get(column);
        rows.insert(index,line);
    }
    /**
     * A column beyond the model counts as 0 rows; getRow has no such check and needs valid
     * indexes.
     */
    public int getRowCount(int column){
        if(column>=columns.getSize())return 0;
        Array rows=(Array)columns.get(column);
        return rows.getSize();
    }
    public BrowserLine getRow(int column,int index){
        Array rows=(Array)columns.get(column);
        return (BrowserLine)rows.get(index);
    }

    protected int visibleRows=2;
    protected int visibleColumns=1;
    protected int getVisibleRows(){
        return visibleRows;
    }
    protected int getVisibleColumns(){
        return visibleColumns;
    }

    /**
     * Clamps to at least 2 rows and 1 column, so (0, 1) becomes (1, 2); refresh runs only when a
     * value changes.
     */
    protected void setVisibleColsAndRows(int cols,int count){
        if(count<2)count=2;
        if(cols<1)cols=1;
        if((count==visibleRows)&&(cols==visibleColumns))return;
        visibleRows=count;
        visibleColumns=cols;
        refresh();
    }
    public void goToMousePoint(Point mp){
        goToLine(mp.getX()/getColumnWidth(),mp.getY()/getRowHeight());
    }
    
    public void refresh(){
        refresh(true);
    }    

    protected BrowserLine countStrings(BrowserPropertiesManager propertiesManager,ReadOnlyRecord r,AutFunTree lineColorAutFunTree,
        AutFunTree backLineColorAutFunTree,AutFunTree lineFontStyleAutFunTree             
        ){
        Record r2=new Record();
        Array arr=new Array();
        TabDefinitionBlock tabdef=propertiesManager.getBrowserTabDefBlock().getTabDefinitionBlock();
        // Cells follow visible column order; each value is looked up by column id and formatted
        // with that column's mask and the whole record.
        for(int i=0;i<propertiesManager.getLayout().getVisibleColumnsCount();i++){
            ColumnInfo ci=propertiesManager.getLayout().getVisibleColumnInfo(i);
            String id=ci.getId();
            Object obj;
            obj=r.get(id);
            arr.add(propertiesManager.getBrowserTabDefBlock().getStringRepresentationMaker().getStringRepresentation(obj,propertiesManager.getLayout().getMaskObj(i),r));
        }
        // Defaults kept when a tree is null or yields null: standard and mark text colours, no
        // background, style -1.
        Color lineColor=Win.WINDOW_TEXT_COLOR;
        Color  markLineColor=Win.MARK_TEXT_COLOR;
        Color backLineColor=null;
        int style=-1;
        boolean isSetLineColor=false;
        if(lineColorAutFunTree!=null){
            AutFunEvaluator ev=new AutFunEvaluator(tabdef,r);
            AutFunObject aut=(AutFunObject)lineColorAutFunTree.evalTree(ev);
            if(!(aut instanceof AutFunNull)){
                // The tree result is taken as a long colour value; the cast to int keeps its low
                // 32 bits. The mark colour is the line colour mixed with white at 70.
                long c=((AutFunLong)aut).longValue();
                lineColor=new Color((int)c);
                isSetLineColor=true;
                markLineColor=lineColor.mixWith(Color.WHITE,70);
            }
                        
        }
        if(backLineColorAutFunTree!=null){
            AutFunEvaluator ev=new AutFunEvaluator(tabdef,r);
            AutFunObject aut=(AutFunObject)backLineColorAutFunTree.evalTree(ev);
            if(!(aut instanceof AutFunNull)){
                long c=((AutFunLong)aut).longValue();
                backLineColor=new Color((int)c);
            }
        }
        
        if(lineFontStyleAutFunTree!=null){
            AutFunEvaluator ev=new AutFunEvaluator(tabdef,r);
            AutFunObject aut=(AutFunObject)lineFontStyleAutFunTree.evalTree(ev);
            if(!(aut instanceof AutFunNull)){
                String sstyle=((AutFunString)aut).toString();
                style=Font.toStyle(sstyle);
            }
        }
        // ID defaults to -1 when the record has no ID; SELECTED is passed through as stored.
        return new BrowserLine(r.getLong("ID",-1L),r.get("SELECTED"),arr,lineColor,backLineColor,markLineColor,isSetLineColor,style);
    }

}
