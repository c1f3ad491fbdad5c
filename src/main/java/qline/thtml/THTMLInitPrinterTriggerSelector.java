/*
 * Matches every parameter set and ties itself to the printer-initialisation trigger through the
 * shared id.
 */
package qline.thtml;

import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

public class THTMLInitPrinterTriggerSelector implements TriggerSelector {
    public boolean match(THTMLInitPrinterTriggerParam param) {
        return true;
    }

    public TriggerId getTriggerId() {
        return THTMLInitPrinterTrigger.triggerId;
    }
}
