package qline.simplereport.settings.scmeditor;

import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.Font;
import qline.simplereport.settings.SRAlignmentManager;
import qline.simplereport.settings.SRColumnSettings;
import qline.simplereport.settings.SRFunctionManager;
import qline.win.bricks.LineListEdit;
import qline.win.graph_conductors.RadioPanel;

/**
 * Komponent odpowiedzialny za zmianę informacji o kolumnie (identyfikator, nagłówek, funkcja i inne).
 * Można je zmieniać klikając myszą na wybranej kolumnie.
 */
public class SRColumnInfoManager {

    private SRSettingsWrapper settings;
    private RecordEditWindow parentEd;

    // Pola okna.
    
    // okno do parametrów kolumny
    private static final String RECEDIT                 = "SIMPLEREPORT_COLUMN_EDIT";
    // nazwa pola identyfikatora
    private static final String FLD_FIELDID             = "FIELDID";
    // nazwa pola nagłówka
    private static final String FLD_NAME                = "NAME";
    // nazwa pola szerokości
    private static final String FLD_WIDTH               = "WIDTH";
    // nazwa pola wyrównania
    private static final String FLD_ALIGN               = "ALIGN";
    // nazwa pola funkcji
    private static final String FLD_FUNCTION            = "FUNCTION";
    // nazwa pola widoczności
    private static final String FLD_VISIBLE             = "VISIBLE";
    // nazwa pola czcionki
    private static final String FLD_FONT                = "FONT";


    /**
     * Konstruktor.
     * @param settings  ustawienia
     * @param recEd     okno edytora
     */
    public SRColumnInfoManager(SRSettingsWrapper settings, RecordEditWindow recEd) {
        this.settings = settings;
        parentEd = recEd;
    }

    // metody obsługi okna edycji informacji o kolumnie

    /**
     * Tworzy okno edycji kolumny.
     * @param i numer kolumny do edytowania.
     */
    public void runForColumn(int i) {
        SRColumnSettings cs = settings.getSettings().getColumn(i);
        // Nothing opens when there is no column at index i.
        if (cs == null) {
            return;
        }
        // pobiera rekord i tworzy okno edycji
        ReadOnlyRecord rec = getRecordFromSettings(cs);
        RecordEditWindow recEd = new RecordEditWindow(new RecordEditTabDefBlock(RECEDIT), false,
            RecordEditWindow.EDIT_STATUS_MODIFY);
        // The lists are filled before the record is set, so the stored indices refer to entries
        // that already exist.
        setFunctions(recEd);
        setAlignments(recEd);
        recEd.setRecord(rec);
        recEd.runCenter(parentEd);
        // The column becomes active whether the window was accepted or not.
        settings.setActiveColumn(i);
        // Only exit status 1 applies the edits; any other status leaves cs unchanged.
        if (recEd.getExitStatus() == RecordEditWindow.EXIT_STATUS_F10) {
            setColumnSettings(cs, recEd.getResult());
            settings.broadcastSettingChanges();
        }
    }

    // metody obsługi rekordu

    /**
     * Pobiera rekord z ustawień kolumny.
     * @param cs    ustawienia komórki
     * @return      rekord ustawień
     */
    private ReadOnlyRecord getRecordFromSettings(SRColumnSettings cs) {
        Record r = new Record();
        r.put(FLD_FIELDID, cs.getId());
        r.put(FLD_NAME, cs.getName());
        r.put(FLD_WIDTH, cs.getWidth());
        // Visibility is stored inverted: 0 means visible and 1 hidden, matching the == 0 test when
        // reading back.
        r.put(FLD_VISIBLE, cs.isVisible() ? 0 : 1);
        // Alignment and function are stored as indices into their managers, the same order used to
        // fill the window's lists.
        r.put(FLD_ALIGN, SRAlignmentManager.get().getNumber(cs.getAlignment()));
        r.put(FLD_FUNCTION, SRFunctionManager.get().getNumber(cs.getFunction()));
        r.put(FLD_FONT, cs.getFont().toString());
        return r;
    }

    /**
     * Ustawia parametry kolumny na podstawie rekordu.
     * @param columnSettings    parametry kolumny
     * @param r                 rekord parametrów
     */
    private void setColumnSettings(SRColumnSettings columnSettings,
        ReadOnlyRecord r) {
        columnSettings.setId(r.getString(FLD_FIELDID, ""));
        columnSettings.setName(r.getString(FLD_NAME, ""));
        // A missing width is taken as 0, and a missing visibility field gives a visible column.
        columnSettings.setWidth(r.getInt(FLD_WIDTH, 0));
        columnSettings.setVisible(r.getInt(FLD_VISIBLE, 0) == 0);
        columnSettings.setAlignment(SRAlignmentManager.get().getAlignment(r.getInt(FLD_ALIGN, 0)));
        columnSettings.setFunction(SRFunctionManager.get().getFunction(r.getInt(FLD_FUNCTION, 0)));
        columnSettings.setFont(Font.create(r.getString(FLD_FONT, "")));
    }

    private void setFunctions(RecordEditWindow recEd) {
        Array funcNames = new Array();
        for (int i = 0; i < SRFunctionManager.get().getNumOfFunctions(); i++) {
            // Names are added in index order, so list position i matches getFunction(i).
            funcNames.add(SRFunctionManager.get().getFunction(i).getName());
        }
        ((LineListEdit) recEd.getFieldControlManager().getFieldControl(FLD_FUNCTION)).setFieldList(funcNames.makeFinal());
    }

    private void setAlignments(RecordEditWindow recEd) {
        RadioPanel rp = (RadioPanel)recEd.getFieldControlManager().getFieldControl(FLD_ALIGN);
        for (int i = 0; i < SRAlignmentManager.get().getNumOfAlignments(); i++) {
            // Each radio value is its alignment index, which matches what FLD_ALIGN stores and
            // reads.
            rp.addRadio(SRAlignmentManager.get().getAlignment(i).getName(), i);
        }
    }

}
