/*
 * Shows a modal dialog for importing a fixed-width text file into the table behind a TableSource,
 * and keeps the column layout that the importer later reads. Each target field gets a record
 * holding ID, NAME, OFFSET and LENGTH; a null OFFSET means the field is not placed on the line
 * yet. The file selector, file view, header, toolbar and config panel all receive this window, and
 * they call back into it to add, change, activate or remove columns. Each such change ends in
 * update(), which refreshes every child. OK or Cancel only set result, which the caller reads
 * after the modal run.
 */
package qline.misc;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Value;
import qline.browser.TableSource;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.io.ByteToCharConverter;
import qline.io.File;
import qline.qwindows.ModalButtonsWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Dimension;
import qline.scm.Segment;
import qline.win.bricks.Label;
import qline.win.bricks.LineListEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.ScrollBar;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
 * Import tekstu z pliku. Okno dialogowe pozwalajace na podglad pliku i ustalenie sposobów importu.
 */
public class TextImportWindow extends Window
{
	/** Import danych przeprowadzony */
	public static final int RESULT_IMPORT = 1;
	/** Import danych przerwany */
	public static final int RESULT_CANCEL = 2;
	/** Nazwa pola identyfikatora */
	public static final String FIELD_ID = "ID";
	/** Nazwa pola nazwy */
	public static final String FIELD_NAME = "NAME";
	/** Nazwa pola oznaczajacego offset wewnatrz linii pliku */
	public static final String FIELD_OFFSET = "OFFSET";
	/** Nazwa pola oznaczajacego dlugosc w linii pliku */ 
	public static final String FIELD_LENGTH = "LENGTH";

	private Runnable filenameChangeProc=new MethodProc(this,"doFilenameChange");
	/**
	 * One Record per base table field, in the order the base table holder returns them; indexes
	 * into this array are the column numbers used by addColumn, changeColumn and setActive.
	 */
	private Array fieldsArray;
	private Param configChangeParam;
	/**
	 * Index into fieldsArray of the column being edited, or -1 when none is active.
	 */
	private int activeColumn=-1; // Aktywna kolumna
	private TextImportFileSelector tifs; // Przeglad katalogu
	private Param encparam; // LineListEdit
	private TextImportFileView tifv; // Podglad pliku
	private TextImportHeader tih; // Naglowek z polzunkiem
	private TextImportToolBar titb; // Pasek z przyciskami
	private TextImportConfig tic; // Przechowalnia informacji konfiguracyjnych
	private FinalArray encodings;
	/**
	 * Stays 0 until doOk or doCancel runs, so a dialog closed another way returns neither
	 * RESULT_IMPORT nor RESULT_CANCEL.
	 */
	private int result=0;

