/*
 * Keeps an in-memory list of the user and group records from the USERS table and links each record
 * to its parent by father id, forming a tree whose root is a record with a negative father id.
 * initUsersEngine must run first: it patches the ADDLOGIN column of the user edit, insert and view
 * tabs, depending on whether the application names an additional tab, and then loads the list with
 * refreshUsersData. login checks the stored password, then stamps the last login time and date and
 * replaces the cached entry. Each write opens its own transaction; addUser and removeUser also
 * update the cached list, so it stays in step without a reload.
 */
package qline.user;

import java.math.BigInteger;

import qline.application.Application;
import qline.application.ParamsToolkit;
import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.basics.Time;
import qline.config.BaseTabDefBlock;
import qline.config.BasicTokenizer;
import qline.config.ConfigTableFieldEVH;
import qline.config.ConfigTableFieldLOOK;
import qline.config.ConfigTableFieldVIS;
import qline.config.ConfigTableLine;
import qline.config.ConfigTableObject;
import qline.config.TabDefinitionBlock;
import qline.database.BufferedTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;
import qline.win.bricks.Password;

public class UsersEngine
{
  public final static String USERSTABLE = "USERS";

  public final static String DEFAULTSUPERGROUPNAME = "ALL";

  public final static String NAMEFIELD = "NAME";
  public final static String LASTNAMEFIELD = "LASTNAME";
  public final static String FATHERIDFIELD = "FATHERID";
  public final static String FATHERNAME = "FATHERNAME";
  public final static String PASSWORDFIELD = "PASSWORD";
  public final static String OLDPASSWORDFIELD = "OLD_PASS";
  public final static String ISGROUPFIELD = "ISGROUP";
  public final static String LOGINFIELD = "QLOGIN";
  public final static String IDFIELD = "ID";
  public final static String LASTLOGINTIMEFIELD = "LASTLOGIN_TIME";
  public final static String LASTLOGINDATEFIELD = "LASTLOGIN_DATE";
  public final static String PASS_EXPIRED = "PASS_EXPIRED";
  public final static String DAYS_EXPIRED = "DAYS_EXPIRED";
  public final static String DATE_PASS_CHANGE = "DATE_PASS_CHANGE";
  public final static String DATE_EXPIRED = "DATE_EXPIRED";
  public final static String LEFT_LOGIN = "LEFT_LOGIN";


  public final static String DATAIDFIELD = "DATAID";

  public final static String ADDINTFIELD = "ADDINT";

  public final static String ADDINFOFIELD = "ADDINFO";
  public final static String ADDLOGINFIELD = "ADDLOGIN";

  /**
   * Read from the additional table's record, not from USERS; it shares the QLOGIN column name with
   * LOGINFIELD.
   */
  public final static String FOREIGNLOGINFIELD = "QLOGIN";

  public final static String FATHERORDER = "FATHERID";
  public final static String IDORDER = "ID";

  public final static String NO_LOGIN_USERNAME = "NOUSER";
  public final static String TRYLOGIN_TRY = "TRY_LOGIN";
  public final static String TRYLOGIN_BLOCK = "BLOCK_LOGIN";

  /**
   * Flat list of every loaded record, groups and users alike, in read order; it is null until
   * refreshUsersData first runs, and getSuperUser relies on that.
   */
  private Array users;
  /**
   * Root of the tree: a record whose father id is negative; if there are several, the last one
   * read wins.
   */
  private UserInfo mainuser;
  /**
   * Tab name of the optional additional user table; null switches off both the column patching and
   * the additional login lookup.
   */
  private String addTabName;

  public void initUsersEngine()
  {
    this.addTabName = Application.app.getUserAdditionalTab();
    if(addTabName != null)
    {
      // Each definition is prefix, tab name and suffix joined, for example VocCopy( + tab +
      // ,QLOGIN,Record(DATAID=ID)); the insert tab gets only the handler and the view tab only the
      // lookup.
      updateTabEVHField("USER_EDIT", "VocCopy(", ",QLOGIN,Record(DATAID=ID))");
      updateTabLOOKField("USER_EDIT", "LookCopy(", ",DATAID,ID,Record(ADDLOGIN=QLOGIN))");
      updateTabEVHField("USER_INSERT", "VocCopy(", ",QLOGIN,Record(DATAID=ID))");
      updateTabLOOKField("USER_VIEW", "LookCopy(", ",DATAID,ID,Record(ADDLOGIN=QLOGIN))");
    }
    else
    {
      setReadOnlyField("USER_EDIT");
      setReadOnlyField("USER_INSERT");
      setReadOnlyField("USER_VIEW");
    }
    refreshUsersData();
  }

