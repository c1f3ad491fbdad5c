/*
 * Gathers the configuration's block holders in one object. Seven holders are built at construction
 * and handed out by getters, while the base-table and orders holders stay null until
 * createBaseTables and createOrdersHolder run. reverify passes this object first to expansion
 * building and then to each block holder in a fixed order.
 */
package qline.config;

/** MAIN CLASS FOR STORE CONFIGURATION DATA
 */
public
class ConfigHolder
{
    private RelationBlockHolder   rhb  = new RelationBlockHolder();
    private RelationBlockHolder   bhb  = new RelationBlockHolder();
    private EVHBlockHolder        evhb = new EVHBlockHolder();
    private ExtBlockHolder        exth = new ExtBlockHolder();
    private TabBlockHolder        tabh = new TabBlockHolder();
    /**
     * Same holder type as tabh but a separate instance, returned by getMenuHolder.
     */
    private TabBlockHolder        menuh = new TabBlockHolder();
    private ExpansionHolder       exph = new ExpansionHolder();
    /**
     * Null until createBaseTables is called, and it is then built from the tab holder.
     */
    private BaseTableHolder       baseh;
    /**
     * Null until createOrdersHolder is called.
     */
    private OrdersHolder          fOrdersHolder;
    
    public RelationBlockHolder   getRelationHolder() { return rhb; }
    public RelationBlockHolder   getBrowserHolder()  { return bhb; }
    public EVHBlockHolder    getEVHHolder()      { return evhb; }
    public ExtBlockHolder    getExtHolder()      { return exth; }
    public TabBlockHolder    getTabHolder()      { return tabh; }
    public ExpansionHolder   getExpHolder()      { return exph; }
    public TabBlockHolder    getMenuHolder()     { return menuh; }
    
    /** Reverify all blocks or block sets
     */
    public void reverify() {
        // MAKES EXPANSION
        exph.makeExpansions(this);
        rhb   .reverify(this);
        bhb   .reverify(this);
        evhb  .reverify(this);
        exth  .reverify(this);
        tabh  .reverify(this);
        menuh .reverify(this);
    }

    /** Create basic tables
    */
    public void createBaseTables()
    {
        baseh = new BaseTableHolder(tabh);
    }
    public BaseTableHolder getBaseTableHolder() { return baseh; }

    /** Create OrderHolder
    */
    public void createOrdersHolder() {
        // Reads baseh as it stands, so calling this before createBaseTables passes null as the
        // base-table holder.
        fOrdersHolder = new OrdersHolder(tabh, baseh);
    }
    public OrdersHolder getOrdersHolder() { return fOrdersHolder; }

}/* class ConfigHolder */
