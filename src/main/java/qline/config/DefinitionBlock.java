package qline.config;

/**
 * Abstrakcyjna postac bloku declaracyjnego
 * Jak sama nazwa wskazuje musi (powinien) miec unikalny klucz
 */
public interface DefinitionBlock {
    /**
     * Holders index blocks by this key, so two blocks should not share one.
     */
    String getUniqueKey();
}
