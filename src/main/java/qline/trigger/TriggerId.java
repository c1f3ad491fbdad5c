/*
 * Empty class whose instances TriggerManager uses as keys to group registered plugins.
 */
package qline.trigger;

public class TriggerId {

}
