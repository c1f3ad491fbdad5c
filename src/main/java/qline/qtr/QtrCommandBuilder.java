package qline.qtr;

import qline.basics.Array;
import qline.config.Tokenizer;

/**
 * Qtr Command Builder<br>
 * 
 * Generates command information, like id and bindings.<br>
 * 
 * Also generates QtrBodyData instances.<br>
 */
public interface QtrCommandBuilder {
	/**
	 * Get qtr bindings for command.
	 * 
	 * @param commandId
	 *            qtr command id
	 * @return qtr command bindings
	 */
	QtrCommandBindings getCommandBindings(int commandId);

	/**
	 * Build qtr command body data from tokenizer'ed array of strings.<br>
	 * 
	 * @param commandId
	 *            command id
	 * @param tokenizer
	 *            config syntax tokenizer
	 * @param tokens
	 *            command tokens
	 * @return qtr body data
	 */
	QtrBodyData buildQtrBodyData(int commandId, Tokenizer tokenizer, Array tokens);

	/**
	 * Get reduced version of the command id.
	 * 
	 * @param commandId
	 * @return command_id
	 */
	int getReducedCommandId(int commandId);

	/**
	 * Get command id from string identifier.<br>
	 * 
	 * @param text
	 *            identifier
	 * @return command id
	 */
	int getCommandId(String text);
}
