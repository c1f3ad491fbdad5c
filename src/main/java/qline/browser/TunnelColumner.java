package qline.browser;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.relations.ParentRelationData;

/**
 * Klasa dziedzicząca aby robić sobie małe zmiany w Columner'rach.
 * <p>
 * Implementuje wszystkie metody Columnera i przekazuje je do zewnętrznego Columnera <nobr><code>c</code>.</nobr>
 */
public abstract class TunnelColumner implements Columner {
	/**
	 * Every call goes to c, so subclasses override only what they change.
	 */
	private Columner c;
	
	/**
	 * @param c zewnętrzny Columner
	 */
	public TunnelColumner(Columner c){
		this.c = c;
	}
	
	public ReadOnlyArray getLookups(boolean withSelection, ParentRelationData parentRelationData) {
		return c.getLookups(withSelection, parentRelationData);
	}
	
	public ReadOnlyArray getAutFuns() {
		return c.getAutFuns();
	}
	
	public ReadOnlyRecord getColumns() {
		return c.getColumns();
	}
}
