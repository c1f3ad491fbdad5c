/*
 * Menu action that first asks a Yes/No question defaulting to No. On Yes it asks for a date range
 * and deletes the records in TRACES, then in TRACES_SPEC, whose DATA falls inside that range. Both
 * tables are scanned in full by ID inside a single transaction. Matching records are gathered and
 * removed in one block per table, and the transaction is accepted only after both deletions. A
 * closing message names the cleared period.
 */
package qline.traces;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.StringUtil;
import qline.database.Table;
import qline.database.Transaction;
import qline.menu.DefaultMenuActionFunction;
import qline.qwindows.MessageWindow;
import qline.recordedit.RecordEditWindow;

public class FuncKasujSladyRewizyjne extends DefaultMenuActionFunction
{
	public void run()
	{
		int iRes = Application.app.messageBox(mp,"Archiwizacja \u015blad\u00f3w rewizyjnych." , "Czy usun\u0105\u0107 dane za zadany okres ?", MessageWindow.STYLE_YES_NO ,MessageWindow.NO);
		if (iRes == MessageWindow.YES) { _run();}
	}

	private void _run()
	{
		// The parameter form opens in insert mode from FinalRecord.ZERO. A null result ends the
		// action without deleting anything.
		ReadOnlyRecord frP = RecordEditWindow.runRecordEdit(null,mp,"PAR_TRACES",FinalRecord.ZERO,RecordEditWindow.EDIT_STATUS_INSERT);
		if (frP != null)
		{
			// A missing range bound reads as 0.
			long dOd = frP.getLong("DATA_OD",0);
			long dDo = frP.getLong("DATA_DO",0);

			Date dPomOd = new Date(dOd);
			Date dPomDo = new Date(dDo);

			// The period label keeps the first seven characters of each date's text. It appends
			// the end date's part after a dash only when that part differs, and then strips the
			// dots.
			String cOkres = dPomOd.toString().substring(0,7);
			if (!cOkres.equals(dPomDo.toString().substring(0,7)))
				cOkres += "-"+dPomDo.toString().substring(0,7);
			cOkres = StringUtil.replace(cOkres,".","");

			Transaction tr = Application.app.getDefaultBaseNode().createTransaction();

			//------------------------------ czyścimy TRACES ----- 
			Table tT = tr.openTable("TRACES",Array.createArray("ID"));
			SimpleProgressBar spb = new SimpleProgressBar(mp,"Kasowanie \u015blad\u00f3w rewizyjnych...",tT.getRecordCount(),false);
			spb.run();

			tT.setFirst();

			Array aDel = new Array();
			while(tT.isCurrent())
			{
				FinalRecord fr = tT.get();
				boolean lArc = true;
				// Both bounds are inclusive. A record without DATA counts as 0, so it is deleted
				// only when the range starts at or below 0.
				if (fr.getLong("DATA",0)<dOd) lArc = false;
				if (fr.getLong("DATA",0)>dDo) lArc = false;

				if (lArc)
				{
					aDel.add(fr);
				}

				tT.next();
				spb.inc();
			}
			spb.stop();
			// Deletion waits until the scan has ended, so the loop walks an unchanged table.
			tT.deleteBlock(aDel);

			tT.dispose();

			//------------------------------ czyścimy TRACES_SPEC ----- 
			aDel = new Array();

			Table tS = tr.openTable("TRACES_SPEC",Array.createArray("ID"));
			spb = new SimpleProgressBar(mp,"Kasowanie specyfikacji \u015blad\u00f3w rewizyjnych...",tS.getRecordCount(),false);
			spb.run();

			tS.setFirst();

			while(tS.isCurrent())
			{
				FinalRecord frS = tS.get();
				boolean lArc = true;
				if (frS.getLong("DATA",0)<dOd) lArc = false;
				if (frS.getLong("DATA",0)>dDo) lArc = false;

				if (lArc)
				{
					aDel.add(frS);
				}

				tS.next();
				spb.inc();
			}
			spb.stop();
			tS.deleteBlock(aDel);

			tS.dispose();

			tr.acceptTransaction();
	 		tr.dispose();

			Application.app.messageBox(mp,"Archiwizacja \u015blad\u00f3w rewizyjnych." , "Dane za okres "+cOkres+" zosta\u0142y usuni\u0119te !" , MessageWindow.STYLE_OK);
		}
	}
}
