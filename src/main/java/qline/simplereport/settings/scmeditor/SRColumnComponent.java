package qline.simplereport.settings.scmeditor;

import qline.application.Application;
import qline.basics.Message;
import qline.basics.Param;
import qline.browser.TableSource;
import qline.config.TabDefinitionBlock;
import qline.qwindows.engine.WindowTitleLabel;
import qline.recordedit.RecordEditWindow;
import qline.scm.BasicKeyFocusClient;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

/**
 * Komponent, reprezentujący zakładkę z parametrami kolumn.
 * Umożliwia edycję kolumn (komponent <b>SRColumnChanger</b>) oraz zmianę ich
 * wyrównania, funkcji, etc. (komponent <b>SRWYSIWYG</b>).
 * @see SRColumnChanger
 * @see SRWYSIWYG
 */
public class SRColumnComponent extends Component implements FieldControl {

    ///szerokość komponentu
    private static final int WIDTH = 750;

    /// identyfikator pola komponentu
    public static final String COMPONENT_ID = "COLUMNS";

    /// komponent do zmiany kolumn
    private SRColumnChanger colChanger;

    /// WYSIWYG
    private SRWYSIWYG edit;

    /// komponent do zmiany parametrów kolumn
    private SRColumnInfoManager colInfo;

    /// ustawienia edytora wydruków
    private SRSettingsWrapper settings;

    /// toolbar
    private SRToolbar toolbar;

    /// panel tytułowy
    private WindowTitleLabel titleLabel;

    /// definicja zakładki edytora wydruków
    private TabDefinitionBlock tabDef;

    /// czy focus pojawił się z poziomu tabeli
    private boolean fromFront = true;

    /// panel do scrolla
    private ScrollPanel scroll;

    private PrefSizePanel ppp;

    /// ostatnio utworzony komponent
    public static SRColumnComponent component;

    /**
     * Konstruktor.
     * @param settings  ustawienia edytora
     * @param tabDef    definicja zakładki
     */
    public SRColumnComponent(SRSettingsWrapper settings, TabDefinitionBlock tabDef) {
        this.settings = settings;
        this.tabDef = tabDef;
        // This may use myKeyFocusClient here because field initializers run before the constructor
        // body.
        setTraversability();
        component = this;
    }

    /**
     * Zwraca toolbar
     * @return  toolbar
     */
    public SRToolbar getToolbar() {
        return toolbar;
    }

    /**
     * Ustawia, czy komponent można przechodzić.
     */
    public void setTraversability() {
        // The component takes part in focus traversal only while at least one column exists.
        myKeyFocusClient.setFocusTraversable(settings.getSettings().getColumnCount() > 0);
    }

    public SRColumnInfoManager getColumnInfoManager() {
        return colInfo;
    }

    // Metody ustawiania komponentu.

    private Component createTitleBar() {
        titleLabel = new WindowTitleLabel(new Param(Application.app.translate("SIMPLEREPORT", "Kolumny wydruku")));
        titleLabel.setFont(Win.CAPTION_FONT);
        return new Panel3d(new Panel3d(titleLabel, Graph3d.LOWERED_TOOLBAR, 3, 1), Graph3d.RAISED_TOOLBAR, 2);
    }

    public void setContext(RecordEditWindow recEd, TableSource ts) {
        // colInfo is created before the toolbar, which receives it.
        colInfo = new SRColumnInfoManager(settings, recEd);
        colChanger = new SRColumnChanger(settings, this);
        toolbar = new SRToolbar(settings, tabDef, recEd, colInfo);
        edit = new SRWYSIWYG(ts, settings, this);

        SerialPanel mainSp = new SerialPanel(SerialPanel.HORIZ);
        mainSp.add(createTitleBar());
        mainSp.add(toolbar.getComponent());
        // The changer and the WYSIWYG share one panel inside the scroll, so their columns scroll
        // together horizontally.
        SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
        sp.add(colChanger);
        sp.add(edit);
        scroll = new ScrollPanel(sp, 3);
        mainSp.add(scroll);

        // ppp is used by doRootSet and doRootRemove, so setContext must run before the component
        // is attached to a root.
        ppp = new PrefSizePanel(mainSp);
        ppp.defineWidth(WIDTH);
        ppp.setParent(this);

        createShortcuts();

        // The first column becomes active only when there is one; with no columns the active
        // column is left unchanged.
        if (settings.getColumnCount() > 0) {
            settings.setActiveColumn(0);
        }
    }

