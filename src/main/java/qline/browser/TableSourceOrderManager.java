/*
 * Keeps the list of orders a tab can be sorted by and which of them is current. rebuild takes
 * order definitions either from the configured orders holder, in append mode, or from the
 * narrower. It keeps only shown orders, in the configured sequence, and narrows each one's fields.
 * rebuildOrder then picks the current order and its index. Changing the narrower or the append
 * mode rebuilds the lists, and getFullOrder puts the narrower's internal order in front of the
 * current one.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.browser.narrower.Narrower;
import qline.config.ConfigOrderObject;
import qline.config.OrdersHolder;

public class TableSourceOrderManager {

	/**
	 * Null only until rebuildOrder sets it to an element of orders.
	 */
	private ReadOnlyArray      currentOrder;
	private boolean            appendOrder;
	private Narrower           narrower;
	private String             tabName;
	private ReadOnlyArray      orderNames;
	private ReadOnlyArray      orders;
	private int orderIndex;

	public TableSourceOrderManager(String tabName, Narrower narrower) {
		this.narrower = narrower;
		this.tabName = tabName;
		this.appendOrder = false;
		this.currentOrder = null;
		rebuild();
	}

	private TableSourceOrderManager() {
		
	}
	
	/**
	 * The copy shares the same arrays and narrower and is not rebuilt.
	 */
	public TableSourceOrderManager createCopy() {
		TableSourceOrderManager dest = new TableSourceOrderManager();
		
		dest.currentOrder = currentOrder;
		dest.appendOrder = appendOrder;
		dest.narrower = narrower;
		dest.tabName = tabName;
		dest.orderNames = orderNames;
		dest.orders = orders;
		dest.orderIndex = orderIndex;
				
		return dest;
	}

	void setCurrentOrder(ReadOnlyArray order) {
		currentOrder = order;
		rebuildOrder();
	}
	
	public ReadOnlyArray getCurrentOrder() {
		return currentOrder;
	}
	
	/**
	 * For example, internal order [a] and current order [b, c] give [a, b, c].
	 */
	public ReadOnlyArray getFullOrder() {
		Array fields = new Array(narrower.getInternalOrder());
		currentOrder.appendTo(fields);
		return fields;
	}

	public ReadOnlyArray getOrderNames() {
		return orderNames;
	}
	
	public ReadOnlyArray getOrders() {
		return orders;
	}
	
	private void rebuild(){
		final OrdersHolder ordh = Application.app.getConfigHolder().getOrdersHolder();
		final Array tmpOrders = new Array();
		final Array tmpNames = new Array();
		
		if(appendOrder)
			orders = ordh.getTabOrders(tabName);
		else
			orders = narrower.getTabOrders(tabName);
		
		final ReadOnlyArray sequence = ordh.getTabOrdersSequence(tabName);
		// The outer loop follows the configured sequence, so the result has that order. The inner
		// loop stops at the first shown definition with the id, so each id adds at most one entry
		// and ids with no shown definition are dropped. Names and orders stay index-aligned.
		for (int i = 0; i < sequence.getSize(); i++){
			final String ordId = sequence.getString(i);
			for (int j = 0; j < orders.getSize(); j++){
				final ConfigOrderObject coo = (ConfigOrderObject)orders.get(j);
				if(coo.getId().equals(ordId) && coo.isShown()){
					tmpNames.add(coo.getName());
					tmpOrders.add(narrower.getNarrowOrder(coo.getFields()).makeFinal());
					break;
				}
			}
		}
		
		orders = tmpOrders;
		orderNames = tmpNames;
		
		rebuildOrder();
	}
	
	/**
	 * The list is rebuilt here only when it was taken from the narrower, that is outside append
	 * mode.
	 */
	void setNarrower(Narrower narrower) {
		this.narrower = narrower;
		
		if(!appendOrder)
			rebuild();
	}

	public void setAppendOrder(boolean appendOrder) {
		if(this.appendOrder == appendOrder)
			return;
		
		this.appendOrder = appendOrder;
		rebuild();
	}
	
	public boolean getAppendOrder() {
		return appendOrder;
	}
	
	public int getOrderIndex(){
		return orderIndex;
	}
	
	private void rebuildOrder(){
		final OrdersHolder ordh = Application.app.getConfigHolder().getOrdersHolder();
		// An empty list is reported through Basic.error, naming the tab and, outside append mode,
		// the narrower's forced order prefix.
		if(orders.getSize() == 0) {
			if(appendOrder) {
				Basic.error("Brak uporz\u0105dkowania w tabie "+tabName);
			}else {
				Basic.error("Brak uporz\u0105dkowania o prefiksie <"+narrower.getForcedOrder()+"> w tabie "+tabName);
			}
		}
		
		int index = 0;
		// A set current order is kept if it is in the list, otherwise index 0 is used. Without
		// one, each preferred order from the tab definition is narrowed and looked up in turn, and
		// the first match wins; the reset to 0 after each miss leaves 0 when none match.
		if(currentOrder != null){
			index = orders.find(currentOrder);
			if (index == -1)
				index = 0;
		}else{
			final ReadOnlyArray preferedOrders = Application.app.getTabDefinitionBlock(tabName).getPreferredOrders();
			if (preferedOrders != null) {
				for(int i = 0; i < preferedOrders.getSize(); i++){				
					final ReadOnlyArray tmpOrd = narrower.getNarrowOrder(ordh.getTabConfigOrderObject(tabName, preferedOrders.getString(i)).getFields()).makeFinal();
					index = orders.find(tmpOrd);
					if(index != -1)
						break;
					index = 0;
				}	
			}
		}

		currentOrder = orders.getArray(index);
		orderIndex = index;
	}


}
