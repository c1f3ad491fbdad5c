/*
 * Opens a text window showing the export log file whose path comes from the LOG_FILE field of the
 * record currently being edited, decoding its bytes as ISO-8859-2.
 */
package qline.qtr.cfgexport;

import qline.basics.ReadOnlyRecord;
import qline.io.ByteToCharConverter;
import qline.misc.TextWindow;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditRecordManager;
import qline.recordedit.action.BasicButtonFieldAction;

/**
 * Akcja wyświetlająca plik logu eksportu.
 * 
 *
 */
public class ShowExportLogButtonAction extends BasicButtonFieldAction
{
	@Override
	public void run()
	{
		FieldControlManager fldmgr = recEdit.getFieldControlManager();
		RecordEditRecordManager recmgr = fldmgr.getRecordEditRecordManager();
		ReadOnlyRecord rec = recmgr.getCurrentRecord();
		// An absent LOG_FILE field gives the window an empty path.
		TextWindow tw = new TextWindow(rec.getString("LOG_FILE", ""), ByteToCharConverter.ISO_8859_2);
		tw.runCenter(mp, recEdit);
	}
}
