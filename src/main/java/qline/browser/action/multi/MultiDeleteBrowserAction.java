package qline.browser.action.multi;

import qline.application.Application;
import qline.application.ValidatedProgressInfo;
import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BasicColumner;
import qline.browser.BrowserColumnManager;
import qline.browser.Columner;
import qline.database.DualTable;
import qline.database.Table;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;

/**
 * Deletes the selected records in the browser.
 */
public class MultiDeleteBrowserAction extends BasicMultiBrowserAction {

    /**
     * Maximum number of records passed to one deleteBlock call.
     */
    private static final int OPERATION_BLOCK_SIZE = 500;


    /**
     * Deletes the selected records from the base table in blocks.
     * 
     * @return true if the process was not canceled
     */    
    public boolean runProcess() {
        // create progress window
        vpi = new ValidatedProgressInfo( Window.getModalParentFromWindow(bw.getChildrenModalParent()), Application.app.translate( "QLINE", "Usuwanie rekordów" ), null, Application.app.translate( "QLINE", "Rekordy sprawdzone:"), Application.app.translate( "QLINE", "Rekordy usunięte:"), true );
        vpi.run();

        source.openTable();
        DualTable mainTable = source.getTable();
        Table modifyTable = trans.openTable( source.getTabDefinitionBlock().getBaseTableName(), "ID" );
        
        // for every selected record remove it from base table
        Array delArr = null;
        while ( mainTable.isCurrent() && !vpi.isCanceled() ){
            // A new array is started at the beginning and after each full block is deleted.
            if ( delArr==null ) delArr = new Array();
            ReadOnlyRecord r = mainTable.getView();
            boolean selected  = r.get( "SELECTED" ) != null;   
            if ( selected ){
                // A copy of the current view is kept, since the cursor moves on below.
                delArr.add( new Record(r) );
                vpi.incValidated();
            }
            mainTable.next();
            vpi.inc();
            // Full blocks are deleted while scanning. For example, 1200 selected records go as 500
            // and 500, and the remaining 200 go after the loop.
            if ( delArr.getSize()>=OPERATION_BLOCK_SIZE ){
                modifyTable.deleteBlock( delArr );
                delArr = null;
            }
        }
        // The last partial block is deleted only when not canceled. Blocks deleted before a cancel
        // are not undone here.
        if ( !vpi.isCanceled() && delArr!=null && delArr.getSize()>=0 ) modifyTable.deleteBlock( delArr );

        source.disposeTable();
        modifyTable.dispose();
        
        // close progress window
        vpi.stop();
        
        return !vpi.isCanceled();
    }

    /**
     * Sets up the columns used to read the records.
     */
    protected void init() {
        BrowserColumnManager columnManager = bw.getBrowserTabDefBlock().getColumnManager();
        Columner columner = new BasicColumner( 
            columnManager.getBrowserColumner().getLookups( true, null ),
            null,
            columnManager.getFields( "STANDARD" ) );
        init( columner );
    }
    
    /**
     * Asks the user whether to continue the operation.
     * 
     * @return true if the user confirmed
     */
    protected boolean askQuestion(){
        // Only a result of MessageWindow.YES confirms. Any other result cancels the operation.
        int result = Application.app.messageBox( Window.getModalParentFromWindow( bw.getChildrenModalParent() ), Application.app.translate( "QLINE", "Usuwanie zaznaczonych rekordów" ), Application.app.translate( "QLINE", "Czy na pewno chcesz usunąć wszystkie zaznaczone rekordy?" ), MessageWindow.STYLE_YES_NO, MessageWindow.NO );
        if ( result == MessageWindow.YES ) return true;
        return false;
    }
    
}
