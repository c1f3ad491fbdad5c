package qline.linker;

import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.config.Config;
import qline.database.Transaction;
import qline.qtr.cfgexport.ProgressWatcher;

/**
 Konwerter kodów. Przerabia wg. informacji z parametrów sekcji
 kolejne tabele.
 Przetwarza pola indywidualnie dla każdej bazy.
 @see SingleTableLinker
 */
public class SingleSectionLinker {
    /**
     * One record per table, each passed to SingleTableLinker; null is reported as a missing
     * section.
     */
    private FinalArray section;
    // nazwa sekcji - do komunikatów
    private String sectionnamme;

    /**
     @param filenamme nazwa pliku konfiguracyjnego z sekcjami
     @param sectionnamme nazwa sekcji, z której odczyt parametrów
     */
    public SingleSectionLinker(String filenamme,
    String sectionnamme) {
        FinalRecord cfg=(FinalRecord)Config.read(filenamme);
        // The lookup result is passed on unchecked; runConversionUnique handles a null section.
        init(cfg.getFinalArray(sectionnamme));
        this.sectionnamme=sectionnamme;
    }

    /**
     * With this constructor sectionnamme stays null, so the missing-section message would print
     * "null".
     */
    public SingleSectionLinker(FinalArray section) {
        init(section);
    }

    /**
        Inicjalizacja obiektu
     */
    private void init(FinalArray section) {
        this.section=section;
    }

    /**
     * Tables run in section order, and a cancel on one table skips the rest. Changes already made
     * to earlier tables stay in tr; the caller decides whether to accept.
     */
    public boolean runConversionUnique(Transaction tr,
    Object val_from,Object val_to,ProgressWatcher pw,
    String cVoc,String cKod) {
        boolean canceled=false;
        if(section!=null) {
            for(int i=0;i<section.getSize()&&!canceled;i++) {
                SingleTableLinker stl=new SingleTableLinker(
                section.getFinalRecord(i));
                canceled=(!stl.runConversion(tr,val_from,val_to,pw,
                cVoc,cKod)); }
        }
        else {
            // A missing section is shown on the progress window and paused before stopping; the
            // method still returns true because nothing was cancelled.
            pw.setMessage("Nie znalaz\u0142em sekcji "+sectionnamme);
            pw.start();
            Basic.sleep(10000);
            pw.stop();
        }
        return !canceled;
    }

    /**
     Dokonuje konwersji zgodnie z parametrami przekazanymi przy tworzeniu obiektu.
     Przeprowadza operacje w obrębie transakcji, pozwala na zatrzymanie procesu
     przez użytkownika.
     @param tr transakcja, w obrębie której wykonywane są operacje
     @param val_from kod źródłowy (do zastąpienia)
     @param val_to kod docelowy
     @param pw obiekt paska postępu i przycisku przerwania
     @return true -> zakończono pomyślnie; false -> anulowano
     */
    public boolean runConversion(Transaction tr,
    Object val_from,Object val_to,ProgressWatcher pw) {
        // An empty cVoc turns off the dictionary check in SingleTableLinker.
        return runConversionUnique(tr,val_from,val_to,pw,"","");
    }
    
}
