/*
 * A parent object with an ADM id and a list of protected children; ADMManagerComponent treats a
 * null list as not protected.
 */
package qline.adm;

import qline.basics.ReadOnlyArray;

public interface ADMParentObject {

	public void setADMId(String admId);
	public String getADMId();
	public ReadOnlyArray getProtectedChildrenObjects();
}
