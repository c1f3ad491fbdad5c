/*
 * Shows and edits one SimpleFilterLine as a row made of a field list, an operator list, an
 * optional name edit and show checkbox, and a value editor built from the chosen field's
 * definition. The row's state lives in Params. saveSimpleFilterLine and postRebuild copy that
 * state into the line. Field positions index into the window's shared nameList and idList, which
 * can be reordered. changeSelection remembers the selected id, and changeOrder restores the
 * selection by id after a reorder. A change of field or rightType rebuilds the value editor later
 * through the application's proc queue, and changing the field or operator regenerates the line's
 * name.
 */
package qline.filtersarranger.filter;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.FinalArray;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.BasicTokenizer;
import qline.config.ConfigTableFieldEDILEN;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.qwindows.ListWindow;
import qline.recordedit.FieldInfo;
import qline.recordedit.FieldInfoServer;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.Component;
import qline.scm.Conductor;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.Checkbox;
import qline.win.bricks.Label;
import qline.win.bricks.SignButton;
import qline.win.bricks.StringEdit;
import qline.win.conductors.KeyShortcut;
import qline.win.conductors.KeyShortcutPanel;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;
import qline.scm.Input;

public class SimpleFilterLineComp extends Conductor
  implements FieldInfoServer
{
  /**
   * Attached to fieldIdParam and rightTypeParam only while the conductor is rooted, and detached
   * in doRootRemove.
   */
  private MethodProc rebuildProc = new MethodProc( this, "postRebuild" );
  private Runnable selectFieldProc =
     new MethodProc( this, "doSelectField" );
  private Runnable selectOperatorProc =
     new MethodProc( this, "doSelectOperator" );
  private Runnable changeOrder =
    new MethodProc( this, "doChangeOrder" );
  private Runnable changeSelection =
    new MethodProc( this, "doChangeSelection" );
  private Runnable changeNameField =
    new MethodProc( this, "doChangeNameField" );

  /**
   * F2 opens the selection window for the focused field list or operator list.
   */
  private static final KeyShortcut SELECT_KEY_SHORTCUT =
    new KeyShortcut( 0, Input.VK_F2 );

  /**
   * fieldIdParam holds a position in idList and nameList, not a field id. getFieldId and
   * getFieldPos convert between the two.
   */
  private Param fieldIdParam = null;
  private Param rightTypeParam = null;
  private Param operTypeParam = null;

  private Param nameParam = null;

  private Param showParam = null; // checkbox - pokazuj w formularzu

  private SimpleFilterLine sfl;

  private SimpleFilterValueConductor editConductor = null;
  
  /**
   * True while a value-editor rebuild is queued, so further changes before it runs do not queue a
   * second one.
   */
  private boolean isRebuild;

  private TabDefinitionBlock tabdef;

  /**
   * Comes from the window settings. operTypeParam indexes this list, so a list position doubles as
   * the operator code stored in the line.
   */
  private FinalArray operatorList;

  private SimpleFilterWindow sfw;

  private RecordEditTabDefBlock recDef;
  
  private Param nameList;
  private Param idList;
  private Param fieldOrder;
  /**
   * Id of the selected field, kept so the selection survives a reorder of idList.
   */
  private Object currentId;
  private Component valueComp;
  private List listOrders;

  public SimpleFilterLineComp( SimpleFilterLine sfl,
                   TabDefinitionBlock tdb,
                   SimpleFilterWindow sfw )
  {
    // create copy of this tabdef
    this.tabdef = tdb.createEmptyFieldsTabDefCopy();
    // we have to copy fields to create different felds
    this.sfw = sfw;
    
    nameList = sfw.getNameList();
    idList = sfw.getIdList();
    fieldOrder = sfw.getFieldOrder();

    // idList belongs to the window and is shared, so this proc is removed in doRootRemove.
    idList.addChangeProc( changeOrder );

    // Each field definition is copied into the private tabdef, with the edit length capped at 28.
    // EDILEN is checked when present, otherwise LEN is. For example, a field with LEN 40 and no
    // EDILEN gets EDILEN 28, while LEN 20 is left as it is.
    ReadOnlyArray f = tdb.getAllTableFields();
    for ( int i = 0 ; i < f.getSize() ; i++ )
    {
      // ugly hack - limit edit length of fields to 28
      ConfigTableLine line =
        tdb.getTableLine( f.getString( i ) );
      Record rec = new Record( line.getColumns() );
      boolean dimin = false;
      ConfigTableFieldEDILEN oldel = (ConfigTableFieldEDILEN)
            rec.get( "EDILEN" );
      if ( oldel == null )
      {
        ConfigTableFieldLEN len = ( ConfigTableFieldLEN )
              rec.get( "LEN" );
        if ( len.getValue() > 28 )
          dimin = true;
      }
      else
      {
        if ( oldel.getValue() > 28 )
          dimin = true;
      }
      if ( dimin )
      {
        ConfigTableFieldEDILEN el = new ConfigTableFieldEDILEN();
        el.readDefinition( new BasicTokenizer( "28" ) );
        rec.put( "EDILEN", el );
      }
      tabdef.appendField( new ConfigTableLine( rec ) );
    }
    operatorList =
      sfw.getSettings().operators;

    this.sfl = sfl;

    // run rebuild when all is ready
    isRebuild = false;
    // The body is built at once. isRebuild is cleared first so that postRebuild can queue
    // value-editor rebuilds later.
    _rebuildComp();
  }

  /**
   * Rebinds the row to another line and rebuilds the whole body from that line.
   */
  public void loadSimpleFilterLine( SimpleFilterLine sfl )
  {
    this.sfl = sfl;
    _rebuildComp();
  }

  private String getFieldId( int pos )
  {
    // A position of -1 means no field is selected and maps to a null id.
    if ( pos == -1 ) return null;
    return
      idList.getArray().getString( pos );
  }
  
  /**
   * Resolves a list position to the table line's id, which is the key of the one-entry record
   * exchanged with the value editor.
   */
  private String getTabFieldId( int pos ) 
  {
    return sfw.getTabFieldsManager().
      getTableLine( getFieldId( pos ) ).getId();
  }

  /**
   * A line with no field maps to position 0, so a new line starts with the first listed field
   * selected.
   */
  private int getFieldPos( String fieldId )
  {
    if ( fieldId == null )
      return 0;

    return idList.getArray().find( fieldId );
  }

  /**
   * Fills a temporary line and copies it with load, so the SimpleFilterLine object itself stays
   * the same. Unset field, operator and rightType default to -1, and show defaults to 1.
   */
  public void saveSimpleFilterLine()
  {
    // wczytaj z params do sfl
    SimpleFilterLine sflp = new SimpleFilterLine(
        getFieldId( fieldIdParam.getInt( -1 ) ),
        operTypeParam.getInt( -1 ),
        getValue(),
        rightTypeParam.getInt( -1 ),
        nameParam.getString(),
        showParam.getInt( 1 ) );
    sfl.load( sflp );
  }

  /**
   * Saves the current state first, so the queued rebuild reads the newly chosen field id from sfl.
   */
  public void postRebuild()
  {
    if ( isRebuild ) return;

    // save conductor settings to sfl
    SimpleFilterLine sflp = new SimpleFilterLine(
        getFieldId( fieldIdParam.getInt( -1 ) ),
        operTypeParam.getInt( -1 ),
        getValue(),
        rightTypeParam.getInt( -1 ),
        nameParam.getString(),
        showParam.getInt( 1 ) );
    sfl.load( sflp );

    isRebuild = true;
    Application.app.getProcQueue().postProc(
        new MethodProc( this, "_rebuildValueComp" ) );
  }

  /**
   * Uses the field id saved by postRebuild. rebuildProc is reattached only when the conductor is
   * rooted, and clearing isRebuild at the end allows the next rebuild to be queued.
   */
  public void _rebuildValueComp()
  {
    if ( fieldIdParam != null && hasRoot() )
    {
      rightTypeParam.removeChangeProc( rebuildProc );
      fieldIdParam.removeChangeProc( rebuildProc );
    }

    if ( editConductor.hasControl() )
      editConductor.removeControl();

    valueComp = sfw.getTabFieldsManager().createFieldControl(
        sfl.getFieldId(),
        this );
    editConductor.setFieldControl( valueComp );

    if ( hasRoot() )
    {
      rightTypeParam.addChangeProc( rebuildProc );
      fieldIdParam.addChangeProc( rebuildProc );
    }

    isRebuild = false;
  }

  public void _rebuildComp()
  {
    // The previous body is discarded before a new one is built.
    if ( this.getConductorBody() != null )
      removeConductorBody();

    // Each rebuild gets fresh Params. rebuildProc is attached to them by doRootSet, or below when
    // the row is already rooted.
    fieldIdParam = new Param();
    rightTypeParam = new Param();
    operTypeParam = new Param();
    nameParam = new Param();
    showParam = new Param();
    
    // register change proc here also, to react on changing order
    fieldIdParam.addChangeProc( changeSelection );

    // changeSelection is attached before these sets and changeNameField after them, so loading the
    // saved values does not replace the saved name with a generated one.
    fieldIdParam.set( getFieldPos( sfl.getFieldId() ) );
    rightTypeParam.set( sfl.getRightType() );
    operTypeParam.set( sfl.getOperType() );
    nameParam.set( sfl.getName() );
    showParam.set( sfl.getShow() );

    // update name field when field or operator changes
    fieldIdParam.addChangeProc( changeNameField );
    operTypeParam.addChangeProc( changeNameField );

    if ( hasRoot() )
    {
      rightTypeParam.addChangeProc( rebuildProc );
      fieldIdParam.addChangeProc( rebuildProc );
    }

    SerialPanel serial = new SerialPanel( SerialPanel.VERT );
    serial.setGap( new Dimension( 2, 2 ) );
    {
      SerialPanel sp1 = new SerialPanel( SerialPanel.VERT );
      KeyShortcutPanel ksp1 = new KeyShortcutPanel();
      // The list shows a copy of nameList in its current order, and its selection is the position
      // held in fieldIdParam.
      FinalArray farr = new
          FinalArray( nameList.getArray() );
      listOrders = new List(
          farr, 30, 1, fieldIdParam );
      ksp1.setChild( listOrders );
      ksp1.add( SELECT_KEY_SHORTCUT, selectFieldProc );
      sp1.add( new BubbleHelp( ksp1,
            Application.app.translate( "QLINE",
              "Lista p\u00f3l tabeli" ), BubbleHelp.TIME_SHOWUP ) );
      sp1.add( new SignButton( new Action( selectFieldProc, true ), 0 ) );
      serial.add( new Panel3d( sp1, Graph3d.LOWERED_PANEL ) );
    }
    {
      SerialPanel sp2 = new SerialPanel( SerialPanel.VERT );
      KeyShortcutPanel ksp2 = new KeyShortcutPanel();
      ksp2.setChild( new List( operatorList, 16, 1,
            operTypeParam ) );
      ksp2.add( SELECT_KEY_SHORTCUT, selectOperatorProc );

      sp2.add( new BubbleHelp( ksp2,
            Application.app.translate( "QLINE",
              "Operator relacji" ), BubbleHelp.TIME_SHOWUP ) );
      sp2.add( new SignButton( new Action( selectOperatorProc, true ), 0 ) );
      serial.add( new Panel3d( sp2, Graph3d.LOWERED_PANEL ) );
    }

    // name of or condition
    if ( sfw.getSettings().fieldDesc )
    {
      SerialPanel sp0 = new SerialPanel( SerialPanel.VERT );
      Component c = new StringEdit( nameParam, 50, 20 );
      sp0.add( new BubbleHelp( c, Application.app.translate( "QLINE",
            "Nazwa pola warunku" ), BubbleHelp.TIME_SHOWUP ) );
      sp0.add( new Label( " " ) ); // sign it's end
      serial.add( new Panel3d( sp0, Graph3d.LOWERED_PANEL ) );
    }

    // inserting record edittab 
    editConductor = new SimpleFilterValueConductor();

    serial.add( new Panel3d( editConductor, Graph3d.LOWERED_PANEL ) );

    // potrzeba danych do kontrolek
    valueComp =
      sfw.getTabFieldsManager().createFieldControl(
        getFieldId( fieldIdParam.getInt( -1 ) ),
        this );

    editConductor.setFieldControl(
        new BubbleHelp( valueComp, Application.app.translate( "QLINE",
          "Warto\u015b\u0107 odniesienia dla pola tabeli" ), BubbleHelp.TIME_SHOWUP ) );

    setConductorBody( serial );
    serial.setBackgroundColor( Win.CONTROL_AREA_COLOR );

    if ( sfw.getSettings().fieldDesc )
    {
      SerialPanel sp0 = new SerialPanel( SerialPanel.VERT );
      Component c = new Checkbox( showParam );
      sp0.add( new BubbleHelp( c, Application.app.translate( "QLINE",
            "Pokazuj to pole w formularzu filtru" ), BubbleHelp.TIME_SHOWUP ) );
      sp0.add( new Label( " " ) ); // to sign it end
      serial.add( new Panel3d( sp0, Graph3d.LOWERED_PANEL ) );
    }
    
    // When the line has no saved name, sets it to "<field name> [<operator>]". For example, field
    // "Price" with operator ">" gives "Price [>]".
    String savedName = nameParam.getString();
    if ( savedName == null || savedName.length() == 0 )
      nameParam.set( nameList.getArray().get(
            fieldIdParam.getInt() )
            + " [" + operatorList.get( operTypeParam.getInt() ) + "]" );

    // Seeds the editor with the line's saved value, in a record keyed by the tab field id.
    String fieldId = getTabFieldId( fieldIdParam.getInt( -1 ) );
    Record r = Record.createOneElementRecord( fieldId, sfl.getValue() );
    sfw.getTabFieldsManager().
      getRecordEditParamsManager( valueComp ).
      setRecord( r );
  }

  /**
   * A result of -1 means the window was closed without a choice, so the selection is kept.
   */
  public void doSelectField()
  {
    ListWithOrders lw = new ListWithOrders(
        nameList, idList, 
        fieldIdParam.getInt(), fieldOrder );
    lw.setTitle( Application.app.translate( "QLINE", "Wybierz pole" ) );
    lw.runCenter( sfw );
    if ( lw.getResult() != -1 )
      fieldIdParam.set( lw.getResult() );
  }

  /**
   * The chosen position is stored as the operator code.
   */
  public void doSelectOperator()
  {
    ListWindow lw = new ListWindow( operatorList, operTypeParam.getInt() );
    lw.setTitle( Application.app.translate( "QLINE", "Wybierz operator" ) );
    lw.runCenter( sfw );
    if ( lw.getResult() != -1 )
      operTypeParam.set( lw.getResult() );
  }

  /**
   * Attaches the rebuild procs once the row is part of a live tree.
   */
  protected void doRootSet()
  {
    super.doRootSet();
    if ( fieldIdParam != null )
    {
      rightTypeParam.addChangeProc( rebuildProc );
      fieldIdParam.addChangeProc( rebuildProc );
    }
  }

  /**
   * Detaches every proc this row put on the shared idList and on its Params. Only the rebuild
   * procs are reattached by doRootSet.
   */
  protected void doRootRemove()
  {
    if ( fieldIdParam != null )
    {
      rightTypeParam.removeChangeProc( rebuildProc );
      fieldIdParam.removeChangeProc( rebuildProc );
      
      fieldIdParam.removeChangeProc( changeSelection );
      idList.removeChangeProc( changeOrder );
      
      fieldIdParam.removeChangeProc( changeNameField );
      operTypeParam.removeChangeProc( changeNameField );
    }

    super.doRootRemove();
  }

  // // INTERFACE WITH FIELDINFOLISTENER

  public void setCurrentFieldInfo( FieldInfo info )
  {
  }

  // // INTERFACE WITH EDIT CONDUCTOR 

  public Object getValue()
  {
    // Lets the editor write its contents into a fresh record, then picks the entry keyed by the
    // selected field's tab id.
    Record r = new Record();
    sfw.getTabFieldsManager().
      getRecordEditParamsManager( valueComp ).
      writeRecord( r );
    return r.get( getTabFieldId( fieldIdParam.getInt( -1 ) ) );
  }

  /**
   * The reverse of getValue: wraps the value in a one-entry record and loads it into the editor.
   */
  public void setValue( Object value )
  {
    String fieldId = getTabFieldId( fieldIdParam.getInt( -1 ) );
    Record r = Record.createOneElementRecord( fieldId, value );
    sfw.getTabFieldsManager().
      getRecordEditParamsManager( valueComp ).
      setRecord( r );
  }
  
  // // field order
  public void doChangeOrder()
  {
    // change list order
    FinalArray fa = new
      FinalArray( nameList.getArray() );
    // After a reorder the list is rebuilt in the new order and the selection moves to the
    // remembered id's new position. For example, an id moved from position 1 to position 3 makes
    // fieldIdParam 3.
    listOrders.setElements( fa );
    fieldIdParam.set( idList.getArray().find( currentId ) );
  }
  
  /**
   * Runs on every selection change, so currentId always tracks the id that the next reorder must
   * find again.
   */
  public void doChangeSelection()
  {
    // remember id of selected field
    currentId = idList.getArray().get(
        fieldIdParam.getInt() );
  }

  /**
   * Overwrites any name the user typed. Field "Price" with operator ">" gives "Price [>]".
   */
  public void doChangeNameField()
  {
    nameParam.set( nameList.getArray().get(
          fieldIdParam.getInt() )
          + " [" + operatorList.get( operTypeParam.getInt() ) + "]" );
  }
}
