/*
 * Vertical bar with two buttons for adding and removing import columns on TextImportWindow. Adding
 * lists the names of fields with no OFFSET in a ListWindow and maps the chosen row back to that
 * field's index; removing first asks a yes/no question about the active field. doUpdate enables
 * removing only when a field is active, and adding only while some field is still unplaced.
 */
package qline.misc;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyRecord;
import qline.qwindows.ListWindow;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.layout.SerialPanel;

public class TextImportToolBar extends BasicConductor
{
	private TextImportWindow tiw;
	private Action addAction;
	private Action remAction;
	
	public TextImportToolBar(TextImportWindow tiw)
	{
		this.tiw = tiw;
		
		addAction = new Action(new MethodProc(this, "doAdd"), true,
				Application.app.translate("QLINE", "Dodaj kolumnę"));
		remAction = new Action(new MethodProc(this, "doRem"), true,
				Application.app.translate("QLINE", "Usuń kolumnę"));
		
		SerialPanel sp = new SerialPanel(SerialPanel.VERT);
		sp.add(new Button(addAction));
		sp.add(new Label(" "));
		sp.add(new Button(remAction));
		setChild(sp);
	}

	public void doAdd()
	{
		Array fieldsArray = tiw.getFieldsArray();
	
		Array columns = new Array();
		for (int i = 0; i < fieldsArray.getSize(); i++)
		{
			ReadOnlyRecord field = fieldsArray.getRecord(i);
			// A missing OFFSET is read as -1, which marks a field not yet placed on the grid.
			if (field.getInt("OFFSET", -1) == -1)
				columns.add(field.getString("NAME"));
		}
		
		ListWindow lw = new ListWindow(columns.makeFinal());
		lw.setTitle(Application.app.translate("QLINE", "Dodawanie kolumn"));
		lw.runCenter(tiw);
		// A result of -1 is taken as nothing chosen.
		if (lw.getResult() != -1)
		{
			int r = lw.getResult();
			// Counts r down at each unplaced field, and the field where it reaches -1 is the one
			// chosen; e.g. unplaced fields at 1, 4 and 6 with row 1 picked give index 4.
			for (int i = 0; i < fieldsArray.getSize(); i++)
			{
				if (fieldsArray.getRecord(i).getInt("OFFSET", -1) == -1)
					r--;
				if (r == -1)
				{								
					tiw.addColumn(i);
					break;
				}
			}
		}
	}
	
	public void doRem()
	{
		// Nothing to remove without an active field.
		if (tiw.getActive() == -1)
			return;
	
		String fieldName = tiw.getFieldsArray().getRecord(tiw.getActive()).getString("NAME");
		int r = Application.app.messageBox(Window.getModalParentFromWindow(tiw),
				Application.app.translate("QLINE", "Usuwanie kolumny"),
				Application.app.translate("QLINE", "Czy chcesz usunąć kolumnę") + " " +
					fieldName + " ?", MessageWindow.STYLE_YES_NO, MessageWindow.NO);
		// A result of MessageWindow.NO leaves the column in place.
		if (r == MessageWindow.NO)
			return;
		tiw.removeColumn();
	}
	
	public void doUpdate()
	{
		if (tiw.getActive() == -1)
			remAction.setEnabled(false);
		else
			remAction.setEnabled(true);
			
		addAction.setEnabled(false);
		Array fieldsArray = tiw.getFieldsArray();
		for (int i = 0; i < fieldsArray.getSize(); i++)
		{
			if (fieldsArray.getRecord(i).getInt("OFFSET", -1) == -1)
			{
				addAction.setEnabled(true);
				break;
			}
		}
	}
	
}