    public void setPanelColor(Color c) {
    }

    /**
     * Sygnalizuje, czy komponent jest aktywny.
     * @param focused   stan komponentu (true, gdy jest aktywny)
     */
    public void setTitleState(boolean focused) {
        Color fg;
        Color bg;
        if (focused) {
            fg = Win.CONTROL_TEXT_COLOR;
            // Focus is shown only by a mixed background; the text colour is the same in both
            // states.
            bg = Win.CONTROL_AREA_COLOR.mixWith(Win.CONTROL_FOCUSED_AREA_COLOR(),
                  Win.CONTROL_FOCUSED_AREA_MIX_FACTOR());
        }
        else {
            bg = Win.CONTROL_AREA_COLOR;
            fg = Win.CONTROL_TEXT_COLOR;
        }
        titleLabel.setBackgroundColor(bg);
        titleLabel.setTextColor(fg);
    }

    /**
     * Umożliwia ustawienie aktywności klawiszy na tym komponencie.
     */
    public void needKeyFocus() {
        myKeyFocusClient.needKeyFocus();
    }

    // Metody implementacji qline.scm.Component.
    /**
     * Odpowiedź na wysłanie komunikatu przez dziecko.
     * @param child         obsługiwane dziecko
     * @param m             komunikat
     */
    protected void processLogin(Component child, Message m) {
        // Messages from children are passed up unchanged.
        sendLogin(m);
    }

    protected void doRootSet() {
        super.doRootSet();
        myKeyFocusClient.keyLogin(this);
        myKeyFocusClient.focusLogin(this);
        // The inner panel is attached to the same root as this component and detached again in
        // doRootRemove.
        ppp.setRoot(getRoot());
    }

    protected void doRootRemove() {
        super.doRootRemove();
        myKeyFocusClient.keyLogout();
        myKeyFocusClient.focusLogout();
        ppp.removeRoot();
    }
    // Metody implementacji qline.win.FieldControl.
    /**
     * Ustawia tryb tylko do odczytu.
     * @param state    true - tryb tylko do odczytu
     */
    public void setReadOnly(boolean state) {
    }

    /**
     * Ustawia kolor tła.
     * @param c      kolor tła
     */
    public void setBackgroundColor(Color c) {
    }

    /**
     * Ustawia tekst wpisywany tylko dużymi literami.
     * @param state true - duże litery.
     */
    public void setCapital(boolean state) {
    }

    /**
     * Ustawia format tekstu wpisywanego tylko dużymi literami.
     * @param state true - duże litery.
     */
    public void setFCapital(boolean state) {
    }

    /**
     * Ustawia kolor wyświetlanego tekstu.
     * @param c kolor tekstu
     */
    public void setTextColor(Color c) {
    }

    /**
     * Ustawia font wyświetlanego tekstu.
     * @param font czcionka.
     */
    public void setFont(Font font) {
    }

    /**
     * Pobiera prostokąt, zajmowany przez kontrolkę w wyniku funkcji layot().
     * @return      pobierany prostokąt
     */
    public Rectangle getAbsoluteRectangle() {
        return new Rectangle(0, 0, 0, 0);
    }

    // Metody implementacji klasy qline.scm.BasicKeyFocusClient.
    /// Klient używany do obsługi klawiatury
    protected MyKeyFocusClient myKeyFocusClient = new MyKeyFocusClient();

    /**
     * Klasa klienta klawiatury.
     */
    public class MyKeyFocusClient extends BasicKeyFocusClient {

        /**
         * Przekazuje naciśnięcie klawisza do komponentu.
         * @param keyCode kod klawisza
         */
        public void keyPress(int keyCode) {
            // The base handling runs before the component's own key handling.
            super.keyPress(keyCode);
            SRColumnComponent.this.keyPress(getKeyModifiers(), keyCode);
        }

        public void keyFocusGain(int modifiers) {
            SRColumnComponent.this.setTitleState(true);
            super.keyFocusGain(modifiers);
        }

