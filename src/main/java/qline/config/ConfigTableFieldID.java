/*
 * Holds one identifier, read from the definition or given to the constructor, and returns it
 * through getId.
 */
package qline.config;

/**
 * Opis identyfikatora wewnątrz systemu
 * 
 * 
 */
public class ConfigTableFieldID extends ConfigTableObject {
    private String ident;

    public ConfigTableFieldID() {
    }

    public ConfigTableFieldID(String ident) {
        this.ident = ident;
    }

    public void readDefinition(Tokenizer leks) {
        ident = leks.testIdent();
    }

    public String getId() {
        return ident;
    }

}
