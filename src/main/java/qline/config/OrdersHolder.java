/*
 * Keeps, for each base table and each tab, an index of its configured orders and answers lookups
 * over them by id, by position or by a field prefix. The constructor calls rebuild, which walks
 * both definition holders and freezes one OrdersInfo per table and per tab into two final records.
 * Table queries first map the given name to a raw table id through the application's base tab
 * definitions, while tab queries use the tab name directly. The try methods return null when
 * nothing is found, and their plain counterparts turn that null into a thrown Error.
 */
package qline.config;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;

public class OrdersHolder {
  /**
   * Keyed by the raw table id taken from the base-table holder, so getTableOrdersInfo must
   * translate a table name before looking it up.
   */
  private FinalRecord fBaseTablesOrders;
  /**
   * Keyed by each tab definition block's own name, not by the key used to fetch it from the tab
   * holder, so tab lookups must pass that name.
   */
  private FinalRecord fTabsOrders;


  /**
   * Snapshot of one definition block's orders, where fOrderIds is filled in the same order as
   * fOrders, so a position found among the ids is also the position of the order object.
   */
  private static class OrdersInfo {
    private final FinalArray fOrderIds;
    private final FinalArray fOrders;
    private final FinalArray fOrdersSequence;

    public OrdersInfo(TabDefinitionBlock tdb) {
      fOrders = FinalArray.makeFinal(tdb.getTableOrders());
      fOrderIds = createOrderIds(fOrders);
      fOrdersSequence = tdb.getTableOrdersSequence();
    }

    /**
     * Returns the shared empty array for null or empty input; otherwise it collects each order's
     * id in list order.
     */
    private FinalArray createOrderIds(FinalArray orders) {
      Array ids = new Array();
      if (orders == null || orders.getSize() == 0)
        return FinalArray.ZERO;
      for (int i = 0; i < orders.getSize(); ++i) {
        ConfigOrderObject coo = (ConfigOrderObject) orders.get(i);
        ids.add(coo.getId());
      }
      return ids.makeFinal();
    }

    public int getOrderCount() {
      return fOrders.getSize();
    }

    public FinalArray getOrderIds() {
      return fOrderIds;
    }

    public FinalArray getOrders() {
      return fOrders;
    }

    public FinalArray getOrdersSequence() {
      return fOrdersSequence;
    }

    public ConfigOrderObject getConfigOrderObject(int index) {
      return (ConfigOrderObject) getOrders().get(index);
    }

    /**
     * Returns null rather than throwing when the id is absent; the public wrappers decide whether
     * that becomes an Error.
     */
    public ConfigOrderObject getConfigOrderObject(String anOrderId) {
      int pos = fOrderIds.find(anOrderId);
      if (pos == -1) return null;
      return getConfigOrderObject(pos);
    }
  }

  public OrdersHolder(TabBlockHolder tbh, BaseTableHolder btbh) {
    rebuild(tbh, btbh);
  }

  /**
   * Both records are fixed snapshots of the holders' contents at this moment, so later changes to
   * the holders show up only after another call.
   */
  public void rebuild(TabBlockHolder tbh, BaseTableHolder btbh) {
    fBaseTablesOrders = createBaseOrderInfos(btbh);
    fTabsOrders = createOrderInfos(tbh);
  }


  private FinalRecord createOrderInfos(TabBlockHolder tbh) {
    Record ois = new Record();
    ReadOnlyArray ids = tbh.getKeys();
    for (int i = 0; i < ids.getSize(); ++i) {
      TabDefinitionBlock tdb = tbh.getTabDefinitionBlock(ids.getString(i));
      OrdersInfo oi = new OrdersInfo(tdb);
      ois.put(tdb.getName(), oi);
    }
    return ois.makeFinal();
  }

  private FinalRecord createBaseOrderInfos(BaseTableHolder tbh) {
    Record ois = new Record();
    ReadOnlyArray ids = tbh.getBaseTables().getKeys();
    for (int i = 0; i < ids.getSize(); ++i) {
      // Each base table contributes the tab definition block of its table block, stored under the
      // base-table key itself.
      OrdersInfo oi = new OrdersInfo(tbh.getTableBlock(ids.getString(i)).getTabDefinitionBlock());
      ois.put(ids.getString(i), oi);
    }
    return ois.makeFinal();
  }


  /**
   * Yields null when no orders were built for the resolved id; callers other than
   * tryGetTableConfigOrderObject use the result without a check.
   */
  private OrdersInfo getTableOrdersInfo(String aTableName) {
    String rawName = Application.app.getBaseTabDefBlock(aTableName).getTableId();
    return (OrdersInfo) fBaseTablesOrders.get(rawName);
  }

  private OrdersInfo getTabOrdersInfo(String aTabName) {
    return (OrdersInfo) fTabsOrders.get(aTabName);
  }

