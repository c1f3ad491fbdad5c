/*
 * Runs the same generation as the button action, but without a prompt: it takes PCODE and
 * VERSIONDATE from the argument record and uses the caller's transaction, which it neither accepts
 * nor guards against errors.
 */
package kpir.gener.translations;

import kpir.gener.PrintVersionObject;

import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.database.Transaction;
import qline.qtr.QtrFunction;

public class GenerateTranslationsQtrFunction implements QtrFunction
{

	@Override
	public void run(ProcessCommunicator pc, Transaction tr, FinalRecord arguments)
	{
		String code = arguments.getString("PCODE", "");
		long date = arguments.getLong("VERSIONDATE", 0L);
		
		PrintVersionObject pvo = PrintVersionObject.getMatchingPrintVersion(new Date(date), code, tr);
		PositionsGenerator pg = new PositionsGenerator(pvo);
		pg.run(tr);
	}
}
