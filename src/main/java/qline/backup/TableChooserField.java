/*
 * Two-list chooser for the tables a backup covers: skipped tables are on top, saved ones below,
 * and All, None and Exchange buttons sit between them. Both lists are split from params at
 * construction according to BackupMode, then kept sorted without regard to case. Picking an entry
 * in either list fires its informer param and moves the entry to the other list. Callers read the
 * result through getsavedParam and getskippedParam; params itself is only read here.
 */
package qline.backup;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.SelectionWindow;
import qline.qwindows.engine.Window3d;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.layout.SerialPanel;

public class TableChooserField extends BasicConductor implements FieldControl
{
 
  
  /**
   * Working lists; savedParam and skippedParam are reset to them after every change so that the
   * selection windows show the current contents.
   */
  private Array skipped;
  private Array saved;
  
  private Param informer_saved;
  private Param savedParam;
  
  private Param informer_skipped;
  private Param skippedParam;  
  
  private SelectionWindow sw_skipped;
  private SelectionWindow sw_saved;

  /**
   * Source of BackupMode, tables and allTables; do_all and do_none read allTables again.
   */
  private BackupParam params; 
  

  public TableChooserField(BackupParam params) 
  {
    this.params = params;


 
                                                   // construct list of saved /skipped tabbles 
    if(params.BackupMode.equals("SPECIFIED"))
    {
      // In SPECIFIED mode tables are the ones to save, and any other mode treats them as the ones
      // to skip. Each entry of allTables not found in that list goes to the other list: allTables
      // A,B,C with tables B gives saved B and skipped A,C.
      saved= new Array(params.tables); 
      skipped= new Array();
      
      for(int i=0; i<params.allTables.getSize(); i++) if((saved.find(params.allTables.get(i)))<0) skipped.add(params.allTables.get(i));
    }
    else
    {
      saved= new Array(); 
      skipped= new Array(params.tables);     
      
      for(int i=0; i<params.allTables.getSize(); i++) if((skipped.find(params.allTables.get(i)))<0) saved.add(params.allTables.get(i));      
    }  
   

    // Later moves re-sort only the list that received an entry, since removing an entry keeps the
    // order of the rest.
    saved.sort(new SmplStringComp()); 
    skipped.sort(new SmplStringComp());


    // Each informer receives the entry picked in its selection window; the change procs added
    // below perform the move.
    informer_saved= new Param();
    informer_skipped= new Param();
    
    savedParam= new Param(saved);
    skippedParam= new Param(skipped);
    
    SerialPanel sp = new SerialPanel(SerialPanel.VERT);    
    
                                                      // define panel with skipped tables list
    SerialPanel sp_block_skipped = new SerialPanel(SerialPanel.HORIZ);
    sw_skipped  = new SelectionWindow(informer_skipped, skippedParam);   
    sw_skipped.getPrefSizePanel().defineHeight(250); 
    sp_block_skipped.add(new Window3d(sw_skipped));
 

                                                      // define panel with buttons
    SerialPanel buttons = new SerialPanel(SerialPanel.HORIZ);
    // Empty labels act as spacers around the buttons.
    buttons.add(new Label(""));
    buttons.add(new Label("")); 
    buttons.add(new Label("")); 
    Button all = new Button(new Action(new MethodProc(this,"do_all"), true, Application.app.translate("QLINE","Wszystkie"))); 
    Button none = new Button(new Action(new MethodProc(this,"do_none"), true, Application.app.translate("QLINE","Żadna"))); 
    Button exchange = new Button(new Action(new MethodProc(this,"do_exchange"), true, Application.app.translate("QLINE","Zamień"))); 
    buttons.add(new Label(""));
    buttons.add(all); 
    buttons.add(new Label(""));    
    buttons.add(none);
    buttons.add(new Label(""));  
    buttons.add(exchange);
    
                                                      // define panel with saved tables list
    SerialPanel sp_block_saved = new SerialPanel(SerialPanel.HORIZ);
    sw_saved  = new SelectionWindow(informer_saved, savedParam);   
    sw_saved.getPrefSizePanel().defineHeight(250); 
    sp_block_saved.add(new Window3d(sw_saved));
    
    sp.add(sp_block_skipped);
    sp.add(buttons);
    sp.add(sp_block_saved);
    
    // A pick in the skipped list moves the entry to saved, and a pick in the saved list moves it
    // to skipped.
    informer_skipped.addChangeProc(new MethodProc(this,"do_transfer_save"));
    informer_saved.addChangeProc(new MethodProc(this,"do_transfer_skip"));
    
    setChild(sp);    
  }



  /**
   * The find check ignores a value that is not in skipped. Both params are reset and both windows
   * are told their selections changed, then the saved-side informer is cleared.
   */
  public void do_transfer_save()
  {    
    if(informer_skipped!=null && skipped.find(informer_skipped.getString())>=0)
    {
      saved.add(informer_skipped.getString());
      skipped.remove(informer_skipped.getString());
      saved.sort(new SmplStringComp());
  	  savedParam.set(saved);
      skippedParam.set(skipped);
   
      sw_saved._selectionsChange();
      sw_skipped._selectionsChange();
      informer_saved.set(null);
    }

  }


  /**
   * Mirror of do_transfer_save, moving the picked entry from saved to skipped.
   */
  public void do_transfer_skip()
  {    
    if(informer_saved!=null && saved.find(informer_saved.getString())>=0)
    {
      skipped.add(informer_saved.getString());
      saved.remove(informer_saved.getString());
      skipped.sort(new SmplStringComp());
      skippedParam.set(skipped);
      savedParam.set(saved);
      
      sw_skipped._selectionsChange();
      sw_saved._selectionsChange();
      informer_skipped.set(null);
    }

  }
  
  public void do_all()
  {    
    // All known tables go to saved and none to skipped.
    saved= new Array(params.allTables); 
    skipped= new Array();
    saved.sort(new SmplStringComp());     
    
    savedParam.set(saved);
    skippedParam.set(skipped);
    sw_saved._selectionsChange();
    sw_skipped._selectionsChange();
  }
  
  public void do_none()
  {    
    // All known tables go to skipped and none to saved.
    skipped= new Array(params.allTables); 
    saved= new Array();
    skipped.sort(new SmplStringComp());     
    
    savedParam.set(saved);
    skippedParam.set(skipped);
    sw_saved._selectionsChange();
    sw_skipped._selectionsChange();
  }


  /**
   * Swaps the list references; both are already sorted, so no re-sort is needed.
   */
  public void do_exchange()
  {    
    Array tmp;
    tmp=skipped;
    skipped=saved;
    saved=tmp;
 
    savedParam.set(saved);
    skippedParam.set(skipped);
    sw_saved._selectionsChange();
    sw_skipped._selectionsChange();
  }


  public Param getsavedParam()
  {
    // Holds the saved list as it stands after the latest change.
    return savedParam;
  }
      

  public Param getskippedParam()
  {
    return skippedParam;
  }

  public void setReadOnly(boolean state) {}
  public void setPanelColor(Color c) {}
  public void setBackgroundColor(Color c) {}
  public void setCapital(boolean state) {}
  public void setFCapital(boolean state) {}
  public void setTextColor(Color c) {}
  public void setFont(Font font) {}
  public Rectangle getAbsoluteRectangle() {return null;}
  /**
   * Key focus goes to the skipped list, the top one.
   */
  public void needKeyFocus() {sw_skipped.getFrame().needKeyFocus();}  
  

};
