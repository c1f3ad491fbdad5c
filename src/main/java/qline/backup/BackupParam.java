/*
 * Holds backup options read from a configuration record and writes them back as a temporary config
 * file. The constructor first collects every base table of the application's default base node
 * type into allTables. It then reads the file name pattern, the selected tables, the mode, the
 * flags and the timer settings from the given config file. SELECTION and SELECTIONNAME are kept
 * out of both table lists, and toFile appends them to the written list only when BackupMode is
 * SKIP.
 */
package qline.backup;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.StringUtil;
import qline.config.BaseTabDefBlock;
import qline.config.BaseTableHolder;
import qline.config.Config;
import qline.io.File;
import qline.io.FileOutputStream;
import qline.io.FileUtil;
import qline.io.OutputStreamWriter;
import qline.qtr.QtrExporter;

/**
 * This class contains backup parameters
 */
public class BackupParam {
	public boolean compression;
	public boolean unicode;
	public boolean test;
	public String filenameframe;
	public String BackupMode;
	public String BackupTimerMode;
	public String BackupTimerModeParam;
	public String desc;
	/**
	 * Filled with base tables in the constructor, then replaced by the configured list;
	 * BackupTableWindow.doOk replaces it again with the user's choice.
	 */
	public Array tables = new Array();		
	public FinalArray allTables;
	public String filepath;
	public String filename;
	
	/**
	 * Constructor.
	 * @param cfgfilename The name of configuration file.
	 */
	public BackupParam(String cfgfilename) {
		BaseTableHolder tabh = Application.app.getConfigHolder().getBaseTableHolder();
		// wszystkie tabele bazowe
		ReadOnlyArray tkeys = tabh.getBaseTables().getKeys();
		for (int i=0;i<tkeys.getSize();i++) {
			BaseTabDefBlock bb = tabh.getTableBlock(tkeys.getString(i));
			// wybór tabel bazowych danego typu
			if(bb.isBaseType(Application.app.getDefaultBaseNodeType()))
				tables.add(bb.getTableId());
		}
		tables.remove("SELECTIONNAME");
		tables.remove("SELECTION");
		// Frozen before tables is overwritten with the configured list, so it keeps every base
		// table of the default type.
		allTables = tables.makeFinal();
		FinalRecord recpar = (FinalRecord)Config.read(cfgfilename);
		filenameframe = recpar.getString("FileName", "backup.qtr");
		filename = FileUtil.expandCurrentDateTimeAndName(filenameframe, QtrExporter.readProgram());
		// Splits the expanded name into a directory and a bare name: for a canonical path
		// /data/bk/backup.qtr, filename becomes backup.qtr and filepath becomes /data/bk/ with the
		// trailing separator kept.
		filepath = new File(filename).getCanonicalPath();	
		filename = new File(filename).getName();
		StringUtil su = new StringUtil(filepath);
		su.set(su.stringReplace(filename, ""));
		filepath = su.toString();
		tables = new Array(recpar.getArray("Tables"));	
		BackupMode = recpar.getString("BackupMode");
		// Compression, Unicode and TestMode default to YES when missing; any value other than
		// exactly YES turns the flag off.
		compression = recpar.getString("Compression", "YES").equals("YES");
		unicode = recpar.getString("Unicode", "YES").equals("YES");
		test = recpar.getString("TestMode", "YES").equals("YES");
		BackupTimerMode = recpar.getString("BackupTimerMode");	
		BackupTimerModeParam = recpar.getString("BackupTimerModeParam");
		// The configured list may name the selection tables; they are dropped here, and only
		// toFile in SKIP mode adds them back.
		if(tables.find("SELECTION")>=0) {
			tables.remove("SELECTION");
		}
		if(tables.find("SELECTIONNAME")>=0) {
			tables.remove("SELECTIONNAME");
		}
	}
	
	/**
	 * Writes one record line, for example a tab, then Compression = "YES"; followed by a newline.
	 */
	private void writeBoolean(String ident, OutputStreamWriter out, boolean state){
		out.writeString("\t"+ident+" = \"");
		if (state) out.writeString("YES\";\n");else out.writeString("NO\";\n");
	}
	
	/**
	 * Write backup parameters to the temporary file. 
	 * @return The name of temporary file.
	 * @throws Throwable
	 */
	public String toFile() throws Throwable {
		// The append flag is false, so each call overwrites qtr_backup.cfg at this relative path.
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream("qtr_backup.cfg", false));
		out.writeString("record\n{\n//      Nazwa pliku docelowego\n");		
		out.writeString("\tFileName = \"");		
		// The unexpanded pattern is written, so date and time are expanded again whenever the file
		// is read back by the constructor.
		out.writeString(filenameframe+"\";\n");
		writeBoolean("Compression",out,compression);
		writeBoolean("TestMode",out,test);
		writeBoolean("Unicode",out,true);
		out.writeString("// SKIP | SPECIFIED\n");
		out.writeString("\tBackupMode = \"");		
		out.writeString(BackupMode+"\";\n");
		out.writeString("//  OFF | DAILY | PERIODIC\n");
		out.writeString("\tBackupTimerMode = \"");		
		out.writeString(BackupTimerMode+"\";\n");
		out.writeString("\tBackupTimerModeParam = \"");		
		out.writeString(BackupTimerModeParam+"\";\n");
		out.writeString("//      Lista tabel do wyeksportowania\n");
		out.writeString("\tTables = array\n\t{\n");
		for (int i=0;i<tables.getSize();i++)
			out.writeString("\t\t\""+tables.get(i)+"\";\n");
		// BackupMode must be set, because a null here throws; in SKIP mode the two selection
		// tables are appended to the list, and in any other mode they stay out of it.
		if (BackupMode.equals("SKIP")){
			out.writeString("\t\t\"SELECTION\";\n");
			out.writeString("\t\t\"SELECTIONNAME\";\n");
		}
		out.writeString("\t};\n");
		out.writeString("}\n");
		out.close();
		return "qtr_backup.cfg";
	}
}
