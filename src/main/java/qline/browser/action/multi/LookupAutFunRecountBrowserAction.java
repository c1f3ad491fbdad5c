package qline.browser.action.multi;

import qline.application.Application;
import qline.application.ValidatedProgressInfo;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.DualTable;
import qline.database.Table;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.AutFunManager;
import qline.recordedit.RecordEditTabDefBlock;

/**
 * Recounts lookup fields and automatic functions of the selected records in the browser.
 */
public class LookupAutFunRecountBrowserAction extends BasicMultiBrowserAction {
    
    /**
     * Recounts every selected record and writes it back to the base table.
     * 
     * @return true if the process was not canceled
     */    
    public boolean runProcess() {
        // create progress window
        vpi = new ValidatedProgressInfo( Window.getModalParentFromWindow(bw.getChildrenModalParent()), Application.app.translate("QLINE", "Przeliczanie lookupów"), null, Application.app.translate("QLINE", "Rekordy sprawdzone:"), Application.app.translate("QLINE", "Rekordy przeliczone:"), true );
        vpi.run();

        source.openTable();
        DualTable mainTable = source.getTable();
        // Changes are written to the base table, opened in the transaction and searched by "ID",
        // not to the browser's source table.
        Table modifyTable = trans.openTable( source.getTabDefinitionBlock().getBaseTableName(), "ID" );
        
        RecordEditTabDefBlock retdb = bw.getBrowserTabDefBlock().getRecordEditBlock( Application.app.getConfigHolder() );
        retdb.setTransaction( trans );
        ReadOnlyArray fields = retdb.getTabDefinitionBlock().getAllTableFields();
        
        AutFunManager afm = new AutFunManager( retdb );
        
        // for every record in source table run runFieldChange method for every field in table
        while ( mainTable.isCurrent() && !vpi.isCanceled() ){
            ReadOnlyRecord r = mainTable.getView();
            // A record counts as selected when its "SELECTED" value is not null.
            boolean selected  = r.get( "SELECTED" ) != null;
            // Selected records that the base table search does not find are skipped and only
            // counted as checked.
            if ( selected && modifyTable.search( r ) ){
                // The copy is taken before the cursor moves on.
                Record newRec = new Record( mainTable.get() );
                mainTable.next();
                // Field change handlers run first and lookups next. Automatic functions are
                // evaluated last, so they see the recounted values.
                for ( int i=0; i<fields.getSize(); i++ ) retdb.runFieldChange( fields.getString(i), newRec, null );
                retdb.runLookups( newRec, Application.app );
                // The record returned by evalRecord is the one stored.
                newRec = afm.evalRecord( newRec );
                modifyTable.modify( newRec );
                vpi.incValidated();
            } else {
                mainTable.next();
            }
            vpi.inc();
        }    
        source.disposeTable();
        modifyTable.dispose();
        
        // close progress window
        vpi.stop();
        
        // A cancel returns false, but records modified before it stay in the transaction.
        return !vpi.isCanceled();
    }

    /**
     * Asks the user whether to continue the operation.
     * 
     * @return true if the user confirmed
     */
    protected boolean askQuestion(){
        int result = Application.app.messageBox( Window.getModalParentFromWindow( bw ), Application.app.translate( "QLINE", "Przeliczanie pól zewnętrznych z innych tabel (LOOKUP)"), Application.app.translate( "QLINE", "Czy na pewno chcesz przeliczy\u0107 zaznaczone rekordy?" ), MessageWindow.STYLE_YES_NO, MessageWindow.NO );
        if ( result == MessageWindow.YES ) return true;
        return false;
    }    
    
}
