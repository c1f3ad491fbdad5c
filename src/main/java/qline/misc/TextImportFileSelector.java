/*
 * Builds a one-row panel with an editable filename field and a button whose action opens a file
 * chooser with a single "all files" mask. The field and the chooser share one Param, which
 * getFilenameParam hands to the owner so it can read or watch the chosen path.
 */
package qline.misc;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.Param;
import qline.basics.Record;
import qline.scm.BasicConductor;
import qline.scm.Dimension;
import qline.win.bricks.StringWithButtonEdit;
import qline.win.layout.SerialPanel;

public class TextImportFileSelector extends BasicConductor
{
	private Param filenameParam;

	public TextImportFileSelector(TextImportWindow tiw)
	{
		filenameParam = new Param("");
				
		Array masks = new Array();
				Record rec = new Record();
				rec.put("TYPE", "FILE");
				rec.put("ALL", "All files (*.*)");
				masks.add(rec);
		// The chooser gets the same filenameParam as the edit field, so a picked file shows up in
		// the field at once.
		Action choose = new Action(new ChooseFileAction(tiw, filenameParam, masks.makeFinal()),
				true, Application.app.translate("QLINE", "Plik"));
		
		SerialPanel s = new SerialPanel(SerialPanel.VERT);
		
		StringWithButtonEdit bedit = new StringWithButtonEdit(filenameParam, 150, 65, choose);
		bedit.setButtonTraversable(true);
		s.setGap(new Dimension(2, 2));
		s.add(bedit);
		
		setChild(s);
	}
	
	public Param getFilenameParam()
	{
		return filenameParam;
	}
}
