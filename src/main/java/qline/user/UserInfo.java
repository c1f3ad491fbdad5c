/*
 * Models one node of the user tree, either a group or a single user, with its data held in a field
 * record and its sub-nodes in a child array. The root, found by walking father links, owns the
 * shared state: the cut node, the copied local params, the copied rights, and the window used for
 * menus. Group-level operations on params and rights recurse down to leaf users, so only users
 * touch the params store or the rights table. The run* menu actions read the menu window that
 * rightClick stored, and they end by stopping its frame's modal loop, so they need a prior
 * right-click on this node.
 */
package qline.user;

import qline.application.Application;
import qline.application.ParamsEngineFile;
import qline.application.ParamsToolkit;
import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Time;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.qtenberg.QtTreeElement;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.Canvas;
import qline.scm.Point;
import qline.win.bricks.QImage;

/**
 * Obiekt użytkownika w drzewie użytkowników.
 */

public class UserInfo implements QtTreeElement
{
    /**
     * Direct sub-nodes only; deeper levels are reached through each child's own array.
     */
    private Array children;
    /**
     * True for groups; both constructors keep it in step with ISGROUP, where 0 marks a group.
     */
    private boolean isGroup;
    /**
     * Backing record for every getter and setter; missing fields fall back to the defaults given
     * at each read.
     */
    private Record r;
    private Runnable refresh;
    private UserInfo father;
    /**
     * Set only by rightClick; the run* actions use it to find their modal parent and the frame to
     * close.
     */
    private Window menuWindow=null;

    /**
     * Read through getParentWindow only on the root, so setting it on an inner node has no effect
     * on menus.
     */
    private Window parent=null;
    // Pamięć do operacji Ctrl+X Ctrl+V.
    private UserInfo cutUser=null;
    /**
     * Root-only slots, filled by runCopyParams and runCopyRights and read by the paste actions
     * through getSuperFather.
     */
    private ReadOnlyRecord userParamsCopy=null;
    private ReadOnlyRecord userRightsCopy=null;
    /**
     * Installed by UserInfoWindow on each selection; runCut and runPaste call them without a null
     * check.
     */
    private MethodProc procCut;
    private MethodProc procPaste;

    /**
     * Builds a default root group: ID 0, FATHERID -1, login "ALL", and ISGROUP 0, which the
     * FinalRecord constructor also reads as a group.
     */
    public UserInfo()
    {
        children = new Array();
        r = new Record();
        r.addField("FATHERID");
        r.put("FATHERID", -1);
        r.addField("ID");
        r.put("ID", 0);
        r.addField("ISGROUP");
        r.put("ISGROUP", 0);
        r.addField("QLOGIN");
        r.put("QLOGIN", "ALL");
        isGroup = true;
    }
    
    public void setProcs(MethodProc procCut, MethodProc procPaste)
    {
      this.procCut = procCut;
      this.procPaste = procPaste;
    }


    /**
     * Copies the father's current ID into FATHERID, so the father's ID must be final before this
     * call; a later change of that ID is not mirrored here.
     */
    public void setFather(UserInfo f)
    {
        father = f;
        r.put("FATHERID", f.getId());
    }

    public UserInfo getFather()
    {
        return father;
    }

    public void setFirstName(String s)
    {
        r.put("NAME", s);
    }

    public void setLastName(String s)
    {
        r.put("LASTNAME", s);
    }

    public void setLogin(String s)
    {
        r.put("QLOGIN", s);
    }
    
    public void setAdditionalData(ReadOnlyRecord rec) 
    {
      r.put("DATAID", rec.get("DATAID"));
      r.put("ADDINT", rec.get("ADDINT"));    
      r.put("ADDINFO", rec.get("ADDINFO"));
    }
    
    public void setTryLogin(ReadOnlyRecord rec) 
    {
      r.put("TRY_LOGIN", rec.get("TRY_LOGIN"));
      r.put("BLOCK_LOGIN", rec.get("BLOCK_LOGIN"));    
    }

