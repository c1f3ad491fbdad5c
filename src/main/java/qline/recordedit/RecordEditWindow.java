/*
 * Shows one record in a dialog for viewing, inserting or modifying, as set out by an edit
 * definition, and returns the accepted record to the caller. init creates the parameter, browser,
 * field-control, record, action, AutFun and enabled managers, links them with setForeignManagers,
 * and builds the layout, the optional button column and the key shortcuts. A caller then calls
 * setRecord, runs the window modally and reads getResult, which is null after a cancel; the static
 * runRecordEdit helpers do this whole sequence. F10 and F9 only record the exit status and move
 * key focus to a hidden component. That focus change starts doAcceptRecordEdit, which checks the
 * AER_CONDITION list, runs the after-edit trigger and closes the window.
 */
package qline.recordedit;

import java.util.ArrayList;
import java.util.Iterator;

import qline.action.ActionInfo;
import qline.adm.ADMTableArray;
import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.browser.MultiRecordEditBrowserWindow;
import qline.config.BasicTokenizer;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldSHORTCUT;
import qline.config.ConfigTableFieldVIS;
import qline.config.TabDefinitionBlock;
import qline.config.TraverseOrderObject;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.action.BasicButtonFieldActionInfo;
import qline.recordedit.action.ButtonFieldAction;
import qline.recordedit.action.ProcButtonFieldAction;
import qline.recordedit.fieldcontrol.ButtonField;
import qline.recordedit.fieldcontrol.ImageButtonField;
import qline.recordedit.layout.LayoutBuilder;
import qline.recordedit.layout.LayoutConstructionWindow;
import qline.recordedit.triggers.AfterEditRecordTrigger;
import qline.recordedit.triggers.AfterEditRecordTriggerResult;
import qline.recordedit.triggers.BeforeEditRecordTrigger;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.FocusComponent;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.conductors.KeyShortcut;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

/**
 * Okno dialogowe do edycji rekordu.
 * <p>
 * Okno składa się z części edycyjnej, umieszczonej u góry okna, oraz paska przycisków umieszczonego poniżej. Paska
 * przycisków może nie być, jeżeli definicja edycji ich nie zawiera.
 * <p>
 * Użytkownik wpisuje dane w pola, a następnie akceptuje edytowany rekord (F10). Przed akceptacją sprawdzane są
 * warunki AER_CONDITION.
 * <p>
 * Tryby pracy:
 * <ul>
 * <li><b>EDIT_STATUS_MODIFY</b> - edycja istniejącego zapisu
 * <li><b>EDIT_STATUS_INSERT</b> - wstawianie nowego zapisu
 * <li><b>EDIT_STATUS_VIEW</b> - oglądanie zapisu
 * </ul>
 */

public class RecordEditWindow extends ClosableWindow {

    /**
     * Tryb pracy z oknem, wywołanie wyświetla istniejący zapis w trybie tylko do odczytu.
     */
    public static final int EDIT_STATUS_VIEW = 1;

    /**
     * Tryb pracy, w którym okno służy do wstawienia nowego zapisu.
     */
    public static final int EDIT_STATUS_INSERT = 2;

    /**
     * Tryb pracy, w którym okno pozwala edytować pola przekazanego zapisu.
     */
    public static final int EDIT_STATUS_MODIFY = 3;

    /**
     * Wartość reprezentująca zamknięcie edytora przez klawisz F10
     */
    public static final int EXIT_STATUS_F10 = 1;

    /**
     * Wartość reprezentująca zamknięcie edytora przez klawisz F9
     */
    public static final int EXIT_STATUS_NEXT = 2;

    /**
     * Wartość reprezentująca zamknięcie edytora przez klawisz ESC
     */
    public static final int EXIT_STATUS_ESC = 3;

    /**
     * Edit definition shared with every manager; init also registers fldmgr back into it through
     * setFieldControlManager.
     */
    protected RecordEditTabDefBlock retdb;

    /**
     * When true, _runClose skips the question about abandoning changes; it is also exposed through
     * getReadOnly.
     */
    protected boolean readonly;

    /**
     * Accepted record handed to callers. doAcceptRecordEdit sets it to the current record, or to
     * null when the after-edit trigger refuses the transaction; _runClose sets it to null, so null
     * means the edit was not accepted.
     */
    protected ReadOnlyRecord result;

    protected AutFunManager autmgr;

    protected EnabledManager enabmgr;

    protected RecordEditParamsManager parmgr;

    protected FieldControlManager fldmgr;

    protected RecordEditBrowserManager bromgr;

    protected RecordEditRecordManager recmgr;

    protected RecordEditButtonFieldActionManager butactmgr;

    protected RecordEditFieldAssociatedActionManager fldactmgr;

    /**
     * Hidden, non-traversable component; gaining key focus is what starts acceptance.
     */
    protected F10FocusComponent focComp;

    /**
     * Holds the built layout; _layoutViewer passes it to LayoutConstructionWindow.
     */
    private BasicConductor layoutConductor;

    /**
     * doF10 and doF9 overwrite this before acceptance is tried, and nothing resets it, so it keeps
     * the last of those keys even when the checks then fail.
     */
    protected int exitStatus = RecordEditWindow.EXIT_STATUS_ESC;

    private Runnable propertiesProc;

    /**
     * The three-argument constructor passes false, the constructor taking a parent window passes
     * true, and the five-argument one passes its argument.
     */
    protected boolean defValueModifyEnabled;