  public FinalArray getTableOrderIds(String aTableName) {    
    return getTableOrdersInfo(aTableName).getOrderIds();
  }

  public FinalArray getTableOrders(String aTableName) {    
    return getTableOrdersInfo(aTableName).getOrders();
  }

  private FinalArray getTableOrderObjects(String aTableName) {    
    return getTableOrdersInfo(aTableName).getOrders();
  }

  /**
   * Filters in configured order, so index 0 of the result is the first matching order; compare is
   * asked to check aPrefix.getSize() fields of each order.
   */
  public FinalArray getTableOrderIds(String aTableName, ReadOnlyArray aPrefix) {
    OrdersInfo oi = getTableOrdersInfo(aTableName);
    Array res = new Array();
    for (int i = 0; i < oi.getOrderCount(); ++i) {
      ConfigOrderObject coo = oi.getConfigOrderObject(i);
      ReadOnlyArray flds = coo.getFields();
      if (aPrefix.compare(flds, aPrefix.getSize()))
        res.add(coo.getId());
    }
    return res.makeFinal();
  }

  public FinalArray getTableOrders(String aTableName, ReadOnlyArray aPrefix) {
    OrdersInfo oi = getTableOrdersInfo(aTableName);
    Array res = new Array();
    for (int i = 0; i < oi.getOrderCount(); ++i) {
      ConfigOrderObject coo = oi.getConfigOrderObject(i);
      ReadOnlyArray flds = coo.getFields();
      if (aPrefix.compare(flds, aPrefix.getSize()))
        res.add(coo);
    }
    return res.makeFinal();
  }

  /**
   * Separates two failures: a table with no OrdersInfo throws, while an unknown order name only
   * returns null.
   */
  private ConfigOrderObject tryGetTableConfigOrderObject(String aTableName, String anOrderName) {
    OrdersInfo ordinf = getTableOrdersInfo(aTableName);
    if (ordinf == null)
      throw new Error("Brak uporządkowań dla tabeli " + aTableName);
    return ordinf.getConfigOrderObject(anOrderName);
  }

  /**
   * Throws java.lang.Error, which a catch of Exception does not intercept; the same holds for
   * every throwing method in this class.
   */
  public ConfigOrderObject getTableConfigOrderObject(String aTableName, String anOrderName) {
    ConfigOrderObject coo = tryGetTableConfigOrderObject(aTableName, anOrderName);
    if (coo == null)
      throw new Error("Brak uporządkowania " + anOrderName + " w tabeli " + aTableName);
    return coo;
  }

  /**
   * Tries anOrder first as an order id, and if that fails reads it as a list of field names and
   * returns the full fields of the first order matching them as a prefix.
   */
  public FinalArray tryGetTableOrderFields(String aTableName, String anOrder) {
    ConfigOrderObject coo = tryGetTableConfigOrderObject(aTableName, anOrder);
    if (coo != null)
      return coo.getFields().makeFinal();
    Tokenizer tok = new BasicTokenizer(anOrder);
    Array flds = new Array();
    try{
      // Every token before the kind-1 token must be an identifier; any other token raises
      // SyntaxErrorException, and the method then returns null instead of throwing.
      while (tok.getType() != 1) {
        String s = tok.testIdent();
        flds.add(s);
      }
    } catch (SyntaxErrorException e) {
      return null;
    }
    // For example, "A B" parses to [A, B]; if the first order passing the prefix test has fields
    // [A, B, C], the result is [A, B, C], not the parsed list.
    coo = tryGetAnyTableConfigOrderObject(aTableName, flds);
    if (coo == null) return null;
    return coo.getFields().makeFinal();
  }

  public FinalArray getTableOrderFields(String aTableName, String anOrder) {
    ReadOnlyArray flds = tryGetTableOrderFields(aTableName, anOrder);
    if (flds == null)
      throw new Error("Nie mogę utworzyć uporządkowania \"" + anOrder + "\" dla tabeli " + aTableName);
    return flds.makeFinal();
  }

  private boolean hasTableOrder(String aTableName, String anOrderName) {
    if (tryGetTableConfigOrderObject(aTableName, anOrderName)!=null)
      return true;
    return false;
  }

  private ConfigOrderObject tryGetAnyTableConfigOrderObject(String aTableName, ReadOnlyArray aPrefix) {
    ReadOnlyArray ids = getTableOrderIds(aTableName, aPrefix);
    if (ids.getSize() == 0)
      return null;
    OrdersInfo oi = getTableOrdersInfo(aTableName);
    return oi.getConfigOrderObject(ids.getString(0));
  }

  /**
   * Picks the first id in configured order and throws when the table has no orders.
   */
  public String getAnyTableOrderId(String aTableName) {
    ReadOnlyArray ids = getTableOrderIds(aTableName);
    if (ids.getSize() == 0)
      throw new Error ("Brak uporządkowań w tabeli: " + aTableName);
    return ids.getString(0);
  }

