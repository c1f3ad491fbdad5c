/*
 * Decides by tab definition whether an AfterInsert plugin applies, using the exact tab name, a
 * tab-name prefix or the base table name. Unlike the AfterBroAccTrans selector it has no operation
 * filter.
 */
package qline.browser.triggers;

import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

public class AfterInsertTriggerSelector implements TriggerSelector {

    public static final int SELECTOR_TYPE_TABDEFNAME = 1;
    public static final int SELECTOR_TYPE_TABDEFPREFIX = 2;
    public static final int SELECTOR_TYPE_BASENAME = 3;

    private final String tabDefName;
    private final int type;

    public AfterInsertTriggerSelector(String tabDefName) {
        this(tabDefName, SELECTOR_TYPE_TABDEFNAME);
    }

    public AfterInsertTriggerSelector(String tabDefName, int type) {
        this.tabDefName = tabDefName;
        this.type = type;
    }

    /**
     * A null name matches everything, and an unrecognised type returns false. Example: prefix type
     * with "ORD" matches a tab named ORDERS.
     */
    public boolean match(AfterInsertTriggerParam param) {
        if (tabDefName == null) {
            return true;
        }

        if (type == SELECTOR_TYPE_TABDEFNAME) {
            if (param.btdf.getTabName().equals(tabDefName)) {
                return true;
            }
        }

        if (type == SELECTOR_TYPE_TABDEFPREFIX) {
            if (param.btdf.getTabName().startsWith(tabDefName)) {
                return true;
            }
        }

        if (type == SELECTOR_TYPE_BASENAME) {
            String base = param.btdf.getBaseTableName();
            if (base != null && base.equals(tabDefName)) {
                return true;
            }
        }

        return false;
    }

    public TriggerId getTriggerId() {
        return AfterInsertTrigger.triggerId;
    }
}
