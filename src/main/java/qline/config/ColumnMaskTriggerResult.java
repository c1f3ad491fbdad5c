/*
 * Result of a mask plugin: an extra parameter, an optional array, an integer type and an alignment
 * flag. The shorter constructors chain to the four-argument one, which defaults the parameter and
 * array to null and rightAlign to false.
 */
package qline.config;

import qline.basics.Array;
import qline.trigger.TriggerResult;

public class ColumnMaskTriggerResult extends TriggerResult
{
	public final Object addparam;
	public final Array array;
	public final int type;
	public final boolean rightAlign;

	public ColumnMaskTriggerResult(int type)
	{
		this(null, null, type);
	}

	public ColumnMaskTriggerResult(Object addparam, int type)
	{
		this(addparam, null, type);
	}

	public ColumnMaskTriggerResult(Object addparam, Array array, int type)
	{
		this(addparam, array, type, false);
	}

	public ColumnMaskTriggerResult(Object addparam, Array array, int type, boolean rightAlign)
	{
		super(false);
		this.addparam = addparam;
		this.array = array;
		this.type = type;
		this.rightAlign = rightAlign;
	}
}
