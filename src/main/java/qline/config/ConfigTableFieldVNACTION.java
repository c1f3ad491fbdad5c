package qline.config;

/**
 * Reprezentacja zablokowania akcji dla kolumny
 */
public class ConfigTableFieldVNACTION extends ConfigTableFieldACTION {
    
}