    protected Param colorParam;

    /**
     * doF10 is given by name as a string, so a rename of that method must be matched here;
     * f9Action names doF9 the same way.
     */
    protected MethodProc f10Action = new MethodProc(this, "doF10");

    protected MethodProc f9Action = new MethodProc(this, "doF9");

    /**
     * In view mode both acceptAction and nextAction wrap getAction(0), the action CANCEL also
     * uses, so F10 and F9 do what cancel does.
     */
    protected ButtonFieldAction acceptAction;

    protected ButtonFieldAction nextAction;

    private int editStatus;

    /**
     * Buttons created in init; stays null when the definition has no buttons, which enable and
     * disable check for.
     */
    private Array recEditButtons;

    /**
     * Runnables run by doF10 in the order they were added.
     */
    protected ArrayList f10ListenersList = new ArrayList();

    /**
     * Turns gaining key focus into an accept attempt, so F10 and F9 only have to request focus for
     * it.
     */
    protected class F10FocusComponent extends FocusComponent {

        private boolean reactOnFocus = true;

        /**
         * The flag is cleared before the focus test, so focus changes caused inside
         * doAcceptRecordEdit (for example traversFocusToFirst after a failed check) return at the
         * first test instead of starting a second acceptance. The flag is set back only after
         * acceptance returns.
         */
        protected void doKeyFocusChange() {
            super.doKeyFocusChange();
            if (!reactOnFocus)
                return;
            reactOnFocus = false;
            if (!hasKeyFocus())
                return;
            doAcceptRecordEdit();
            reactOnFocus = true;
        }

    }

    /**
     * Runs the doAccept checks. State 0 means every condition passed; state 2 carries the index of
     * a failed AUTFUN condition; any other state carries the id of an empty MBF field. On failure
     * it shows a message, moves focus and returns with the window still open. Otherwise it runs
     * the after-edit trigger, sets result and closes unless the trigger asks to stay.
     */
    public void doAcceptRecordEdit() {
        AERConditionResult AERres = doAccept();
        if (AERres.getState() != 0) {
            if (AERres.getState() == 2) {
                int condNo = AERres.getCondNo();
                // condNo indexes the whole AER_CONDITION list, MBF arrays included, so it points
                // at the same Record doAccept tested. For example, with the list [MBF array,
                // AUTFUN record] and the record failing, condNo is 1.
                ReadOnlyArray condlist = retdb.getTabDefinitionBlock().getHeaderRec().getArray("AER_CONDITION");
                String info = (String) ((Record) condlist.get(condNo)).get("MSG");
                // Without a MSG entry the message is built from translated fragments around the
                // condition number, such as "Warunek 1 nie spełniony!".
                if (info == null)
                    info = Application.app.translate("QLINE", "Warunek ") + condNo + Application.app.translate("QLINE", " nie spe\u0142niony!");
                String focusFldId = (String) ((Record) condlist.get(condNo)).get("FOCUSFLD");

                Application.app.messageBox(frame, Application.app.translate("QLINE", "B\u0142\u0105d!"), info, MessageWindow.STYLE_OK);

                // Focus goes to the FOCUSFLD field only when that id is a known field; otherwise
                // it goes to the first field.
                if (focusFldId != null) {
                    FieldInfo focusFldInfo = fldmgr.getFieldInfo(focusFldId);
                    if (focusFldInfo != null) {
                        focusFldInfo.needKeyFocus();
                    } else
                        frame.traversFocusToFirst();
                } else
                    frame.traversFocusToFirst();

            } else { // brakująca wartość w polu MBF
                // The empty field's label comes from the definition. Focus still goes to the first
                // field, not to the empty one.
                FieldInfo finfo = fldmgr.getFieldInfo(AERres.getFieldId());
                if (finfo != null) {
                    String fname = retdb.getLabel(AERres.getFieldId());
                    Application.app.messageBox(frame, Application.app.translate("QLINE", "B\u0142\u0105d!"), Application.app.translate("QLINE", "Pole ") + fname
                            + Application.app.translate("QLINE", " nie mo\u017ce by\u0107 puste!"), MessageWindow.STYLE_OK);
                    frame.traversFocusToFirst();
                } else {
                    Application.app.messageBox(frame, Application.app.translate("QLINE", "B\u0142\u0105d!"), Application.app.translate("QLINE", "Nieprawid\u0142owe dane"),
                            MessageWindow.STYLE_OK);
                    frame.traversFocusToFirst();
                }
            }
            return;
        }

        // The trigger runs only after every condition has passed; a null result is treated as
        // accept and close.
        AfterEditRecordTriggerResult res = AfterEditRecordTrigger.trigger.runAfterEditRecord(recmgr, fldmgr);

        // result is assigned even when proceed is false and the window stays open;
        // acceptTransaction false then clears it.
        result = recmgr.getCurrentRecord();
        // przetwarzanie result przez trigger
        if (res != null && !res.acceptTransaction)
            result = null;

        if (res != null && !res.proceed)
            frame.traversFocusToFirst();
        else {
            // The window is closed before the copy to history runs, and that copy gets result,
            // which may be null.
            _runCloseImmediately();
            retdb.runCopy2HistForAllFields(result);
        }
    }

