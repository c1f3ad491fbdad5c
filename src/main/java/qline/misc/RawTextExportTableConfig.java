package qline.misc;

import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.HashSet;
import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;
import qline.basics.Time;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.io.CharToByteConverter;
import qline.io.File;
import qline.config.ConfigTableFieldMASK;

/**
 * Raw text export configuration of particular table.
 * 
 */
public class RawTextExportTableConfig
{
	static final String PN_PATH="Path";
	static final String PN_CHARSET="Charset";
	static final String PN_HEADER="Header";
	static final String PN_LINEFEED="LineFeed";
	static final String PN_DELIMITER="Delimiter";
	static final String PN_SEPARATOR="Separator";
	static final String PN_TRANSLATION="Translation";
	static final String PN_TRANSLATION_SRC="Src";
	static final String PN_TRANSLATION_DST="Dst";
	static final String PN_TIME_FORMAT="TimeFormat";
	static final String PN_DATE_FORMAT="DateFormat";
	static final String PN_CHECKBOX_FORMAT="CheckBoxFormat";
	static final String PN_EXPORTS="Exports";
	static final String PN_NAME="Name";
	static final String PN_TABLES="Tables";
	static final String PN_TABLE="Table";
	static final String PN_TAB="Tab";
	static final String PN_FILENAME="FileName";
	static final String PN_COLUMNS="Columns";
	static final String PN_SKIPCOLUMNS="SkipColumns";

	private static final String DEFAULT_FILE_EXTENSIONS=".txt";
	private static final String DEFAULT_CHARSET="DEFAULT";
	private static final String DEFAULT_LINEFEED="\r\n";
	private static final String DEFAULT_DELIMITER="";
	private static final String DEFAULT_SEPARATOR="\t";
	private static final Boolean DEFAULT_IS_HEADER=Boolean.TRUE;
	private static final FinalArray DEFAULT_TRANSLATION=null;

	/**
	 * Parameters are looked up at the table level, then the export level, then the global level;
	 * the first non-null value wins.
	 */
	private final String fExportName;
	private final String fTableId;
	private final FinalRecord fGlobalConfig;
	private final FinalRecord fExportConfig;
	private final FinalRecord fTableConfig;
	private final HashTable fTranslation;

	/**
	 * Create object.
	 *
	 * @param anExportName (export name).
	 * @param aTableId (table id).
	 * @param aGlobalConfig (global config).
	 * @param aExportConfig (export config).
	 * @param aTableConfig (table config).
	 */
	RawTextExportTableConfig(String anExportName, String aTableId,
		FinalRecord aGlobalConfig, FinalRecord aExportConfig,
		FinalRecord aTableConfig)
	{
		fExportName=anExportName;
		fTableId=aTableId;
		fGlobalConfig=aGlobalConfig;
		fExportConfig=aExportConfig;
		fTableConfig=aTableConfig;

		// The translation table is built once here, so a bad Translation entry throws as soon as
		// the table config is created.
		fTranslation=createTranslation();
	}

	/**
	 * Get output file. Its name is as in the table config
	 * or tableId+".txt" (if not-specified).
	 *
	 * @return output file.
	 */
	public File getOutputFile()
	{
		// FileName is read only from the table level; by default the table id with ".txt" is used.
		String fn=getParamString(PN_FILENAME, false);
		if(fn==null) fn=fTableId+DEFAULT_FILE_EXTENSIONS;
		// Path is inherited and has no default, so it must be set at some level. Path "out" with
		// table "ORD" gives "out/ORD.txt".
		String path=getParamString(PN_PATH);
		if(!path.endsWith("/")) path+='/';
		return new File(path+fn);
	}

	/**
	 * Get char to byte converter.
	 *
	 * @return converter. Method getInstance() is used for this moment.
	 */
	public CharToByteConverter getConverter()
	{
		return CharToByteConverter.getInstance(
			getParamString(PN_CHARSET, DEFAULT_CHARSET));
	}

