package qline.recordedit;

/**
 * Result object for condition evaluation. 
 * 
 * It returns back the failure or correct evaluation status of conditions
 * checked in RecordParams fill condition AutFun script.
 * 
 */
public class AERConditionResult {
	
	/** Correct result code */
	public static final int OK = 0;
	/** Incorrect evaluation - field was not entered */
	public static final int FIELD_NOT_FILLED = 1;
	/** Incorrect evaluation - wrong condition */
	public static final int COND_FAILED = 2;
	
	/**
	 * The state is set by whichever setter ran last. The constructors only call the setters, so
	 * there is no other way to set it.
	 */
	private int state; 
	private String fieldId;
	private int condNo;
	
	/**
	 * Default constructor.
	 * 
	 * Creates the result object with OK state.
	 */
	public AERConditionResult() {
		state = OK;
	}
	
	/**
	 * Construction.
	 * 
	 * Used in case of field not filled result. The field ID is just set.
	 * @param fieldId field ID
	 */
	public AERConditionResult(String fieldId) {
		setFieldId(fieldId);
	}

	/**
	 * Construction.
	 * 
	 * Used in case of failed condition. The condition number is just set.
	 * @param condNo condition number
	 */
	public AERConditionResult(int condNo) {
		setCondNo(condNo);
	}

	/** 
	 * Returns the state
	 * @return state
	 */
	public int getState() {
		return state;
	}
	/** 
	 * Sets the field ID and changes the state to FIELD_NOT_FILLED
	 * @param fieldId field ID
	 */
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
		state = FIELD_NOT_FILLED;
	}
	/** 
	 * Sets the condition number and changes the state to COND_FAILED
	 * @param condNo condition number
	 */
	public void setCondNo(int condNo) {
		this.condNo = condNo;
		state = COND_FAILED;
	}
	
	/**
	 * Returns the field Id  
	 * @return field Id or null unless the state is FIELD_NOT_FILLED
	 */
	public String getFieldId() {
		// A field ID stored earlier is kept after setCondNo, but this getter hides it. new
		// AERConditionResult(null) gives FIELD_NOT_FILLED with a null ID.
		if (state != FIELD_NOT_FILLED)
			return null;
		return fieldId;
	}
	/**
	 * Returns the condition number  
	 * @return condition number or -1 unless the state is COND_FAILED
	 */
	public int getCondNo() {
		// -1 stands for "no number", so a stored condNo of -1 reads the same as any other state.
		if (state != COND_FAILED)
			return -1;
		return condNo;
	}
	
	/**
	 * Returns the readable object string.
	 * 
	 * @return object string
	 */
	public String toString() {
		String s = super.toString()+" State: ";
		if (state == OK)
			s+="OK";
		else
		if (state == FIELD_NOT_FILLED) {
			s+="Field "+fieldId+" not filled.";
		} else
		if (state == COND_FAILED) {
			s+="Condition no "+condNo+" failed.";
		}
		return s;
	}
}