    /**
     * Tworzy okno RecordEditWindow do używania od razu.
     * 
     * @param retdb
     *            definicja edycji.
     * @param readonly
     *            <TT><B>true</B></TT> jeżeli okno pracuje w trybie tylko do odczytu.
     * @param status
     *            stan edytowanego rekordu:
     *            <ul>
     *            <li> <TT><B>EDIT_STATUS_VIEW</B></TT> jeżeli oglądamy istniejący już rekord
     *            <li> <TT><B>EDIT_STATUS_INSERT</B></TT> jeżeli edytujemy wiersz przed jego wstawieniem
     *            <li> <TT><B>EDIT_STATUS_MODIFY</B></TT> gdy modyfikujemy zawartość istniejącego rekordu
     *            </UL>
     */
    public RecordEditWindow(RecordEditTabDefBlock retdb, boolean readonly, int status) {
        // No parent window; defValueModifyEnabled is false.
        super(retdb.getTabDefinitionBlock().getName() + "$RecEdit");
        init(retdb, readonly, status, null, false);
    }

    /**
     * Tworzy okno RecordEditWindow do używania od razu.
     * 
     * @param retdb
     *            definicja edycji.
     * @param readonly
     *            <TT><B>true</B></TT> jeżeli okno pracuje w trybie tylko do odczytu.
     * @param status
     *            stan edytowanego rekordu:
     *            <ul>
     *            <li> <TT><B>EDIT_STATUS_VIEW</B></TT> jeżeli oglądamy istniejący już rekord
     *            <li> <TT><B>EDIT_STATUS_INSERT</B></TT> jeżeli edytujemy wiersz przed jego wstawieniem
     *            <li> <TT><B>EDIT_STATUS_MODIFY</B></TT> gdy modyfikujemy zawartość istniejącego rekordu
     *            </UL>
     * @param parentWindow
     *            okno-rodzic
     */
    public RecordEditWindow(RecordEditTabDefBlock retdb, boolean readonly, int status, Window parentWindow) {
        // Same as the three-argument form, but with a parent window and defValueModifyEnabled set
        // to true.
        super(retdb.getTabDefinitionBlock().getName() + "$RecEdit");
        init(retdb, readonly, status, parentWindow, true);
    }

    public RecordEditWindow(RecordEditTabDefBlock retdb, boolean readonly, int status, Window parentWindow, boolean defValueModifyEnabled) {
        super(retdb.getTabDefinitionBlock().getName() + "$RecEdit");
        init(retdb, readonly, status, parentWindow, defValueModifyEnabled);
    }

