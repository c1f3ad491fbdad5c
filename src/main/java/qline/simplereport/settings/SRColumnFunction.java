/*
 * Base class for column aggregates computed from a column's row values and its field line; the
 * shared instances are numbered by SRFunctionManager.
 */
package qline.simplereport.settings;

import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableLine;

public abstract class SRColumnFunction {
	
	/**
	 * Subclasses return null when the column's type does not suit the aggregate.
	 */
	public abstract Object eval(ReadOnlyArray objects, ConfigTableLine fieldCTL);
	
	public static SRColumnFunction NONE = new SRFunctionNone();
	
	public static SRColumnFunction SUM = new SRFunctionSum();
	
	public static SRColumnFunction AVERAGE = new SRFunctionAverage();
	
	public static SRColumnFunction AVERAGE_NO_ZEROS = new SRFunctionAverageNoZeros();
	
	public static SRColumnFunction MIN = new SRFunctionMin();
	
	public static SRColumnFunction MAX = new SRFunctionMax();
	
	public static SRColumnFunction AMOUNT = new SRFunctionAmount();
	
	public abstract String getName();
}
