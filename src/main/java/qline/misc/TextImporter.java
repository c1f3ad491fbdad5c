/*
 * Copies fixed-width fields from a text file into a base table inside a single transaction and
 * marks each added record as selected. Columns are registered with addImportField before doImport;
 * the offset, length and field id arrays stay parallel, one entry per call. doImport reads the
 * file line by line in the encoding chosen in TextImportWindow. It cuts each registered range out
 * of the line, parses it through the table definition and adds the record. A progress bar sized by
 * the file's byte length can be cancelled. The transaction is accepted only when the run finishes
 * uncancelled.
 */
package qline.misc;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.basics.Array;
import qline.basics.Record;
import qline.basics.TestObject;
import qline.config.BaseTabDefBlock;
import qline.database.BaseAbortException;
import qline.database.BaseNode;
import qline.database.Selection;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.BinaryFile;
import qline.io.BufferedInputStream;
import qline.io.ByteToCharConverter;
import qline.io.FileInputStream;
import qline.io.InputStreamReader;
import qline.io.Reader;
import qline.qwindows.MessageWindow;
import qline.scm.ModalParent;
import qline.config.ConfigTableFieldTYPE;

/**
 * Klasa odpowiadajaca za import danych z pliku tekstowego do bazy.
 */
public class TextImporter extends TestObject
{
	private String baseTable;
	private String filename;
	private Array ofsArray;
	private Array lenArray;
	private Array fieldArray;
	private boolean wasEof;
	private Reader reader;
	private boolean canceled=false;
	
	/**
	 * Konstruktor
	 * 
	 * @param fileName the imported textfile filename
	 * @param basetable base table identifier
	 */
	public TextImporter(String fileName,String basetable)
	{
		filename=fileName;
		baseTable=basetable;
		ofsArray=new Array();
		lenArray=new Array();
		fieldArray=new Array();
	}
	
	/** 
	 * Dodaj pole
	 * 
	 * @param ofs offset
	 * @param length length
	 * @param fieldName ID field
	 */
	public void addImportField(int ofs,int length,String fieldName)
	{
		ofsArray.add(ofs);
		lenArray.add(length);
		fieldArray.add(fieldName);
	}
	
 	/**
 	 * Dokonaj importu, ew. rzuc wyjatek
 	 *
 	 * @param mp parent window
 	 * @param tiw import window
 	 */
	public void doImport(ModalParent mp,TextImportWindow tiw) throws Exception
	{
		// The file is opened only to read its byte length, which becomes the progress bar total.
		BinaryFile bf=new BinaryFile(filename,1);
		long size=bf.getLength();
		bf.dispose();
		SimpleProgressBar spb=new SimpleProgressBar(mp,Application.app.translate("QLINE",
				"Import z pliku tekstowego"),size,true);
		spb.run();
		ByteToCharConverter b2c=ByteToCharConverter.getInstance(tiw.getEncoding());
		wasEof=false;
		reader=null;
		Transaction t=null;
		Table table=null;
		Selection sel=null;
		try
		{
		reader=new InputStreamReader(new BufferedInputStream(new FileInputStream(filename)),b2c);
		BaseNode node=Application.app.getBaseTabDefBlock(baseTable).getBaseNode();
		t=node.createTransaction();
		table=t.openTable(baseTable,Array.createOneElementArray("ID"));
		sel=node.openSelection(t,baseTable);
		BaseTabDefBlock tabDef=Application.app.getConfigHolder().getBaseTableHolder().getTableBlock(
				baseTable);
		int lineNo=0; // Numer linii
		while(true)
		{
			String line=readLine();
			// lineNo counts blank lines too, so error messages give the real line number in the
			// file.
			lineNo++;
			String s=line;
			if(s==null) break;
			if(!s.trim().equals("")) // Pomin puste linie
			{
				Record r=table.newRecord();
				for(int i=0; i<fieldArray.getSize(); i++)
				{
					int off=ofsArray.getInt(i);
					// A field whose offset lies at or past the end of a short line is left out of
					// the record.
					if(off<s.length())
					{
						// The end of the range is clipped to the line length; with offset 10,
						// length 6 and a 13-character line, characters 10..12 are taken.
						String field=s.substring(off,Math.min(off+lenArray.getInt(i),s.length()));
						field=field.trim();
						String fieldId=fieldArray.getString(i);
						// Only fields of type ConfigTableFieldTYPE.TYPE_STRING are cut to the defined length. Other types go to
						// the parser untrimmed in length.
						if(field.length()>tabDef.getFieldLen(fieldId)&&
								tabDef.getFieldType(fieldId)==ConfigTableFieldTYPE.TYPE_STRING)
						{
							// String fields longer than the defined length are cut to it; other
							// types go to the parser as they are.
							field=field.substring(0,(int)tabDef.getFieldLen(fieldId)); // Ladne obcienie
						}
						
						try
						{
							// Sparsuj pole i przypisz je do rekordu
							r.put(fieldId,tabDef.getTabDefinitionBlock().parseString(
									fieldId,field));
						}
						catch(Throwable e)
						{
							e.printStackTrace();
							// On a parse failure everything is cancelled and disposed here, and
							// the outer TextImportException handler rethrows without disposing
							// again.
							spb.setCanceled(true);
							spb.stop();
							reader.dispose();
							table.dispose();
							sel.dispose();
							t.dispose();
							throw new TextImportException("Nie potrafię sparsować linii"+
									" ( numer: "+lineNo+" wiersz: "+line+" )");
						}
					}
				}
				try
				{
					table.add(r);
					// Each added record is selected by its ID, so the browser shows the imported
					// rows marked.
					sel.setSelected(r.getLong("ID"),true);
				}
				catch(BaseAbortException e)
				{
					e.printStackTrace();
					spb.setCanceled(true);
					spb.stop();
					reader.dispose();
					table.dispose();
					sel.dispose();
					t.dispose();
					throw new TextImportException(filename,lineNo);
				}
				// Progress advances by characters plus two as an estimate of the line ending, so
				// it only approximates the byte total.
				spb.inc(s.length()+2); // + CRLF
			}
			// A cancel request pauses the bar and asks the user. Yes leaves the bar cancelled, so
			// the transaction below is not accepted; No clears the flag and resumes.
			if(spb.isCanceled())
			{
				spb.stop();
				if(Application.app.messageBox(
						mp,
						Application.app.translate("QLINE","Import danych"),
						Application.app.translate("QLINE","Czy chcesz przerwać import danych ?"),
						MessageWindow.STYLE_YES_NO,
						MessageWindow.NO)==MessageWindow.YES)
				{
					break;
				}
				spb.setCanceled(false);
				spb.run();
			}
		}
		}
		catch(TextImportException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			spb.setCanceled(true);
			spb.stop();
			if(reader!=null) reader.dispose();
			if(table!=null) table.dispose();
			if(sel!=null) sel.dispose();
			if(t!=null) t.dispose();
			throw e;
		}
		table.dispose();
		sel.dispose();
		// Only an uncancelled run commits. After a cancel the transaction is just disposed, so no
		// record from this run is kept.
		if(!spb.isCanceled())
		{
			spb.stop();
			t.acceptTransaction();
			Application.app.messageBox(
					mp,
					Application.app.translate("QLINE","Import danych"),
					Application.app.translate("QLINE","Import danych zakończony pomyślnie"),
					MessageWindow.STYLE_OK);
		}
		t.dispose();
		reader.dispose();
	}
	
	/**
	 * Czytaj nastepna linie z pliku
	 */
	private String readLine()
	{
		String s="";
		return reader.readLine();
	}
}