    /**
     * Managers are all created before being cross-linked with setForeignManagers. enabmgr needs
     * fldmgr and the parameter record, so it comes after them. The layout, traverse order and
     * shortcuts are built only once every manager is linked.
     */
    protected void init(RecordEditTabDefBlock retdb, boolean readonly, int status, Window parentWindow, boolean defValueModifyEnabled) {
        parent = parentWindow;
        this.retdb = retdb;
        colorParam = new Param(Win.CONTROL_AREA_COLOR);
        this.readonly = readonly;
        this.defValueModifyEnabled = defValueModifyEnabled;
        setTitle(retdb.getTitle());
        setADMId(retdb.getTabDefinitionBlock().getName());
        // Fetched after setADMId has set this window's id.
        ADMTableArray admTableArray = Application.app.getADMTableArray(this);
        editStatus = status;
        // Defaults are the control-area colour and a light grey for read-only fields. Only insert
        // and modify modes may replace them with the EditColor RGB parameter, and read-only fields
        // then get its brighter shade.
        Color layoutcolor = Win.CONTROL_AREA_COLOR;
        Color readOnlycolor = new Color(210, 210, 210);

        if (status == EDIT_STATUS_INSERT || status == EDIT_STATUS_MODIFY)
        {
            FinalRecord rec = Application.app.getAppParams().getFinalRecord("EditColor");
            // Only the exact string "true" for NoColors switches the custom colour off.
            if (Application.app.getAppParams().getString("NoColors", "").equals("true"))
                rec = null;
            if (rec != null) {
                layoutcolor = new Color(rec.getInt("Red"), rec.getInt("Green"), rec.getInt("Blue"));
                readOnlycolor = layoutcolor.brighter();
            }

        }

        parmgr = new RecordEditParamsManager(retdb);

        bromgr = new RecordEditBrowserManager(retdb, this);
        fldmgr = new FieldControlManager(retdb, this, admTableArray, readOnlycolor);

        recmgr = new RecordEditRecordManager(retdb);

        fldactmgr = new RecordEditFieldAssociatedActionManager(fldmgr);
        butactmgr = new RecordEditButtonFieldActionManager(retdb, fldactmgr, this);

        // Gets the raw status, so AutFun evaluation can depend on the mode.
        autmgr = new AutFunManager(retdb, parmgr.getParamControlRecord(), parmgr.getLazyAutFunParamRecord(), status);
        bromgr.setForeignManagers(recmgr, parmgr, fldactmgr);
        fldmgr.setForeignManagers(parmgr, bromgr, recmgr, fldactmgr, butactmgr);
        fldmgr.setStatusStates(status);
        enabmgr = new EnabledManager(retdb, fldmgr, parmgr.getParamRecord());
        recmgr.setForeignManagers(parmgr, fldmgr, autmgr, enabmgr);
        retdb.setFieldControlManager(fldmgr);
        if (status == EDIT_STATUS_VIEW) {
            acceptAction = new ProcButtonFieldAction(getAction(0));
            nextAction = new ProcButtonFieldAction(getAction(0));
        } else {
            acceptAction = new ProcButtonFieldAction(f10Action);
            nextAction = new ProcButtonFieldAction(f9Action);
        }
        ConfigRecordEditButtons buttons = retdb.getButtons();
        // Actions are initialised before the three default entries are added.
        butactmgr.initActions();
        // OK, NEXT and CANCEL are bound to F10, F9 and Escape. Their labels come from the button
        // definition when one exists, and are null otherwise.
        butactmgr.addDefaultActionInfo("OK", new BasicButtonFieldActionInfo(acceptAction, new KeyShortcut(0,
                Input.VK_F10), null, null, buttons != null ? buttons.getLabel("OK", retdb.getTabDefinitionBlock()) : null, false, null));

        butactmgr.addDefaultActionInfo("NEXT", new BasicButtonFieldActionInfo(nextAction, new KeyShortcut(0,
                Input.VK_F9), null, null, buttons != null ? buttons.getLabel("NEXT", retdb.getTabDefinitionBlock()) : null, false, null));

        butactmgr.addDefaultActionInfo("CANCEL", new BasicButtonFieldActionInfo(new ProcButtonFieldAction(getAction(0)),
                new KeyShortcut(0, Input.VK_ESCAPE), null, null, buttons != null ? buttons.getLabel("CANCEL", retdb.getTabDefinitionBlock()) : null,
                false, null));

        LayoutBuilder layoutBuilder = new LayoutBuilder(recmgr, retdb, fldmgr, layoutcolor);
        // Horizontal row: the resizable layout, then the hidden focus component, then the optional
        // button column.
        SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
        layoutConductor = new BasicConductor();
        sp.add(layoutConductor, SerialPanel.RESIZABLE);
        layoutConductor.setChild(layoutBuilder.createLayout(retdb.getLayout(), null));

        focComp = new F10FocusComponent();
        // Not traversable, so Tab never lands on it; only needKeyFocus from doF10 and doF9 reaches
        // it.
        focComp.dosetFocusTraversable(false);
        sp.add(focComp);

        frame.setChild(sp);
        // Runs after the layout exists, because setTraverseOrder looks up FieldInfo objects in
        // fldmgr.
        setTraverseOrder(retdb.getTraverseOrderObject());

        retdb.getTabDefinitionBlock();
        if (buttons != null) {
            // With a button bar, action 0 gets the translated label "Anuluj".
            getAction(0).setLabel(Application.app.translate("QLINE", "Anuluj"));
            SerialPanel vp = new SerialPanel(SerialPanel.VERT);
            vp.setGap(new Dimension(5, 3));
            sp.add(vp);
            recEditButtons = new Array();

            vp.setBackgroundColor(layoutcolor);
            // In view mode only the CANCEL id gets a button, but every listed id still has its
            // shortcut registered; there F10 and F9 reach the cancel action.
            for (int i = 0; i < buttons.getSize(); i++) {
                String fieldId = buttons.getId(i);
                ActionInfo info = butactmgr.getActionInfo(fieldId);
                Button b = null;
                if (status == EDIT_STATUS_VIEW) {
                    if (fieldId.equals("CANCEL")) {
                        b = new Button(info.getAction());
                        vp.add(b);
                        recEditButtons.add(b);
                    }
                } else {
                    b = new Button(info.getAction());
                    vp.add(b);
                    recEditButtons.add(b);
                }
                if (info.getKeyShortcut() != null)
                    frame.addKeyShortcut(info.getKeyShortcut(), info.getAction());

            }
        }

        // Evaluated after the controls exist, so enabled states apply to the created fields.
        enabmgr.evalAllFields();

        // F2 goes to the field-associated actions; Ctrl+Shift+L opens the layout viewer, which is
        // named as a string like the F10 action.
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F2), fldactmgr);
        frame.addKeyShortcut(new KeyShortcut(Input.SHIFT_MASK|Input.CTRL_MASK, Input.VK_L), new MethodProc(this, "_layoutViewer"));

        // ------------przypięcie skrótów--------------
        ReadOnlyArray fields = this.retdb.getTabDefinitionBlock().getAllTableFields();

        // Per-field shortcuts are skipped in view mode. Other controls get Ctrl plus the
        // configured key to take focus, while button fields reuse the shortcut and action of their
        // button action.
        for (int i = 0; i < fields.getSize(); i++) {
            String id = fields.getString(i);
            FieldInfo fi = fldmgr.getFieldInfo(id);
            if (fi != null) {
                FieldControl c = (fi).getControl();

                ConfigTableFieldSHORTCUT ctfs = retdb.getShortCutElement(id);
                if (ctfs != null && recmgr.getStatus() != EDIT_STATUS_VIEW) {
                    if (!((c instanceof ButtonField)) && !(c instanceof ImageButtonField))
                        frame.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK, ctfs.getVKKey()), new MethodProc(c, "needKeyFocus"));
                    else
                        frame.addKeyShortcut(butactmgr.getActionInfo(id).getKeyShortcut(), butactmgr.getActionInfo(id).getAction());
                }
            }
        }
        // The definition decides scrolling, but a screen of exactly 800x600 always forces it on
        // afterwards.
        frame.setScrollable(retdb.isScrollable());

        // niska rozdzielczość ekranu
        Dimension dim = Win.getScreenSize();
        if (dim.getW() == 800 && dim.getH() == 600)
            getFrame().setScrollable(true);

    }

    /**
     * Registers the field that gets focus when the window is entered.
     */
    private void setFirstJump(FieldInfo from) {
        frame.registerFirstFocusJump(from.getMyKeyClient());
    }

    private void setJump(FieldInfo from, FieldInfo to) {
        frame.registerFocusJump(from.getMyKeyClient(), to.getMyKeyClient());
    }

    /**
     * Ustawia kolejność przechodzenia pomiędzy polami
     */
    public void setTraverseOrder(TraverseOrderObject too) {
        // Jumps are chained pairwise: fields [A,B,C] give A→B and B→C. An unknown id is reported
        // and breaks the chain on both sides. For example, [A,X,C] with X unknown registers
        // neither A→X nor X→C, because first becomes null.
        if (too == null)
            return; // brak travers order
        FinalArray fields = too.getFields();

        FieldInfo first = fldmgr.getFieldInfo(too.getFirstField()); // pierwszy obiekt trawersu,
        // na który jest ustawiany focus przy wchodzeniu do okna
        setFirstJump(first);

        // With zero or one field only the entry jump is registered.
        if (fields.getSize() <= 1)
            return;

        first = fldmgr.getFieldInfo(fields.getString(0));
        // budowanie skoków pomiędzy polami
        for (int i = 1; i < fields.getSize(); i++) {
            FieldInfo next = fldmgr.getFieldInfo(fields.getString(i));
            if (next == null)
                Basic.error("TraverseOrder Field not found:" + fields.getString(i));
            if (first != null && next != null)
                setJump(first, next);
            first = next;
        }
    }

    /**
     * The transaction is kept by the definition, not by the window.
     */
    public void setTransaction(Transaction tr) {
        retdb.setTransaction(tr);
    }

    /**
     * With no saved record yet, default values are filled in. doInitStuff runs only when
     * initSaveRecord returns true. _defineDefValue also calls this again to reload the record.
     */
    public void setRecord(ReadOnlyRecord record) {
        recmgr.setRecord(record);
        if (recmgr.getSaveRecord() == null) {
            recmgr.putDefValues();
        }
        if (recmgr.initSaveRecord())
            doInitStuff();
    }

    public void runModal(ModalParent mp) {
        frame.runModal(mp);
    }

    /**
     * When set, replaces the default escape handling.
     */
    protected Runnable escapeProc = null;

    public void setEscapeProc(Runnable r) {
        escapeProc = r;
    }

    public void _runEscape() {
        if (escapeProc != null)
            escapeProc.run();
        else
            super._runEscape();
    }

    public void _runClose() {
        // No question is asked for read-only windows or when askOnEscape is false. Any answer
        // other than MessageWindow.YES keeps the window open.
        if (retdb.askOnEscape() && !readonly) {
            if (Application.app.messageBox(frame, Application.app.translate("QLINE", "Pytanie"), Application.app.translate("QLINE", "Czy porzuci\u0107 edycj\u0119 rekordu")
                    + " \"" + retdb.getTitle() + "\" wraz ze wszystkimi wprowadzonymi zmianami?", MessageWindow.STYLE_YES_NO, MessageWindow.NO) != MessageWindow.YES)
                return;
        }
        // Reached only after confirmation or when no question is asked, so cancel always leaves
        // result null.
        result = null;
        _runCloseImmediately();
    }

    /**
     * Closes without asking and without touching result; the accept path uses this.
     */
    public void _runCloseImmediately() {
        super._runClose();
    }

    /**
     * Listeners run after the focus request, in registration order.
     */
    public void doF10() {
        exitStatus = RecordEditWindow.EXIT_STATUS_F10;
        focComp.needKeyFocus();
        
        if (f10ListenersList != null) {
            for (Iterator it=f10ListenersList.iterator(); it.hasNext();) {
                Runnable r = (Runnable) it.next();
                r.run();
            }
        }
    }

    /**
     * Same as doF10 but records the next status and runs no listeners.
     */
    public void doF9() {
        exitStatus = RecordEditWindow.EXIT_STATUS_NEXT;
        focComp.needKeyFocus();

    }

    /**
     * The record manager's accept step runs first. When F10 lookups are active, the lookups run on
     * a copy, which replaces the current record. Conditions are then tested in list order and the
     * first failure is returned. Array entries are MBF field lists, Record entries hold an AUTFUN
     * tree, and any other entry is skipped.
     */
    public AERConditionResult doAccept() {
        recmgr.accept();

        if (retdb.f10LookupsActive()) {
            Record rec = new Record(recmgr.getCurrentRecord());
            retdb.runLookups(rec, Application.app);
            recmgr.setRecord(rec);
        }
        ReadOnlyArray condlist = retdb.getTabDefinitionBlock().getHeaderRec().getArray("AER_CONDITION");
        if (condlist == null)
            return new AERConditionResult(); // brak warunków, wszystko OK

        for (int i = 0; i < condlist.getSize(); i++) {

            Object cond = condlist.get(i);
            if (cond instanceof Array) // badamy MBF
            {
                String fieldId = checkMBF((Array) cond);
                if (fieldId != null) // nie ustawiono pola MBF
                {
                    return new AERConditionResult(fieldId);
                }

            } else if (cond instanceof Record) // badamy warunek AUTFUN
            {
                AutFunTree afTree = (AutFunTree) ((Record) cond).get("AUTFUN");
                // Evaluated on the record after lookups; the value is cast to AutFunBool.
                Object value = afTree.evalTree(new AutFunEvaluator(retdb, recmgr.getCurrentRecord(), recmgr.getStatus()));

                boolean condPassed = ((AutFunBool) value).booleanValue();
                if (!condPassed)
                    return new AERConditionResult(i);
            }

        }

        return new AERConditionResult();
    }

    /**
     * Pobiera parametr kontrolny i sprawdza, czy nie jest pusty
     * 
     */
    private String checkMBF(Array mbffields) {
        // Returns the first listed field whose control parameter is null or "". For example, [A,B]
        // with A="x" and B="" returns "B"; null means all are filled.
        for (int i = 0; i < mbffields.getSize(); i++) {
            String fieldId = mbffields.getString(i);
            Object value = parmgr.getOrCreateControlParam(fieldId).get();
            if (value == null || value.equals("")) {
                return fieldId;
            }
        }
        return null;
    }

    /**
     * Fields with mask MASK_BROWSER, MASK_EDITABLE_BROWSER, MASK_MULTI_RECORD_BROWSER or MASK_VARIANTBROWSER react to the initial record. A MASK_MULTI_RECORD_BROWSER control is cast
     * to MultiRecordEditBrowserWindow without a check. Browser updaters are enabled and run once
     * here. Finally the parameters are written into a copy of the record, and the copy is frozen
     * with makeFinal.
     */
    protected void doInitStuff() {
        // Reactions run for every field before the updaters are enabled and run, and the frozen
        // copy is written last.
        ReadOnlyArray controlArray = fldmgr.getControlArray();
        for (int i = 0; i < controlArray.getSize(); i++) {
            FieldInfo fld = (FieldInfo) controlArray.get(i);
            String fieldId = fld.getFieldId();
            int mask = retdb.getMask(fieldId);
            if (mask == ConfigTableFieldMASK.MASK_BROWSER || mask == ConfigTableFieldMASK.MASK_EDITABLE_BROWSER || mask == ConfigTableFieldMASK.MASK_MULTI_RECORD_BROWSER || mask == ConfigTableFieldMASK.MASK_VARIANTBROWSER) {
                recmgr.doReact(fieldId);
            }
            if (mask == ConfigTableFieldMASK.MASK_MULTI_RECORD_BROWSER) {
                ((MultiRecordEditBrowserWindow) (fld.getControl()))
                        .setMasterRecordEditWindow(this);
            }

        }
        // Updaters are enabled before they run once here.
        bromgr.enableUpdaters();
        bromgr.runUpdaters();
        // The current record is copied so the parameter values can be written into it, then frozen
        // with makeFinal.
        Record recp = new Record(recmgr.getCurrentRecord());
        parmgr.writeRecord(recp);
        recmgr.setRecord(recp.makeFinal());
    }

    public RecordEditParamsManager getParamManager() {
        return parmgr;
    }

    public EnabledManager getEnabledManager() {
        return enabmgr;
    }

    public FieldControlManager getFieldControlManager() {
        return fldmgr;
    }

    public AutFunManager getAutFunManager() {
        return autmgr;
    }

    public ReadOnlyRecord getResult() {
        return result;
    }

    public boolean getReadOnly() {
        return readonly;
    }

    /**
     * Opens the layout construction window over the live layout; its result is not used further.
     */
    public void _layoutViewer() {
        LayoutConstructionWindow lw = new LayoutConstructionWindow("", recmgr, retdb, fldmgr, layoutConductor);
        lw.runCenter(this);
        if (!lw.getResult())
            return;
    }

    /**
     * Returns without an editor when there is no current field, when the field is not editable in
     * state 2, or when its mask is MASK_BROWSER, MASK_EDITABLE_BROWSER, MASK_MULTI_RECORD_BROWSER or MASK_BROWSERBUTTON.
     */
    public void _defineDefValue() {
        // Builds a one-field copy of the definition: TCP(field) for no mask or an ordinary mask,
        // HPAN(VALUE(field)) for MASK_SDESC. COPY2HIST_FIELDS is removed from the copy. The nested
        // window is given a title and ASKESC=NO.
        RecordEditDefValueManager defmgr = recmgr.getDefValueManager();

        String fieldid = recmgr.getCurrentFieldId();
        if (fieldid == null)
            return;

        ConfigTableFieldVIS vis = retdb.getVisibleElement(fieldid);
        if (!vis.isEditable(EDIT_STATUS_INSERT))
            return;

        ConfigTableFieldMASK mask = retdb.getFieldMASK(fieldid);
        String layout = "LAYOUT=";
        if (mask == null)
            layout += "TCP(" + fieldid + ")";
        else if (mask.getMask() == ConfigTableFieldMASK.MASK_BROWSER)
            return; // nie mogę zmieniać wartości domyślnych
        else if (mask.getMask() == ConfigTableFieldMASK.MASK_EDITABLE_BROWSER)
            return;
        else if (mask.getMask() == ConfigTableFieldMASK.MASK_MULTI_RECORD_BROWSER)
            return;
        else if (mask.getMask() == ConfigTableFieldMASK.MASK_BROWSERBUTTON)
            return;
        else if (mask.getMask() == ConfigTableFieldMASK.MASK_SDESC)
            layout += "HPAN(VALUE(" + fieldid + "))";
        else
            layout += "TCP(" + fieldid + ")";

        TabDefinitionBlock tdb2 = retdb.getTabDefinitionBlock().createTabDefCopy();
        tdb2.removeHeaderEntry("COPY2HIST_FIELDS");
        RecordEditTabDefBlock retdb2 = new RecordEditTabDefBlock(tdb2);
        tdb2.readHeaderEntry(new BasicTokenizer(layout));
        tdb2.readHeaderEntry(new BasicTokenizer("TITLE=\"Warto\u015b\u0107 domy\u015blna\""));
        tdb2.readHeaderEntry(new BasicTokenizer("ASKESC=NO"));

        // Nested editor in modify mode, with this window as parent and defValueModifyEnabled
        // false.
        RecordEditWindow rew = new RecordEditWindow(retdb2, false, RecordEditWindow.EDIT_STATUS_MODIFY, this, false);
        // Start record: the current parameter values plus the stored default for this field.
        Record r = new Record();
        getParamManager().writeRecord(r);
        Object o = defmgr.get(retdb.getName(), fieldid);
        r.put(fieldid, o);
        // Placed at the field's absolute position, or centred when the control has no rectangle.
        Point p = Point.ALIGN_CENTER;
        FieldControl fc = fldmgr.getFieldControl(fieldid);
        Rectangle rect = fc.getAbsoluteRectangle();
        if (rect != null)
            p = rect.getLocation();
        rew.setRecord(r.makeFinal());
        rew.runAtPixelsPoint(Window.getModalParentFromWindow(this), this, p);
        ReadOnlyRecord result = rew.getResult();
        // On accept the new default is stored, and this window is reloaded through setRecord with
        // the parameter values plus that value.
        if (result != null) {
            defmgr.put(retdb.getName(), fieldid, result.get(fieldid));
            r.put(fieldid, result.get(fieldid));
            setRecord(r.makeFinal());
        }
    }

    public ButtonFieldAction getAcceptAction() {
        return acceptAction;
    }

    /**
     * Only plain MASK_BROWSER fields are flushed; editable, multi-record and variant browsers are
     * not.
     */
    public void flushBrowsers() {
        ReadOnlyArray controlArray = fldmgr.getControlArray();
        for (int i = 0; i < controlArray.getSize(); i++) {
            FieldInfo fld = (FieldInfo) controlArray.get(i);
            String fieldId = fld.getFieldId();
            int mask = retdb.getMask(fieldId);
            if (mask == ConfigTableFieldMASK.MASK_BROWSER) {
                BrowserWindow bro = (BrowserWindow) fld.getControl();
                bro.flushAll();
            }
        }
    }

    public ReadOnlyArray getProtectedChildrenObjects() {
        return fldmgr.getProtectedArrayObjects();
    }

    /**
     * Edytuje systemowy rekord parametrów. Jeżeli rekordu nie było, to utworzony zostanie nowy rekord z domyślnymi
     * wartościami i status edycji zostanie ustawiony na INSERT. W przeciwnym razie rekord zostanie załadowany z istniejących
     * parametrów i status zostanie ustawiony na MODIFY.
     * 
     * @return zwraca edytowany rekord jako Record lub null, jeżeli edycję anulowano
     */
    public static Record runRecordEditWithParams(Transaction tr, ModalParent mp, String tabname, boolean isLocal) {
        // Builds the definition from the table name and continues with no forced values.
        return runRecordEditWithParams(tr, mp, new RecordEditTabDefBlock(tabname), isLocal);
    }

    /**
     * Edytuje systemowy rekord parametrów dla podanej definicji edycji.
     */
    public static Record runRecordEditWithParams(Transaction tr, ModalParent mp, RecordEditTabDefBlock retdb, boolean isLocal) {
        return runRecordEditWithParams(tr, mp, retdb, null, isLocal);
    }

    /**
     * Edytuje systemowy rekord parametrów. Jeżeli rekordu nie było, to utworzony zostanie nowy rekord z domyślnymi
     * wartościami i status edycji zostanie ustawiony na INSERT. W przeciwnym razie rekord zostanie załadowany z istniejących
     * parametrów i status zostanie ustawiony na MODIFY. Następnie nadpisywane są pola wartościami z <TT>forceValues</TT>.
     * 
     * @return zwraca edytowany rekord jako Record lub null, jeżeli edycję anulowano
     */
    public static Record runRecordEditWithParams(Transaction tr, ModalParent mp, String tabname, FinalRecord forceValues, boolean isLocal) {
        return runRecordEditWithParams(tr, mp, new RecordEditTabDefBlock(tabname), forceValues, isLocal);
    }

    /**
     * Edytuje systemowy rekord parametrów dla podanej definicji edycji, nadpisując pola wartościami z <TT>forceValues</TT>.
     */
    public static Record runRecordEditWithParams(Transaction tr, ModalParent mp, RecordEditTabDefBlock retdb, FinalRecord forceValues, boolean isLocal) {
        // With no stored system record the edit starts from FinalRecord.ZERO in insert mode;
        // otherwise it modifies the stored record.
        ReadOnlyRecord r = Application.app.getParamsEngine().getSystemRecord(retdb.getName(), isLocal);
        int status = EDIT_STATUS_MODIFY;

        if (r == null) {
            r = FinalRecord.ZERO;
            status = EDIT_STATUS_INSERT;
        }

        // Forced values are copied over a mutable copy, which is frozen again.
        if (forceValues != null) {
            Record rec = new Record(r);
            forceValues.copyTo(rec);
            r = rec.makeFinal();
        }

        Record rec = runRecordEdit(tr, mp, retdb, r, status);

        // Nothing is stored on cancel; an accepted record is saved under the definition's name,
        // locally or not.
        if (rec == null)
            return null; // użytkownik anulował edycję

        Application.app.getParamsEngine().putSystemRecord(retdb.getName(), rec, isLocal);

        return rec;
    }

    /**
     * Lookups run on a copy before the window opens. The window has no parent and is not
     * read-only. result is read after runCenter returns, and a copy of it is returned, or null on
     * cancel.
     */
    public static Record runRecordEdit(Transaction tr, ModalParent mp, RecordEditTabDefBlock retdb, ReadOnlyRecord r, int status) {

        Record record = new Record(r);
        retdb.runLookups(record, Application.app);

        RecordEditWindow recEd = new RecordEditWindow(retdb, false, status);
        recEd.setTransaction(tr);

        recEd.setRecord(record);

        recEd.runCenter(mp, null);

        Record result = null;

        if (recEd.getResult() != null)
            result = new Record(recEd.getResult());

        return result;
    }

    /**
     * Same as the five-argument form; the title is set after setRecord and replaces the
     * definition's title.
     */
    public static Record runRecordEdit(Transaction tr, ModalParent mp, RecordEditTabDefBlock retdb, ReadOnlyRecord r, int status, String title) {

        Record record = new Record(r);
        retdb.runLookups(record, Application.app);

        RecordEditWindow recEd = new RecordEditWindow(retdb, false, status);
        recEd.setTransaction(tr);

        recEd.setRecord(record);
        recEd.setTitle(title);

        recEd.runCenter(mp, null);

        Record result = null;

        if (recEd.getResult() != null)
            result = new Record(recEd.getResult());

        return result;
    }

    /**
     * Builds the definition from its name.
     */
    public static Record runRecordEdit(Transaction tr, ModalParent mp, String editTab, ReadOnlyRecord r, int status) {
        RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(editTab);
        return runRecordEdit(tr, mp, retdb, r, status);
    }

    /**
     * Unlike the other helper, the title comes before the record in the parameters.
     */
    public static Record runRecordEdit(Transaction tr, ModalParent mp, String editTab, String title, ReadOnlyRecord r, int status) {
        RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(editTab);
        return runRecordEdit(tr, mp, retdb, r, status, title);
    }

    /**
     * One of the EXIT_STATUS values; EXIT_STATUS_ESC unless F10 or F9 was used.
     */
    public int getExitStatus() {
        return exitStatus;
    }

    /**
     * Records the parent and runs the before-edit trigger before the window is shown.
     */
    public void runAtPoint(ModalParent mp, Window parentw, Point p, boolean isPixels) {
        parent = parentw;
        BeforeEditRecordTrigger.trigger.runBeforeEditRecord(recmgr, fldmgr);
        super.runAtPoint(mp, parentw, p, isPixels);
    }

    public RecordEditBrowserManager getRecordEditBrowserManager() {
        return bromgr;
    }

    public RecordEditRecordManager getRecordManager() {
        return recmgr;
    }

    /**
     * @return Returns the propertiesProc.
     */
    public Runnable getPropertiesProc() {
        return propertiesProc;
    }

    /**
     * @param propertiesProc
     *            The propertiesProc to set.
     */
    public void setPropertiesProc(Runnable propertiesProc) {
        this.propertiesProc = propertiesProc;
    }

    /**
     * A set propertiesProc replaces the inherited properties handling.
     */
    public void _runProperties() {
        if (propertiesProc == null)
            super._runProperties();
        else
            propertiesProc.run();
    }

    /**
     * Also re-enables the actions of the bar buttons; nothing more happens when there is no bar.
     */
    public void enable() {
        super.enable();
        if (recEditButtons == null)
            return;
        
        for (int i = 0; i < recEditButtons.getSize(); i++) {
            ((Button) recEditButtons.get(i)).getAction().setEnabled(true);
        }
    }

    /**
     * Also disables the actions of the bar buttons; nothing more happens when there is no bar.
     */
    public void disable() {
        super.disable();
        if (recEditButtons == null)
            return;
        
        for (int i = 0; i < recEditButtons.getSize(); i++) {
            ((Button) recEditButtons.get(i)).getAction().setEnabled(false);
        }
    }


    /**
     * Listeners are run by doF10 only.
     */
    public void addF10Listener(Runnable r) {
        f10ListenersList.add(r);
    }


    /**
     * Zwraca bieżący rekord bez zamykania okna
     */
    public ReadOnlyRecord getResultWithoutClosingWindow() {
         // Returns the current record as edited, without the acceptance checks or the after-edit
         // trigger.
         return recmgr.getCurrentRecord();
    }


    /**
     * @return Returns the butactmgr.
     */
    public RecordEditButtonFieldActionManager getButtonFieldActionManager() {
        return butactmgr;
    }


    /**
     * The status passed at construction.
     */
    public int getEditStatus() {
        return editStatus;
    }    
    
}
