package qline.misc;

import qline.application.Application;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.StringUtil;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
import qline.config.Tokenizer;
import qline.io.Writer;
import qline.menu.MenuAction;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.menu.RunMenuActionTriggerSelector;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.trigger.TriggerSet;

/**
 * Raw text export plugin.
 * <br>
 * The plugin exports the data stored in database tables into raw text files.
 * It is invoked by the run menu action "RawTextExport"; the action
 * parameter is the export name. A report is displayed after the export.
 * <p>The configuration is read from the param record "RawTextExport".
 * <p>Parameters which are inherited from the global level to the export
 * and then the table level:
 * <br>- (String)Path: output directory
 * <br>- (String)Charset: character set of the output files; "DEFAULT" by default
 * <br>- (FinalArray)Columns: if not-specified then all columns
 * <br>- (FinalArray)SkipColumns: if not-specified then no skipping
 * <br>- (Boolean)Header: write header line (true by default)
 * <br>- (String)LineFeed: written after each line; "\r\n" by default
 * <br>- (String)Delimiter: written before and after each field; "" by default
 * <br>- (String)Separator: written between fields in line; "\t" by default
 * <br>- (FinalArray)Translation: records with Src (one character) and Dst
 * (its replacement)
 * <br>- (String)TimeFormat: format of time values
 * <br>- (String)DateFormat: format of date values
 * <br>- (FinalArray)CheckBoxFormat: texts for unchecked and checked values
 * <p>Parameters read only at the table level:
 * <br>- (String)FileName: if not-specified then TableId + ".txt"
 * <br>- (String)Tab: table definition block id, if it differs from the table id
 */
public class RawTextExportPlugin implements RunMenuActionTriggerPlugin,
		ColumnActionTriggerPlugin, TriggerSet
{
	private TriggerPluginHandle fRunMenuHandler;
	private TriggerPluginHandle fColumnHandler;

	/**
	 * Run menu action name which uses this plugin function.
	 */
	public static final String RAW_EXPORT_MENU_ACTION="RawTextExport";
	
	/**
	 * The param record holding the configuration has the same name as the menu action.
	 */
	private static final String RAW_EXPORT_CONFIG_PARAM_NAME=RAW_EXPORT_MENU_ACTION;
	
	// implementation of TriggerSet
	public void register()
	{
		// The same action name is registered for both run menu and column actions.
		fRunMenuHandler=TriggerManager.register(
			new RunMenuActionTriggerSelector(RAW_EXPORT_MENU_ACTION), this, false);
		fColumnHandler=TriggerManager.register(
			new ColumnActionTriggerSelector(RAW_EXPORT_MENU_ACTION), this, false);
	}

	public void unRegister()
	{
		TriggerManager.unregister(fRunMenuHandler);
		TriggerManager.unregister(fColumnHandler);
	}

	// implementation of ColumnActionTriggerPlugin
	public ColumnActionTriggerResult readActionParams(String anActionId,
		Tokenizer aTokenizer)
	{
		return new ColumnActionTriggerResult(aTokenizer.testString());
	}
	
	// implementation of RunMenuActionTriggerPlugin
	public RunMenuActionTriggerResult runMenuAction(String anActionId,
			Object aParam, ModalParent mp, Window aParentWindow,
			MenuAction aMenuAction)
	{
		// The action parameter is the export name, and it must be a String.
		String en=(String)aParam;
		FinalRecord cfg=Application.app.getParamRecord(RAW_EXPORT_CONFIG_PARAM_NAME);
		// The configuration is rebuilt from the param record on every run, so edits take effect at
		// the next export.
		RawTextExportConfig ec=new RawTextExportConfig(cfg);
		// Nothing is exported unless the user confirms the table list with OK.
		if(showInfo(en, ec, mp, aParentWindow))
		{
			RawTextExportProgressBar pb=new RawTextExportProgressBar(mp,
				Application.app.translate("QLINE", "Trwa eksport danych:")+" \""+en+'"', true);
			pb.run();
			StringWriter lw=new StringWriter();
			try
			{
				RawTextExportEngine.export(ec, en, pb, lw);
			}
			finally
			{
				// StringWriter fills its value only in dispose(), and getValue() is null before that,
				// so the report is read only after close().
				lw.close();
				pb.stop();
			}
			if(pb.isCanceled())
			{
				Application.app.messageBox(mp, 
					Application.app.translate("QLINE", "Ostrzeżenie"),
					
					Application.app.translate("QLINE", "Uwaga!")+"\n"+
					Application.app.translate("QLINE", "Eksport danych został przerwany.")+"\n"+
					Application.app.translate("QLINE", "Dane w plikach tekstowych mogą być błędne."),
					MessageWindow.STYLE_OK);
			}
			// Carriage returns become spaces, so only '\n' breaks lines in the report window.
			showRaport(lw.getValue().replace('\r', ' '), mp);
		}
		// The result is RESULT_TRUE whether the user confirmed, cancelled or interrupted the
		// export.
		return RunMenuActionTriggerResult.RESULT_TRUE;
	}
	
	private boolean showInfo(String en, RawTextExportConfig ec,
			ModalParent mp, Window pw)
	{
		StringBuffer msg=new StringBuffer(
			Application.app.translate("QLINE", "Za chwilę zostanie rozpoczęty eksport o nazwie:")+" \""
			+en+"\".\n\n"+ Application.app.translate("QLINE", "W jego skład wchodzą następujące tabele:")
			+"\n");
		FinalArray tns=ec.getTables(en);
		for(int i=0; i<tns.getSize(); i++)
		{
			msg.append("  - "+tns.getString(i)+"\n");
		}
		
		// The user sees exactly the tables the export will process, in export order.
		int r=Application.app.messageBox(mp, Application.app.translate("QLINE", "Informacja"), msg.toString(),
			MessageWindow.STYLE_OK_CANCEL);
		
		if(r==MessageWindow.OK)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private void showRaport(String aRaportMsg, ModalParent mp)
	{
		Application.app.messageBox(mp, Application.app.translate("QLINE", "Raport"), aRaportMsg,
			MessageWindow.STYLE_OK);
	}

	/**
	 * Collects the export log in memory; after dispose() the buffer is null, so no further writes
	 * may follow.
	 */
	private static class StringWriter extends qline.io.Writer
	{
		private StringUtil fBuffer=new StringUtil();
		private String fValue=null;
		StringWriter()
		{
		}
		public void write(char c)
		{
			fBuffer.append(c);
		}
		/**
		 * Nothing is buffered below this writer, so there is nothing to flush.
		 */
		public void flush()
		{
		}
		public void dispose()
		{
			fValue=fBuffer.toString();
			fBuffer=null;
		}
		public String getValue()
		{
			return fValue;
		}
	}
}
// class RawTextExportPlugin
