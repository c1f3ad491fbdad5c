package qline.qvl;

/**
 * QVM kennt mehrere Gruende, die die Ausfuehrung abbrechen lassen. Diese sind hier gebuendelt.
 */
public class QVMStopException extends RuntimeException {
	
	/**
	 * Unchecked. The status is fixed at construction, and the constants below name the values 1 to
	 * 3.
	 */
	public QVMStopException(int stat){
		super();
		status=stat;
	}
	/**
	* Program stoped because done/failed.
	*/
	public static final int PROGRAM_STOP_FINISHED=1;
	/**
	* Program stoped because it was halted
	*/
	public static final int PROGRAM_STOP_HALTED=2;
	/**
	* Program stopped after page break
	*/
	public static final int PROGRAM_STOP_PAGEBREAK=3;

	private final int status;

	public int getStatus(){
		return status;
	}

}
