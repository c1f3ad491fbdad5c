/*
 * Menu action that exports audit traces and then optionally deletes them, all inside one
 * transaction on the default database node. A TracesManager reads the trace parameters once, and
 * that same parameter record drives both the export and the deletion.
 */
package qline.traces;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.database.Transaction;
import qline.menu.DefaultMenuActionFunction;
import qline.qwindows.MessageWindow;

public class FuncEksportSladyRewizyjne extends DefaultMenuActionFunction
{
	private static final FinalArray aAkcja = Array.createArray("DEL     ","MOD     ","INS     ","DUPLIKAT","").makeFinal();

	public void run()
	{

		Transaction tr = Application.app.getDefaultBaseNode().createTransaction();

		TracesManager tm = new TracesManager(mp,tr);
		FinalRecord frP = tm.readParamTraces();

		tm.eksportTraces(frP);

		// The question comes only after the export, so the export always runs first; the default
		// answer is No.
		int iRes = Application.app.messageBox(mp,"Archiwizacja \u015blad\u00f3w rewizyjnych." , "Czy usun\u0105\u0107 dane za zadany okres ?", MessageWindow.STYLE_YES_NO ,MessageWindow.NO);
		if (iRes == MessageWindow.YES)
			tm.deleteTraces(frP);

		// The transaction is accepted whether or not deletion was chosen.
		tr.acceptTransaction();
 		tr.dispose();
	}
}