  private void updateTabEVHField(String tabName, String prefix, String suffix)
  {
    ConfigTableFieldEVH ctfe = new ConfigTableFieldEVH();
    updateTabField(tabName, prefix, suffix, ctfe, "EVH", true);
  }

  private void updateTabLOOKField(String tabName, String prefix, String suffix)
  {
    ConfigTableFieldLOOK ctfl = new ConfigTableFieldLOOK();
    updateTabField(tabName, prefix, suffix, ctfl, "LOOK", true);
  }

  private void setReadOnlyField(String tabName)
  {
    ConfigTableFieldVIS ctfe = new ConfigTableFieldVIS();
    updateTabField(tabName, "SHOW", "", ctfe, "VIS", false);
  }

  /**
   * Parses the built text into cto, verifies it against the config holder and the tab's
   * definition, then stores it under the given column of the tab's ADDLOGIN line. Without hasInfix
   * the text is only prefix and suffix, so setReadOnlyField parses SHOW.
   */
  private void updateTabField(String tabName, String prefix, String suffix, ConfigTableObject cto, String column, boolean hasInfix)
  {
    String infix = hasInfix ? addTabName : "";
    cto.readDefinition(new BasicTokenizer(prefix + infix + suffix));
    cto.reverify(Application.app.getConfigHolder(), Application.app.getTabDefinitionBlock(tabName));
    TabDefinitionBlock tabDef = Application.app.getTabDefinitionBlock(tabName);
    ConfigTableLine ctl = tabDef.getTableLine(ADDLOGINFIELD);
    ctl.putColumn(column, cto);
  }

  /**
   * The login is upper-cased before matching, so only logins stored in upper case can match; if
   * several records share it, the last one wins. The stored password must be a decimal number,
   * because it is parsed as a BigInteger for Password to compare with the typed text.
   */
  public boolean login(String name, Param passwd)
  {
    name = name.toUpperCase();
    UserInfo user;
    int pos = 0;
    // an unknown login falls back to the super user
    user = getSuperUser();
    for(int i = 0; i < users.getSize(); i++)
    {
      if(((UserInfo) users.get(i)).getLogin().equals(name))
      {
        user = (UserInfo) users.get(i);
        pos = i;
      }
    }
    Object pass = user.getPassword();
    // a blocked account is refused until BLOCK_LOGIN is cleared in the user's record
    if(pass == null || pass.equals("") || user.getRecord().getInt(TRYLOGIN_BLOCK, 0) == 1) return false;
    Password p = new Password(new BigInteger(pass.toString()));
    if(p.compare(passwd.getString()))
    {
      // The current user is set before the stamp is written, so it remains set even if the update
      // below fails and false is returned.
      Application.app.setUser(user);

      Transaction trans = null;
      Table t = null;
      try
      {
        BaseTabDefBlock block = Application.app.getBaseTabDefBlock(USERSTABLE);
        trans = block.getBaseNode().createTransaction();
        t = trans.openTable(USERSTABLE,"ID");
        t.setFirst();
        if(!t.search(new Long(user.getId())))
        {
          Application.app.messageBox(null,Application.app.translate("QLINE","Wewn\u0119trzny b\u0142\u0105d logowania"), Application.app.translate("QLINE","Skontaktuj si\u0119 z autorami programu"), MessageWindow.STYLE_OK);
          return false;
        }
        Record r = new Record(t.get());
        r.put(LASTLOGINTIMEFIELD, Time.getCurrentDST().toLong());
        r.put(LASTLOGINDATEFIELD, Date.getCurrent().getDayNumber());
        t.modify(r);
        // The cache entry at pos is replaced by a UserInfo built from the stamped record; pos is
        // the matched index, or 0 when the super user was used.
        user = new UserInfo(r.makeFinal());
        users.put(pos, user);
        // Disposed and nulled before accepting, so the finally block does not dispose it a second
        // time.
        t.dispose();
        t = null;
        trans.acceptTransaction();
        return true;
      }
      catch(Exception e)
      {
        e.printStackTrace();
        Application.app.messageBox(null, Application.app.translate("QLINE","Logowanie wstrzymane"), Application.app.translate("QLINE","Spr\u00f3buj jeszcze raz."), MessageWindow.STYLE_OK);
        return false;
      }
      finally
      {
        if(t != null) t.dispose();
        if(trans != null) trans.dispose();
      }
    }
    return false;
  }

