package qline.simplereport.settings.scmeditor;

import qline.basics.Param;
import qline.recordedit.FieldControlManager;
import qline.recordedit.triggers.CreateControlTriggerPlugin;
import qline.recordedit.triggers.CreateControlTriggerResult;

/**
 * Wtyczka dla składnika SRColumnComponent, który nie ma pustego konstruktora.
 */
public class SRColumnTriggerPlugin implements CreateControlTriggerPlugin {

    // komponent SRColumnComponent.
    // Jest przekazywany tak, bo nie ma samodzielnego konstruktora
    private SRColumnComponent component;

    public SRColumnTriggerPlugin(SRColumnComponent component) {
        this.component = component;
    }

    public CreateControlTriggerResult createControl(Param controlParam,
        String fieldId, int mask, FieldControlManager fldmgr) {
        // Returns the same prebuilt component for every field, ignoring all parameters.
        return new CreateControlTriggerResult(component, component);
    }
}
