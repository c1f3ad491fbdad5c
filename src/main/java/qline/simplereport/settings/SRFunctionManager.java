/*
 * Singleton registry of column functions; each function's array position is the number saved for a
 * column.
 */
package qline.simplereport.settings;

public class SRFunctionManager {

	private static SRFunctionManager instance;
	
	public static SRFunctionManager get() {
		if (instance == null) {
			instance = new SRFunctionManager();
		}
		return instance;
	}
	
	/**
	 * Order fixes the stored numbers SUM 0 through AMOUNT 5 and NONE 6; reordering changes how
	 * saved settings read back.
	 */
	private SRColumnFunction[] functions = new SRColumnFunction[] { 
			SRColumnFunction.SUM, 
			SRColumnFunction.AVERAGE,
			SRColumnFunction.AVERAGE_NO_ZEROS,
			SRColumnFunction.MIN, 
			SRColumnFunction.MAX,
			SRColumnFunction.AMOUNT,
			SRColumnFunction.NONE   			
	};
	
	public SRColumnFunction getFunction(int i) {
		return functions[i];
	}
	
	public int getNumOfFunctions() {
		return functions.length;
	}
	
	/**
	 * Identity comparison; an unregistered function gives -1.
	 */
	public int getNumber(SRColumnFunction function) {
		for (int i = 0; i < functions.length; i++) {
			if (functions[i] == function) {
				return i;
			}
		}
		return -1;
	}
}
