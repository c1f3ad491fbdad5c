package kpir.params;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

public class ReadParamRecordManager
{

	protected RecordEditWindow getRecEditConfig(String cTABident, ReadOnlyRecord setRec, int status, Transaction tr)
	{
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(cTABident);
		// A missing block definition is shown to the user and logged, and the method then returns
		// null.
		if (tabdef == null)
		{
			Application.app.messageBox(null, "Uwaga", "Nie znaleziona definicja bloku :" + cTABident, MessageWindow.STYLE_OK);
			Basic.error("Nie znaleziona definicja bloku :" + cTABident);
			return null;
		}
		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);
		// Status -1 means choose automatically: EDIT_STATUS_INSERT when there is no record to show, EDIT_STATUS_MODIFY when there is
		// one.
		if (status == -1)
			status = ((setRec == null) ? RecordEditWindow.EDIT_STATUS_INSERT : RecordEditWindow.EDIT_STATUS_MODIFY);
		// The second argument is true only for status EDIT_STATUS_VIEW.
		RecordEditWindow recEd = new RecordEditWindow(recdef, status == RecordEditWindow.EDIT_STATUS_VIEW, status);
		if (setRec != null)
			recEd.setRecord(setRec);
		recEd.setTransaction(tr);
		return recEd;
	}

	protected RecordEditWindow getRecEditConfig(String cTABident, ReadOnlyRecord setRec)
	{
		// Uses status EDIT_STATUS_INSERT and no transaction. The overload taking a transaction sets it afterwards.
		return getRecEditConfig(cTABident, setRec, RecordEditWindow.EDIT_STATUS_INSERT, null);
	}

	/**
	 * Wywołuje okno edycji danych dla tabeli o zadanej nazwie i wystawia wczytany rekord.
	 */
	public FinalRecord wczytajRekord(ModalParent mp, String cTABident)
	{
		// FinalRecord.ZERO is passed instead of null, so setRecord is always called on the window.
		return wczytajRekord(mp, cTABident, FinalRecord.ZERO);
	}

	public FinalRecord wczytajRekord(ModalParent mp, String cTABident, FinalRecord rec, Transaction tr)
	{
		RecordEditWindow recEd = getRecEditConfig(cTABident, rec);
		recEd.setTransaction(tr);
		recEd.runCenter(mp, null);
		FinalRecord fr = new Record().makeFinal(); // przy anulowaniu edycji zwracany jest pusty rekord zamiast null
		if (recEd.getResult() != null)
			fr = recEd.getResult().makeFinal();

		return fr;
	}

	public FinalRecord wczytajRekord(ModalParent mp, String cTABident, FinalRecord rec)
	{
		RecordEditWindow recEd = getRecEditConfig(cTABident, rec);
		recEd.runCenter(mp, null);
		// Unlike the overload taking a transaction, a cancelled edit returns null here instead of
		// an empty record.
		FinalRecord fr = null;
		if (recEd.getResult() != null)
			fr = recEd.getResult().makeFinal();

		return fr;
	}

	public FinalRecord wczytajParamRekord(ModalParent mp, String tabdefName)
	{
		ReadOnlyRecord rr = Application.app.getParamsEngine().getSystemRecord(tabdefName, true);
		FinalRecord fr = null;
		// When no system record is stored yet, FinalRecord.ZERO is edited instead.
		if (rr != null)
			fr = rr.makeFinal();
		else
			fr = FinalRecord.ZERO;

		RecordEditWindow recEd = getRecEditConfig(tabdefName, fr);
		recEd.runCenter(mp, null);
		fr = null;
		if (recEd.getResult() != null)
		{
			fr = recEd.getResult().makeFinal();
			// The record is stored back only when the dialog returns a result. On cancel nothing
			// is saved and null is returned.
			Application.app.getParamsEngine().putSystemRecord(tabdefName, fr, true);
		}

		return fr;
	}
}
