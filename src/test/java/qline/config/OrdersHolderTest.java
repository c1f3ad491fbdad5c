package qline.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;

/**
 * Orders of base tables and TABs as the config gives them to browsers and narrowers.
 */
public class OrdersHolderTest {

	/** A base table named apart from its TAB: its orders starting with CODE are found by the table's name. */
	@Test
	public void tableOrdersByPrefixComeFromTheBaseTable() {
		Application app = new Application(true, false, "./");
		app.read_qcons(new Array()); // an empty config
		Config.readDefinitionBlock(new BasicTokenizer("TAB OH_ITEMS_VIEW  BASE = OH_ITEMS  BASETYPE = DEFAULT"
				+ " ORDERS = { ID FIELDS;  ID (ID);  CODE (CODE); }"
				+ " { ID TYPE LEN NAME;  ID INT 8 \"Id\";  CODE STRING 10 \"Kod\"; }"), app.getConfigHolder(), "QLINE");
		app.read_qcons(new Array()); // verified, with the base tables and orders built
		ReadOnlyArray orders = app.getConfigHolder().getOrdersHolder().getTableOrders("OH_ITEMS", Array.createArray("CODE"));
		assertEquals(1, orders.getSize());
		assertEquals("CODE", ((ConfigOrderObject) orders.get(0)).getId());
	}
}
