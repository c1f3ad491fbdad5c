package qline.qtr;

import qline.basics.ReadOnlyArray;
import qline.io.Writer;

/**
 * Qtr command body <br>
 * 
 * Stores data of qtr command and writes it to stream.<br>
 * 
 * Each detailed type of qtr body is implemented in its own class.<br>
 */
public abstract class QtrBodyData {
	/**
	 * Write qtr function with data to writer.<br>
	 * 
	 * @param writer
	 *            output writer
	 * @param command
	 *            command to write
	 * @param lines
	 *            data in lines
	 */
	public abstract void write(Writer writer, QtrCommandData command,
			ReadOnlyArray lines);
}
