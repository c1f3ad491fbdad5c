package qline.basics;

/**
 * <p>Obiekt wywołujący zadaną procedurę, nie posiadający odniesień do elementów
 * kontrolujących jej wykonywanie. Przykładem akcji są polecenia w menu. Można
 * wyłączyć ich wykonywane i zmienić (już po kreacji obiektu) nazwę a także
 * ukryć odpowiadające im pozycje w menu.</p>
 */

public class Action extends qline.basics.ParamObject implements Runnable {

    /**
     * <p>Etykieta kontrolki wykonywania akcji w formacie właściwie dla
     * <code>JLabel</code>, a w formacie właściwym dla pozycji menu dla
     * wszystkich pozostałych.</p>
     */
    public static final String DESCR_PARAM = "Label";

    /**
     * <p>Wartość logiczna kontrolująca, czy polecenie jest aktywne, czy nie.
     * Jeżeli jest ustawiona jako <b><code>false</code></b>, to polecenia jest
     * nieaktywne.</p>
     */
    public static final String ENABLED_PARAM = "Enabled";

    /**
     * <p>Procedura wykonująca polecenie.</p>
     */
    private Runnable p_actionPerformedProc;

    /**
     * <p>Wartość logiczna kontrolująca, czy polecenie jest aktywne, czy nie.</p>
     */
    private boolean p_enabled = true;

    /**
     * <p>Etykieta kontrolki wykonywania akcji w formacie właściwie dla
     * <code>JLabel</code>, a w formacie właściwym dla pozycji menu dla
     * wszystkich pozostałych.</p>
     */
    private String p_label = "";

    /**
     * <p>Widoczność polecenia.</p>
     */
    private boolean p_visible = true;

    /**
     * <p>(Konstruktor)</p>
     */
    public Action() {}

    /**
     * <p>(Konstruktor)</p>
     *
     * <p>Tworzy polecenie.</p>
     *
     * @param enabled <code>true</code>, gdy polecenie ma być aktywne, lub
     * <code>false</code>, gdy ma być nieaktywne.
     *
     * @param proc    Procedura wykonująca polecenie.
     */
    public Action(Runnable proc, boolean enabled) {
        // The label stays empty with this constructor.
        p_actionPerformedProc = proc;
        p_enabled = enabled;
    }

    /**
     * <p>(Konstruktor)</p>
     *
     * <p>Tworzy polecenie.</p>
     *
     * @param enabled <code>true</code>, gdy polecenie ma być aktywne, lub
     * <code>false</code>, gdy ma być nieaktywne.
     * @param proc Procedura wykonująca polecenie.
     * @param label Etykieta polecenia.
     */
    public Action(Runnable proc, boolean enabled, String label) {
        p_actionPerformedProc = proc;
        p_enabled = enabled;
        p_label = label;
    }

    /**
     * <p>Zmienia procedurę wykonującą polecenie.</p>
     *
     * @param proc Procedura wykonująca polecenie.
     *
     * @see #addActionPerformedProc
     * @see #removeActionPerformedProc
     * @see #hasActionPerformedProc
     */
    public void replaceProc(Runnable proc) {
        // Drops every procedure added so far and keeps only proc.
        p_actionPerformedProc = proc;
    }

    /**
     * <p>Dodaje do istniejącej procedury wykonującej polecenie nową procedurę.
     * </p>
     *
     * @param proc Procedura wykonująca polecenie.
     *
     * @see #removeActionPerformedProc
     * @see #replaceProc
     * @see #hasActionPerformedProc
     */
    public void addActionPerformedProc(Runnable proc) {
        // Keeps the existing procedure and joins proc to it through ProcList, unlike replaceProc.
        // The existing procedure may be null when none was set.
        p_actionPerformedProc = ProcList.join(
            proc,
            p_actionPerformedProc
        );
    }

    /**
     * <p>Usuwa z listy procedur wykonujących polecenie procedurę podaną jako 
     * parameter</p>
     * @param proc usuwana procedura
     */
    public void removeActionPerformedProc(Runnable proc) {
        // After this, hasActionPerformedProc reflects whatever ProcList.cut returns.
        p_actionPerformedProc = ProcList.cut(p_actionPerformedProc, proc);
    }

    /**
     * <p>Sprawdza, czy polecenie ma procedurę wykonującą polecenie.</p>
     *
     * @return <code>true</code> jeżeli polecenie ma procedurę, lub
     * <code>false</code>, jeżeli nie ma.
     *
     * @see #addActionPerformedProc
     * @see #removeActionPerformedProc
     * @see #replaceProc
     */
    public boolean hasActionPerformedProc() {
        // Only a null procedure counts as none.
        if (p_actionPerformedProc != null) {
            return true;
        }
        return false;
    }

    /**
     * <p>Uruchamia procedurę wykonująca polecenie jeżeli polecenie jest
     * aktywne.</p>
     *
     * @see #addActionPerformedProc
     * @see #removeActionPerformedProc
     * @see #hasActionPerformedProc
     * @see #replaceProc
     */
    public void run() {
        // A disabled action does nothing on run and throws nothing.
        if (p_enabled) {
            ProcList.run(p_actionPerformedProc);
        }
    }

    /**
     * <p>Ustawia aktywność polecenia.</p>
     *
     * <p><i>Argument</i> - <code>true</code>, gdy polecenie ma być aktywne,
     * lub <code>false</code>, gdy ma być nieaktywne.</p>
     *
     * @see #setLabel
     */
    public synchronized void setEnabled(boolean enabled) {
        // An unchanged value returns early, so runParamChangeProc is called only on a real change.
        if (enabled == p_enabled) {
            return;
        }
        p_enabled = enabled;
        runParamChangeProc();
    }

    /**
     * <p>Zwraca wartość logiczną kontrolującą, czy polecenie jest aktywne, czy
     * nie. Jeżeli jest ustawiona jako <b><code>false</code></b>, to polecenia
     * jest nieaktywne.</p>
     *
     * @return <code>true</code>, gdy polecenie jest aktywne, lub
     * <code>false</code>, gdy jest nieaktywne.
     */
    public synchronized boolean isEnabled() {
        return p_enabled;
    }

    /**
     * <p>Zmienia nazwę polecenia.</p>
     *
     * <p><i>Argument</i> - nowa etykieta polecenia.</p>
     *
     * @see #setEnabled
     */
    public synchronized void setLabel(String label) {
        // Unlike setEnabled, this notifies even when the label is unchanged.
        p_label = label;
        runParamChangeProc();
    }

    /**
     * <p>Zwraca etykietę polecenia.</p>
     *
     * @return Etykieta polecenia.
     */
    public synchronized String getLabel() {
        return p_label;
    }

    /**
     * <p>(metoda pomocnicza)</p>
     */
    public void setprLabel(Object p) {
        // Parameter-style setter. A non-String argument throws ClassCastException.
        setLabel((String) p);
    }

    /**
     * <p>(metoda pomocnicza)</p>
     */
    public String getprLabel() {
        return getLabel();
    }

    /**
     * <p>(metoda pomocnicza)</p>
     */
    public void setprEnabled(Object p) {
        // Expects a Boolean. Null throws NullPointerException and any other type throws
        // ClassCastException.
        setEnabled(((Boolean)p).booleanValue());
    }

    /**
     * <p>(metoda pomocnicza)</p>
     */
    public Object getprEnabled() {
        return new Boolean(isEnabled());
    }

    public boolean isVisible() {
        return p_visible;
    }

    /**
     * Visibility is not synchronized and does not call runParamChangeProc, unlike label and
     * enabled.
     */
    public void setVisible(boolean v) {
        p_visible = v;
    }
}
