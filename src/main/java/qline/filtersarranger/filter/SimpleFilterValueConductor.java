/*
 * Wraps a conductor so package code can attach, detach and test for one value control.
 */
package qline.filtersarranger.filter;

import qline.scm.Component;
import qline.scm.Conductor;

public class SimpleFilterValueConductor extends Conductor{
	void setFieldControl(Component comp){
		setConductorBody(comp);
	}
	void removeControl(){
		removeConductorBody();
	}
	boolean hasControl(){
		return hasConductorBody();
	}
}