	/**
	 * Is there a header.
	 *
	 * @return true if there is a header.
	 */
	public boolean isHeader()
	{
		// A missing Header at every level means a header line is written.
		Boolean ih=(Boolean)getParam(PN_HEADER, true);
		if(ih==null) ih=DEFAULT_IS_HEADER;
		return ih.booleanValue();
	}

	/**
	 * Get line feed chars. It accepts linux '\n', windows '\r\n' etc.
	 *
	 * @return line feed as is in config.
	 */
	public String getLineFeed()
	{
		return getParamString(PN_LINEFEED, DEFAULT_LINEFEED);
	}

	/**
	 * Get field delimiter string. The value is written
	 * before and after each field.
	 *
	 * @return delimiter as string.
	 */
	public String getDelimiter()
	{
		return getParamString(PN_DELIMITER, DEFAULT_DELIMITER);
	}

	/**
	 * Get table fields separator string. It means
	 * string shown between table fields, for
	 * example <I>';'</I> (default is TAB).
	 *
	 * @return separator as string.
	 */
	public String getSeparator()
	{
		return getParamString(PN_SEPARATOR, DEFAULT_SEPARATOR);
	}

	/**
	 * Translate the string in user interest.
	 *
	 * @return string as read (if no translate).
	 */
	public String translate(String aText)
	{
		// With no translation configured, the text is returned as it is.
		if(fTranslation==null) return aText;
		StringBuffer buf=new StringBuffer();
		for(int i=0; i<aText.length(); i++)
		{
			char c=aText.charAt(i);
			// Each character is replaced by its whole Dst string, which may be longer or empty;
			// with Src ";" and Dst ",", "a;b" becomes "a,b".
			String rplc=(String)fTranslation.get(new Character(c));
			if(rplc!=null)
			{
				buf.append(rplc);
			}
			else
			{
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Format the (typed) value into string using the
	 * date, time or checkbox format of the export.
	 * Masks: MASK_DATE date, MASK_TIME time, MASK_CHECKBOX checkbox.
	 *
	 * @param aValue (value, can be null).
	 * @param aMask (column mask).
	 * @return text value or null (if no formatting).
	 */
	public String format(Object aValue, int aMask)
	{
		if(aMask==ConfigTableFieldMASK.MASK_DATE)
		{
			String df=getParamString(PN_DATE_FORMAT);
			// A null result makes the caller use the default string representation; this also
			// happens for null values.
			if(df==null) return null;
			if(aValue==null) return null;
			Number nv=(Number)aValue;
			return new Date(nv.longValue()).toString(df);
		}
		else if(aMask==ConfigTableFieldMASK.MASK_TIME)
		{
			String tf=getParamString(PN_TIME_FORMAT);
			if(tf==null) return null;
			if(aValue==null) return null;
			// Time values must be Long, while a date value may be any Number.
			Long lv=(Long)aValue;
			return new Time(lv.longValue()).toString(tf);
		}
		else if(aMask==ConfigTableFieldMASK.MASK_CHECKBOX)
		{
			FinalArray cbf=(FinalArray)getParam(PN_CHECKBOX_FORMAT);
			if(cbf==null) return null;
			boolean v=false;
			if(aValue!=null)
			{
				Number nv=(Number)aValue;
				// Only the short value counts: null and 0 are unchecked, any other short is
				// checked, and 65536 reads as 0. Index 0 holds the unchecked text and index 1 the
				// checked text.
				if(nv.shortValue()!=0) v=true;
			}
			return cbf.getString(v?1:0);
		}
		return null;
	}

	/**
	 * Get names of the exported columns. It depends on
	 * configuration parameters of table. If not-specified then
	 * all columns in table def will be get.
	 *
	 * @param aTabDefBlock (tab def block).
	 * @return column names.
	 */
	public FinalArray getColumns(TabDefinitionBlock aTabDefBlock)
	{
		ReadOnlyArray tcns=aTabDefBlock.getAllTableFields();
		FinalArray ccns=(FinalArray)getParam(PN_COLUMNS);
		FinalArray scns=(FinalArray)getParam(PN_SKIPCOLUMNS);
		// Both lists are resolved through inheritance, so Columns at the global level and
		// SkipColumns at the table level also raise the error.
		if(ccns!=null && scns!=null)
		{
			err("'"+PN_COLUMNS+"' and '"+PN_SKIPCOLUMNS+"' in the same table config");
		}
		if(ccns!=null)
		{
			// Configured columns are returned in the configured order and are not checked against
			// the tab def.
			return ccns;
		}
		else if(scns!=null)
		{
			Array rcns=new Array();
			// Skipping keeps the tab def order of the remaining columns.
			HashSet scnsSet=new HashSet(scns);
			for(int i=0; i<tcns.getSize(); i++)
			{
				String cn=tcns.getString(i);
				if(!scnsSet.contains(cn))
				{
					rcns.add(cn);
				}
			}
			return rcns.makeFinal();
		}
		else
		{
			return tcns.makeFinal();
		}
	}
	
	/**
	 * Get the export name.
	 *
	 * @return export name.
	 */
	public String getExportName()
	{
		return fExportName;
	}
	
	/**
	 * Get the table identifier ID.
	 *
	 * @return table id.
	 */
	public String getTableId()
	{
		return fTableId;
	}

	/**
	 * Get the table definition block id.
	 * This used for export 1 table
	 * from 1 tabDefBlock, but
	 * in different tables.
	 *
	 * @return table definition block id (maybe different
	 * from tableId).
	 */
	public String getTabDefBlockId()
	{
		// Tab is read only from the table level, like FileName.
		String id=getParamString(PN_TAB, false);
		if(id==null) id=fTableId;
		return id;
	}

	private Object getParam(String aParamName, boolean isInherited)
	{
		Object par=fTableConfig.get(aParamName);
		// Without inheritance, only the table level is read.
		if(!isInherited) return par;
		if(par==null) par=fExportConfig.get(aParamName);
		if(par==null) par=fGlobalConfig.get(aParamName);
		return par;
	}

	private Object getParam(String aParamName)
	{
		return getParam(aParamName, true);
	}

	private String getParamString(String aParamName, boolean isInherited)
	{
		return (String)getParam(aParamName, isInherited);
	}

	private String getParamString(String aParamName)
	{
		return getParamString(aParamName, true);
	}

	private String getParamString(String aParamName, String aDefaultValue)
	{
		String v=getParamString(aParamName);
		// The default applies only when no level defines the parameter.
		return v!=null ? v : aDefaultValue;
	}

	private HashTable createTranslation()
	{
		FinalArray ts=(FinalArray)getParam(PN_TRANSLATION);
		if(ts==null) ts=DEFAULT_TRANSLATION;
		// An empty Translation list is treated like a missing one, so translate() does nothing.
		if(ts==null || ts.getSize()==0) return null;
		HashTable tht=new HashTable();
		for(int i=0; i<ts.getSize(); i++)
		{
			FinalRecord t=ts.getFinalRecord(i);
			String src=t.getString(PN_TRANSLATION_SRC);
			String dst=t.getString(PN_TRANSLATION_DST);
			// Src must be exactly one character; otherwise an Error naming the export and table is
			// thrown.
			if(src.length()!=1)
			{
				err("Translation source "+
					Tokenizer.toQuotedString(src)+" isn't 1-char-length");
			}
			tht.put(new Character(src.charAt(0)), dst);
		}
		return tht;
	}
	
	private void err(String aText)
	{
		// Configuration faults are thrown as Error, and the message names the export and the
		// table.
		throw new Error(aText+" (export: '"+fExportName+"', table: '"+fTableId+"').");
	}
}
// class RawTextExportTableConfig
