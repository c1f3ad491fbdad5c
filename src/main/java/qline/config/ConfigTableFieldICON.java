/*
 * Holds an icon file name read as one string literal from the definition.
 */
package qline.config;

public class ConfigTableFieldICON extends ConfigTableObject {

  private String fileName;

  public ConfigTableFieldICON() {
  }

  public void readDefinition(Tokenizer leks) {
    fileName = leks.testString();
  }

  public String getName() {
    return fileName;
  }
  
}
