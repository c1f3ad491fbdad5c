/*
 * Holds a field's display name, read as a single string, and replaces it with the application's
 * translation once setDeclarationPoint supplies the module, table and field ids.
 */
package qline.config;

import qline.application.Application;

public class ConfigTableFieldNAME extends ConfigTableObject
{
	/**
	 * This shared instance, with an empty name, is what getDefault hands out.
	 */
	private static final ConfigTableFieldNAME def=new ConfigTableFieldNAME("");
	private String name;

	private String lineName;
	private String tabName;

	public ConfigTableFieldNAME()
	{
	}

	public ConfigTableFieldNAME(String name)
	{
		this.name=name;
	}

	public void readDefinition(Tokenizer leks)
	{
		name = leks.testString();
	}

	public String getName()
	{
		return name;
	}

	public static ConfigTableObject getDefault()
	{
		return def;
	}

	public void setName(String fieldId)
	{
		lineName=fieldId;
	}


	public void setDeclarationPoint(String module, String tabId, String fieldId)
	{
		name=Application.app.translateConfig(module, tabId, fieldId, name);
	}
}
