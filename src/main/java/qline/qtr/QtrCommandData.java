package qline.qtr;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

/**
 * Qtr file commands. <br>
 * 
 * Commands are identified by command id, options and body data.<br>
 */
public class QtrCommandData {

	/**
	 * End of file command.<br>
	 */
	public static final QtrCommandData EOF = new QtrCommandData(
			5, FinalRecord.ZERO,
			EmptyQtrBodyData.EMPTY_BODY_DATA);

	/**
	 * The id is kept apart from bindings because commands built from an int, such as EOF, have no
	 * bindings.
	 */
	private int cmdid;
	private QtrCommandBindings bindings;
	private FinalRecord options;
	private QtrBodyData data;

	/**
	 * Create qtr command object.<br>
	 * 
	 * @param bindings
	 *            qtr command bindings
	 * @param options
	 *            qtr command options
	 * @param bodydata
	 *            qtr body data
	 */
	public QtrCommandData(QtrCommandBindings bindings, FinalRecord options,
			QtrBodyData bodydata) {
		// The id is taken from bindings, so bindings must not be null here.
		this.cmdid = bindings.commandId;
		this.bindings = bindings;
		this.options = options;
		this.data = bodydata;
	}

	/**
	 * Create qtr command object.<br>
	 * 
	 * @param cmdid
	 *            command id
	 * @param options
	 *            qtr command options
	 * @param data
	 *            qtr body data
	 */
	public QtrCommandData(int cmdid, FinalRecord options, QtrBodyData data) {
		this.cmdid = cmdid;
		// getCommandBindings returns null for commands built this way, EOF included.
		this.bindings = null;
		this.options = options;
		this.data = data;
	}

	/**
	 * Get command id
	 * 
	 * @return command id
	 */
	public int getCommandId() {
		return cmdid;
	}

	/**
	 * Get command bindings
	 * 
	 * @return qtr command bindings
	 */
	public QtrCommandBindings getCommandBindings() {
		return bindings;
	}

	/**
	 * Get body data
	 * 
	 * @return command data
	 */
	public QtrBodyData getBodyData() {
		return data;
	}

	/**
	 * Get option as object.<br>
	 * 
	 * @param field
	 *            field identifier
	 * @return option as object
	 */
	public Object getOption(String field) {
		return options.get(field);
	}

	/**
	 * Get option as string.<br>
	 * 
	 * @param field
	 *            field identifier
	 * @return option as string
	 */
	public String getStringOption(String field) {
		return options.getString(field);
	}

	/**
	 * Get option as string.<br>
	 * 
	 * @param field
	 *            field identifier
	 * @param defaultval
	 *            default value
	 * @return option as string
	 */
	public String getStringOption(String field, String defaultval) {
		String s = options.getString(field);
		// The default applies only when getString gives null for the field.
		if (s == null)
			return defaultval;
		return s;
	}

	/**
	 * Get option as long.<br>
	 * 
	 * @param field
	 *            field identifier
	 * @return option as long
	 */
	public long getLongOption(String field) {
		return options.getLong(field);
	}

	/**
	 * Get option as long.<br>
	 * 
	 * @param field
	 *            field identifier
	 * @return option as long
	 */
	public long getLongOption(String field, long num) {
		return options.getLong(field, num);
	}

	/**
	 * Get option as integer.<br>
	 * 
	 * @param field
	 *            field identifier
	 * @return option as integer
	 */
	public int getIntOption(String field) {
		return options.getInt(field);
	}

	/**
	 * Get option as integer.<br>
	 * 
	 * @param field
	 *            field identifier
	 * @return option as integer
	 */
	public int getIntOption(String field, int num) {
		return options.getInt(field, num);
	}

	/**
	 * Get qtr command options<br>
	 * 
	 * @return final record of options
	 */
	public FinalRecord getOptions() {
		return options;
	}

	/**
	 * Update options.<br>
	 * 
	 * @param newoptions
	 *            new option values (copy from)
	 * @return new qtr command data
	 */
	public QtrCommandData setOptions(ReadOnlyRecord newoptions) {
		// The current options are copied, then newoptions is laid over them. The result is a new
		// command, and this one is left unchanged.
		Record optr = new Record(this.options);
		newoptions.copyTo(optr);
		if (bindings == null)
			return new QtrCommandData(cmdid, optr.makeFinal(), data);
		return new QtrCommandData(bindings, optr.makeFinal(), data);
	}

	/**
	 * Update single option with reference to command data.<br>
	 * 
	 * @param name
	 *            option name
	 * @param value
	 *            new value
	 * @return new qtr command data
	 */
	public QtrCommandData setOption(String name, long value) {
		// The value is boxed to a Long and stored through the Object overload.
		return setOption(name, new Long(value));
	}

	/**
	 * Update single option with reference to command data.<br>
	 * 
	 * @param name
	 *            option name
	 * @param value
	 *            new value
	 * @return new qtr command data
	 */
	public QtrCommandData setOption(String name, Object value) {
		Record optr = new Record(options);
		optr.put(name, value);
		// The new command is built the same way as this one, so a command without bindings keeps
		// its id and still has null bindings.
		if (bindings == null)
			return new QtrCommandData(cmdid, optr.makeFinal(), data);
		else
			return new QtrCommandData(bindings, optr.makeFinal(), data);
	}

	@Override
	public String toString() {
		// The text ends with a newline, so several commands can be joined one per line.
		return QtrReader.getStringCommandIdentifier(getCommandId()) + " Options:"
				+ options + "\n";
	}
}
