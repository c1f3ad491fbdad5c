/*
 * Contract for an object whose enabled and visible states can be read and set, identified by an
 * ADM id.
 */
package qline.adm;

public interface ADMObjectRights {
	boolean isEnabled();
	boolean isVisible();
	void setEnabled(boolean enabled);
	void setVisible(boolean visible);
	String getADMId();
}
