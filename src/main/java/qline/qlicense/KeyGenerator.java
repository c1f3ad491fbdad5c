package qline.qlicense;

/**
 * Interfejs dla generatorów kluczy
 * 
 * 
 */ 
public interface KeyGenerator {
	/**
	 * Generuje klucz
	 * @return  klucz
	 */
	String generate();
}
