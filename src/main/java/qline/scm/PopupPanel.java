/*
 * A Conductor subclass that adds no members and inherits all behaviour from Conductor.
 */
package qline.scm;

public class PopupPanel extends Conductor {
}
