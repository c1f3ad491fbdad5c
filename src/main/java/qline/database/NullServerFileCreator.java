/*
 * ServerFileCreator whose methods all do nothing, shared through the single INSTANCE.
 */
package qline.database;

import qline.config.BaseTabDefBlock;

public class NullServerFileCreator implements ServerFileCreator
{
	public static final NullServerFileCreator INSTANCE = new NullServerFileCreator();

	public final void openFile()
	{
	}

	public final void closeFile()
	{
	}

	public final void writeHeader()
	{
	}

	public final void writeTable(BaseTabDefBlock btdb)
	{
	}

	public final void writeFoot()
	{
	}
}