        public void keyFocusLost() {
            SRColumnComponent.this.setTitleState(false);
            super.keyFocusLost();
        }

    }

    // Metody obsługi klawiszy skrótu.
    /**
     * Aktualizuje scroll!
     * Zmiana pozycji scrolla (o ile potrzebna - wykorzystuje w tym celu obiekt ScrollPanel.
     * Po prostu, scrolluje tabelę, tak, by kolumna nie została przypadkiem ucięta.
     */
    private void updateScrollPanel() {
        int colStart = edit.getColumnPosition(settings.getActiveColumn());
        int colEnd = colStart + edit.getColumnWidth(settings.getActiveColumn());
        // For example, with colStart 700, a width of 100 and the scroll at 0, colEnd 800 > 750
        // moves the scroll to 50.
        if (colEnd > scroll.getValueX().getValue() + WIDTH) {
            scroll.getValueX().setValue(colEnd - WIDTH);
        }
        // This check runs second, so for a column wider than WIDTH its start is kept in view.
        if (colStart < scroll.getValueX().getValue()) {
            scroll.getValueX().setValue(colStart);
        }
    }

    /**
     * Funkcja, która powoduje aktualizację po zmianie aktywnej kolumny.
     * Jest ona: scrollowanie tabeli oraz wysłanie komunikatu do innych elementów,
     * że zmieniła się aktywna kolumna.
     */
    private void changeActiveColumn() {
        // The scroll is updated before the broadcast, so listeners see the new scroll position.
        updateScrollPanel();
        settings.broadcastEditorChanges();
    }

    private void createShortcuts() {
        toolbar.createShortcuts();
    }

    private void nextColumn() {
        // There is no wrap-around: on the last column nothing happens.
        if (settings.getActiveColumn() < settings.getColumnCount() - 1) {
            settings.setActiveColumn(settings.getActiveColumn() + 1);
            changeActiveColumn();
        }
    }

    private void prevColumn() {
        // On the first column nothing happens.
        if (settings.getActiveColumn() > 0) {
            settings.setActiveColumn(settings.getActiveColumn() - 1);
            changeActiveColumn();
        }
    }

    private void firstColumn() {
        if (settings.getColumnCount() > 0) {
            settings.setActiveColumn(0);
            changeActiveColumn();
        }
    }

    private void lastColumn() {
        if (settings.getColumnCount() > 0) {
            settings.setActiveColumn(settings.getColumnCount() - 1);
            changeActiveColumn();
        }
    }

    private void selectAll() {
        settings.selectAll(true);
        settings.broadcastEditorChanges();
    }

    private void deselectAll() {
        settings.selectAll(false);
        settings.broadcastEditorChanges();
    }

    private void invertSelection() {
        settings.toggleSelectedAll();
        settings.broadcastEditorChanges();
    }



    /**
     * Obsługa zdarzeń klawiszowych.
     * @param modifiers         modyfikatory
     * @param keyCode           kod klawisza
     */
    private void keyPress(int modifiers, int keyCode) {
        // przełącza zaznaczenie aktywnej kolumny i przechodzi do następnej
        if (keyCode == Input.VK_SPACE) {
            // Toggles the selection first and then moves, so repeated presses mark consecutive
            // columns.
            settings.toggleSelectedOnActiveColumn();
            nextColumn();
        }
        else if (keyCode == Input.VK_LEFT) {
            prevColumn();
        }
        else if (keyCode == Input.VK_RIGHT) {
            nextColumn();
        }
        // klawisze Home i End
        else if (keyCode == Input.VK_HOME) {
            firstColumn();
        }
        else if (keyCode == Input.VK_END) {
            lastColumn();
        }
        // klawisze '*', '-' i '+' na numpadzie
        else if (keyCode == Input.VK_ADD) {
            selectAll();
        }
        else if (keyCode == Input.VK_SUBTRACT) {
            deselectAll();
        }
        else if (keyCode == Input.VK_MULTIPLY) {
            invertSelection();
        }
        else {
            // Any key not handled above is passed to the toolbar shortcuts with the current
            // modifiers.
            toolbar.runShortcut(new KeyShortcut(modifiers, keyCode));
        }
    }

    public void refresh() {
        settings.broadcastEditorChanges();
    }

}