	/**
	 * @param tableSource zródlo tablicy docelowej
	 */
	public TextImportWindow(TableSource tableSource)
	{
		super("TextImportWindow");
		setTitle(Application.app.translate("QLINE","Import danych z pliku tekstowego"));
		fieldsArray=new Array();
		encodings=ByteToCharConverter.getEncodingNames();
		// Wypelnic fieldsArray
		ReadOnlyArray fields=Application.app.getConfigHolder().getBaseTableHolder().getFields(tableSource.getTabDefinitionBlock().getBaseTableName());
		TabDefinitionBlock tdb=tableSource.getTabDefinitionBlock();
		for(int i=0; i<fields.getSize(); i++)
		{
			Record fieldRecord=new Record();
			fieldRecord.put(FIELD_ID,fields.get(i));
			ConfigTableLine line=tdb.getTableLine(fields.getString(i));
			String name=((ConfigTableFieldNAME)line.getColumnOrDefault("NAME")).getName();
			fieldRecord.put(FIELD_NAME,name);
			fieldRecord.put(FIELD_OFFSET,null);
			fieldRecord.put(FIELD_LENGTH,null);
			fieldsArray.add(fieldRecord);
		}
		ModalButtonsWindow mbw=new ModalButtonsWindow(this);
		mbw.addCancelProc(new MethodProc(this,"doCancel"));
		mbw.addOkProc(new MethodProc(this,"doOk"));
		tifs=new TextImportFileSelector(this);
		tifv=new TextImportFileView(this);
		// The view starts empty; a file is only shown once the selector's filename parameter
		// changes.
		tifv.setFile(null);
		// The header and horizontal scroll bar share the view's first-character value, so
		// scrolling moves the ruler and the text together.
		tih=new TextImportHeader(this,tifv.getFirstCharValue());
		titb=new TextImportToolBar(this);
		tic=new TextImportConfig(this);
		ScrollBar scrollBarV=new ScrollBar(tifv.getFirstLineValue(),ScrollBar.VERT);
		ScrollBar scrollBarH=new ScrollBar(tifv.getFirstCharValue(),ScrollBar.HORIZ);
		SerialPanel spV=new SerialPanel(SerialPanel.VERT);
		spV.add(new Panel3d(tifv,Graph3d.LOWERED_TOOLBAR),SerialPanel.RESIZABLE);
		spV.add(scrollBarV);
		SerialPanel spEdit=new SerialPanel(SerialPanel.HORIZ);
		spEdit.add(new Panel3d(tih,Graph3d.LOWERED_TOOLBAR));
		spEdit.add(spV,SerialPanel.RESIZABLE);
		encparam=new Param(0);
		SerialPanel encsp=new SerialPanel(SerialPanel.VERT);
		encsp.add(new Label(Application.app.translate("QLINE","Standard kodowania znaków")));
		encsp.add(new LineListEdit(encparam,encodings,this));
		encparam.addChangeProc(new MethodProc(tifv,"doHardUpdate")); // Update by uniewaznic wszelkie
		// zastane informacje o offsetach
		spEdit.add(scrollBarH);
		spEdit.add(titb);
		spEdit.setGap(new Dimension(2,2));
		SerialPanel sp=new SerialPanel(SerialPanel.HORIZ);
		sp.add(new Panel3d(tifs,Graph3d.RAISED_TOOLBAR,4,4));
		sp.add(new Panel3d(encsp,Graph3d.RAISED_PANEL,4,4));
		sp.add(new Panel3d(tic,Graph3d.RAISED_TOOLBAR,3,4));
		sp.add(new Panel3d(spEdit,Graph3d.RAISED_TOOLBAR,5),SerialPanel.RESIZABLE);
		sp.add(new Window3d(mbw));
		sp.setGap(new Dimension(4,4));
		frame.setChild(sp);
		// The filename listener is registered only after every child exists, so doFilenameChange
		// can safely call update on all of them.
		tifs.getFilenameParam().addChangeProc(filenameChangeProc);
		// This first refresh runs once all four children are assigned.
		update();
	}
	
	public int getResult()
	{
		return result;
	}
	
	public void doCancel()
	{	
		result=RESULT_CANCEL;
	}
	
	public void doOk()
	{
		result=RESULT_IMPORT;
	}
	
	/**
	 * A null name, a missing path or a directory all clear the view; only an existing regular file
	 * is loaded.
	 */
	public void doFilenameChange()
	{
		String filename=tifs.getFilenameParam().getString();
		if(filename==null)
		{
			tifv.setFile(null);
		}
		else
		{
			File f=new File(filename);
			if(f.exists()&&f.isFile())
			{
				tifv.setFile(filename);
			}
			else
			{
				tifv.setFile(null);
			}
		}
		update();
	}
	
	String getFilename()
	{
		return tifs.getFilenameParam().getString();
	}
	
	// Zwroc tablice rekordów pol
	Array getFieldsArray()
	{
		return fieldsArray;
	}
	
	// Zmien kolumne o numerze no. -1 w offsecie lub dlugosci oznacza nie zmieniac wlasciwosci
	// ktorej dotyczy. Zmieniac nie wolno kolumny nie dodanej. Po zmianie nastepuje wywolanie update
	void changeColumn(int no,int offset,int length)
	{
		Record field=(Record)fieldsArray.get(no);
		if(field.getInt(FIELD_OFFSET,-1)==-1)
		{
			throw new Error("Column "+no+" hasn't been added yet");
		}
		if(offset!=-1)
		{
			field.put(FIELD_OFFSET,offset);
		}
		if(length!=-1)
		{
			field.put(FIELD_LENGTH,length);
		}
		update();
	}

