/*
 * Holds the list of destination positions while a print version is generated, starting from the
 * previous version's rows in ACC_GEN_SCHEME_POS. The calls must come in this order: load previous
 * formulas, run every formula conversion, write formulas, run every position migration, then write
 * the destination. Each step works on the list that the step before it left. Migration chooses its
 * action by which code of a definition is empty: an empty source adds a position, an empty
 * destination removes one, and otherwise the matching position gets its new code. Positions
 * carried over from the previous version also get their ACC_GEN_SCHEME_POS_HIS rows copied under
 * the new row's ID.
 */
package kpir.gener.translations;

import kpir.gener.PrintVersionObject;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.database.BufferedTable;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.qtr.cfgexport.EmptyProgressWatcher;
import qline.tools.TableIterator;
import qline.tools.TableIteratorProc;

public class TranslationBuffer
{
	private FinalRecord translations;
	/**
	 * Ordered TranslationDestinationObject entries, written out in this order.
	 */
	private Array destinationPositions;
	private PrintVersionObject pvo;
	
	public TranslationBuffer(PrintVersionObject pvo)
	{
		this.pvo = pvo;
		destinationPositions = new Array();
	}

	public void loadPreviousFormulas(Transaction tr)
	{
		// wczytaj funkcje z obiektu ktory poprzedza
		PrintVersionObject previous_pvo = pvo.getPreviousPrintVersion(tr);
		
		// With no previous version the list stays empty, so only positions from definitions with
		// an empty source code get written.
		if (previous_pvo == null)	// nie ma formularza poprzedzajacego
			return;
		
		Table t = tr.openTable("ACC_GEN_SCHEME_POS", previous_pvo.getSearchOrder().append("ID"));
		t = new NarrowTable(t, previous_pvo.getSearchRec(), previous_pvo.getSearchOrder().getSize());
		t = new BufferedTable(t);
		// _loadOldPosition is referenced here by name as the per-row callback, so renaming that
		// method breaks loading.
		TableIterator ti = new TableIterator(t, new TableIteratorProc(this, "_loadOldPosition"));

		ti.run(EmptyProgressWatcher.EMPTY_PROGRESS_WATCHER);
	}
	
	public void _loadOldPosition(FinalRecord r)
	{
		r.getString("FUNCTION", "");
		destinationPositions.add(new TranslationDestinationObject(r));
	}
	
	public void runFormulaConversion(TranslationObject tobj)
	{
		// Definitions with an empty source code only create new positions, so they have nothing to
		// rename in existing formulas.
		if (tobj.getSrcCode().equals(""))
			return;

		for (int i=0;i<destinationPositions.getSize();i++)
		{
			TranslationDestinationObject tdo = (TranslationDestinationObject) destinationPositions.get(i);
			tdo.includeCodeReplacement(tobj.getSrcCode(), tobj.getDstCode());
		}
	}

	public void writeFormulas()
	{
		for (int i=0;i<destinationPositions.getSize();i++)
		{
			TranslationDestinationObject tdo = (TranslationDestinationObject) destinationPositions.get(i);
			tdo.writeFormula();
		}
	}
	
	public void runPositionMigration(TranslationObject tobj)
	{
		// nowa pozycja
		if (tobj.getSrcCode().equals(""))
		{
			addNewPosition(tobj);
		}
		else if (tobj.getDstCode().equals(""))
		{
			removePosition(tobj);
		}
		else
		{
			modifyPosition(tobj);
		}
	}
	
	private int findPosition(TranslationObject tobj)
	{
		for (int i=0;i<destinationPositions.getSize();i++)
		{
			TranslationDestinationObject tdo = (TranslationDestinationObject) destinationPositions.get(i);
			// Matches on the code the position had in the previous version, not its current
			// destination code, so a position that has already been recoded can still be found.
			// The first match wins.
			if (tdo.getSrcCode().equals(tobj.getSrcCode()))
				return i;
		}
		return -1;
	}

	private void removePosition(TranslationObject tobj)
	{
		int pos = findPosition(tobj);
		// A removal that finds no match is only logged, and generation continues.
		if (pos != -1)
			destinationPositions.remove(pos);
		else
			System.out.println("REMOVING: Couldn't find pos:"+tobj.getSrcCode());
	}

	private void addNewPosition(TranslationObject tobj)
	{
		TranslationDestinationObject tdo = new TranslationDestinationObject("", tobj.getDstCode(), tobj.getFormula(), tobj.getOtherFields());
		destinationPositions.add(tdo);
	}

	private void modifyPosition(TranslationObject tobj)
	{
		int pos = findPosition(tobj);
		if (pos == -1)
			Basic.error("Nie znaleziono pozycji: "+tobj);
		TranslationDestinationObject tdo =
			(TranslationDestinationObject) destinationPositions.get(pos);
		tdo.modify(tobj.getDstCode(), tobj.getOtherFields());
	}

	public void writeDestination(Transaction tr)
	{
		pvo.getPreviousPrintVersion(tr);
		
		Table t = tr.openTable("ACC_GEN_SCHEME_POS", pvo.getSearchOrder().append("ID"));
		t = new NarrowTable(t, pvo.getSearchRec(), pvo.getSearchOrder().getSize());

		for (int i=0;i<destinationPositions.getSize();i++)
		{
			TranslationDestinationObject tdo = (TranslationDestinationObject) destinationPositions.get(i);
			Record r = t.newRecord(tdo.getDestinationPosition());
			t.add(r);
			
			// pozycje przeniesione z poprzedniej wersji dostaja tez swoja historie
			if (!tdo.getSrcCode().equals(""))
				copySubListForPosition(tr, tdo.getDestinationPosition().getLong("ID"), r.getLong("ID"));
		}
		t.dispose();
	}

	private void copySubListForPosition(Transaction tr, long linkSrc, long linkDst) {

		FinalArray searchOrder = Array.createArray("LINKID", "ID").makeFinal();
		
		Table ts = tr.openTable("ACC_GEN_SCHEME_POS_HIS", searchOrder);	// h - History
		ts = new NarrowTable(ts, new Long(linkSrc));
		
		Table td = tr.openTable("ACC_GEN_SCHEME_POS_HIS", searchOrder);	// h - History
		td = new NarrowTable(td, new Long(linkDst));
		// History already stored under the destination ID is deleted first, so a repeated copy
		// does not duplicate rows.
		td.deleteTable();
		
		for (ts.setFirst(); ts.isCurrent(); ts.next())
		{
			Record rec = td.newRecord(ts.get());
			td.add(rec);
		}
		
		ts.dispose();
		td.dispose();
	}

}
