/*
 * Coordinates element sizing through the plugins each element has registered for the layout
 * protocol. A candidate width or height is written onto the element as its preferred value, and
 * every layout plugin is asked to accept it. The check then climbs through the fathers: each
 * father recounts its own preferred size and checks it again. Layout finally runs downward from
 * the highest element that still has a preference pending. Preferred values act as shared scratch
 * state on the elements, where NO_PREF_VALUE means none is pending; they are cleared when a check
 * fails and reset once an element has been laid out.
 */
package qline.qtenberg;

import qline.basics.ReadOnlyArray;

/** <i>QtLayoutManager</i> manages the sizes of elements.
 */

public class QtLayoutManager implements QtPlugLayoutServer {
	
	/**
	 * Source of the plugin manager, which supplies each element's layout plugins.
	 */
	private QtEngine engine;
	
	//=========================================================================
	
	public QtLayoutManager(QtEngine e) {
		engine = e;
	}
	
	//=========================================================================
	
	public boolean setExactWidth(QtElement e, double val) {
		// A negative width is refused before any parameter is written, so no preference is left
		// behind.
		if (val<0) return false;
		// On rejection, checkPrefWidth has already cleared the pending widths of e and its flagged
		// descendants.
		if (!checkPrefWidth(e,val)) return false;
		// If a father refuses, it calls clearPrefValues on that father, which also clears e's
		// pending values because e still carries one.
		if (!checkFatherWidth(e)) return false;
		// Runs only after every check has passed, because doLayout climbs through elements whose
		// preferences are still set.
		doLayout(e);
		return true;
	}
	
	//=========================================================================

	public boolean setExactHeight(QtElement e, double val) {
		// Height counterpart of setExactWidth, with the same order of checks and the same clearing
		// on failure.
		if (val<0) return false;
		if (!checkPrefHeight(e,val)) return false;
		if (!checkFatherHeight(e)) return false;
		doLayout(e);
		return true;
	}
	
	//=========================================================================

	public void setClosestWidth(QtElement e, double val){
		// Negative targets are clamped to 0 so the exact attempt is not refused for its sign
		// alone.
		if (val<0) val = 0;
		if (setExactWidth(e,val)) return;
		// When the exact target is refused, the loop walks from the current width toward the
		// target one unit at a time.
		double start = e.getParamDouble(QtConst.PARAM_WIDTH);
		double distance = val - start;
		double sum = 0;
		double unit = 1;
		// The step direction follows the sign of the distance; for example, start 10 and target 7
		// give unit -1 and try widths 9, 8 and 7.
		if (distance<0) unit = -1;
		// Squares compare magnitudes, so the walk ends once |sum| reaches |distance|. It also
		// stops at the first refused step, leaving the last accepted width in place.
		while (sum*sum < distance*distance) {
			sum += unit;
			if (!setExactWidth(e,start+sum)) return;
		}
	}
	
	//=========================================================================

	public void setClosestHeight(QtElement e, double val){
		// Height counterpart of setClosestWidth, using the same unit-step walk.
		if (val<0) val = 0;
		if (setExactHeight(e,val)) return;
		double start = e.getParamDouble(QtConst.PARAM_HEIGHT);
		double distance = val - start;
		double sum = 0;
		double unit = 1;
		if (distance<0) unit = -1;
		while (sum*sum < distance*distance) {
			sum += unit;
			if (!setExactHeight(e,start+sum)) return;
		}
	}
	
	//=========================================================================

	public boolean forceCheck(QtElement e) {
		boolean res = true;
		// Height is handled before width, following the height-before-width rule of
		// QtPlugLayoutServer; an axis with no preference set is skipped.
		if (e.getParamDouble(QtConst.PARAM_PREF_HEIGHT) != NO_PREF_VALUE) {
			res &= checkPrefHeight(e, e.getParamDouble(QtConst.PARAM_PREF_HEIGHT));
			// The fathers are consulted only when e's own plugins accepted the value.
			if (res) res &= checkFatherHeight(e);
		}
		// Once the height check has failed, width is not checked at all.
		if (res && (e.getParamDouble(QtConst.PARAM_PREF_WIDTH) != NO_PREF_VALUE)) {
			res &= checkPrefWidth(e, e.getParamDouble(QtConst.PARAM_PREF_WIDTH));
			if (res) res &= checkFatherWidth(e);
		}
		return res;
	}
	
	//=========================================================================

