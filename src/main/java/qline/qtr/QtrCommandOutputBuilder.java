package qline.qtr;

/**
 * Single qtr line command builder.<br>
 * 
 * Generates qtr commands for output.<br>
 */
public interface QtrCommandOutputBuilder {
	/**
	 * Get qtr command identifier (as string).<br>
	 * 
	 * @param cmd
	 *            command id
	 * @return command identifier
	 */
	String getStringCommandIdentifier(int cmd);

	/**
	 * Get reduced version of the command id.
	 * 
	 * @param commandId
	 * @return command_id
	 */
	int getReducedCommandId(int commandId);
}
