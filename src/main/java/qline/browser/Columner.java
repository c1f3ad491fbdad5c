/*
 * Declares how a source of browser columns, lookups (optionally filtered by parent relation) and
 * automatic functions is queried.
 */
package qline.browser;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.relations.ParentRelationData;

public interface Columner {
    public ReadOnlyArray getLookups(boolean mustFilter, ParentRelationData parentRelData);
    public ReadOnlyArray getAutFuns();
    public ReadOnlyRecord getColumns();
}