    public void setExpiring(ReadOnlyRecord rec)
    {
      // PASS_EXPIRED defaults to 0 when absent, while the other fields are copied as they are,
      // including missing values.
      r.put("PASS_EXPIRED", rec.getInt("PASS_EXPIRED",0));
      r.put("DAYS_EXPIRED", rec.get("DAYS_EXPIRED"));
      r.put("DATE_PASS_CHANGE", rec.get("DATE_PASS_CHANGE"));
      r.put("DATE_EXPIRED", rec.get("DATE_EXPIRED"));
      r.put("LEFT_LOGIN", rec.get("LEFT_LOGIN"));
    }



    /**
     * Derives DATE_EXPIRED from DAYS_EXPIRED, or 30 when that field is absent: for date 1000 and
     * no DAYS_EXPIRED, DATE_EXPIRED becomes 1030, and LEFT_LOGIN is reset to 5.
     */
    public void setDatePassChange(long date)
    {
        r.put("DATE_PASS_CHANGE", date);
        r.put("DATE_EXPIRED", date + r.getLong("DAYS_EXPIRED",30L));
        r.put("LEFT_LOGIN", 5);
    }

    public void setLeftLogin(int i)
    {
           r.put("LEFT_LOGIN", i);
    }

    public void refresh()
    {
        if (refresh != null)
            refresh.run();
    }

    /**
     * Follows father links recursively up to the node with no father; every shared clipboard
     * lookup passes through here.
     */
    public UserInfo getSuperFather()
    {        
      if (getFather() == null)
            return this;
        else
            return getFather().getSuperFather();
    }

    // Refresh korzystający z nowego drzewa.
    public void refreshChildUser(UserInfo child)
    {
      // Swaps in the given node at the first child position whose ID matches it, using equals; if
      // no child matches, nothing changes.
      for(int i=0;i<children.getSize();i++)
        { 
          UserInfo ui=(UserInfo)children.get(i);
          if(ui.equals(child))
            { 
              children.put(i,child);
              break;
            }
       }
    }
    
    // Porównuję przez ID
    public boolean equals(Object o)
    {
      // Overrides Object.equals, so the arrays of users (UsersEngine.removeUser) find a node
      // reread by refreshUsersData.
      UserInfo ui=(UserInfo)o;
      if(ui.getId()==this.getId()) return true;
      return false;
    }
    
    /**
     * Only the root's value is used, since getParentWindow climbs to the root before returning it.
     */
    public void setParent(Window parent) {this.parent=parent;}
    
    private Window getParentWindow()
    {
      if (getFather() == null)
            return parent;
        else
            return getFather().getParentWindow();
    }
    
    /**
     * The cut node is kept on the root, so any node of the same tree sees and clears the same
     * value.
     */
    public UserInfo getUserInfoFromMemory(){return getSuperFather().cutUser;}
    private void setUserInfoMem(UserInfo ui){cutUser=ui;}
    public void setUserInfoInMemory(){getSuperFather().setUserInfoMem(this);}
    public void setClearMemory() {getSuperFather().setUserInfoMem(null);}

    // Kopiowanie parametrów
    public boolean isParamsToCopy(){if(getSuperFather().userParamsCopy!=null) return true;return false;}
    public boolean isRightsToCopy(){if(getSuperFather().userRightsCopy!=null) return true;return false;}

    public void setRefreshMethod(Runnable r)
    {
        refresh = r;
    }

    /**
     * Copies the given final record into an editable one; ISGROUP 0 means a group, as in the
     * default constructor.
     */
    public UserInfo(FinalRecord f)
    {
        children = new Array();
        r = new Record(f);
        isGroup = f.getInt("ISGROUP") == 0;
    }

    /**
     * setFather runs after the add so the child's FATHERID takes this node's ID; the refresh
     * callback then redraws the tree.
     */
    public void addChild(UserInfo child)
    {
        children.add(child);
        child.setFather(this);
        if (refresh != null)
            refresh.run();
    }

