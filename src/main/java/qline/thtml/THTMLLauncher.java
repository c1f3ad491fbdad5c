package qline.thtml;

import qline.application.Application;
import qline.basics.AutFunBool;
import qline.basics.AutFunString;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.browser.BrowserWindow;
import qline.config.TabDefinitionBlock;
import qline.database.TableGroupTransaction;
import qline.database.Transaction;
import qline.io.ByteToCharConverter;
import qline.io.File;
import qline.io.OutputStream;
import qline.io.PortOutputStream;
import qline.io.TxtCopier;
import qline.misc.TextPrintWindow;
import qline.misc.TextWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.relations.ParentRelationData;
import qline.scm.ModalParent;

/**
 * Klasa służąca do uruchamiania thtml'i.
 * Tworzy drukarkę, parametry uruchamiania, uruchamia thtml, 
 * uruchamia viewer thmtl'a np. przeglądarkę. Thtml może mieć związek z listą
 * i dzięki temu mieć dostęp do bieżących danych, i tego formularza.
 * Thtml może być wykonywany w transakcji.
 */
public class THTMLLauncher {
    
    /**
     * The printer is created in the constructor, so the encoding and print setters can be called
     * at any time after construction.
     */
    private THTMLPrinter prt = null;/*Obiekt drukujący plik*/
    /**
     * Set only when this launcher opened the transaction itself; disposeTransaction calls dispose
     * only in that case, leaving one taken from a caller or parent window open.
     */
    private boolean owntrans = false; /*Czy mam utworzyć transakcję*/
    private Transaction tr = null;/*Transakcja*/
    private Window parentWindow=null;/*Okno rodzic*/
    private BrowserWindow bw=null;/*Browser*/
    private RecordEditWindow rw=null;/*RecordEdit*/
    private Record variables=new Record();/*Zmienne*/
    /**
     * Once a parameter dialog is cancelled, createEditParams, setPrintParams, run and
     * runTHTMLDestiny all return at once; nothing in this class resets it.
     */
    private boolean canceled=false;/*Canceled*/

    private FinalRecord printParams=null;/*Drukowanie*/
    private String printParamName=null;/*Tablica z dialogiem druku*/
    private FinalRecord editParams=null;/*Edycja*/
    private String viewer=null;/*Nazwa Viewera*/
    private String dstFile=null; /*St docelowy*/
    private String srcFile=null; /*St źródłowy*/
    private String dstEncoding=null; /*Kodowanie destinacji*/
    private String srcEncoding=null; /*Kodowanie źrodła*/
    
    public THTMLLauncher() {
        createPrinter();
    }

    /**
     *Dodaje zmienne, które są dostępie dla thtml'a.
     *Można używać tego co było dostepne w liście
     */
    public void setVariables(ReadOnlyRecord rec){
        // Copies into the existing record instead of replacing it, so variables set before under
        // other names are kept.
        if (variables!=null) rec.copyTo( variables );
        else variables=new Record(rec);
    }

    /**
     *
     * Ustawia zmienną, która jest dostępna dla thtml'a.
     */
    public void setVariable(String name,Object value){
        if (variables==null) variables=new Record();
        variables.put(name,value);
    }
    
    /**
     * Zwraca zmienne dla thtml'a.
     */
    public Record getVariables(){
        return variables;
    }
 
    /**
     * Ustawia okono rodzica.
     * Mozę być typu BrowserWindow, RecordEditWindow.
     * @param parentWindow
     */
    public void setParentWindow(Window parentWindow) {
        // A window of both types would set both fields; createTransaction then prefers the
        // browser's transaction.
        this.parentWindow = parentWindow;
        if (parentWindow==null) return;
        if (parentWindow instanceof BrowserWindow) {
            this.bw=(BrowserWindow)parentWindow;
        }
        if (parentWindow instanceof RecordEditWindow) {
            this.rw=(RecordEditWindow)parentWindow;
        }
    }
      
