package qline.config;

/**
 * Abstrakcyjna postac jednego obiektu definiowanego w tabeli definicji
 */
public abstract  class ConfigTableObject {
    /**
     * Parses this column's value from the tokens that follow the column name.
     */
    public abstract void readDefinition(Tokenizer leks);

    /**
     * kwyfikacja, korekta po parsowaniu, poprawia cache
     * @param holder ConfigHolder
     */
    public void reverify(ConfigHolder holder, TabDefinitionBlock tab) {}

    /**
     * by nadal obiektowi jego nazwe wziotaja od id linii - konstruktor ma w nosie to bo definicja wystepuje wewnatrz wiersza re!
     * @param fieldId NAZWA = ID linii definicji!
     */
    public void setName(String fieldId){}
    /**
     * aby kazdy pamietal skad pochodzi
     */
    public void setDeclarationPoint(String module, String tabId, String fieldId){}

    /**
     * Subclasses hide this with their own static getDefault, which ConfigTableLine finds by
     * reflection. null means the column has no default.
     */
    public static ConfigTableObject getDefault() {
        return null;
    }

}
