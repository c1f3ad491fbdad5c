package qline.basics;

/**
 * <p>Wartość logiczna w wyrażeniach AutFun. Obsługuje porównanie oraz
 * operacje logiczne AND, OR i NOT; operacje arytmetyczne nie są
 * obsługiwane.</p>
 */

public final class AutFunBool implements AutFunObject
{

    /**
     * <p>Wartość (dane prywatne).</p>
     */
    private boolean p_val;

    /**
     * <p>Obiekt reprezentujący wartość false.</p>
     */
    public static final AutFunBool FALSE = new AutFunBool(false);

    /**
     * <p>Obiekt reprezentujący wartość true.</p>
     */
    public static final AutFunBool TRUE = new AutFunBool(true);

    /**
     * <p>(Konstruktor)</p>
     */
    public AutFunBool(Boolean b) {
        // Unboxes the value, so a null Boolean throws NullPointerException.
        p_val = b.booleanValue();
    }

    /**
     * <p>(Konstruktor)</p>
     */
    public AutFunBool(boolean b) {
        p_val = b;
    }

    /**
     * <p>(konstruktor)</p>
     */
    public AutFunBool(AutFunBool obj) {
        // Copies the value into a new object.
        p_val = obj.booleanValue();
    }

    /**
     * <p>Negacja arytmetyczna nie jest obsługiwana; zwraca <code>null</code>.
     * </p>
     */
    public AutFunObject negate() {
        // Null marks an unsupported operation. All arithmetic methods below follow the same rule.
        return null;
    }

    /**
     * <p>Dodawanie nie jest obsługiwane; zwraca <code>null</code>.</p>
     */
    public AutFunObject add(AutFunObject obj)
    {
        return null;
    }

    /**
     * <p>Odejmowanie nie jest obsługiwane; zwraca <code>null</code>.</p>
     */
    public AutFunObject subtract(AutFunObject obj)
    {
        return null;
    }

    /**
     * <p>Mnożenie nie jest obsługiwane; zwraca <code>null</code>.</p>
     */
    public AutFunObject multiply(AutFunObject obj)
    {
        return null;
    }

    /**
     * <p>Dzielenie nie jest obsługiwane; zwraca <code>null</code>.</p>
     *
     * @return <code>null</code>.
     */
    public AutFunObject divide(AutFunObject obj)
    {
        return null;
    }

    /**
     * <p>Metoda sprawdza czy poddane (jako parametr) procedurze przetwarzania
     * obiekty są (na podstawie ich wartości) sobie równe. Jeśli tak,
     * zwróconym wynikiem jest wartość <b><code>true</code></b>, w przypadku
     * przeciwnym <b><code>false</code></b>.</p>
     *
     * <p>Zwracany jest obiekt typu AutFunBool, lub <code>null</code>, gdy
     * parametr nie jest typu AutFunBool.</p>
     *
     * @param obj Obiekt typu AutFunObject.
     *
     * @return Obiekt typu AutFunObject zawierający wartość porównania.
     */
    public AutFunObject isequal(AutFunObject obj) {
        // Comparing with a non-boolean gives null, not false.
        if (obj instanceof AutFunBool) {
            boolean simple = ((AutFunBool) obj).booleanValue();
            // Returns a new object, not TRUE or FALSE, so results must be compared by value, not
            // with ==.
            return new AutFunBool( (simple == p_val) );
        }
        return null;
    }

    /**
     * <p>Porównanie wartości logicznych pod względem wielkości nie jest
     * obsługiwane; zwraca <code>null</code>.</p>
     *
     * @param obj Obiekt.
     *
     * @return <code>null</code>.
     */
    public AutFunObject greater(AutFunObject obj)
    {
        return null;
    }

    /**
     * <p>Implementacja operatora i (and) - jako parametr przekazywany jest
     * obiekt typu AutFunBool, a z powrotem zwracany obiekt AutFunBool
     * zawierający wartość logiczną AND parametru oraz wartości
     * aktualnego obiektu</p>
     *
     * @param obj Obiekt typu AutFunBool.
     *
     * @return Obiekt typu AutFunObject zawierający wartość logiczną AND.
     */
    public AutFunObject and( AutFunObject obj ) {
        // With a non-boolean argument the result is null even when this value is false.
        if (obj instanceof AutFunBool) {
            boolean simple = ((AutFunBool) obj).booleanValue();
            return new AutFunBool( (p_val && simple) );
        }
        else return null;
    }

    /**
     * <p>Implementacja operatora lub (or) - jako parametr przekazywany jest
     * obiekt typu AutFunBool, a z powrotem zwracany obiekt AutFunBool
     * zawierający wartość logiczną OR parametru oraz wartości
     * aktualnego obiektu</p>
     *
     * @param obj Obiekt typu AutFunBool.
     *
     * @return Obiekt typu AutFunObject zawierający wartość logiczną OR.
     */
    public AutFunObject or( AutFunObject obj ) {
        // With a non-boolean argument the result is null even when this value is true.
        if (obj instanceof AutFunBool) {
            boolean simple = ((AutFunBool) obj).booleanValue();
            return new AutFunBool( (p_val || simple) );
        }
        else return null;
    }

    /**
     * <p>Implementacja operatora zaprzeczenia (not) - zwraca zanegowaną
     * wartość logiczną aktualnego obiektu.</p>
     *
     * @return Obiekt z zanegowaną wartością.
     */
    public AutFunObject not( ) {
        return new AutFunBool(!p_val);
    }

    /**
     * <p>Zwraca natywną wartość <code>long</code> (przy założeniu, że
     * <code>true</code> jest reprezentowane przez 1, a <code>false</code> przez
     * 0).</p>
     *
     * @return Wartość typu <code>long</code>.
     */
    public long longValue()
    {
        // true maps to 1 and false to 0. getObjectForParam relies on this.
        if(p_val) return 1;
        else return 0;
    }

    /**
     * <p>Zwraca natywną wartość <code>boolean</code>.</p>
     *
     * @return Wartość typu <code>boolean</code>.
     */
    public boolean booleanValue()
    {
        return p_val;
    }

    /**
     * <p>Zwraca obiekt reprezentujący wartość logiczną w formie, który może być
     * uyżyty do inicjacji param object za pomocą set(...).</p>
     *
     * @return Parametr.
     */
    public Object getObjectForParam() {
        // Params receive a Long, 1 or 0, not a Boolean, unlike getValue.
        return new Long(longValue());
    }

    /**
     * <p>Zwraca obiekt reprezentujący wartość logiczną w formie wewnętrznej.
     * </p>
     *
     * @return Obiekt java.lang.Boolean
     */
    public Object getValue() {
        // Returns the shared Boolean constants rather than new objects.
        if (p_val)
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }

    /**
     * <p>Zwraca wartość w postaci łańcucha znaków.</p>
     *
     * @return Wartość w postaci łańcucha znaków.
     */
    public String toString()
    {
        // Gives "true" or "false" from Boolean.toString.
        return getValue().toString();
    }

    /**
     * <p>Zwraca wartość w postaci łańcucha znaków (bez uwzględniania
     * jakichkolwiek formatów).</p>
     *
     * @return Wartość w postaci łańcucha znaków.
     */
    public String toString( String format )
    {
        // The format is ignored.
        return toString();
    }

}
