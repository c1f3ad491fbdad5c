/*
 * Shows the selected tree node as a read-only record view and rebuilds that view on each change of
 * the selected parameter. Each rebuild also installs this window's cut and paste handlers on the
 * selected node, which is how the node's menu reaches runCut and runPaste. Cut stores a copy of
 * the subtree on the root after removing the node through the users engine, and paste re-adds that
 * copy under a group.
 */
package qline.user;

import qline.application.Application;
import qline.basics.Date;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.basics.Time;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditWindow;
import qline.scm.BasicConductor;

public class UserInfoWindow extends Window
{
    private Param selected;
    private BasicConductor cond;
    private MethodProc procCut;
    private MethodProc procPaste;

    public UserInfoWindow(Param selected)
    {
        super("UsersManager");
        this.selected = selected;
        addParamProc(selected, new MethodProc(this, "_selectChange"));
        hideTitle();
        cond = new BasicConductor();
        
        procCut=new MethodProc(this,"runCut");
        procPaste=new MethodProc(this,"runPaste");
        
        // Runs once so the view is filled before the panel is attached to the frame.
        _selectChange();
        frame.setChild(cond);
    }


    public void _selectChange()
    {
      
        if (selected.get() == null)
            return;
        UserInfo ui = (UserInfo) selected.get();
        Record r = new Record();
        // A group shows only its number of direct children; a user shows a copy of its record.
        if (ui.isFolder())
        {
            r.put("COUNT", ui.getChildren().getSize());
        } else
        {
            r = new Record(ui.getRecord());
            // Turns the formatted last-login strings back into the day number and long values the
            // view expects.
            r.put("LASTLOGIN_DATE",new Date(ui.getLastLoginDate(),"YYYY.MM.DD").getDayNumber());
            r.put("LASTLOGIN_TIME",new Time(ui.getLastLoginTime(),"hh:mm:ss").toLong());
        }
        if (ui.getFather() != null)
        {
            r.put("FATHERNAME", ui.getFather().getLogin());
        }

        // The old view is removed so that only one record view is attached at a time.
        if (cond.hasChild())
        {
              cond.removeChild();
        }
        RecordEditWindow recEd=Manager.getRecEditConfig(ui.isFolder() ? "GROUP_VIEW" : "USER_VIEW",r,RecordEditWindow.EDIT_STATUS_VIEW,null);
        
        recEd.disable();
        recEd.hideTitle();
        cond.setChild(recEd.getFrame());
        
        ((UserInfo)selected.get()).setProcs(procCut,procPaste);                        
    }
    
    // Dokonuje operacji Ctrl+X.
    public void runCut()
    {
       if(selected.get()==null) return; 
       UserInfo ui=(UserInfo)selected.get();
       ui.getMenuWindow().getFrame().stopModal();
       // The root cannot be cut, though the menu is still closed.
       if(ui.getFather()==null) return;
       UsersEngine ue=Application.app.getUsersEngine();
       int prob=3;
       // The copy is taken before removal so the clipboard keeps the whole subtree.
       UserInfo uiCopy=ui.createCopy();
       boolean removed;
       // removeUser is retried while it fails, counting prob down from 3. A last call that still
       // fails is treated as failure, and then the tree is left untouched.
       for(; !(removed=ue.removeUser(ui)) && prob>0; prob--) {}
       if (!removed)
          {
            Application.app.messageBox(Window.getModalParentFromWindow(this),
                                        Application.app.translate("QLINE","Uwaga"),
                                        Application.app.translate("QLINE","Pr\u00f3ba wyci\u0119cia u\u017cytkownika/grupy nie powiod\u0142a si\u0119"),
                                        MessageWindow.STYLE_OK);
            return;    
          }
          uiCopy.setUserInfoInMemory();
          // Detaching from the father happens only after storage removal succeeded.
          ui.getFather().removeChild(ui);
          ui.getFather().refresh();
          return; 
    }
    
    // Dokonuje operacji Ctrl+V.
    public void runPaste()
    {
      if(selected.get()==null)return;
      UserInfo ui=(UserInfo)selected.get();
      ui.getMenuWindow().getFrame().stopModal();
      UserInfo uiPaste=ui.getUserInfoFromMemory();
      // Paste works only into a group and only when the root holds a cut node; otherwise nothing
      // changes.
      if((uiPaste!=null) && (ui.isFolder()))
         {
           UsersEngine ue=Application.app.getUsersEngine();
           // Setting the father first gives the pasted node the target group's ID as FATHERID
           // before it is stored.
           uiPaste.setFather(ui);
           if(addUser(ue,uiPaste)) ui.addChild(uiPaste);
           // The clipboard is cleared whether or not the add succeeded.
           ui.setClearMemory();
           return;
         }
       return;            
    }
    
    /**
     * Each call to the engine is retried while it fails: prob goes 3, 2, 1, 0, so at most four
     * calls are made before the error message.
     */
    private boolean addUser(UsersEngine ue, UserInfo ui)
    { 
      int prob=3;
      boolean added;
      for(; !(added=ue.addUser(ui)) && prob>0; prob--) {}
      if (!added)
       {
          Application.app.messageBox(Window.getModalParentFromWindow(this),
                                      Application.app.translate("QLINE","B\u0142\u0105d"),
                                      Application.app.translate("QLINE","Nie powiod\u0142o si\u0119 wklejenie u\u017cytkownika/grupy"),
                                      MessageWindow.STYLE_OK);
          return false;    
       } else {
          if(ui.isFolder())
           {
             ReadOnlyArray children=ui.getChildren();  
             boolean ok=true;
             for(int i=0;i<children.getSize();i++)
              {
                UserInfo child=(UserInfo)children.get(i);
                // Children are re-linked to ui before their own add so that FATHERID takes ui's
                // ID; the first failing child stops the walk and returns false.
                child.setFather(ui);
                ok=addUser(ue,child);
                if(!ok) return false;
              } 
           return ok;  
           } else return true;
        }
    }
    
    
}
