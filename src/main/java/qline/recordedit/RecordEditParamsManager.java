/*
 * Keeps three Records that map each table field to a Param: record values, control values and
 * lazily filled aut-fun values, all created for every field in the constructor. setField and
 * setRecord write the record and control sides together. writeRecord copies control values back
 * into the record side and out to a destination. getCurrentRecord snapshots the record side.
 * RUNLOOK-active fields get a change callback on their record Param once a record manager is
 * registered.
 */
package qline.recordedit;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableFieldRUNLOOK;
import qline.config.ConfigTableFieldTYPE;

public class RecordEditParamsManager
	{
	private RecordEditTabDefBlock retdb;

	private Record paramRecord;

	private Record paramControlRecord;

	private Record paramLazyAutFunRecord;

	private RecordEditRecordManager recordEditRecordManager;

	public RecordEditParamsManager(final RecordEditTabDefBlock retdb)
		{
		this.retdb = retdb;
		this.paramControlRecord = new Record();
		this.paramRecord = new Record();
		this.paramLazyAutFunRecord = new Record();
		this.createParams();
		}

	/**
	 * With a null manager this only ensures the record Params exist. Otherwise each field whose
	 * RUNLOOK column exists and is active gets a RunLookParamObject whose runChange fires on every
	 * change of the record Param.
	 */
	public void registerRunLookCallbacks(final RecordEditRecordManager rerm)
		{
		this.recordEditRecordManager = rerm;
		final ReadOnlyArray arr = this.retdb.getTabDefinitionBlock().getAllTableFields();
		for (int i = 0; i < arr.getSize(); i++)
			{
			final String fieldID = arr.getString(i);
			final Param p = this.getOrCreateParam(arr.getString(i), this.paramRecord, true);
			if (this.recordEditRecordManager != null)
				{
				final ConfigTableFieldRUNLOOK crl = (ConfigTableFieldRUNLOOK) this.retdb.getTabDefinitionBlock().getTableLine(fieldID).getColumnOrDefault(
				  "RUNLOOK");
				if (crl == null)
					continue;
				if (crl.isActive() == false)
					continue;
				final RunLookParamObject rlpo = new RunLookParamObject(fieldID, this.recordEditRecordManager, p);
				p.addChangeProc(new MethodProc(rlpo, "runChange"));
				// Run once right away so the current value takes effect without waiting for a
				// change.
				rlpo.runChange();
				}
			}
		}

	/**
	 * Reuses the stored Param or makes a new one, and always stores it back. With withinit, a
	 * string-typed field whose value is null is set to "", including an existing Param, so a
	 * string field set to null reads back as "" the next time it is fetched this way. Fields with
	 * no type count as strings; lazy aut-fun Params pass false and stay null.
	 */
	private Param getOrCreateParam(String fieldID, Record parrec, boolean withinit)
		{
		Param p = (Param) parrec.get(fieldID);
		if (p == null)
			p = new Param();
		final int type = this.retdb.getType(fieldID, ConfigTableFieldTYPE.TYPE_STRING);
		if (p.get() == null && withinit)
			{
			// Textfelder mit Leerstring vorbelegen
			switch (type)
				{
				case ConfigTableFieldTYPE.TYPE_STRING:
					p.set("");
					break;
				}
			}
		parrec.put(fieldID, p);
		return p;
		}

	public Param getOrCreateControlParam(final String fieldID)
		{
		return this.getOrCreateParam(fieldID, this.paramControlRecord, true);
		}

	public Param getOrCreateRecordParam(final String fieldID)
		{
		return this.getOrCreateParam(fieldID, this.paramRecord, true);
		}

	public Param getOrCreateLazyAutFunParam(final String fieldID)
		{
		return this.getOrCreateParam(fieldID, this.paramLazyAutFunRecord, false);
		}

	private void createParams()
		{
		final ReadOnlyArray arr = this.retdb.getTabDefinitionBlock().getAllTableFields();
		for (int i = 0; i < arr.getSize(); i++)
			{
			this.getOrCreateParam(arr.getString(i), this.paramRecord, true);
			this.getOrCreateParam(arr.getString(i), this.paramControlRecord, true);
			this.getOrCreateParam(arr.getString(i), this.paramLazyAutFunRecord, false);
			}
		}

	/** Schreibt in paramRecord und in paramControlRecord */
	public void setRecord(ReadOnlyRecord record)
		{
		final ReadOnlyArray arr = this.paramRecord.getFields();
		for (int i = 0; i < arr.getSize(); i++)
			{
			final String fieldId = arr.getString(i);
			final Object obj = record.get(fieldId);
			this.setField(fieldId, obj);
			}
		}

	public void setField(String fieldId, Object value)
		{
		final Param p = this.getOrCreateRecordParam(fieldId);
		final Param pc = this.getOrCreateControlParam(fieldId);
		p.set(value);
		pc.set(value);
		}

	/**
	 * The first loop makes paramRecord match the control values. The second loop puts those same
	 * control values into destRecord, one entry per control field.
	 */
	public void writeRecord(Record destRecord)
		{
		final ReadOnlyArray arr = this.paramControlRecord.getFields();
		for (int i = 0; i < arr.getSize(); i++)
			{
			final String fld = arr.getString(i);
			final Param pc = this.getOrCreateControlParam(fld); // paramControlRecord
			final Param p = this.getOrCreateRecordParam(fld); // paramRecord
			p.set(pc.get()); // Synchronisiert paramRecord und paramControlRecord.
			}

		for (int i = 0; i < arr.getSize(); i++)
			{
			final String fld = arr.getString(i);
			destRecord.put(fld, this.getOrCreateControlParam(fld).get());
			}
		}

	public ReadOnlyRecord getParamRecord()
		{
		return this.paramRecord;
		}

	public ReadOnlyRecord getParamControlRecord()
		{
		return this.paramControlRecord;
		}

	public ReadOnlyRecord getLazyAutFunParamRecord()
		{
		return this.paramLazyAutFunRecord;
		}

	/**
	 * Reads paramRecord, not the control side, so control edits appear here only after setField,
	 * setRecord or writeRecord has synced them.
	 */
	public ReadOnlyRecord getCurrentRecord()
		{
		final Record r = new Record();
		final ReadOnlyArray arr = this.paramRecord.getFields();
		for (int i = 0; i < arr.getSize(); i++)
			{
			final String name = arr.getString(i);
			r.put(name, ((Param) this.paramRecord.get(name)).get());
			}
		return r.makeFinal();
		}
	}
