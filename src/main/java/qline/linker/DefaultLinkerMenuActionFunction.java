package qline.linker;

import qline.application.Application;
import qline.basics.Record;
import qline.database.Table;
import qline.database.TableGroupTransaction;
import qline.database.Transaction;
import qline.menu.DefaultMenuActionFunction;
import qline.qtr.cfgexport.DefaultProgressWatcher;
import qline.qtr.cfgexport.ProgressWatcher;
import qline.qwindows.MessageWindow;
import qline.recordedit.RecordEditWindow;

/**
 <p>Przykładowa klasa wykonująca operacje dostępne w menu</p>
 <p><b>Parametr:</b></p>
 <ul>
 <li>RECEDIT: adres edytowanej tabeli, w której podawany jest kod
 źródłowy i docelowy.</li>
 <li>MAINTABLE : (char)<br/>adres tabeli 
 edytowanej.</li>
 <li>MAINTABLE_ORDER : (char)<br/>adres indeksu
 tabeli edytowanej.</li>
 <li>CONFIG_SECTION : (char)<br/>
 Nazwa sekcji w pliku konfiguracyjnym (<code>qcon/linker.cfg</code>), który jest
 brany pod uwagę przez procedurę linkera.</li>
 </ul>
 */
public class DefaultLinkerMenuActionFunction extends DefaultMenuActionFunction {
    /**
     Identyfikator pola, za pomocą którego dokonywana jest wymiana kodów
     */
    public static final String FLD_SRC_CODE="SRC_CODE";
    /**
     Identyfikator pola, za pomocą którego dokonywana jest wymiana kodów
     */
    public static final String FLD_DST_CODE="DST_CODE";
    /**
     adres tabeli edytowanej
     */
    public static final String RECEDIT="RECEDIT";
    
    /**
     * Asks for the source and destination codes and refuses if the destination code already exists
     * in MAINTABLE. Otherwise it runs every table of CONFIG_SECTION in one transaction, which is
     * accepted only if nothing was cancelled or failed.
     */
    @Override
    public void run() {
        // ------------ Pobieram definicję tabeli edytowanej ------------
        // adres tabeli edytowanej
        String PAR_CHANGE_FIRM_CODE=args.getString(RECEDIT);
        // adres tabeli edytowanej
        String MAINTABLE=args.getString("MAINTABLE");
        // adres indeksu tabeli edytowanej
        String MAINTABLE_ORDER=args.getString("MAINTABLE_ORDER");
        String CONFIG_SECTION=args.getString("CONFIG_SECTION");
        
        Record inirec=new Record();
        Record result=RecordEditWindow.runRecordEdit(null,mp,
        PAR_CHANGE_FIRM_CODE,inirec,RecordEditWindow.EDIT_STATUS_INSERT);
        // null means the edit window was closed without confirming; no transaction has been opened
        // yet.
        if(result==null) return;
        boolean ok=true;
        String src_code=result.getString(FLD_SRC_CODE);
        String dst_code=result.getString(FLD_DST_CODE);
        
        Transaction tr=new TableGroupTransaction(
        Application.app.getDefaultBaseNode().createTransaction());
        Table table=tr.openTable(MAINTABLE,MAINTABLE_ORDER);
        // The lookup uses the MAINTABLE_ORDER index with dst_code; a hit means the target code is
        // taken.
        boolean exists=table.search(dst_code);
        // This table is closed before the conversion; the linker opens its own tables through tr.
        table.dispose();
        if(exists==true) {
            Application.app.messageBox(mp,
            "Operacja odwo\u0142ana!",
            "Podany kod docelowy istnieje",
            MessageWindow.STYLE_OK);
            // Every exit path disposes tr, and only the success path calls acceptTransaction
            // first.
            tr.dispose();
            return;
        }
        ProgressWatcher pw=new DefaultProgressWatcher(mp,
        "Trwa zmiana kodu "+src_code+" --> "+dst_code);
        SingleSectionLinker ssl=new SingleSectionLinker(LinkerUtils.CFG_FILENAME,
        CONFIG_SECTION);
        try {
            ok=ssl.runConversion(tr,src_code,dst_code,pw);
        } catch(Exception e) {
            e.printStackTrace();
            // An exception counts as a failure, so the transaction is not accepted; the error
            // message is followed by the cancel message below.
            ok=false;
            pw.finalMessage("Operacja zako\u0144czona b\u0142\u0119dem:"+e.getMessage());
        }
        if(ok) {
            // Only this line keeps the changes; after a cancel or an error tr is disposed without
            // being accepted.
            tr.acceptTransaction();
            pw.finalMessage("Operacja zako\u0144czona sukcesem");
        } else {
            pw.finalMessage("Operacja anulowana");
        }
        tr.dispose();
        
    }
}
