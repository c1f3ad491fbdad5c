/*
 * Declares an editor that takes report settings and a table definition.
 */
package qline.simplereport.settings;

import qline.config.TabDefinitionBlock;

public interface SettingsEditor {
	SRReportSettings runSettingsEditor(SRReportSettings settings, TabDefinitionBlock tabDef);
}
