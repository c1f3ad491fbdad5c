/*
 * Holds one identifier read from the definition and returned by getId.
 */
package qline.config;

/**
 * Opis identyfikatora z poza systemu
 * 
 * 
 */
public class ConfigTableFieldEXT extends ConfigTableObject {
  private String ident;

  public void readDefinition(Tokenizer leks) {
    ident = leks.testIdent();
  }

  public String getId() {
    return ident;
  }

}
