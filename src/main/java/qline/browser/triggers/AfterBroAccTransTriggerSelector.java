/*
 * Decides whether an AfterBroAccTrans plugin applies to a call. The first test is the operation
 * bit mask. When a tab name is given, a second test compares it with the tab's exact name, a
 * prefix of that name, or the base table name, as the selector type chooses. All fields are final,
 * so a selector never changes after construction.
 */
package qline.browser.triggers;

import qline.browser.BrowserTabDefBlock;
import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

public class AfterBroAccTransTriggerSelector implements TriggerSelector {

    public static final int SELECTOR_TYPE_TABDEFNAME = 1;
    public static final int SELECTOR_TYPE_TABDEFPREFIX = 2;
    public static final int SELECTOR_TYPE_BASENAME = 3;

    /**
     * Each operation is a separate bit so the flags can be OR-ed together: INSMOD is 3 and ALL is
     * 7.
     */
    public static final int OPERATION_TYPE_INSERT = 0x1;
    public static final int OPERATION_TYPE_MODIFY = 0x2;
    public static final int OPERATION_TYPE_DELETE = 0x4;
    public static final int OPERATION_TYPE_INSMOD = OPERATION_TYPE_INSERT | OPERATION_TYPE_MODIFY;
    public static final int OPERATION_TYPE_ALL = OPERATION_TYPE_INSMOD | OPERATION_TYPE_DELETE;

    private final String tabDefName;
    private final int type;
    private final int oper;

    /**
     * With no tab name, match checks only the operation mask.
     */
    public AfterBroAccTransTriggerSelector(int operationType) {
        this(null, operationType);
    }

    /**
     * Defaults to an exact tab-name match.
     */
    public AfterBroAccTransTriggerSelector(String tabDefName, int operationType) {
        this(tabDefName, SELECTOR_TYPE_TABDEFNAME, operationType);
    }

    public AfterBroAccTransTriggerSelector(String tabDefName, int selectorType, int operationType) {
        this.tabDefName = tabDefName;
        this.type = selectorType;
        this.oper = operationType;
    }

    /**
     * Example: the selector mask is INSMOD (3). A DELETE call (4) gives 3 & 4 = 0 and is rejected,
     * while a MODIFY call (2) gives 2 and goes on to the name tests. An unrecognised selector type
     * falls through to false.
     */
    public boolean match(AfterBroAccTransTriggerParam param) {
        if ((param.oper & oper) == 0) {
            return false;
        }

        if (tabDefName == null) {
            return true;
        }

        BrowserTabDefBlock btdf = param.bw.getBrowserTabDefBlock();

        if (type == SELECTOR_TYPE_TABDEFNAME) {
            if (btdf.getTabName().equals(tabDefName)) {
                return true;
            }
        }

        if (type == SELECTOR_TYPE_TABDEFPREFIX) {
            if (btdf.getTabName().startsWith(tabDefName)) {
                return true;
            }
        }

        // A tab with no base table name never matches this type.
        if (type == SELECTOR_TYPE_BASENAME) {
            String base = btdf.getBaseTableName();
            if (base != null && base.equals(tabDefName)) {
                return true;
            }
        }

        return false;
    }

    public TriggerId getTriggerId() {
        return AfterBroAccTransTrigger.triggerId;
    }
}
