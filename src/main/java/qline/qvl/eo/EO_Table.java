package qline.qvl.eo;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.AutFunLong;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.browser.TableSource;
import qline.config.TabDefinitionBlock;
import qline.database.BooleanTable;
import qline.database.BufferedTable;
import qline.database.GroupTable;
import qline.database.LookupInfo;
import qline.database.NarrowTable;
import qline.database.Selection;
import qline.database.SelectionReadOnlyTable;
import qline.database.Table;
import qline.database.TopBottomTable;
import qline.database.Transaction;
import qline.qtenberg.QtConst;
import qline.tablerights.TableRightsEngine;
import qline.thtml.THTMLEvaluator;

/**
 * Script-facing table wrapper. Each qtg_set* call wraps the current t in another table over it and
 * rewinds, so those calls are valid only after qtg_open or init.
 */
public class EO_Table
{
	/**
	 * Buffer size passed to the rights table that qtg_open always puts outermost.
	 */
	static final int BUF_SIZE = 40;
	private TabDefinitionBlock tabdef;
	private Table t;
	private Transaction trp;
	private boolean callerTrp = false;
	/**
	 * Stays null until a lookup or selection is added. It is read by qtg_open, so lookups must be
	 * added before opening.
	 */
	private Array lookups = null;
	/**
	 * Set only when no browser source is attached. It makes qtg_open wrap the table in a
	 * SelectionReadOnlyTable.
	 */
	private boolean selected = false;
	private TableSource source;

	public EO_Table()
	{}
	
	/**
	 * Tables whose base node is not the default type get their own transaction from that node.
	 * Others share the QtConst transaction, and qtg_close disposes only the first kind.
	 */
	public EO_Table( AutFunString tablename )
	{
		tabdef = Application.app.getTabDefinitionBlock( tablename.toString() );
		if( !Application.app.getBaseTabDefBlock(tabdef.getBaseTableName()).isBaseType( Application.app.getDefaultBaseNodeType() ) )
			trp = Application.app.getBaseTabDefBlock(tabdef.getBaseTableName()).getBaseNode().createTransaction();
		else
			trp = QtConst.getTransaction();
	}
	
	/** Attaches a browser table source. */
	public void init(final TableSource source)
	{
		this.source = source;
	}
	
	/** Wraps an already opened table. */
	public void init(final TabDefinitionBlock tabdef,final Table t)
	{
		// Later opens reuse the table's own transaction, and clearing source makes open and close
		// work on t directly.
		this.tabdef = tabdef;
		this.t = t;
		this.trp = t.getTransaction();
		this.source = null;
	}

	/**
	 * The transaction belongs to eo_tr, whose accept or refuse ends it.
	 */
	public EO_Table( AutFunString tablename, EO_Transaction eo_tr  )
	{
		tabdef = Application.app.getTabDefinitionBlock( tablename.toString() );
		trp = eo_tr.getTransaction();
		callerTrp = true;
	}
	
	public AutFunBool qtg_search(final Object obj )
	{
		return new AutFunBool( t.search( ((AutFunObject)obj).getObjectForParam() ) );
	}

  /**
    @return true if search successful.
  */
	public AutFunBool qtg_search( EO_Record eo_rec, AutFunLong al )
	{
		return new AutFunBool( t.search( eo_rec.getRecord(), al.intValue() ) );
	}
	
  /**
    @return true if current record has the same prefix.
  */
	public AutFunBool qtg_isPrefix( EO_Record eo_rec, AutFunLong al )
	{
		return new AutFunBool( t.isPrefix( eo_rec.getRecord(), al.intValue() ) );
	}

  /**
    * Groups the table by the group fields, summing the sum fields.
    @param eo_sumfields fields to sum, all must be numbers. 
    */
	public void qtg_setGroupTable( EO_Array eo_grpfields, EO_Array eo_sumfields )
	{
		// Both arrays are unwrapped from script values into plain Java values before GroupTable
		// sees them.
		FinalArray sumfields = EO_Array.unpackArray( eo_sumfields.getFinalArray() );
		FinalArray grpfields = EO_Array.unpackArray( eo_grpfields.getFinalArray() );
		// Grouping wraps the current t, so earlier narrowing or filtering still applies
		// underneath.
		t = new GroupTable( t, grpfields, sumfields, tabdef );
		// Rewinds so the cursor sits on the first record of the new view.
		t.setFirst();
	}
	
  /**
    * Sets boolean table, based on EO validator.
    */
	public void qtg_setBooleanTable( EO_TableValidator eo_validator )
	{
		t = new BooleanTable( t, eo_validator );
		t.setFirst();
	}
	