	public boolean forceLayout(QtElement e) {
		// Recounts preferred sizes for the whole subtree, kids before fathers, before anything is
		// checked.
		countLayoutRecursive(e);
		// Short-circuit evaluation means the width chain is not checked when the height chain
		// fails.
		if ((!checkFatherHeight(e))||(!checkFatherWidth(e))) return false;
		doLayout(e);
		return true;
	}
	
	//=========================================================================

	public void changeSizeToPrefSize(QtElement e) {
		// Uses the plugins' own preferred values with no father checks. The layout starts at e
		// itself rather than climbing to its fathers.
		countPrefHeight(e);
		countPrefWidth(e);
		doLayoutRecursive(e);
	}
	
	//=========================================================================

	public boolean checkPrefHeight(QtElement e, double val) {
		boolean res = true;
		// A negative value is stored as 0 but the result is forced to false, so the clear at the
		// end removes it.
		if (val<0) {res=false; val=0;}
		e.setParam(QtConst.PARAM_PREF_HEIGHT, val);
		ReadOnlyArray plugs = engine.getPluginManager().getPlugins(e,QtConst.PROTOCOL_LAYOUT);
		for (int i=0; i<plugs.getSize(); i++) {
			// The &= operator asks every plugin, even after one has refused.
			res &= ((QtPlugLayoutClient)plugs.get(i)).checkPrefHeight(e);
		}
		// Clears the pending height of e and of every descendant that still has one.
		if (!res) clearPrefHeights(e);
		return res;
	}
	
	/**
	 * Used by the father checks, which on failure clear both axes of the father themselves.
	 */
	public boolean checkPrefHeightWithNoClear(QtElement e, double val) {
		boolean res = true;
		if (val<0) {res=false; val=0;}
		e.setParam(QtConst.PARAM_PREF_HEIGHT, val);
		ReadOnlyArray plugs = engine.getPluginManager().getPlugins(e,QtConst.PROTOCOL_LAYOUT);
		for (int i=0; i<plugs.getSize(); i++) {
			res &= ((QtPlugLayoutClient)plugs.get(i)).checkPrefHeight(e);
		}
		return res;
	}
	
	//=========================================================================
	
	public boolean checkPrefWidth(QtElement e, double val) {
		// Width counterpart of checkPrefHeight, with the same clamping and clearing.
		boolean res = true;
		if (val<0) {res=false; val=0;}
		e.setParam(QtConst.PARAM_PREF_WIDTH, val);
		ReadOnlyArray plugs = engine.getPluginManager().getPlugins(e,QtConst.PROTOCOL_LAYOUT);
		for (int i=0; i<plugs.getSize(); i++) {
			res &= ((QtPlugLayoutClient)plugs.get(i)).checkPrefWidth(e);
		}
		if (!res) clearPrefWidths(e);
		return res;
	}
	
	public boolean checkPrefWidthWithNoClear(QtElement e, double val) {
		boolean res = true;
		if (val<0) {res=false; val=0;}
		e.setParam(QtConst.PARAM_PREF_WIDTH, val);
		ReadOnlyArray plugs = engine.getPluginManager().getPlugins(e,QtConst.PROTOCOL_LAYOUT);
		for (int i=0; i<plugs.getSize(); i++) {
			res &= ((QtPlugLayoutClient)plugs.get(i)).checkPrefWidth(e);
		}
		return res;
	}
	
	//=========================================================================
	
	private boolean checkFatherWidth(QtElement e) {
		QtElement father = e.getFather();
		// A root element has no fathers to object, so it accepts.
		if (father == null) return true;
		// The father recounts its preferred width now that the kid carries a new one.
		if (!countPrefWidth(father)) {
			clearPrefValues(father);
			return false;
		}
		double val = father.getParamDouble(QtConst.PARAM_PREF_WIDTH);
		// When the father's plugins set no preference, its current width becomes the candidate, so
		// the plugins still verify it.
		if (val == NO_PREF_VALUE) val = father.getParamDouble(QtConst.PARAM_WIDTH);
		if (!checkPrefWidthWithNoClear(father,val)) {
			clearPrefValues(father);
			return false;
		}
		// The check has just written val as the father's preference, so the climb continues unless
		// a plugin reset it or val equals NO_PREF_VALUE.
		if (father.getParamDouble(QtConst.PARAM_PREF_WIDTH) != NO_PREF_VALUE) return checkFatherWidth(father);
		return true;
	}
	
	//=========================================================================
	
