package qline.menu;

import qline.basics.ReadOnlyRecord;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

/**
Klasa analogiczna do {@link AfterMenuAction}, ale ma sobie
radzić z edytowanymi tabelami.
*/
public interface AfterMenuActionEditRecord {
    /**
     Ustala parametry akcji.
     @param mp identyfikator okna rodzica
     @param parentWindow rodzic tworzonych okien
     @param rec rekord z parametrami załadowany z definicji menu
     */
    void setParams(ModalParent mp,Window parentWindow,ReadOnlyRecord rec);
    
    /**
     * Runs the action; setParams must already have supplied the parent and the parameter record.
     */
    void run();
}
