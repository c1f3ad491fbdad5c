/*
 * Writes each table of a named export into its own delimited text file and logs a timestamped
 * report of what was written. export takes the table list from the config, advances the first
 * progress bar once per table and calls exportTable for each. exportTable opens the output writer,
 * optionally writes a header of column names, then reads the records in ID order inside a
 * transaction and writes one formatted line per record while driving the second bar. writeLine
 * frames and joins the fields of a line. Cleanup runs in nested finally blocks: the table is
 * disposed first, then the transaction, then the writer is closed.
 */
package qline.misc;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.IntArray;
import qline.basics.ReadOnlyArray;
import qline.basics.Time;
import qline.browser.BrowserTabDefBlock;
import qline.browser.TableSource;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.database.BaseNode;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.BufferedOutputStream;
import qline.io.ByteToCharConverter;
import qline.io.File;
import qline.io.OutputStreamWriter;
import qline.io.Writer;

/**
 * Raw text export.
 * 
 */
public class RawTextExportEngine
{
	/**
	 * Export all tables of the given export into raw text files.
	 * 
	 * @param aConfig (export configuration).
	 * @param anExportName (export name).
	 * @param pb (progress bar).
	 * @param aLogWriter (writer for the report).
	 */
	public static void export(RawTextExportConfig aConfig, String anExportName,
			RawTextExportProgressBar pb, qline.io.Writer aLogWriter)
	{
		qline.io.Writer lw=aLogWriter;
		
		log(lw, Date.getCurrent()+"  "+Time.getCurrentDST());
		log(lw, "");
		log(lw, Application.app.translate("QLINE", "Eksport danych do plików tekstowych"));
		log(lw, Application.app.translate("QLINE", "Nazwa: '")+anExportName+"'");
		log(lw, "");
		// Tables are handled in the order the config lists them; the first bar is advanced before
		// each table, so it counts the table being worked on.
		FinalArray tns=aConfig.getTables(anExportName);
		pb.setMax(tns.getSize());
		for(int i=0; i<tns.getSize(); i++)
		{
			String tn=tns.getString(i);
			RawTextExportTableConfig tc=aConfig.getRawTextExportTableConfig(
				anExportName, tn);
			pb.inc();
			exportTable(tc, pb);
			log(lw, Application.app.translate("QLINE", "  Wyeksportowano tabelę: '")+tc.getTableId()+
				Application.app.translate("QLINE", "' do pliku: '")+
				tc.getOutputFile().getAbsolutePath()+"'");
			// Cancellation is checked only after a table has been logged, so a table interrupted
			// mid-way still appears as exported, and its file holds only the rows written so far.
			if(pb.isCanceled()) break;
		}
		log(lw, "");
		if(pb.isCanceled())
		{
			log(lw, Application.app.translate("QLINE", ">> Eksport przerwany przez użytkownika! <<"));
		}
		else
		{
			log(lw, Application.app.translate("QLINE", "Koniec eksportu"));
		}
		log(lw, "");
		log(lw, Date.getCurrent()+"  "+Time.getCurrentDST());
	}
	
	private static void exportTable(RawTextExportTableConfig aTableConfig,
		RawTextExportProgressBar pb)
	{
		RawTextExportTableConfig tc=aTableConfig;
		
		File f=tc.getOutputFile();
		// Missing parent directories are created before the stream is opened.
		if(!f.getParent().exists()) f.getParent().mkdirs();
		Writer w=new OutputStreamWriter(
			new BufferedOutputStream(f.openOutputStream(false)), tc.getConverter());
		try
		{
		Application app=Application.app;
		String tdbi=tc.getTabDefBlockId();
		TabDefinitionBlock tdb=app.getConfigHolder().getTabHolder().
			getTabDefinitionBlock(tdbi);
		BrowserTabDefBlock btdb=new BrowserTabDefBlock(tdb);
		FinalArray cns=tc.getColumns(tdb);
		if(
			tc.isHeader()
		)
		{
			// The header line is the column names, framed and joined exactly like a data line.
			writeLine(w, tc, cns);
		}
		// Masks and types are looked up once per column into lists parallel to cns, so index i in
		// the record loop reads the settings of the same column; a column without a MASK entry
		// stores null here and skips mask formatting.
		Array cms=new Array();
		IntArray cts=new IntArray();
		for(int i=0; i<cns.getSize(); i++)
		{
			String cn=cns.getString(i);
			ConfigTableLine ctl=tdb.getTableLine(cn);
			cms.add(((ConfigTableFieldMASK)ctl.getColumn("MASK")));
			cts.add(((ConfigTableFieldTYPE)ctl.getColumn("TYPE")).getType());
		}
		BaseNode bn=app.getBaseTabDefBlock(
			tdb.getBaseTableName()).getBaseNode();
		Transaction trans=bn.createTransaction();
		try
		{
		TableSource ts=new TableSource(tdb, trans,
			btdb.getColumnManager().getBrowserColumner());
		// Records are read in ID order.
		ts.setCurrentOrder(Array.createArray("ID"));
		ts.openTable();
		try
		{
		Table t=ts.getTable();
		// The second bar is reset and sized again for every table, so it counts only the records
		// of the current table.
		pb.set2(0);
		pb.setMax2(t.getRecordCount());
		for(t.setFirst(); t.isCurrent(); t.next())
		{
			FinalRecord rec=t.get();
			Array line=new Array();
			for(int i=0; i<cns.getSize(); i++)
			{
				ConfigTableFieldMASK ctfm=(ConfigTableFieldMASK)cms.get(i);
				int type=cts.get(i);
				Object val=rec.get(cns.getString(i));
				String field=null;
				// type TYPE_BLOB: blob column, the value is the blob number
				if(type==ConfigTableFieldTYPE.TYPE_BLOB)
				{
					if(val!=null)
					{
						long bln=((Number)val).longValue();
						byte[] buf=
							app.getBlobManager().getClient().get(bln);
						field=ByteToCharConverter.DEFAULT.getString(buf);
					}
				}
				else
				{
					if(ctfm!=null)
					{
						field=tc.format(val, ctfm.getMask());
					}
				}
				if(field==null)
				{
					field=tdb.getStringRepresentation(val, ctfm);
				}
				field=tc.translate(field);
				line.add(field);
			}
			writeLine(w, tc, line);
			pb.inc2();
			// Leaves the record loop only; the outer loop in export sees the same flag and stops
			// before the next table.
			if(pb.isCanceled()) break;
		}
		}
		finally
		{
			ts.disposeTable();
		}
		}
		finally
		{
			// Nothing is committed here: the transaction is refused and then disposed, even when
			// writing throws.
			trans.refuseTransaction();
			trans.dispose();
		}
		}
		finally
		{
			w.close();
		}
	}

	private static void writeLine(Writer w, RawTextExportTableConfig tc,
		ReadOnlyArray strings)
	{
		// With delimiter '"' and separator ';', the fields a and b become "a";"b" followed by the
		// line feed; with an empty delimiter and a tab separator they become a, a tab, and b.
		String d=tc.getDelimiter();
		String s=tc.getSeparator();
		for(int i=0; i<strings.getSize(); i++)
		{
			if(i!=0) w.writeString(s);
			w.writeString(d);
			w.writeString(strings.getString(i));
			w.writeString(d);
		}
		w.writeString(tc.getLineFeed());
	}
	
	private static void log(qline.io.Writer lw, String aText)
	{
		lw.writeln(aText);
	}
}
// class RawTextExportEngine
