package qline.browser.action.multi;

import qline.application.Application;
import qline.application.ValidatedProgressInfo;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.DualTable;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;

/**
 * Recounts fields copied from vocabularies for the selected records in the browser.
 */
public class VocCopyRecountBrowserAction extends BasicMultiBrowserAction {
    
    /**
     * Recounts every selected record and writes it back to the source table.
     * 
     * @return true if the process was not canceled
     */    
    public boolean runProcess() {
        // create progress window
        vpi = new ValidatedProgressInfo( Window.getModalParentFromWindow(bw.getChildrenModalParent()), Application.app.translate("QLINE", "Przeliczanie pól ze słowników (VOCCOPY)"), null, Application.app.translate("QLINE", "Rekordy sprawdzone:"), Application.app.translate("QLINE", "Rekordy przeliczone:"), true );
        vpi.run();

        source.openTable();
        // Records are written back through the source table itself, and no base table is opened.
        DualTable mainTable = source.getTable();
        
        RecordEditTabDefBlock retdb = bw.getBrowserTabDefBlock().getRecordEditBlock( Application.app.getConfigHolder() );
        retdb.setTransaction( trans );
        ReadOnlyArray fields = retdb.getTabDefinitionBlock().getAllTableFields();
        
        // for every record in source table run runFieldChange method for every field in table
        while ( mainTable.isCurrent() && !vpi.isCanceled() ){
            ReadOnlyRecord r = mainTable.getView();
            boolean selected  = r.get( "SELECTED" ) != null;
            // Selected records are recounted without checking that they exist in the base table.
            if ( selected ){
                Record newRec = new Record( mainTable.get() );
                // Only field change handlers run here, and no lookups are recounted.
                for ( int i=0; i<fields.getSize(); i++ ) retdb.runFieldChange( fields.getString(i), newRec, null );
                // The current row is modified before the cursor moves on.
                mainTable.modify( newRec );
                mainTable.next();
                vpi.incValidated();
            } else {
                mainTable.next();
            }
            vpi.inc();
        }    
        source.disposeTable();
        
        // close progress window
        vpi.stop();
        
        // A cancel returns false, but records modified before it stay changed.
        return !vpi.isCanceled();
    }

    /**
     * Asks the user whether to continue the operation.
     * 
     * @return true if the user confirmed
     */
    protected boolean askQuestion(){
        // Only a result of MessageWindow.YES confirms. Any other result cancels the operation.
        int result = Application.app.messageBox( Window.getModalParentFromWindow( bw.getChildrenModalParent() ), Application.app.translate( "QLINE", "Przeliczanie pól ze słowników (VOCCOPY)" ), Application.app.translate( "QLINE", "Czy na pewno chcesz przeliczy\u0107 zaznaczone rekordy?" ), MessageWindow.STYLE_YES_NO, MessageWindow.NO );
        if ( result == MessageWindow.YES ) return true;
        return false;
    }    
    
}
