package qline.qtenberg;

import qline.basics.Record;

/** <i>QtPlugDefValueClient</i> is an interface for a client enabled
 * to change default element's settings in a change-default mode.
 */
 
public interface QtPlugDefValueClient {

	/** Specifies a record of element's settings for a change-default mode.
	 * @param defaultSettings record of default settings
	 * @return modified record
	 */
	public Record modifyDefValue(Record defaultSettings);
	
}