    /**
     * Tworzy transakcję. Sprawdza jak jest uruchamiany, jeżeli jest w oknie
     * wziąc od rodzica, w przeciwnym wypadku utworzyć nową.
     * Transakcja jest opakowywana w grupę tabel.
     */
    public void createTransaction(Transaction tTrans) {
        // Order of choice: an explicit transaction, then the browser table's, then the record
        // edit's, else a new one from the default base node that this launcher owns.
        if (tTrans!=null) {
            this.tr=tTrans;
        } else {    
            if (bw!=null) {
                this.tr =bw.getTable().getTransaction();
            } else if (rw!=null) {
                this.tr =rw.getFieldControlManager().getRecordEditTabDefBlock().getTransaction();
            } else {
                tr = Application.app.getDefaultBaseNode().createTransaction();
                owntrans=true;
            }
        }
        // Whatever the source, the transaction is wrapped in a table group so disposeTransaction
        // can release the tables opened through it.
        tr=new TableGroupTransaction(tr);
    }
    
    /** Zwąlnia tablice */
    public void disposeTransaction(){
        if (tr instanceof TableGroupTransaction) 
            ((TableGroupTransaction)tr).disposeTables();
        if (owntrans) tr.dispose();
        tr=null;
    }
    
    /**
     * Tworzenie drukarki.
     */
    public void createPrinter(){
        prt=new THTMLPrinter();
    }
/**
 * Utwozenie parametrów drukowania. Jak wystąpi anuluj to
 * po prostu nie będzie nic drukowane
 */
public void createPrintParams(String paramsTabName,ModalParent mp){
    // Reset first, so a missing or cancelled dialog leaves no old print parameters and
    // setPrintParams configures nothing.
    printParams=null;
    printParamName=paramsTabName;
    if (paramsTabName!=null) {
        // Defaults that the dialog and the template can change; runTHTMLDestiny reads XLS_EXPORT
        // to choose the spreadsheet viewer.
        setVariable("XLS_EXPORT",AutFunBool.FALSE);
        setVariable("XLS_FILE",new AutFunString( ""));

        TabDefinitionBlock tab =Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(paramsTabName);
        RecordEditTabDefBlock recDef =new RecordEditTabDefBlock(tab);
        RecordEditWindow recEd = new RecordEditWindow(recDef,false,RecordEditWindow.EDIT_STATUS_INSERT);
        ReadOnlyRecord rr=Application.app.getParamsEngine().getSystemRecord(paramsTabName,true);
        Record record =rr==null ? new Record() : new Record(rr);
        recEd.setRecord(record);
        ParentRelationData parrel = new ParentRelationData();
        // The launcher's variables go to the dialog as additional relation info, so its fields can
        // use the list data.
        parrel.setAdditionalInfo(variables);
        recDef.setParentRelationData(parrel);
        recEd.runCenter( mp,parentWindow);
        // A null result means cancel; an accepted record is saved as the system record so it is
        // offered again next time.
        if (recEd.getResult()!=null) { 
            Application.app.getParamsEngine().putSystemRecord(paramsTabName,recEd.getResult(),true);
            printParams=recEd.getResult().makeFinal();
        } else {
            canceled=true;
        }
    }
}    
/**
 * Wykonywania formularza konfiguracyjnego
 */
public void createEditParams(String editTabName,ModalParent mp){
    // Skipped after a cancelled print dialog, so the user is not asked a second time.
    if (canceled) return;
    if (editTabName!=null) { 
        TabDefinitionBlock tab =Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(editTabName);
        RecordEditTabDefBlock recDef =new RecordEditTabDefBlock(tab);
        RecordEditWindow recEd = new RecordEditWindow(recDef,false,RecordEditWindow.EDIT_STATUS_INSERT);
        ReadOnlyRecord rr=Application.app.getParamsEngine().getSystemRecord(editTabName,true);
        Record record =rr==null ? new Record() : new Record(rr);
        recEd.setRecord(record);
        // Unlike the print dialog this form runs in the launcher's transaction, so
        // createTransaction must come first.
        recEd.setTransaction(tr);
        recEd.runCenter(mp,parentWindow);
        if (recEd.getResult()!=null) { 
            Application.app.getParamsEngine().putSystemRecord(editTabName,recEd.getResult(),true);
            editParams=recEd.getResult().makeFinal();
            //Jeszcze ustawić variable PARAMS_EDIT_TAB_NAME
            setVariable("PARAMS_EDIT_TAB_NAME",editTabName);
        } else {
            canceled=true;
        }
    }
}

