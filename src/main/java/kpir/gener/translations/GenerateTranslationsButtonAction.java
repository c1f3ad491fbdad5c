/*
 * Asks the user to confirm, reads PCODE and VERSIONDATE from the form's parameters and finds the
 * matching print version. It then runs the positions generator in a new transaction and accepts
 * that transaction only if generation finishes. Any throwable is printed and shown to the user
 * instead of being rethrown.
 */
package kpir.gener.translations;

import kpir.gener.PrintVersionObject;

import qline.application.Application;
import qline.basics.Date;
import qline.database.TableGroupTransaction;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;
import qline.recordedit.action.BasicButtonFieldAction;

public class GenerateTranslationsButtonAction extends BasicButtonFieldAction
{

	@Override
	public void run()
	{
		// A result of MessageWindow.NO stops here, before any transaction is opened or any data is deleted.
		if (Application.app.messageBox(mp, "Generowanie pozycji", "Operacja nieodwracalna! Generować?", MessageWindow.STYLE_YES_NO, MessageWindow.NO) == MessageWindow.NO)
			return;
		
		String pcode = (String) getField("PCODE");
		long date = ((Number)getField("VERSIONDATE")).longValue();
		
		// The transaction is opened from the form's own transaction and is accepted only after
		// pg.run returns without throwing.
		Transaction tr = new TableGroupTransaction(recEdit.getFieldControlManager().getRecordEditTabDefBlock().getTransaction().openTransaction());
		
		PrintVersionObject pvo = PrintVersionObject.getMatchingPrintVersion(new Date(date), pcode, tr);
		PositionsGenerator pg = new PositionsGenerator(pvo);
		try
		{
			pg.run(tr);
			tr.acceptTransaction();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			Application.app.messageBox(mp, "Operacja nieudana!", "Błąd:"+e.getMessage(), MessageWindow.STYLE_OK);
		}
		// Reached on both paths, after the accept or after the error message.
		tr.dispose();

		// The LIST browser is reloaded so it shows the result.
		recEdit.getRecordEditBrowserManager().refreshBrowser("LIST");
	}

	private Object getField(String fieldName)
	{
		return recEdit.getParamManager().getOrCreateControlParam(fieldName).get();
	}

}
