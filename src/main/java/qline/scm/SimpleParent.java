/*
 * Holds at most one child Component. Subclasses use two hooks: doChildSet runs after a child is
 * stored, and doChildRemove runs before it is cleared.
 */
package qline.scm;

import qline.basics.Basic;

/**
 * Basic implementation of one child parent.
 */
public abstract class SimpleParent extends Component {

	protected void doChildSet() {
	}

	protected void doChildRemove() {
	}

	private Component child;

	public final void setChild(Component newChild) {
		// A second child or a null child is reported through Basic.error.
		if (child != null) {
			Basic.error("Parent already has child!");
		}
		if (newChild == null) {
			Basic.error("Invalid child - null!");
		}
		child = newChild;
		doChildSet();
	}

	public final Component getChild() {
		return child;
	}

	public final void removeChild() {
		if (child == null) {
			Basic.error("Parent has no child!");
		}
		// doChildRemove still sees the child through getChild.
		doChildRemove();
		child = null;
	}

	public final boolean hasChild() {
		if (getChild() != null) {
			return true;
		}
		return false;
	}
}