	private boolean checkFatherHeight(QtElement e) {
		// Height counterpart of checkFatherWidth, climbing the same way.
		QtElement father = e.getFather();
		if (father == null) return true;
		if (!countPrefHeight(father)) {
			clearPrefValues(father);
			return false;
		}
		double val = father.getParamDouble(QtConst.PARAM_PREF_HEIGHT);
		if (val == NO_PREF_VALUE) val = father.getParamDouble(QtConst.PARAM_HEIGHT);
		if (!checkPrefHeightWithNoClear(father,val)) {
			clearPrefValues(father);
			return false;
		}
		if (father.getParamDouble(QtConst.PARAM_PREF_HEIGHT) != NO_PREF_VALUE) return checkFatherHeight(father);
		return true;
	}
	
	//=========================================================================
	
	private boolean countPrefHeight(QtElement e) {
		boolean res = true;
		ReadOnlyArray plugs = engine.getPluginManager().getPlugins(e,QtConst.PROTOCOL_LAYOUT);
		for (int i=0; i<plugs.getSize(); i++) {
			// Unlike countPrefWidth, the && operator short-circuits here, so once one plugin fails
			// the later ones are not asked.
			res = res && ((QtPlugLayoutClient)plugs.get(i)).countPrefHeight(e);
		}
		return res;
	}
	
	//=========================================================================
	
	private boolean countPrefWidth(QtElement e) {
		boolean res = true;
		ReadOnlyArray plugs = engine.getPluginManager().getPlugins(e,QtConst.PROTOCOL_LAYOUT);
		for (int i=0; i<plugs.getSize(); i++) {
			// The &= operator asks every plugin even after one has failed.
			res &= ((QtPlugLayoutClient)plugs.get(i)).countPrefWidth(e);
		}
		return res;
	}
	
	//=========================================================================
	
	public void doLayout(QtElement e) {
		QtElement me = e;
		QtElement father = e.getFather();
		// Climbs while the current element has a pending preference. For example, if e and its
		// father have one and the grandfather has none, layout starts at the grandfather.
		while ((father != null) &&
			   ((me.getParamDouble(QtConst.PARAM_PREF_HEIGHT) != NO_PREF_VALUE) ||
			    (me.getParamDouble(QtConst.PARAM_PREF_WIDTH)  != NO_PREF_VALUE))) {
			me = father;
			father = me.getFather();
		}
		// Starting high lets fathers that were affected by the change rearrange all their kids.
		doLayoutRecursive(me);
	}
	
	//=========================================================================
	
	public void doLayoutRecursive(QtElement e) {
		// Plugins lay out e while its preferences are still set, and only then are they reset.
		doOneStepLayout(e);
		e.setParam(QtConst.PARAM_PREF_HEIGHT, NO_PREF_VALUE);
		e.setParam(QtConst.PARAM_PREF_WIDTH, NO_PREF_VALUE);
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		// Descends only into kids with pending preferences; the other kids keep their current
		// layout.
		for (int i=0; i<kids.getSize(); i++) {
			QtElement kid = (QtElement)kids.get(i);
			if ((kid.getParamDouble(QtConst.PARAM_PREF_HEIGHT) != NO_PREF_VALUE) ||
				(kid.getParamDouble(QtConst.PARAM_PREF_WIDTH)  != NO_PREF_VALUE))
				doLayoutRecursive(kid);
		}
		// The bonus kid is named by a string that is resolved through QtConst.getConstParamName;
		// if that returns null, no bonus kid is visited.
		String bonus = e.getParamString(QtConst.PARAM_BONUS_KID);
		if (bonus != null) bonus = QtConst.getConstParamName(bonus);
		if (bonus != null) {
			// The bonus kid is the element stored under the resolved parameter name.
			QtElement kid = (QtElement)e.getParamValue(bonus);
			if ((kid.getParamDouble(QtConst.PARAM_PREF_HEIGHT) != NO_PREF_VALUE) ||
				(kid.getParamDouble(QtConst.PARAM_PREF_WIDTH) != NO_PREF_VALUE))
				doLayoutRecursive(kid);
		}
	}
	
	//=========================================================================

	public void doOneStepLayout(QtElement e) {
		// Calls doLayout on each layout plugin, in the order the plugin manager returns them.
		ReadOnlyArray plugs = engine.getPluginManager().getPlugins(e,QtConst.PROTOCOL_LAYOUT);
		for (int i=0; i<plugs.getSize(); i++) {
			((QtPlugLayoutClient)plugs.get(i)).doLayout(e);
		}
	}
	
	//=========================================================================

