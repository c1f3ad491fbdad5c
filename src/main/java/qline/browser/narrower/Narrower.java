package qline.browser.narrower;

import qline.application.Application;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.OrdersHolder;
import qline.database.Table;

/**
 * Chain of table wrappers. Each narrower holds its child in narrower, and makeTable builds the
 * child's table first, then wraps it.
 */
public abstract class Narrower
{
Narrower narrower;

    public Narrower(){}
        // Tworzy tabelę właściwą na podstawie właściwości przekazanych.
    public abstract Table makeTable(Table t);
        // Zwraca pola, po których jest sortowana tabela, którą używa
        // ten narrower. Traktuje się, że ten, który zwraca wyniki np.
        // po Kwota, a potem sortuje po wzrastającym Id dokumentów ma
        // w rzeczywistości fields=={Kwota,ID}
    public abstract ReadOnlyArray getInternalOrder();
        // Wymuszamy pewne kolumny porządkowania a następnie porządkujemy
        // po tym, jak porządkuje dziecko.
        // Zwraca dodatkową listę pól porządkowania. Tak traktujemy, jak gdyby lista
        // porządkowania dziecka swoje parametry porządkowania poprzedzała nadanymi
    public abstract ReadOnlyArray getNarrowOrder(ReadOnlyArray fields);

    /**
     * By default this is the internal order. SummingNarrower adds its group fields here but not to
     * the internal order.
     */
    public ReadOnlyArray getForcedOrder()
        {
        return getInternalOrder();
        }
    /**
     * Passes the request down to the innermost narrower. A subclass without a child must override
     * this.
     */
    public void setReverse(boolean reverse)
        {
        narrower.setReverse(reverse);
        }
    public ReadOnlyArray getAnyTableOrder(String aTableName)
        {
        return getAnyOrder(aTableName,false);
        }
    public ReadOnlyArray getAnyTabOrder(String aTabName)
        {
        return getAnyOrder(aTabName,true);
        }
    /**
     * Asks the orders config for an order id matching the forced order fields, then returns that
     * order's fields.
     */
    protected ReadOnlyArray getAnyOrder(String name,boolean isTab)
        {
        OrdersHolder ordh=Application.app.getConfigHolder().getOrdersHolder();
        ReadOnlyArray iofs=getForcedOrder();
        return isTab ? ordh.getTabOrderFields(name,ordh.getAnyTabOrderId(name,iofs))
            : ordh.getTableOrderFields(name,ordh.getAnyTableOrderId(name,iofs));
        }
    public ReadOnlyArray getTableOrders(String aTableName)
        {
        return getOrders(aTableName,false);
        }
    public ReadOnlyArray getTabOrders(String aTabName)
        {
        return getOrders(aTabName,true);
        }
    /**
     * Both variants look up the configured orders that fit the forced order fields.
     */
    protected ReadOnlyArray getOrders(String name,boolean isTab)
        {
        OrdersHolder ordh=Application.app.getConfigHolder().getOrdersHolder();
        ReadOnlyArray fields=getForcedOrder();
        return isTab ? ordh.getTabOrders(name,fields)
            : ordh.getTableOrders(name,fields);
        }
    /**
     * Public entry point for the whole chain's needed fields.
     */
    public FinalArray getTotalNeededFields()
        {
        return getNeededFields();
        }
        // Zwraca pola potrzebne temu narrowerowi i jego dziecku.
    protected abstract FinalArray getNeededFields();

    /**
     * Union of two field lists with duplicates dropped through Record keys; {A,B} and {B,C} give
     * A, B and C once each. Returns null if either list is null, and that null passes up the
     * chain.
     */
    public static FinalArray sumFields(FinalArray a,FinalArray b)
        {
        if(a==null || b==null)
            return null;
        Record r=new Record();
        for(int i=0;i<a.getSize();i++)
            r.put(a.getString(i),null);
        for(int i=0;i<b.getSize();i++)
            r.put(b.getString(i),null);
        return r.getFields();
        }
}