  /**
   * Rebuilds the list and tree from scratch, so UserInfo objects held from earlier calls are no
   * longer in the list. When an additional tab exists, its base table is opened by ID to fetch
   * each user's foreign login.
   */
  public void refreshUsersData()
  {
    Transaction addtrans = null;
    Table addt = null;
    if(addTabName != null)
    {
      String addBaseName = Application.app.getTabDefinitionBlock(addTabName).getBaseTableName();
      addtrans = Application.app.getBaseTabDefBlock(addBaseName)
          .getBaseNode().createTransaction();
      addt = addtrans.openTable(addBaseName, IDFIELD);
    }
    users = new Array();
    mainuser = null;

    Transaction trans = Application.app.getBaseTabDefBlock(USERSTABLE)
        .getBaseNode().createTransaction();
    Table t = trans.openTable(USERSTABLE, FATHERORDER);
    t = new BufferedTable(t, 50);
    t.setFirst();
    // empty users table: store a default super user and read the table again
    if(!t.isCurrent())
    {
      // addUser appends the default user to users, so it is removed again here before the loop
      // reads that same record back from the table; the read transaction is disposed before
      // addUser opens its own.
      mainuser = new UserInfo();
      t.dispose();
      trans.dispose();
      addUser(mainuser);
      trans = Application.app.getBaseTabDefBlock(USERSTABLE)
          .getBaseNode().createTransaction();
      mainuser = null;
      t = trans.openTable(USERSTABLE, FATHERORDER);
      t.setFirst();
      users.remove(0);
    }
    while(t.isCurrent())
    {
      FinalRecord f = t.get();
      UserInfo u;
      u = new UserInfo(f);
      users.add(u);
      // A child is attached only to parents already in the list, so read order decides the links;
      // the additional login is looked up only for non-root records with a positive additional id.
      if(u.getFatherId() >= 0)
      {
        for(int i = 0; i < users.getSize(); i++)
        {
          UserInfo u2 = (UserInfo) users.get(i);
          if(u2.getId() == u.getFatherId()) u2.addChild(u);
        }
        if(addTabName != null)
        {
          if(u.getAdditionalId() > 0 && addt.search(new Long(u.getAdditionalId())))
          {
            u.setAdditionalLogin(addt.get().getString(FOREIGNLOGINFIELD));
          }
        }
      }
      else
      {
        mainuser = u;
      }
      t.next();
    }
    t.dispose();
    trans.dispose();
    if(addTabName != null)
    {
      addt.dispose();
      addtrans.dispose();
    }
  }

  /**
   * Takes a fresh id from the table's newRecord and writes it into both the stored copy and the
   * user object; the user is appended to the cache only after the transaction is accepted, and on
   * an exception false is returned with the cache unchanged.
   */
  public boolean addUser(UserInfo user)
  {
    Transaction trans = Application.app.getBaseTabDefBlock(USERSTABLE)
        .getBaseNode().createTransaction();

    try
    {
      Table t = trans.openTable(USERSTABLE, FATHERORDER);
      Record r = new Record(user.getRecord());
      long id = t.newRecord().getLong(IDFIELD);
      r.put(IDFIELD, id);
      user.setId(id);
      t.add(r);
      t.dispose();
      trans.acceptTransaction();
      trans.dispose();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return false;
    }
    users.add(user);
    return true;
  }

