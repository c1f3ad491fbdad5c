/*
 * Singleton registry of the three column alignments. Each alignment's position in the array is the
 * number SRColumnSettings stores, and getAlignment turns that number back into the shared
 * instance. getDefaultAlligment picks a starting alignment from the column's value type.
 */
package qline.simplereport.settings;

import qline.basics.AutFunDate;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunObject;
import qline.config.ConfigTableLine;

public class SRAlignmentManager {

	private static SRAlignmentManager instance;
	
	public static SRAlignmentManager get() {
		if (instance == null) {
			instance = new SRAlignmentManager();
		}
		return instance;
	}
	
	/**
	 * return default (initial) alignment on new added column. by default, it depends on
	 * data type of AutFun mapper.
	 */
	public SRColumnAlignment getDefaultAlligment(ConfigTableLine ctl) {
		if (ctl == null) {
			return SRColumnAlignment.LEFT;
		}
		else {
			// Mapping a null value only serves to learn the column's value type.
			AutFunObject afo = ctl.getAutFunObject(null, true);
			if (afo instanceof AutFunMoney || afo instanceof AutFunLong || afo instanceof AutFunDouble) {
				return SRColumnAlignment.RIGHT;
			}
			else if (afo instanceof AutFunDate) {
				return SRColumnAlignment.CENTER;
			}
			else {
				return SRColumnAlignment.LEFT;
			}
		}
	}
	
	/**
	 * Order fixes the stored numbers LEFT 0, CENTER 1, RIGHT 2; reordering changes how saved
	 * settings read back.
	 */
	private SRColumnAlignment[] alignments = new SRColumnAlignment[] { 
			SRColumnAlignment.LEFT,
			SRColumnAlignment.CENTER,
			SRColumnAlignment.RIGHT
	};
	
	public SRColumnAlignment getAlignment(int i) {
		return alignments[i];
	}
	
	public int getNumOfAlignments() {
		return alignments.length;
	}
	
	/**
	 * Compares by identity, so only the shared instances are found; any other object gives -1.
	 */
	public int getNumber(SRColumnAlignment alignment) {
		for (int i = 0; i < alignments.length; i++) {
			if (alignments[i] == alignment) {
				return i;
			}
		}
		return -1;
	}
}
