package qline.config;

import qline.basics.ReadOnlyArray;

/**
 * Reprezentacja przejsciowej definicji EVH w trakcie czytania plikow
 */
public interface EVHColumn {
    /**
     * Expression parameters read for this EVH column, with the EVH and table blocks they belong
     * to.
     */
    public ReadOnlyArray getExpArr();
    public EVHDefinitionBlock getEVHDefinitionBlock();
    public TabDefinitionBlock getTabDefinitionBlock();
}
