package qline.basics;

/**
* Objekte dieser Klasse k√∂nnen durch die Funktionen direkt manipuliert werden.
*/
public interface AutFunObject
{
    /**
     * In the implementations here, an operand type that is not supported gives null rather than an
     * exception, so every result must be checked for null.
     */
    public AutFunObject add (final AutFunObject val); //addiert zwei AutFun-Objekte, z.B. AutFunLong und AutFunDouble
    public AutFunObject negate (); //kehrt das Vorzeichen um
    /**
     * Most implementations subtract by adding operand.negate(), so an operand whose negate returns
     * null makes the result null.
     */
    public AutFunObject subtract (final AutFunObject val); //subtrahiert zwei AutFun-Objekte von einander, z.B. AutFunLong und AutFunDouble
    public AutFunObject multiply (final AutFunObject val); //multipliziert zwei AutFun-Objekte mit einander, z.B. AutFunLong und AutFunDouble
    public AutFunObject divide (final AutFunObject val); //teilt zwei AutFun-Objekte, z.B. AutFunLong und AutFunDouble
    public AutFunObject isequal (final AutFunObject val); //vergleicht die zwei Objekte auf eine Datatyp-unabh√§ngige Weise
    /**
     * Comparisons return an AutFunBool, FALSE for a null operand in most types, or null.
     */
    public AutFunObject greater (final AutFunObject val);
    public AutFunObject and (final AutFunObject val);
    public AutFunObject or (final AutFunObject val);
    public AutFunObject not ();

    public Object getObjectForParam (); //erstellt aus dem AutFunObject ein Object, das dann auf eine Datatyp-unabh√§ngige Weise an eine Funktion √ºbergeben werden kann
    public Object getValue (); //erstellt aus dem AutFunObject ein Object-Objekt, das dem entsprechenden Datatyp entspricht
    
    public String toString (String digits); //wandelt den Wert in einen String um, dabei wird ist die Menge der Nachkommastellen spezifizierbar
}