    /**
     * The removed child keeps its father link and FATHERID.
     */
    public void removeChild(UserInfo child)
    {
        children.remove(child);
        if (refresh != null)
            refresh.run();
    }

    public Array getChildren()
    {
        return children;
    }


    public boolean isFolder()
    {
        return isGroup;
    }

    /**
     * Same value as getLogin; the tree shows the login as the node name.
     */
    public String getName()
    {
        return r.getString("QLOGIN");
    }

    public long getId()
    {
        return r.getLong("ID");
    }

    public void setId(long id)
    {
        r.put("ID", id);
    }
    
    public void setPassword(Object p)
    {
      r.put("PASSWORD",p);
    }

    public long getFatherId()
    {
        return r.getLong("FATHERID");
    }

    public ReadOnlyRecord getRecord()
    {
      return r;
    }

    public String getFirstName()
    {
        return r.getString("NAME");
    }

    public String getLastName()
    {
        return r.getString("LASTNAME");
    }
    
    public Object getPassword()
    {
        return r.get("PASSWORD");
    }

    public String getLogin()
    {
        return r.getString("QLOGIN");
    }
    
    long getAdditionalId()
    {
        return r.getLong("DATAID",-1L);
    }

    public String getAdditionalLogin()
    {
        return r.getString("ADDLOGIN","");
    }
    
    void setAdditionalLogin(String s)
    {
        r.put("ADDLOGIN",s);
    }

    /**
     * An absent value becomes 0 before formatting; UserInfoWindow parses this text back with the
     * "hh:mm:ss" pattern.
     */
    public String getLastLoginTime()
    {
      return new Time(r.getLong("LASTLOGIN_TIME",0L)).toString();
    }

    /**
     * An absent value becomes day 0 before formatting; UserInfoWindow parses it back with
     * "YYYY.MM.DD".
     */
    public String getLastLoginDate()
    {
      return new Date(r.getInt("LASTLOGIN_DATE",0)).toString();
    }

    public int getPassExpired(){return r.getInt("PASS_EXPIRED",0);}
    public int getDaysExpired(){return r.getInt("DAYS_EXPIRED",0);}
    public int getDatePassChange(){return r.getInt("DATE_PASS_CHANGE",0);}
    public int getDateExpired(){return r.getInt("DATE_EXPIRED",0);}
    public int getLeftLogin(){return r.getInt("LEFT_LOGIN",0);}



    /**
     * Groups return no icon; each user node gets a fresh image.
     */
    public Canvas getCanvas()
    {
        if(isFolder()) return null;
        return new QImage("pic/user.gif");
    }

    public Object getValue()
    {
        return this;
    }

    /**
     * Without a menu server nothing happens and menuWindow keeps its previous value. The menu
     * opens at a fixed offset in the root's parent window.
     */
    public void rightClick()
    {
        if (menuServer != null) {
            menuWindow = menuServer.getRightMenu(getParentWindow(),this);
            menuWindow.runAtPoint(getParentWindow(),new Point(40,50));
        }

    }
    
    public Window getMenuWindow(){return menuWindow;}
    
    public void runCut(){procCut.run();}
    public void runPaste(){procPaste.run();}

    /**
     * The window opens over the menu window, then the menu's modal loop is stopped.
     */
    public void runExportParams()
    {
      ParamsExportWindow pew=new ParamsExportWindow(this);
      pew.runCenter(Window.getModalParentFromWindow(getMenuWindow()),getMenuWindow());
      getMenuWindow().getFrame().stopModal();
    }
    
    /**
     * A group exports each leaf user below it into the same file, one login at a time.
     */
    void exportParams(String fileName)
    {
      if(isGroup)
       {
        for(int i=0;i<children.getSize();i++) ((UserInfo)children.get(i)).exportParams(fileName);
        return;
       }  
      new ParamsToolkit().exportUser(fileName,getLogin());
    }

