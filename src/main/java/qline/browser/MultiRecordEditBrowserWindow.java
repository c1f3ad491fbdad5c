/*
 * Shows records of a table as embedded edit forms laid out in a scrollable grid, rather than as
 * plain rows. initBrowser builds the window and grid. newRecordEditControl then creates one
 * buttonless form per record. It wires each field so that, when its startup procedure runs, the
 * field is scrolled into view and the table is positioned on that record. The form is registered
 * with the master edit window through addF10Listener. The master must be set through
 * setMasterRecordEditWindow after initBrowser clears it, and before any form is created. Accepting
 * a form writes it back through the shared transaction. runInsert, runDelete and runF2 keep the
 * grid layout in step with the table's current record.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.action.BrowserActionManager;
import qline.browser.narrower.Narrower;
import qline.browser.triggers.AfterBroAccTransTrigger;
import qline.browser.triggers.AfterInsertTrigger;
import qline.browser.triggers.AfterInsertTriggerResult;
import qline.browser.triggers.BeforeInsertTrigger;
import qline.browser.triggers.BeforeInsertTriggerResult;
import qline.browser.triggers.CreateBrowserTrigger;
import qline.config.RelationDefinitionBlock;
import qline.database.BaseAbortException;
import qline.database.BaseNode;
import qline.database.Table;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;
import qline.recordedit.AutFunTree;
import qline.recordedit.ConfigRecordEditButtons;
import qline.recordedit.EmbeddedRecordEditWindow;
import qline.recordedit.FieldInfo;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.relations.Context;
import qline.scm.BasicConductor;
import qline.scm.BasicKeyPanel;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.conductors.KeyShortcutPanel;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class MultiRecordEditBrowserWindow extends BrowserWindow{
  private Narrower narrower;
  private Transaction trans; 
  /**
   * True only when initBrowser received no transaction; runInsert uses it to decide the doRefresh
   * argument.
   */
  private boolean transBelongsToMe;
  private BaseNode baseNode;//wezel bazy dla tabeli
  protected ScrollPanel scrollPanel; //panel przewijany obejmujacy panel klawiszy z siatka
  protected MultiRecordEditGridComponent gcomp;
  /**
   * Receives the F10 listeners of every embedded form and also serves as the modal parent for
   * child dialogs.
   */
  protected RecordEditWindow masterRecordEditWindow;

   public MultiRecordEditBrowserWindow(Transaction aTrans,RelationDefinitionBlock aTableSource,Context aContext,ReadOnlyRecord aParentRelationRecord)
   {
      super(aTrans, aTableSource, aContext, aParentRelationRecord);
   }
   
  
   /**
    * Must be given a non-null window before newRecordEditControl is called, which dereferences it.
    */
   public void setMasterRecordEditWindow(RecordEditWindow masterRecordEditWindow)
   {
      this.masterRecordEditWindow=masterRecordEditWindow;
      childrenModalParent=masterRecordEditWindow;
   }
  

  protected void initBrowser(BrowserTabDefBlock btdf,Transaction trans,Narrower narrower)
  {
      AutFunTree colorAut=null;      

  // The null check covers a header with no LINE_ATTRIB record, in which case no COLOR function is
  // read.
  ReadOnlyRecord rcmd = btdf.getTabDefinitionBlock().getHeaderRec( ).getRecord( "LINE_ATTRIB" );
  
  if (rcmd!=null)
     colorAut = ( AutFunTree ) rcmd.get( "COLOR", null);
   
   // The context name is the base table name with the suffix $bro.
   setContext(btdf.getBaseTableName()+"$bro");
   
   // Always editable here; readOnlyBrowser later selects view or modify status for the embedded
   // forms.
   readOnlyBrowser=false;
   
   // Clears the master window and modal parent, so the caller must set the master after
   // initialization.
   setMasterRecordEditWindow( null);
   
   this.btdf=btdf;
   this.narrower=narrower;
   
   baseNode=Application.app.getBaseTabDefBlock(btdf.getBaseTableName()).getBaseNode();
   

   // The root set and remove handlers are bound by method name.
   addRootSetProc(new MethodProc(this,"_doRootSet"));    
   addRootRemoveProc(new MethodProc(this,"_doRootRemove")); 


       transBelongsToMe=trans==null;
   this.trans=trans;       

  
    /* ******************************************************************
       Okno.
       Uklad glowny.
    */
    body=new SerialPanel(SerialPanel.VERT);

    /* ******************************************************************
       Siatka.
    */
    GridLayoutForMultiRecordEditBrowser layout=null;
    // The grid component and its layout are built before Grid, which takes both; the layout also
    // gets this window.
    gcomp=new MultiRecordEditGridComponent();
    layout=new GridLayoutForMultiRecordEditBrowser(gcomp,this);
    grid=new Grid(this,propertiesManager,gcomp,layout);
    orderCB=new OrderComponentBar(this);
    actionManager=new BrowserActionManager(btdf, this);
    
    LayoutPanel keySpanel=new SerialPanel(SerialPanel.HORIZ);
    gridPanel=new BasicKeyPanel();
    keys=new KeyShortcutPanel();
    keys.setChild(gridPanel);
    keySpanel.add(keys,SerialPanel.RESIZABLE);
   
    scrollPanel=new ScrollPanel(keySpanel,3,4);
    PrefSizePanel pfsp=new PrefSizePanel(scrollPanel);
        // Only the height is fixed, from the definition's size or else 400 px; the width is left
        // to the panel.
        Dimension dim=btdf.getSize();
        if (dim!=null)
          pfsp.defineHeight(dim.getH());//dajemy mu rozmiar zadeklarowany
        else
          pfsp.defineHeight(400);//rozmiar domyslny

    // The vertical panel holds the scroll area above the vertical-scroll conductor. The horizontal
    // panel places the toolbar and order-bar conductors to the left of it, all inside a lowered 3D
    // frame.
    SerialPanel spv=new SerialPanel(SerialPanel.VERT);
    spv.add(pfsp,SerialPanel.RESIZABLE);
    SerialPanel sph=new SerialPanel(SerialPanel.HORIZ);
    //
    vertScrollConductor=new BasicConductor();
    spv.add(vertScrollConductor);
    toolbarConductor=new BasicConductor();
    sph.add(toolbarConductor);
    orderBarConductor=new BasicConductor();
    sph.add(orderBarConductor);
    
    sph.add(spv,SerialPanel.RESIZABLE);
    prefSizePanel=new PrefSizePanel();
    prefSizePanel.setChild(new Panel3d(sph,Graph3d.LOWERED_TOOLBAR));

   body.add(prefSizePanel,SerialPanel.RESIZABLE);

    // When the properties ask for an order bar, ORDER_CHANGE is routed to the order component and
    // the SEARCH action is disabled.
    if (propertiesManager.getProperties().hasOrderBar()){
      actionManager.setAction("ORDER_CHANGE",new MethodProc(orderCB,"doSelectOrderChange"));
      actionManager.getActionInfo("SEARCH").getAction().setEnabled(false);
    }
    //Enter i dwuklik uruchamiaja akcje VIEW
    if (actionManager.hasAction("VIEW"))
      setEnterAndMouseProc(actionManager.getActionInfo("VIEW").getAction());
     
    frame.setChild(body);
    restoreTitle();  

   // Runs last so the create-browser trigger sees the fully built and titled window.
   CreateBrowserTrigger.trigger.runCreateBrowser(this);   
    
  }

   /**
    * Returns the absolute rectangle of the scroll panel.
    */
   public Rectangle getAbsoluteRectangle()
   {
      return scrollPanel.getAbsoluteRectangle();
   }
  
  
  /**
   * Passes on only the wrapped block's tab definition block, and reports no buttons, so embedded
   * forms have no button row.
   */
  protected class NoButtonsRecordEditTabDefBlock extends RecordEditTabDefBlock
   {
      public NoButtonsRecordEditTabDefBlock(RecordEditTabDefBlock retdb)
      {
         super(retdb.getTabDefinitionBlock());
      }
      
      public ConfigRecordEditButtons getButtons()
      {
         return null;
      }
      
      
   }
  
       /**
        * Bound to one field of one embedded form. It scrolls the scroll panel so that the field's
        * control lies inside the visible area minus safety margins, then searches the table for
        * the form's record ID.
        */
       protected class ScrollPanelFocusAdjusterAndTableSearcher implements Runnable
       {
          ScrollPanel scrpan;
          FieldInfo fi;
          Long recId;
          
          public ScrollPanelFocusAdjusterAndTableSearcher(
             FieldInfo fi,
             ScrollPanel scrpan,
             Long recId
             )
          {
             this.fi=fi;
             this.scrpan=scrpan;
             this.recId=recId;
          }
          
          public static final int ROZMIAR_SCROLL_BAR=16;
          public static final int MARGINES_BEZPIECZENSTWA=20;
          
          public void run()
          {
             Rectangle wglobal=fi.getControl().getAbsoluteRectangle(); 
             Rectangle scrog=scrpan.getAbsoluteRectangle();
             //obszar widoczny bez paska przewijania i marginesow
             Rectangle scrwia=new Rectangle(
               scrog.getLocation().translate(MARGINES_BEZPIECZENSTWA,MARGINES_BEZPIECZENSTWA),
               scrog.getSize().enlarge(-(ROZMIAR_SCROLL_BAR+2*MARGINES_BEZPIECZENSTWA),-(ROZMIAR_SCROLL_BAR+2*MARGINES_BEZPIECZENSTWA))
               );
             
             int translu=0;
             // A positive shift scrolls right when the control's right edge is past the area; the
             // left check then uses the shifted position. For a control at 50..90 and an area from
             // 120, translu becomes -70. When the control is wider than the area, the left edge
             // wins.
             if (wglobal.getX2()>scrwia.getX2())
                translu+=wglobal.getX2()-scrwia.getX2();
             if (translu+wglobal.getX()<scrwia.getX())
                translu+=wglobal.getX()-scrwia.getX();
                
             int translv=0;
             if (wglobal.getY2()>scrwia.getY2())
                translv+=wglobal.getY2()-scrwia.getY2();
             if (translv+wglobal.getY()<scrwia.getY())
                translv+=wglobal.getY()-scrwia.getY();
                             
             // The new scroll top is the current scroll values plus both shifts; a zero shift
             // leaves that axis unchanged.
             scrpan.setScrollTop(new Point(scrpan.getValueX().getValue()+translu,scrpan.getValueY().getValue()+translv));
             
             //search for record
             boolean result=getTable().search(recId);
             if (!result) return;
          }
       }
  
  
   /**
    * Binds acceptRecordEditControl to one form, so that each form registered with the master
    * window is accepted on its own.
    */
   protected class EmbeddedRecordEditAccepter implements Runnable
   {
      RecordEditWindow recEd;
      
      public EmbeddedRecordEditAccepter(
         RecordEditWindow recEd
         )
      {
         this.recEd=recEd;
      }
      
      public void run()
      {
         acceptRecordEditControl(
            recEd
            );
      }
   }
   
   public EmbeddedRecordEditWindow newRecordEditControl(
      ReadOnlyRecord tableRec
      )
   {
      RecordEditTabDefBlock recdef=
       new NoButtonsRecordEditTabDefBlock(
         btdf.getRecordEditBlock(Application.app.getConfigHolder())
         );
      // Lookups are run on this record before it is handed to the form, so looked-up values are
      // shown from the start.
      Record rec=new Record(tableRec);
      recdef.runLookups( rec, Application.app );

      recdef.setParentRelationData(parentRelData);
      final EmbeddedRecordEditWindow recEd=new EmbeddedRecordEditWindow(
         recdef,
         readOnlyBrowser,
         readOnlyBrowser?RecordEditWindow.EDIT_STATUS_VIEW:RecordEditWindow.EDIT_STATUS_MODIFY,
         getChildrenModalParent()
         );
      recEd.hideTitle();
      recEd.getFrame().setInnerWindowBehavior();
       ReadOnlyArray controlArray=recEd.getFieldControlManager().getControlArray();

       for (int i=0;i<controlArray.getSize();i++)
       {
          FieldInfo fi=(FieldInfo) controlArray.get(i);
          // Each field gets its own adjuster carrying the record's ID, which the search in run
          // needs; ID must be a Long in tableRec.
          fi.setStartupProc(new ScrollPanelFocusAdjusterAndTableSearcher(
            fi,
            scrollPanel,
            (Long) tableRec.get("ID") //potrzebne do znalezienia
            ),
            false
            );
          // Left enabled after running, so the scroll and search happen every time the procedure
          // fires, not only the first time.
          fi.setAutoDisableStartupProcAfterRun(false); 
       }
       
       // The form shares the browser's transaction, the same one acceptRecordEditControl opens the
       // table in.
       recEd.setTransaction(trans);
       
      recEd.setRecord(rec);

      masterRecordEditWindow.addF10Listener(new EmbeddedRecordEditAccepter(
         recEd
         ));
      return recEd;
   }
   
   /**
    * Reads the form's result without closing it, then opens the base table on its ID index and
    * searches for the record. It writes back with modify only if the record is found and a common
    * field differs. A record that is not found is skipped silently. The loop body runs once,
    * because finish is set true on entry and never cleared.
    */
   public void acceptRecordEditControl(RecordEditWindow recEd)
   {
         Record paramRecord=null;
         paramRecord=new Record(recEd.getResultWithoutClosingWindow());
        
        boolean finish = false;
        while (!finish){
          finish=true;
          if (paramRecord==null) //"anulowanie"
            break;
          Table tab=null;
          try{
            tab=trans.openTable(   
               tableSource.getTabDefinitionBlock().getBaseTableName(),
               "ID"
               );

            boolean znaleziony=tab.search(paramRecord,1);
            FinalRecord r1=null;
            boolean bylaZmiana=true; 
                        
            if (znaleziony){
              r1=tab.get();
              //sprawdzam dla pol wspolnych
              Array wspolnePola=new Array();
              ReadOnlyArray frec=paramRecord.getFields();
              ReadOnlyArray fr1=r1.getFields();
              for (int i=0;i<frec.getSize();i++){//zbieranie pol wspolnych
                if (fr1.find(frec.get(i))>=0)//sprawdzamy tylko te pola ktore wystepuja w r1 oraz w paramRecord
                  wspolnePola.add(frec.get(i));
              }
              Record r1_obciety=new Record();
              Record record_obciety=new Record();
              r1.copyTo(wspolnePola,r1_obciety,wspolnePola);
              paramRecord.copyTo(wspolnePola,record_obciety,wspolnePola);
              bylaZmiana=!r1_obciety.equals(record_obciety);
            }
            if (znaleziony&&bylaZmiana){
               tab.modify(paramRecord);
            }
         }
           catch(BaseAbortException e)
          {
             // A SEP abort is logged to standard output and then reported to the user with a modal
             // message.
             System.out.println("Sep abort:");
             
             e.printStackTrace(System.out);
             System.out.println("----------------");
             
             sepAbort();
          }          
          finally
          {
             // Disposed in finally, so the table is released after a normal return as well as
             // after an abort.
             if (tab!=null)
                tab.dispose();
          }
         }//while finish
      return;
   }   
   


   /**
    * Stops with a message in demo mode. Otherwise it flushes pending edits, creates a new record
    * and runs the before-insert trigger, which can cancel. It then adds the record, runs the
    * after-insert trigger, refreshes, fires the after-accept trigger with operation 1 and appends
    * the record to the grid.
    */
   public void runInsert()
   {
      //demo version check
      if (Application.app.getCrypt().isDemo(tableSource.getTable()))
      {
         //wersja demonstracyjna ogranicza ilosc pozycji w tabeli
         MessageWindow mw=new MessageWindow(
            Application.app.translate("QLINE","Uwaga"),
            Application.app.translate("QLINE","Program dzia\u0142a w wersji %s z ograniczon\u0105 liczb\u0105 danych",Application.app.getCrypt().getVersion()),
            MessageWindow.STYLE_OK
            );
         mw.runCenter(this);
         return;
      }
      
      flushAll();
      Record record=getTable().newRecord();
            
      boolean finish=true;
      {
      RecordEditTabDefBlock recdef=btdf.getRecordEditBlock(Application.app.getConfigHolder());
      recdef.setParentRelationData(parentRelData);
      BeforeInsertTriggerResult tres=
      BeforeInsertTrigger.trigger.runBeforeInsertRecord(
         trans,
         recdef,
         record,
         childrenModalParent
         );
      // A null trigger result counts as permission to insert.
      if (tres==null||tres.doinsert)
         finish=false;
      }
  

      if(!finish)
      {
         try{//try catch SEP abort
            getTable().add(record);
            AfterInsertTriggerResult ares=
            AfterInsertTrigger.trigger.runAfterInsertRecord(trans,btdf,
            record,childrenModalParent);
            // When the trigger refuses the transaction, record becomes null. doRefresh then gets
            // false, runAfterAccTrans returns early because both records are null, and the grid is
            // left unchanged.
            if (ares!=null&&!ares.acceptTrans)//don't accept transaction
               record=null;

            // The refresh argument is true only when this window owns its transaction and the
            // insert was accepted.
            doRefresh(transBelongsToMe&&record!=null);
            runAfterAccTrans(null,record,1);
            if (record!=null)//insert also to grid...
               ((GridLayoutForMultiRecordEditBrowser)grid.getGridLayout()).addRecord(record,true);
         }
         catch(BaseAbortException ex){
            sepAbort();
            finish=false;
         }
      }
      
   }//runInsert
   
   /**
    * Takes the current record's ID and finds its grid index, then reads the current ID again. The
    * grid entry is removed only when the current ID has changed or no record is current any more
    * (-1). With no current record at the start, it shows a message instead.
    */
   public void runDelete()
   {
      if (getTable().isCurrent()){
         //proste, liczy sie ID
         long recId=((Long)getTable().get().get("ID")).longValue();
         
         int recordIndex/*indeks rekordu w siatce*/=((GridLayoutForMultiRecordEditBrowser)grid.getGridLayout()).findIndexOfRecord(recId);
         long newRecId=-1; 
         if (getTable().isCurrent()){//sprawdzanie czy informacja o delete dotarla do bazy danych
            newRecId=((Long)getTable().get().get("ID")).longValue();
         }
         if (recId!=newRecId){
            ((GridLayoutForMultiRecordEditBrowser)grid.getGridLayout()).deleteRecord(recordIndex);            
         }
      }else{
         sepAbort(Application.app.translate("QLINE","Rekord jest aktualnie modyfikowany na innym stanowisku."));
      }
   }

  /**
   * Passes the current record's ID to the grid layout; with no current record it does nothing.
   */
  public void runF2(){
    if (getTable().isCurrent()){
      //proste, liczy sie ID
      long recId=((Long)getTable().get().get("ID")).longValue();
      ((GridLayoutForMultiRecordEditBrowser)grid.getGridLayout()).runF2(recId);      
    }
  }

    /**
     * Both variants show a modal message centred on the children modal parent, which is the master
     * window once that is set.
     */
    protected void sepAbort(String msg)
  {
  MessageWindow mw=new MessageWindow(msg);    
    mw.runCenter(childrenModalParent);
  }
    
    
   protected void sepAbort()
   {
  MessageWindow mw=new MessageWindow(
    Application.app.translate("QLINE","SEP nie zezwoli\u0142 na wykonanie operacji.")
    );
  mw.runCenter(childrenModalParent);
   }


 /**
 * Uruchamia trigger po zaakceptowaniu transakcji.
 * Nic nie robi, gdy oba rekordy sa null albo gdy dla operacji 2 brak rekordu po zmianie.
 */
   protected void runAfterAccTrans(
      ReadOnlyRecord rbef,
      ReadOnlyRecord raft,
      int oper
      )
   {
   if (rbef==null&&raft==null)
      return;

   if (oper==2&&raft==null)
      return;
    
   // Operation 1 is passed by runInsert; the modal parent is derived from the children modal
   // parent.
   AfterBroAccTransTrigger.trigger.runAfterBroAccTrans(
      oper,
      this,
      rbef,
      raft,
      getModalParentFromWindow( getChildrenModalParent())
      );
   }     
  
  
  }