  public String getAnyTableOrderId(String aTableName, ReadOnlyArray aPrefix) {
    ConfigOrderObject coo = tryGetAnyTableConfigOrderObject(aTableName, aPrefix);
    if (coo == null)
      throw new Error ("Brak uporządkowania o prefiksie <" + aPrefix + "> w tabeli " + aTableName);
    return coo.getId();
  }

  public FinalArray getTabOrderIds(String aTabName) {
    return getTabOrdersInfo(aTabName).getOrderIds();
  }

  public FinalArray getTabOrders(String aTabName) {
    return getTabOrdersInfo(aTabName).getOrders();
  }

  public FinalArray getTabOrderFields(String aTabName) {
    return getTabOrdersInfo(aTabName).getOrders();
  }

  public String getAnyTabOrderId(String aTabName) {
    ReadOnlyArray ids = getTabOrderIds(aTabName);
    if (ids.getSize() == 0)
      throw new Error ("Brak uporządkowań w TABie: " + aTabName);
    return ids.getString(0);
  }

  public String getAnyTabOrderId(String aTabName, ReadOnlyArray aPrefix) {
    ConfigOrderObject coo = tryGetAnyTabConfigOrderObject(aTabName, aPrefix);
    if (coo == null)
      throw new Error ("Brak uporządkowania o prefiksie <" + aPrefix + "> w TABie " + aTabName);
    return coo.getId();
  }

  private ConfigOrderObject tryGetAnyTabConfigOrderObject(String aTabName, ReadOnlyArray aPrefix) {
    ReadOnlyArray ids = getTabOrderIds(aTabName, aPrefix);
    if (ids.getSize() == 0)
      return null;
    OrdersInfo oi = getTabOrdersInfo(aTabName);
    return oi.getConfigOrderObject(ids.getString(0));
  }

  public FinalArray getTabOrderIds(String aTabName, ReadOnlyArray aPrefix) {
    OrdersInfo oi = getTabOrdersInfo(aTabName);
    Array res = new Array();
    for (int i = 0; i < oi.getOrderCount(); ++i) {
      ConfigOrderObject coo = oi.getConfigOrderObject(i);
      ReadOnlyArray flds = coo.getFields();
      if (aPrefix.compare(flds, aPrefix.getSize()))
        res.add(coo.getId());
    }
    return res.makeFinal();
  }

  public FinalArray getTabOrders(String aTabName, ReadOnlyArray aPrefix) {
    OrdersInfo oi = getTabOrdersInfo(aTabName);
    Array res = new Array();
    for (int i = 0; i < oi.getOrderCount(); ++i) {
      ConfigOrderObject coo = oi.getConfigOrderObject(i);
      ReadOnlyArray flds = coo.getFields();
      if (aPrefix.compare(flds, aPrefix.getSize()))
        res.add(coo);
    }
    return res.makeFinal();
  }

  /**
   * Same two-stage lookup as tryGetTableOrderFields, done against the tab record instead of the
   * base-table record.
   */
  public FinalArray tryGetTabOrderFields(String aTabName, String anOrder) {
    ConfigOrderObject coo = tryGetTabConfigOrderObject(aTabName, anOrder);
    if (coo != null)
      return coo.getFields().makeFinal();
    Tokenizer tok = new BasicTokenizer(anOrder);
    Array flds = new Array();
    try{
      while (tok.getType() != 1) {
        String s = tok.testIdent();
        flds.add(s);
      }
    } catch (SyntaxErrorException e) {
      return null;
    }
    coo = tryGetAnyTabConfigOrderObject(aTabName, flds);
    if (coo == null) return null;
    return coo.getFields().makeFinal();
  }

  private ConfigOrderObject tryGetTabConfigOrderObject(String aTabName, String anOrderName) {
    return getTabOrdersInfo(aTabName).getConfigOrderObject(anOrderName);
  }

  public FinalArray getTabOrderFields(String aTabName, String anOrder) {
    FinalArray flds = tryGetTabOrderFields(aTabName, anOrder);
    if (flds == null)
      throw new Error("Brak uporządkowania \"" + anOrder + "\" w TABie \"" + aTabName + "\"");
    return flds;
  }

  public ConfigOrderObject getTabConfigOrderObject(String aTabName, String anOrderName) {
    ConfigOrderObject coo = tryGetTabConfigOrderObject(aTabName, anOrderName);
    if (coo == null)
      throw new Error("Brak uporządkowania " + anOrderName + " w TABie " + aTabName);
    return coo;
  }

  /**
   * Returns the sequence array taken directly from the tab block when the OrdersInfo was built,
   * not one derived from the orders.
   */
  public FinalArray getTabOrdersSequence(String aTabName) {
    return getTabOrdersInfo(aTabName).getOrdersSequence();
  }

}
