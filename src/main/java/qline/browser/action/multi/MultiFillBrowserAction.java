/*
 * Lets the user pick fields, an operator and a value for each, then writes those values into every
 * selected browser row. askQuestion opens a filter-style window and keeps its first OR group in
 * sfog. runProcess later walks the browser's source table and passes each selected row that is
 * also found in the base table through fillRecord, which reads sfog. So askQuestion must run
 * before runProcess. The changed copy is written through a table opened in the shared transaction
 * and keyed by ID.
 */
package qline.browser.action.multi;

import qline.application.Application;
import qline.application.ValidatedProgressInfo;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.database.DualTable;
import qline.database.Table;
import qline.filtersarranger.filter.SimpleFilterFormula;
import qline.filtersarranger.filter.SimpleFilterLine;
import qline.filtersarranger.filter.SimpleFilterOrGroup;
import qline.filtersarranger.filter.SimpleFilterSettings;
import qline.filtersarranger.filter.SimpleFilterWindow;
import qline.filtersarranger.filter.SingleTableFieldManager;
import qline.filtersarranger.filter.TabFieldsManager;
import qline.qwindows.engine.Window;

/**
 * Fills fields of the selected records in the browser with given values.
 */
public class MultiFillBrowserAction extends BasicMultiBrowserAction {
    
    /**
     * These values are the indices of the operator labels added in askQuestion, in the same order:
     * replace, insert at start, insert at end.
     */
    private static final int FILL_OP_OVERWRITE = 0;
    private static final int FILL_OP_INSERT_BEG = 1;
    private static final int FILL_OP_INSERT_END = 2;

    /**
     * Lines chosen by the user, one per field to fill; set in askQuestion and read in fillRecord.
     */
    private SimpleFilterOrGroup sfog;
    
    /**
     * Fills every selected record and writes it back to the base table.
     * 
     * @return true if the process was not canceled
     */    
    public boolean runProcess() {
        // create progress window
        vpi = new ValidatedProgressInfo( Window.getModalParentFromWindow(bw.getChildrenModalParent()), Application.app.translate( "QLINE", "Wypełnianie zaznaczonych rekordów" ), null, Application.app.translate( "QLINE", "Rekordy sprawdzone:" ), Application.app.translate( "QLINE", "Rekordy zmienione:"), true );
        vpi.run();

        source.openTable();
        DualTable mainTable = source.getTable();
        Table modifyTable = trans.openTable( source.getTabDefinitionBlock().getBaseTableName(), "ID" );
        
        while ( mainTable.isCurrent() && !vpi.isCanceled() ){
            ReadOnlyRecord r = mainTable.getView();
            boolean selected  = r.get( "SELECTED" ) != null;
            // Rows are only changed when they are selected and the base table can be positioned on
            // them.
            if ( selected && modifyTable.search( r ) ){
                ReadOnlyRecord newRec = fillRecord( mainTable.get() );
                mainTable.next();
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
        
        return !vpi.isCanceled();
    }
    

    /**
     * Applies the lines in order to a copy, so a later line on the same field sees the earlier
     * result. With field value "ab" and value "X": overwrite gives "X", insert at start gives
     * "Xab" and insert at end gives "abX".
     */
    private Record fillRecord(ReadOnlyRecord rec) {
        Record r = new Record( rec );
        for ( int i=0; i<sfog.getLineCount(); i++ ){
            SimpleFilterLine sfl = sfog.getSimpleFilterLine( i );
            int op = sfl.getOperType();
            String id = sfl.getFieldId();
            Object val = sfl.getValue();
            if ( op==FILL_OP_OVERWRITE ) r.put( id, val );
            else if ( op==FILL_OP_INSERT_BEG ) r.put( id, String.valueOf( val ) + r.get(id) );
            else if ( op==FILL_OP_INSERT_END ) r.put( id, String.valueOf( r.get(id) ) + val );
            else Basic.error( "Unknown operator: " + op );
        }
        return r;
    }
    
    
    /**
     * Lets the user choose the fields and values to fill in.
     * 
     * @return true if the user confirmed
     */
    protected boolean askQuestion(){

        SimpleFilterFormula sff = new SimpleFilterFormula();
        
        Array operators = new Array();
        operators.add( Application.app.translate( "QLINE", "zastąp" ) );
        operators.add( Application.app.translate( "QLINE", "wstaw na początek" ) );
        operators.add( Application.app.translate( "QLINE", "wstaw na koniec" ) );
        
        // make filter settings block
        SimpleFilterSettings settings = new SimpleFilterSettings( Application.app.translate( "QLINE", "Wstawianie do zaznaczonych" ), operators.makeFinal(), false, false, 0, Application.app.translate( "QLINE", "Wstaw" ), Application.app.translate( "QLINE", "Anuluj" ) );        

        // The fields offered come from the base table's definition, matching the table that is
        // modified.
        TabDefinitionBlock tabDef = Application.app.getBaseTabDefBlock( bw.getBrowserTabDefBlock().getBaseTableName() ).getTabDefinitionBlock();
        TabFieldsManager tfMan = new SingleTableFieldManager( tabDef );

        SimpleFilterWindow sfw = new SimpleFilterWindow( sff, tfMan, tabDef, settings );
        sfw.runCenter( bw.getChildrenModalParent() );
        
        // The group is stored even when the window is cancelled; only a result of 1 counts as
        // confirmation.
        sfog = sfw.getSimpleFilterFormula().getOrGroup( 0 );
        
        if ( sfw.getResult()==1 ) return true;
        return false;
    }    
    
}