    public void runImportParams()
    {
      ParamsImportWindow pew=new ParamsImportWindow(this);
      pew.runCenter(Window.getModalParentFromWindow(getMenuWindow()),getMenuWindow());
      getMenuWindow().getFrame().stopModal();
    }
    
    /**
     * rec is keyed by login: each leaf user takes its own sub-record out of it.
     */
    void importParams(ReadOnlyRecord rec)
    {
      if(isGroup)
       {
        for(int i=0;i<children.getSize();i++) ((UserInfo)children.get(i)).importParams(rec);
        return;
       }
      new ParamsToolkit().putUserParams(getLogin(),rec.getRecord(getLogin()));
    }
    
    public void runRemoveParams()
    {
      removeParams();
      Application.app.messageBox(Window.getModalParentFromWindow(getMenuWindow()),Application.app.translate("QLINE","Eksport"),Application.app.translate("QLINE","Parametry lokalne zosta\u0142y usuni\u0119te"),
                                 MessageWindow.STYLE_OK);
      getMenuWindow().getFrame().stopModal();
    }
 
    /**
     * On a group, every leaf user in the subtree loses its local params.
     */
    void removeParams()
    {
      if(isGroup)
       {
        for(int i=0;i<children.getSize();i++)((UserInfo)children.get(i)).removeParams();
        return;
       }
      new ParamsToolkit().removeUser(getLogin());  
    }

    /**
     * Params and rights are kept in separate slots on the root, so a copy of one kind does not
     * replace the other.
     */
    public void runCopyParams()
    {
        // Reads the params of this node's own login even when it is a group, and replaces any
        // earlier copy on the root.
        ParamsToolkit pt=new ParamsToolkit();
        getSuperFather().userParamsCopy=pt.getUserParams(getLogin());
        getMenuWindow().getFrame().stopModal();
    }

    public void runPasteParams()
    {
      pasteParams(getSuperFather().userParamsCopy);
      Application.app.messageBox(Window.getModalParentFromWindow(getMenuWindow()),Application.app.translate("QLINE","Eksport"),Application.app.translate("QLINE","Parametry lokalne zosta\u0142y wklejone"),
                                 MessageWindow.STYLE_OK);
      getMenuWindow().getFrame().stopModal();
    }
    
    /**
     * The same params record is written to every leaf user in the subtree.
     */
    void pasteParams(ReadOnlyRecord rec)
    {
      if(isGroup)
      {
        for(int i=0;i<children.getSize();i++)((UserInfo)children.get(i)).pasteParams(rec);
        return;
      }
        new ParamsToolkit().putUserParams(getLogin(),rec);
    }


    public UserInfo createCopy()
    {
      return createCopy(this);
    }

    /**
     * Deep-copies the subtree. Each copy gets a new record and fresh child array; children's
     * copies are added straight to the array, so no refresh callback runs.
     */
    private static UserInfo createCopy(UserInfo ui)
    {
        UserInfo copy=new UserInfo(new Record(ui.getRecord()).makeFinal());
        copy.setFather(ui.getFather());
        copy.children = new Array();
        ReadOnlyArray children=ui.getChildren();
        for(int i=0;i<children.getSize();i++)
            copy.children.add(createCopy((UserInfo)children.get(i)));
        return copy;
    }

    public String getBubbleHelp(){return null;}
    
    /**
     * Compares trimmed names from this node up to the root, so it matches this node or any
     * ancestor.
     */
    public boolean isMyFatherOrMe(String userName)
    {
      UserInfo me=this;
      do
      {
        if(me.getName().trim().equals(userName.trim())) return true;
        me=me.getFather();
      } while(me!=null);  
      return false;
    }
    
    private RightMenuServer menuServer;
    
    public void setMenuServer(RightMenuServer menuServer)
    {
      this.menuServer = menuServer;
    }

    
    // ---- Kopiowanie uprawnień --------------------------------------------------
    