	/**
    * Customizes table on the fly in gui, using params narrowvals.
    * Based on NarrowTable.
    * For example, for window we can use:
    * tab.box.Table( FI_DOK ).setNarrowTable( Array( "24" ) ).open( "NR_DOC" );
    * It is useful when in a table there are two (or more) typed records.
    */
	public void qtg_setNarrowTable( EO_Array eo_narrowvals )
	{
		// Values pair by position with the current order's fields. Order (TYPE, NR) with values
		// ("24") narrows on TYPE="24" with length 1, so values must not outnumber order fields.
		final FinalArray narrvals = EO_Array.unpackArray( eo_narrowvals.getFinalArray() );
		final ReadOnlyArray order = t.getOrder();
		Record rec = new Record();
		for( int i=0; i<narrvals.getSize(); i++ )
			rec.put( order.getString(i), narrvals.get(i) );
		t = new NarrowTable( t, rec.makeFinal(), narrvals.getSize() );
		t.setFirst();  
	}
	
  /**
    * Customizes table on the fly in gui, using params narrowvals.
    * Based on NarrowTable.
    * For example, for window we can use:
    * tab.box.Table( FI_DOK ).setSimpleNarrowTable( intColumnValue ).open( "NR_DOC" );
    * It is useful when in a table there are two (or more) typed records.
    */
	public void qtg_setSimpleNarrowTable( Object obj )
	{
		// Converts the script value to a plain Java value before narrowing.
		obj = QVLObjectTranslator.translateToJava( obj );
		t = new NarrowTable( t, obj );
		t.setFirst();  
	}

    /**
    * Narrows the table to records matching the first narrowLength fields of the given record.
    * Based on NarrowTable.
    */
	public void qtg_setNarrowTable( EO_Record eo_narrowrec, AutFunLong narrowLength )
	{
		ReadOnlyArray order = t.getOrder();
		FinalRecord record = eo_narrowrec.getRecord();
		t = new NarrowTable( t, record, narrowLength.intValue() );
		t.setFirst();
	}

    /**
    * Table begEndTable = table.setBeginEndTable( begrecord, endrecord, narrowLength );
    * QVL table = Break( Table( begEndTable.open( myTableName ) ) );
    * table = Continue( Table( begEndTable ) );
    */
	public void qtg_setBeginEndTable( EO_Record eo_begrec, EO_Record eo_endrec, AutFunLong narrowLength )
	{
		ReadOnlyArray order = t.getOrder();
		FinalRecord begrec = eo_begrec.getRecord();
		FinalRecord endrec = eo_endrec.getRecord();
		t = new TopBottomTable( t, begrec, endrec, true, true, narrowLength.intValue() );
		t.setFirst();
	}

    /**
    * Table begEndTable = table.setBeginEndTable( beg, end );
    * QVL table = Break( Table( begEndTable.open( myTableName ) ) );
    * table = Continue( Table( begEndTable ) );
    */
	public void qtg_setBeginEndTable( Object beg, Object end )
	{
		ReadOnlyArray order = t.getOrder();
		t = new TopBottomTable( t, QVLObjectTranslator.translateToJava( beg ), QVLObjectTranslator.translateToJava( end ), true, true );
		t.setFirst();
	}

  /**
    * Table works in the selection mode.
    */
	public void qtg_setSelectedTable()
	{
		// With a browser source, selection mode is handed to it. Otherwise a selection lookup is
		// registered and the selected flag is set, both of which only take effect at the next
		// qtg_open.
		if( source != null )
		{
			source.setSelectedMode( true );
		}
		else
		{
			Selection selection = Application.app.getBaseTabDefBlock(tabdef.getBaseTableName()).getBaseNode().openSelection( trp, tabdef.getBaseTableName() );
			LookupInfo look = Selection.createSelectionLookupInfo( tabdef.getBaseTableName() );
			selection.dispose();
			if( lookups == null ) lookups = Array.createOneElementArray( look );
			else lookups.add( look );
			selected = true;
		}
	}

  /**
    * Adds lookup.
    */
	public void qtg_addLookup( AutFunString tableId, EO_Array searchArr, EO_Array srcArr, EO_Array dstArr )
    {
		final FinalArray keys = searchArr.getFinalArray();
		final Array rawkeys = new Array();
		
		final ReadOnlyArray rawSrcArr = THTMLEvaluator.unwrapArray( srcArr.getFinalArray() );
		final ReadOnlyArray rawDstArr = THTMLEvaluator.unwrapArray( dstArr.getFinalArray() );
		
		final TabDefinitionBlock foreignTabdef = Application.app.getTabDefinitionBlock(tableId.toString());
		// Works on a copy so the shared definition held by Application never gains this wrapper's
		// lookup fields.
		tabdef = tabdef.createTabDefCopy();
		
		tabdef.appendFields( foreignTabdef, rawSrcArr, rawDstArr );
		
		// Every element must be an AbstractLookup, or the cast throws ClassCastException.
		for( int i=0; i<keys.getSize(); i++ )
		{
			AbstractLookup lu = (AbstractLookup)keys.get(i);
			rawkeys.add( lu.getLookupKeyField() );
		}
		
		final LookupInfo look = new LookupInfo( tableId.toString(), rawkeys, rawSrcArr, rawDstArr );
		if( lookups == null ) lookups = Array.createOneElementArray( look );
		else lookups.add( look );
	}

