/*
 * Shows the table's records as a horizontal row of record edit windows instead of grid cells, so
 * cursor movement, row counting and table correction do nothing. refresh reloads every record into
 * rekordy and, on the first call only, builds one edit window and separator per record plus a
 * divider and an insert button panel. addRecord and deleteRecord keep recordEditWindows and
 * lines3d in step by index, and runF2 reaches a window through a record's position in rekordy.
 */
package qline.browser;

import java.util.ArrayList;

import qline.action.ActionInfo;
import qline.basics.FinalRecord;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.browser.action.BrowserActionProfileHolder;
import qline.browser.action.BuilderBasedBrowserActionInfo;
import qline.database.DualTable;
import qline.recordedit.EmbeddedRecordEditWindow;
import qline.recordedit.FieldInfo;
import qline.recordedit.RecordEditWindow;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.Line3d;
import qline.win.bricks.SimpleShape;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

// klasa konwertujaca struktury w dualtable na kolekcje elementów gridowych w stronę liniową
public class GridLayoutForMultiRecordEditBrowser extends GridLayout
{
    public ArrayList rekordy=new ArrayList();
    public ArrayList recordEditWindows=null;
    public ArrayList lines3d=null;
    protected LayoutPanel sp;
    protected LayoutPanel sp2; 
    protected MultiRecordEditBrowserWindow mrebw;
    protected MultiRecordEditGridComponent gc;
    int current;
    

    public GridLayoutForMultiRecordEditBrowser(MultiRecordEditGridComponent gc,MultiRecordEditBrowserWindow mrebw){
        this.mrebw=mrebw;
        this.gc=gc;
        sp=gc.getPanel();
        sp2=new SerialPanel(SerialPanel.HORIZ);
    }
    
    public Component getHeader(){
        return new Header(grid.getPropertiesManager());
    }
    /**
     * Preferred size is a fixed 500 by 500 regardless of record count.
     */
    public void doCountPrefSize(){
        grid._setPrefSize(new Dimension(500,500));
    }

    public void countVisibleRowsAndCols(){}
    public void correctTable(){}
    
    public void goDown(){}
    void goUp(){}
    void goPageUp(){}
    void goPageDown(){}
    void goFirst(){}
    void goLast(){}
    void goToLine(int column, int line){}
    void goRight(){}
    void goLeft(){}
    
    int getCurrentLine(){
        return current;
    }
    public void refresh(boolean withPaint){
        DualTable table=grid.getTable();
        // The paint request and clearRows run even when the table is null; rekordy then keeps its
        // previous records.
        if(withPaint)grid._needPaint();
        clearRows();
        
        
        
        if(table==null)return;
        
        int rowCount=0;
        rekordy.clear();
        // Walks the table from its first record to the end, storing each view record in order;
        // findIndexOfRecord indexes this order.
        table.setFirst();
        while(!table.isEof()){
            FinalRecord r=table.getView();
            rekordy.add(r);
            rowCount++;
            table.next();
        }
        grid.runChangePosProc();
            
        // okna edycji rekordow budowane sa tylko przy pierwszym odswiezeniu
        if(recordEditWindows==null){
            recordEditWindows=new ArrayList();
            lines3d=new ArrayList();
            for(int i=0;i<rekordy.size();i++){
                addRecord((FinalRecord)rekordy.get(i),false);
            }
            // Windows live in sp2, which is added to sp before the divider and the insert button
            // column.
            sp.add(sp2);
            sp.add(new PrefSizePanel(new SimpleShape(1,Win.DEFAULT_COLOR_3D.getArea()),1,4));
            BrowserActionProfileHolder holder=BrowserActionProfileHolder.getInstance();
            // The insert action comes from the STANDARD action profile's INSERT builder, bound to
            // this browser window.
            ActionInfo insAction=new BuilderBasedBrowserActionInfo(holder.getActionProfile("STANDARD").getActionBuilder("INSERT"),mrebw);
            SerialPanel sp3=new SerialPanel(SerialPanel.VERT);
            
            PrefSizePanel psp=new PrefSizePanel(new qline.win.bricks.Button(insAction.getAction(),new Param("Dodaj >>")));
            psp.defineWidth(80);
            sp3.add(psp);
            sp3.add(new SimpleShape(1,Win.DEFAULT_COLOR_3D.getArea()));
            
            sp.add(sp3);
        }
    }
     
    /**
     * Each window is followed by its own separator line, both stored at the same index for
     * deleteRecord. With forceFocus the first field control takes key focus, which needs at least
     * one field.
     */
    public void addRecord(ReadOnlyRecord r,boolean forceFocus){
        RecordEditWindow rew=mrebw.newRecordEditControl(r);
        recordEditWindows.add(rew);
        sp2.add(rew.getFrame());
        Line3d line=new Line3d(Graph3d.LOWERED_TOOLBAR);
        lines3d.add(line);
        sp2.add(line);
        
        if(forceFocus){
            ((FieldInfo)rew.getFieldControlManager().getControlArray().get(0)).getControl().needKeyFocus();
        }
    }

    public void deleteRecord(int recordIndex){
        // A negative index, such as findIndexOfRecord's -1, is ignored; rekordy itself is not
        // changed here.
        if(recordIndex>=0){
            sp2.remove(((RecordEditWindow)recordEditWindows.get(recordIndex)).getFrame());
            sp2.remove((Line3d)lines3d.get(recordIndex));
            recordEditWindows.remove(recordIndex);
            lines3d.remove(recordIndex);
        }
    }
    /**
     * Linear search on the ID field, unboxed as Long; returns -1 when no record matches.
     */
    public int findIndexOfRecord(long recId){
        for(int i=0;i<rekordy.size();i++){
            long t=(Long)((ReadOnlyRecord)rekordy.get(i)).get("ID");
            if(recId==t)return i;
        }
        return -1;
    }
    public void runF2(long recId){
        int recordIndex=findIndexOfRecord(recId);
        if(recordIndex>=0){
            // Uses the rekordy index for recordEditWindows, so both lists must share order; the
            // window must be an EmbeddedRecordEditWindow.
            EmbeddedRecordEditWindow erew=(EmbeddedRecordEditWindow)recordEditWindows.get(recordIndex);
            erew.runF2();
        }
    }

}