	// Proba dodania kolumny.
	void addColumn(int no)
	{
		Record field=(Record)fieldsArray.get(no);
		if(field.getInt(FIELD_OFFSET,-1)!=-1)
		{
			throw new Error("Column "+no+" already added");
		}
		int xMax=0;
		for(int i=0; i<fieldsArray.getSize(); i++)
		{
			ReadOnlyRecord f=fieldsArray.getRecord(i);
			if(f.getInt(FIELD_OFFSET,-1)!=-1)
			{
				xMax=Math.max(xMax,f.getInt(FIELD_OFFSET)+f.getInt(FIELD_LENGTH));
			}
		}
		Value fcValue=tifv.getFirstCharValue();
		int width=fcValue.getTotalAmount();
		if(xMax<width-2)
		{
			field.put(FIELD_OFFSET,xMax);
			field.put(FIELD_LENGTH,Math.min(width-xMax,6));
			setActive(no);
			update();
			return;
		}
		// Despite the name, an entry is set true where a placed column already covers that
		// position.
		boolean empty[]=new boolean[width];
		for(int i=0; i<width; i++)
		{
			empty[i]=false;
		}
		for(int i=0; i<fieldsArray.getSize(); i++)
		{
			ReadOnlyRecord f=fieldsArray.getRecord(i); 
			if(f.getInt(FIELD_OFFSET,-1)!=-1)
			{
				int off=f.getInt(FIELD_OFFSET);
				int len=f.getInt(FIELD_LENGTH);
				for(int j=0; j<len; j++)
				{
					empty[off+j]=true;
				}
			}
		}
		// For each free pair i,i+1, the length starts at 6 and is cut at the first covered
		// position. With width 40, positions 0..4 and 7..39 covered, i is 5, j stops at 7 and the
		// length is 2.
		for(int i=0; i<width-1; i++)
		{
			if(!empty[i]&&!empty[i+1])
			{
				field.put(FIELD_LENGTH,6);
				for(int j=i;j<i+6&&j<width;j++)
				{
					if(empty[j])
					{
						field.put(FIELD_LENGTH,j-i);
						break;
					}
				}
				field.put(FIELD_OFFSET,i);
				setActive(no);
				update();
				return;
			}
		}
		field.put(FIELD_OFFSET,xMax);
		field.put(FIELD_LENGTH,6);
		// Grows the adjustable amount by xMax+6-width so the new column at xMax of length 6 fits
		// inside the scrollable width.
		fcValue.setprAdjustableAmount(new Integer(fcValue.getAdjustableAmount()+xMax+6-width));
		setActive(no);
		update();
	}
	
	// Ustaw aktywna kolumne
	void setActive(int no)
	{
		if(no!=-1)
		{
			Record field=(Record)fieldsArray.get(no);
			if(field.get(FIELD_OFFSET)==null)
			{
				throw new Error("Column "+no+" couldn't be set active because hasn't been added yet");
			}
		}
		activeColumn=no;
		update();
	}
	
	// Daj numer aktywnej kolumny
	int getActive()
	{
		return activeColumn;
	}
	
	// Usun aktywna kolumne.
	void removeColumn()
	{
		if(activeColumn==-1)
		{
			throw new Error("No active column");
		}
		Record field=(Record)fieldsArray.get(activeColumn);
		field.put(FIELD_OFFSET,null);
		field.put(FIELD_LENGTH,null);
		setActive(-1);
		update();
	}

	// Aktywna kolumna ma poprawne wspolrzedne
	boolean isValid()
	{
		ReadOnlyRecord curField=fieldsArray.getRecord(getActive());
		int off=curField.getInt(FIELD_OFFSET);
		int len=curField.getInt(FIELD_LENGTH);
		for(int i=0; i<fieldsArray.getSize(); i++)
		{
			if(i!=getActive())
			{
				ReadOnlyRecord field=fieldsArray.getRecord(i);
				int o=field.getInt(FIELD_OFFSET,-1);
				int l=field.getInt(FIELD_LENGTH,-1);
				if(Segment.isIntersection(off,len,o,l))
				{
					return false;
				}
			}
		}
		return true;
	}
	
	// Przeciagnij updata do wszystkich 
	void update()
	{
		if(tifv!=null)
		{
			tifv.doUpdate();
		}
		if(tih!=null)
		{
			tih.doUpdate();
		}
		if(titb!=null)
		{
			titb.doUpdate();
		}
		if(tic!=null)
		{
			tic.doUpdate();
		}
	}
	
	/**
	 * Daj nazwe kodowania
	 * @return nazwa kodowania
	 */
	public String getEncoding()
	{
		// encparam holds an index into encodings, driven by the LineListEdit, so index 0 (the
		// first encoding) is the default.
		int p=encparam.getInt(0);
		return encodings.getString(p);
	}
	
	/**
	 * Ustaw nazwe kodowania
	 * @param encname nowa nazwa kodowania
	 */
	public void setEncoding(String encname)
	{
		// Selects an encoding by name, reporting unknown names through Basic.error before encparam
		// is set.
		int ofs=encodings.find(encname);
		if(ofs==-1) Basic.error("Unknown import encoding:"+encname);
		encparam.set(ofs);
	}
}