  /**
   * Depth first: each child subtree is deleted before the node itself, always taking the first
   * child because every pass removes it from the children list. The first failing child stops the
   * walk with false, and deletions already accepted remain. Example: group G with users A and B
   * removes A, then B, then G.
   */
  public boolean removeUser(UserInfo user)
  {
    int childrenSize = user.getChildren().getSize();
    for(int i = 0; i < childrenSize; i++)
    {
      if(!removeUser((UserInfo) user.getChildren().get(0)))
      {
        return false;
      }
      user.removeChild((UserInfo) user.getChildren().get(0));
    }
    Transaction trans = null;
    try
    {
      trans = Application.app.getBaseTabDefBlock(USERSTABLE).
          getBaseNode().createTransaction();
      Table t = trans.openTable(USERSTABLE,IDFIELD);
      // A missing record is not an error: the parameters for the login are still removed and true
      // is returned.
      if(t.search(new Long(user.getId()))) t.delete();
      t.dispose();
      trans.acceptTransaction();
      ParamsToolkit paramsToolkit = new ParamsToolkit();
      paramsToolkit.removeUser(user.getLogin());
    }
    catch(Exception e)
    {
      return false;
    }
    finally
    {
      if(trans != null) trans.dispose();
    }
    users.remove(user);
    return true;
  }

  /**
   * Loads the data on first use; returns null when no record has a negative father id.
   */
  public UserInfo getSuperUser()
  {
    if(users == null) refreshUsersData();
    return mainuser;
  }

  /**
   * Overwrites the stored record with the user's record but keeps the stored ID value; returns
   * false when no record has that id. The cached list is left as it is.
   */
  public boolean changeUserData(UserInfo user)
  {
    Transaction trans = null;
    Table t = null;
    try
    {
      trans = Application.app.getBaseTabDefBlock(USERSTABLE)
          .getBaseNode().createTransaction();
      t = trans.openTable(USERSTABLE, IDFIELD);

      if(!t.search(new Long(user.getId()))) return false;
      Record n = new Record(user.getRecord());
      n.put(IDFIELD, t.get().get(IDFIELD));
      t.modify(n);
      t.dispose();
      t = null;
      trans.acceptTransaction();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return false;
    }
    finally
    {
      if(t != null) t.dispose();
      if(trans != null) trans.dispose();
    }
    return true;
  }

  /**
   * Exact comparison, without the upper-casing that login applies.
   */
  public boolean isLoginUsed(String l)
  {
    for(int i = 0; i < users.getSize(); i++)
      if(((UserInfo) users.get(i)).getLogin().equals(l)) return true;
    return false;
  }

  /**
   * Counts the non-folder entries in the subtree below userParent, recursing into folders; folders
   * themselves add nothing. Example: user A plus a folder holding users B and C gives 3.
   */
  public int getUserCount(UserInfo userParent)
  {
    int count = 0;
    ReadOnlyArray users = userParent.getChildren();

    UserInfo ui;
    for(int i = 0; i < users.getSize(); i++)
    {
      ui = (UserInfo) users.get(i);
      if(ui.isFolder()) count += getUserCount(ui);
      else count++;
    }
    return count;
  }

  /**
   * True as soon as a non-folder turns up at any depth; a chain of empty folders gives false.
   */
  public boolean isAnyUser(UserInfo userParent)
  {
    boolean user = false;
    ReadOnlyArray users = userParent.getChildren();
    UserInfo ui;
    for(int i = 0; i < users.getSize(); i++)
    {
      ui = (UserInfo) users.get(i);
      if(!ui.isFolder())
      {
        user = true;
        break;
      }
      user |= isAnyUser(ui);
    }
    return user;
  }

  public ReadOnlyArray getUsers()
  {
    return users;
  }

  /**
   * Applies only to the records loaded now, so it has to be repeated after refreshUsersData
   * replaces them.
   */
  public void setMenuServer(RightMenuServer menuServer)
  {
    for(int i = 0; i < users.getSize(); i++)
    {
      ((UserInfo) users.get(i)).setMenuServer(menuServer);
    }
  }
}