	public void clearPrefValues(QtElement e) {
		// Both axes are reset. Recursion then reaches only kids that still hold a value, so
		// subtrees with nothing pending are skipped.
		e.setParam(QtConst.PARAM_PREF_HEIGHT, NO_PREF_VALUE);
		e.setParam(QtConst.PARAM_PREF_WIDTH , NO_PREF_VALUE);
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		for (int i=0; i<kids.getSize(); i++) {
			QtElement kid = (QtElement)kids.get(i);
			if ((kid.getParamDouble(QtConst.PARAM_PREF_HEIGHT) != NO_PREF_VALUE) ||
				(kid.getParamDouble(QtConst.PARAM_PREF_WIDTH)  != NO_PREF_VALUE))
				clearPrefValues(kid);
		}
		String bonus = e.getParamString(QtConst.PARAM_BONUS_KID);
		if (bonus != null) bonus = QtConst.getConstParamName(bonus);
		if (bonus != null) {
			QtElement kid = (QtElement)e.getParamValue(bonus);
			if ((kid.getParamDouble(QtConst.PARAM_PREF_HEIGHT) != NO_PREF_VALUE) ||
				(kid.getParamDouble(QtConst.PARAM_PREF_WIDTH) != NO_PREF_VALUE))
				clearPrefValues(kid);
		}
	}
	
	//=========================================================================

	public void clearPrefWidths(QtElement e) {
		// Clears the width axis only, and descends only through kids with a pending width.
		e.setParam(QtConst.PARAM_PREF_WIDTH, NO_PREF_VALUE);
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		for (int i=0; i<kids.getSize(); i++) {
			QtElement kid = (QtElement)kids.get(i);
			if (kid.getParamDouble(QtConst.PARAM_PREF_WIDTH)  != NO_PREF_VALUE)
				clearPrefWidths(kid);
		}
		String bonus = e.getParamString(QtConst.PARAM_BONUS_KID);
		if (bonus != null) bonus = QtConst.getConstParamName(bonus);
		if (bonus != null) {
			QtElement kid = (QtElement)e.getParamValue(bonus);
			if (kid.getParamDouble(QtConst.PARAM_PREF_WIDTH) != NO_PREF_VALUE) clearPrefWidths(kid);
		}
	}
	
	//=========================================================================

	public void clearPrefHeights(QtElement e) {
		// Clears the height axis only, and descends only through kids with a pending height.
		e.setParam(QtConst.PARAM_PREF_HEIGHT, NO_PREF_VALUE);
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		for (int i=0; i<kids.getSize(); i++) {
			QtElement kid = (QtElement)kids.get(i);
			if (kid.getParamDouble(QtConst.PARAM_PREF_HEIGHT)  != NO_PREF_VALUE)
				clearPrefHeights(kid);
		}
		String bonus = e.getParamString(QtConst.PARAM_BONUS_KID);
		if (bonus != null) bonus = QtConst.getConstParamName(bonus);
		if (bonus != null) {
			QtElement kid = (QtElement)e.getParamValue(bonus);
			if (kid.getParamDouble(QtConst.PARAM_PREF_HEIGHT) != NO_PREF_VALUE) clearPrefHeights(kid);
		}
	}
	
	//=========================================================================
	
	public void countLayoutRecursive(QtElement e) {
		// Works in post-order: the kids and the bonus kid are counted before e, so e's plugins can
		// see their preferred sizes.
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		for (int i=0; i<kids.getSize(); i++) {
			QtElement kid = (QtElement)kids.get(i);
			countLayoutRecursive(kid);
		}
		String bonus = e.getParamString(QtConst.PARAM_BONUS_KID);
		if (bonus != null) bonus = QtConst.getConstParamName(bonus);
		if (bonus != null) {
			QtElement kid = (QtElement)e.getParamValue(bonus);
			countLayoutRecursive(kid);
		}
		// Height is counted before width, and the results of both counts are ignored.
		countPrefHeight(e);
		countPrefWidth(e);
	}	
	
	//=========================================================================
	
	public double getPrefWidth(QtElement e) {
		// Asks the plugins to count, reads the result, then resets it so that no pending
		// preference later steers doLayout.
		countPrefWidth(e);
		double res = e.getParamDouble(QtConst.PARAM_PREF_WIDTH);
		e.setParam(QtConst.PARAM_PREF_WIDTH, NO_PREF_VALUE);
		return res;
	}
	
	//=========================================================================

	public double getPrefHeight(QtElement e) {
		// Height counterpart of getPrefWidth, resetting the parameter the same way.
		countPrefHeight(e);
		double res = e.getParamDouble(QtConst.PARAM_PREF_HEIGHT);
		e.setParam(QtConst.PARAM_PREF_HEIGHT, NO_PREF_VALUE);
		return res;
	}
	
	//=========================================================================

}
