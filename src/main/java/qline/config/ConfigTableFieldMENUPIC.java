/*
 * Reads a single string from the tokenizer and returns it unchanged from getFileName.
 */
package qline.config;

public class ConfigTableFieldMENUPIC extends ConfigTableObject
{// ktora ikona wyswietlic w menu
	private String fileName;
	public void readDefinition(Tokenizer leks)
	{
		fileName = leks.testString();
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
}
