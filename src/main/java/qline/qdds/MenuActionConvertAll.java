/*
 * Collects conversion options in an insert-mode record edit window and passes them to
 * TransferAgent.convertAllTables.
 */
package qline.qdds;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.menu.DefaultMenuActionFunction;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;

public class MenuActionConvertAll extends DefaultMenuActionFunction {

	/**
	 * Asks the user for the conversion parameters and converts all tables with them
	 */

	public void run()
	{
		RecordEditTabDefBlock tab = new RecordEditTabDefBlock("QDDS_CONVERT_ALL_PARAM");

		RecordEditWindow recEd = new RecordEditWindow(tab, false, RecordEditWindow.EDIT_STATUS_INSERT);
		recEd.setRecord(new Record());
		recEd.runCenter(this.mp, this.parentWindow);

		ReadOnlyRecord args = recEd.getResult();
		// A null result skips the conversion; each option is true only when its field equals 1,
		// and a missing field counts as 0.
		if (args != null)
			TransferAgent.convertAllTables(this.mp, args.getInt("MASTER", 0) == 1, args.getInt("SETPUB", 0) == 1, args.getInt("PUB", 0) == 1);
	}
}
