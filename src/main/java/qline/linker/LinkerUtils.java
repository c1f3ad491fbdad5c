package qline.linker;

/**
Stałe używane przez linker
*/
public class LinkerUtils {
    /**
    Nazwa pliku konfiguracyjnego dla linkera
    */
    public static final String CFG_FILENAME="qcon/linker.cfg";
}
