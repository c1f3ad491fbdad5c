/*
 * Menu and column action plugin that runs the configuration export: action parameters are read as
 * a record, and running the action passes its NAME and PARAMSFILENAME values to the exporter.
 */
package qline.qtr.cfgexport;

import qline.basics.ReadOnlyRecord;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ConfigTableFieldACTION;
import qline.config.Tokenizer;
import qline.menu.MenuAction;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

/**
 * Uruchamia export konfiguracji.
 * 
 *
 */
public class TriggerRunExport implements RunMenuActionTriggerPlugin,ColumnActionTriggerPlugin {
	
	public static String QTR_CFG_EXPORT_ACTION = "QTRCFG_EXPORT";

	@Override
	public ColumnActionTriggerResult readActionParams(String actionident,
			Tokenizer tokenizer) 
	{
		return new ColumnActionTriggerResult(ConfigTableFieldACTION.readRecordParams(tokenizer));
	}
	
	@Override
	public RunMenuActionTriggerResult runMenuAction(String actionId,
			Object params, ModalParent mp, Window parentWindow,
			MenuAction menuaction) 
	{
		// Missing parameters become empty strings, and params must be a ReadOnlyRecord or the cast
		// fails. The export runs to completion before RESULT_FALSE is returned.
		String registrName = ((ReadOnlyRecord)params).getString("NAME", "");
		String paramsFileName = ((ReadOnlyRecord)params).getString("PARAMSFILENAME", "");
		QtrCfgExporter exp = new QtrCfgExporter(registrName, paramsFileName);
		exp.doExport(mp);
		return RunMenuActionTriggerResult.RESULT_FALSE;
	}
}