    public void runPasteRights()
    {
      pasteRights(getSuperFather().userRightsCopy);
      Application.app.messageBox(Window.getModalParentFromWindow(getMenuWindow()),Application.app.translate("QLINE","Eksport"),Application.app.translate("QLINE","Prawa zosta\u0142y wklejone"),
                                 MessageWindow.STYLE_OK);
      getMenuWindow().getFrame().stopModal();
    }

    /**
     * Groups recurse first; a leaf with no copied rights returns before opening any transaction.
     * Each leaf then writes in its own transaction.
     */
    void pasteRights(ReadOnlyRecord rec)
    {
      new ParamsEngineFile("tablerights.txt");
      if(isGroup)
      {
        for(int i=0;i<children.getSize();i++)((UserInfo)children.get(i)).pasteRights(rec);
        return;
      }      
      if(rec == null)
        return;
      Transaction tr=Application.app.getBaseTabDefBlock("TABLE_RIGHTS_COND").getBaseNode().createTransaction();
      Table t=tr.openTable("TABLE_RIGHTS_COND","ID");
      // Every field of rec is a table name whose value is an array of condition records, the shape
      // runCopyRights builds.
      ReadOnlyArray tabsArr=rec.getFields();

      for(int j=0;j<tabsArr.getSize();j++)
      {
        String tableName=tabsArr.getString(j);
        ReadOnlyArray condArr=rec.getArray(tableName);
        for(int k=0;k<condArr.getSize();k++)
        { 
          // Each copied condition becomes a new row bound to this login and table name.
          Record r=t.newRecord(condArr.getRecord(k));
          r.put("QLOGIN",getLogin());
          r.put("TABNAME",tableName);
          t.add(r);
        }
      }       
      t.dispose();
      tr.acceptTransaction();
      tr.dispose();
    }

    /**
     * Reads this login's rights rows and stores them on the root as table name to array of
     * condition records. Nothing is written, so the transaction is refused.
     */
    public void runCopyRights()
    {

      // Przerzucamy do pamięci wszystkie uprawnienia.
      Record allRec=new Record();
      Transaction tr=Application.app.getBaseTabDefBlock("TABLE_RIGHTS_COND").getBaseNode().createTransaction();
      Table t=tr.openTable("TABLE_RIGHTS_COND","QLOGINTAB");
      // Restricts the table to rows whose QLOGIN is this node's login.
      t=new NarrowTable(t, Record.createOneElementRecord("QLOGIN", getLogin()).makeFinal(), 1);
      t.setFirst();
      String tabName="";
      Array tabArr = null;
      while(t.isCurrent())
         {
          ReadOnlyRecord rec=t.get();
          String name=rec.getString("TABNAME");
          // Robimy tablicę.
          if(!name.equals(tabName))
            {
               tabName=name;
               tabArr=new Array();
               allRec.put(tabName,tabArr);
            }  
          // Only the condition fields are kept; login and table name are supplied again by
          // pasteRights.
          Record r=new Record();
          r.put("CONDTYPE",rec.get("CONDTYPE"));
          r.put("FIELDID",rec.get("FIELDID"));
          r.put("NEGATE",rec.get("NEGATE"));
          r.put("EQU_INT",rec.get("EQU_INT"));
          r.put("FROM_INT",rec.get("FROM_INT"));
          r.put("TO_INT",rec.get("TO_INT"));
          r.put("EQU_DOUBLE",rec.get("EQU_DOUBLE"));
          r.put("FROM_DOUBLE",rec.get("FROM_DOUBLE"));
          r.put("TO_DOUBLE",rec.get("TO_DOUBLE"));
          r.put("EQU_STRING",rec.get("EQU_STRING"));
          r.put("FROM_STRING",rec.get("FROM_STRING"));
          r.put("TO_STRING",rec.get("TO_STRING"));
          tabArr.add(r);
          t.next();
         }
      t.dispose();
      tr.refuseTransaction();
      tr.dispose();
      getSuperFather().userRightsCopy=allRec;
      getMenuWindow().getFrame().stopModal();
    }
}
