/*
 * Builds a filter-arranger engine over the browser's table source and runs its window centred on
 * the browser's children modal parent.
 */
package qline.browser.action.standard;

import qline.browser.action.BrowserWindowAction;
import qline.filtersarranger.FiltersArrangerEngine;
import qline.filtersarranger.FiltersArrangerWindow;

/**
 * Ustala filtr (okno filtersArrangera).
 * Po opuszczeniu okna brak działań.
 */
public class FilterBrowserAction extends BrowserWindowAction {

    public void run() {
        FiltersArrangerEngine engine = new FiltersArrangerEngine(bw.getTableSource());
        FiltersArrangerWindow faw = new FiltersArrangerWindow(engine);
        faw.runCenter(bw.getChildrenModalParent());
    }

}
