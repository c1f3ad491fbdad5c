/*
 * Rebuilds the stored positions of one print version. It deletes the version's current list, loads
 * the previous version's positions into a buffer, applies this version's translation definitions
 * to them, and inserts the result in the given transaction.
 */
package kpir.gener.translations;

import kpir.gener.PrintVersionObject;

import qline.basics.FinalRecord;
import qline.database.Transaction;
import qline.recordedit.RecordEditTabDefBlock;

public class PositionsGenerator
{
	private PrintVersionObject pvo;
	private TranslationBuffer buffer;
	
	public PositionsGenerator(PrintVersionObject pvo)
	{
		this.pvo = pvo;
		buffer = new TranslationBuffer(pvo);
	}

	public void run(Transaction tr)
	{
		FinalRecord dstHead = pvo.getHeadRecord(tr);
		run(tr, dstHead);
	}
	
	public void run(Transaction tr, FinalRecord dstHead)
	{
		clearDestination(tr, dstHead);
		buffer.loadPreviousFormulas(tr);

		TranslationDefinitions tde = TranslationDefinitions.loadDefinitions(tr, pvo);

		System.out.println("ConversionSize:"+tde.getSize());

		// Every code rename runs over the loaded formulas before any migration step, so positions
		// added during migration are not rewritten by renames.
		for (int i=0;i<tde.getSize();i++)
			buffer.runFormulaConversion(tde.get(i));
		buffer.writeFormulas();
		for (int i=0;i<tde.getSize();i++)
			buffer.runPositionMigration(tde.get(i));

		buffer.writeDestination(tr);
	}
	
	private void clearDestination(Transaction tr, FinalRecord dstHead)
	{
		RecordEditTabDefBlock retdb = new RecordEditTabDefBlock("ACC_GEN_SCHEME_EDIT");
		retdb.setTransaction(tr);
		retdb.delHist("LIST", dstHead);
	}
	

}
