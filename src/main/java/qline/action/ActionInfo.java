/*
 * Adds the executable action object to its presentation description.
 */
package qline.action;

import qline.basics.Action;

public interface ActionInfo extends ActionDescription {

		Action getAction();
}