    /**
     * Ustawia miejsce docelowe dla plików
     */
    public void setDestination(String destfile){
        dstFile=destfile;
        // Null gives dysk.html in the local path; otherwise %localpath% is replaced, e.g.
        // "%localpath%out.html" becomes the local path followed by "out.html".
        if (dstFile==null) {
            dstFile=Application.app.getLocalPath()+"dysk.html";
        } else {
            StringUtil utl = new StringUtil(dstFile);
            dstFile = utl.stringReplace("%localpath%",Application.app.getLocalPath());
        } 
    }
/**
 * Ustawia plik źródłowy
 */
    public void setSource(String srcfile) {
        this.srcFile = srcfile;
    }
    
/**
 * Ustawia kodowanie docelowe. Można np. CP1250, jeżeli nie jest 
 * zdefiniowane to tak jak w prt domyślne
 */
    public void setDstEncoding(String code){
        dstEncoding=code;
        // A null code leaves the printer's converter as it is, but dstEncoding is still stored as
        // null, so text windows later get no converter.
        if (code!=null) prt.setDstStandard(THTMLPrinter.getCharToByteConverter(code));
    }

/**
 * Ustawia kodowanie źródłowe. Można np. CP1250, jeżeli nie jest 
 * zdefiniowane to tak jak w prt domyślne.
 */
    public void setSrcEncoding(String code){
        srcEncoding=code;
        if (code!=null) prt.setSrcStandard(THTMLPrinter.getByteToCharConverter(code));
    }
    
/**
 * Przekazuje do drukarki sterownik, ramkę i lewy margines
 */
public void setPrintParams(){
    if (canceled) return;
    if (printParams!=null ) {
        prt.setPrintCodesAndPrinter(printParams.getString("DRIVER"));
        // A missing FRAME is passed as 0, for which the printer adds no frame writer.
        prt.setFrame(printParams.getInt("FRAME",0));
        // Only a positive margin reaches the printer; zero or a missing value sets none.
        if (printParams.getInt("LEFTMARGIN",0)>0) prt.setLeftMargin(printParams.getInt("LEFTMARGIN"));
    }
}
    
/**
 * Uruchomienie thtml'a.
 */
    public void run(ModalParent mp ) {
        if (canceled) return;
        Record rec =new Record();
        rec.put("MPARENT",mp );
        if (variables!=null) variables.copyTo( rec );
        // SRC and DST are put last, so they hold the launcher's paths whatever the variables
        // contain.
        rec.put("SRC",srcFile );
        rec.put("DST",dstFile );
        prt.generatePos(
            srcFile
            ,dstFile
            ,rec.makeFinal()
            ,tr
            ,bw);
        }
/**
 * Ustawianie viewera.
 */
public void setViewer(String viewer){
    this.viewer=viewer;
}

/**
 * Zamyka strumien tzw. writera.
 * Domyślnie jest to writer pliku
 * więc przed otwarciem go edytorem należy go zamknąć
 */
public void closeLauncherWriter(){
    prt.closeWriter();
}

/**
 * Podejmuje decydji co zrobic z wygenerowanym plikiem html
 */
public void runTHTMLDestiny(ModalParent mp){
    if (canceled) return;
    // When XLS_EXPORT is on, the file and the program come from XLS_FILE and the ExcelPath
    // application parameter instead of DST and VIEWER.
    if (((AutFunBool)variables.get("XLS_EXPORT",AutFunBool.FALSE)).booleanValue()) {
        dstFile=variables.getString("XLS_FILE","");
        viewer=Application.app.getAppParams().getString("ExcelPath","");
    }
    if (viewer!=null) {
        if (viewer.equals("QLINE_TEXTVIEW")) {
            if (printParams!=null) {
                // DESTINATION 0 opens a print window; any other value sends the text straight to a
                // port.
                if (printParams.getInt("DESTINATION")==0 ) { //Wydruk graficzny
                    ByteToCharConverter  b2c=null;
                    if (dstEncoding!=null) b2c=THTMLPrinter.getByteToCharConverter(dstEncoding);
                    TextPrintWindow tw = new TextPrintWindow(dstFile,b2c);
                    tw.setPrintParamsRecord(printParams);
                    tw.runCenter(mp,parentWindow);
                } else {
                    TxtCopier txt = new TxtCopier();
                    TabDefinitionBlock tab =Application.app.getTabDefinitionBlock(printParamName);
                    // The port defaults to LPT1; the PL value is turned into text through the
                    // print dialog's table definition and used as the encoding name.
                    String port = printParams.getString("PORT","LPT1"); 
                    String Pl = tab.getStringRepresentation(printParams.get("PL"), "PL");
                    txt.setDstStandard(THTMLPrinter.getCharToByteConverter(Pl));
                    if (dstEncoding!=null) txt.setSrcStandard(THTMLPrinter.getByteToCharConverter(dstEncoding));
                    txt.copy(dstFile,port);
                    // Dopisanie znaku form feed na port
                    OutputStream out = new PortOutputStream(port);
                    out.writeByte( 12 );
                    out.close();
                }
            } else {    
                    // Without print parameters the text is only shown in a window.
                    ByteToCharConverter  b2c=null;
                    if (dstEncoding!=null) b2c=THTMLPrinter.getByteToCharConverter(dstEncoding);
                    TextWindow tw = new TextWindow(dstFile,b2c);
                    tw.setPrintParamsRecord(printParams);
                    tw.runCenter(mp,parentWindow);

            }
        } else if (viewer.equals("HTML_VIEWER")) {
             Application.app.runDefaultHtmlViewer( mp, dstFile );
        } else {
            if (((AutFunBool)variables.get("XLS_EXPORT",AutFunBool.FALSE)).booleanValue() ) {
                String[] cmd ={viewer, dstFile};
                Application.app.runModalProcess(mp,cmd); 
            } else {
                File f = new File(dstFile);
                String[] cmd ={viewer, f.getAbsolutePath() };
                Application.app.runModalProcess(mp,cmd);
            }
        }
    }
    else {
        // No viewer at all means the default HTML viewer.
        Application.app.runDefaultHtmlViewer(mp,dstFile);
    }
}

/**
 * Odczytywanie parametrów wygenerownia thmtl'a
 * z rekordu akcji
 */
public void readActionParams(FinalRecord rec,ModalParent mp){
        setSource(rec.getString("SRC")); 
        setDestination(rec.getString("DST")); 
        // The print dialog runs before the edit form, so cancelling it skips the form.
        createPrintParams(rec.getString("PRINTPARAMS"),mp);
        createEditParams(rec.getString("EDITPARAM"),mp);
        setViewer(rec.getString("VIEWER"));
        setSrcEncoding(rec.getString("SRC_ENCODING"));
        setDstEncoding(rec.getString("DST_ENCODING"));
}

/**
 *Ustawia nazwę multirekordu dla druku
 */
public void setPrintParamName(String paramsTabName){
    printParamName=paramsTabName;
}

/*Ustawia rekord parametrów druku*/
public void setPrint(FinalRecord rec){
    printParams=rec;
}
    
/**
 * "Uruchamia" obiekt. Można podać transakcję.
 */
public void runAll(FinalRecord rec,Window parent,ModalParent mp,Transaction tTrans){
    // Parent window before transaction, transaction before the edit form that uses it; the
    // transaction is released before the viewer opens, so a viewer left open does not hold it.
    setParentWindow(parent);
    createTransaction(tTrans);
    readActionParams(rec,mp);
    setPrintParams();
    run(mp);
    disposeTransaction();
    runTHTMLDestiny(mp);
}
}