  /**
    * Adds one lookup field with simplified parameters.
    * @param srcf source field.
    * @param dstf destination field.
    */
	public void qtg_addOneSimpleLookup( AutFunString tableId, AutFunString parf, AutFunString forf, final AutFunString srcf, final AutFunString dstf )
	{
		final LookupInfo look = new LookupInfo( tableId.toString(), parf.toString(), forf.toString(), srcf.toString(), dstf.toString() );
		
		final TabDefinitionBlock foreignTabdef = Application.app.getTabDefinitionBlock(tableId.toString());
		// Copied for the same reason as in qtg_addLookup, so the appended field stays local to
		// this wrapper.
		tabdef = tabdef.createTabDefCopy();
		
		tabdef.appendFields( foreignTabdef, Array.createArray( srcf.toString() ), Array.createArray( dstf.toString() ) );
		
		if( lookups == null ) lookups = Array.createOneElementArray( look );
		else lookups.add( look );
	}
	
    /**
    * Opens the table, by default ordered by ID.
    */
	public void qtg_open()
    {
		// With a source, opening is delegated and t comes from it. Otherwise the table opens in
		// "ID" order.
		if( source != null )
		{
			source.openTable();
			t = source.getTable();
			t.setFirst();
		}
		else qtg_open( new AutFunString("ID") );
	}
	
    /**
    * Opens the table with the given order name or order field array.
    */
	public void qtg_open( final Object order )
    {
		// Accepts an order name (AutFunString) or a field list (EO_Array). Anything else goes to
		// Basic.error.
		if( order instanceof AutFunString ) {
			final AutFunString ordername = (AutFunString)order;
			t = trp.openTable( tabdef.getBaseTableName(), ordername.toString(), lookups );
		} else if( order instanceof EO_Array ) {
			final FinalArray arr = (FinalArray)QVLObjectTranslator.translateToJava( order );
			t = trp.openTable( tabdef.getBaseTableName(), arr, lookups );
		} else Basic.error( "Unrecognized Table.open() param." );
		// Wrapping order: selection first, then rights outermost, so rights apply to the
		// selection-restricted view.
		if( selected ) t = new SelectionReadOnlyTable( t, tabdef.getBaseTableName() );
		
		final TableRightsEngine tre = new TableRightsEngine();
		t = tre.getRightsTable( t, tabdef.getBaseTableName(), BUF_SIZE );
		
		t.setFirst();
	}
	
	public void qtg_close()
    {
		// Disposes through the source when attached. The transaction is disposed only for a
		// non-default base type, mirroring the constructor.
		if(source!=null)
		{
			source.disposeTable();
		}
		else t.dispose();
		if(!callerTrp && !Application.app.getBaseTabDefBlock(tabdef.getBaseTableName()).isBaseType( Application.app.getDefaultBaseNodeType() ))
			trp.dispose();
	}
    
	public AutFunBool qtg_isCurrent()
    {
		t.isCurrent();
		return new AutFunBool( t.isCurrent() );
	}
	
	public void qtg_setFirst()
    {
		t.setFirst();
	}
	
	public void qtg_setLast()
    {
		t.setLast();
	}
	
	public AutFunBool qtg_prev()
    {
		// Returns false once the cursor has moved off the first record.
		t.prev();
		return new AutFunBool( t.isCurrent() );
	}
	
	public AutFunBool qtg_next()
    {
		// Returns false once the cursor has moved past the last record.
		t.next();
		return new AutFunBool( t.isCurrent() );
	}
	
	public EO_Record qtg_get()
	{
		EO_Record eorec = new EO_Record();
		// Uses this wrapper's tabdef, which includes fields appended by lookups.
		eorec.init( t.get(), tabdef );
		return eorec;
	}

	public Table getTable()
	{
		return t;
	}
	
	public String getTableName()
    {
		return tabdef.getBaseTableName();
	}
	
	public AutFunLong qtg_getRecordCount()
	{
		return new AutFunLong( getTable().getRecordCount( true ) );
	}

	public void qtg_modify( EO_Record rec )
    {
		t.modify( rec.getRecord() );
	}
	
	public TabDefinitionBlock getTabDefinitionBlock()
    {
		return tabdef;
	}

	/** Allows dynamic changing table output order */
	public void qtg_setOrder( final EO_Array order )
	{
		FinalArray a = (FinalArray) QVLObjectTranslator.translateToJava( order );
		t.setOrder( a );
	}
	
	/** Change table so that as a result we get BufferedTable. */
	public void qtg_setBufTable( final AutFunLong buf_size )
	{
		// Unlike the other wrapping calls, this one does not rewind the cursor.
		t = new BufferedTable( t, buf_size.intValue() );
	}
}
