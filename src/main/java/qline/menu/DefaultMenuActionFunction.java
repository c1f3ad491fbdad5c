package qline.menu;

import qline.basics.FinalRecord;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

/**
<p>Klasa modelowa actionFunction z MenuAction.</p>
<p>Inne klasy mogą bazować na tej modelowej klasie i implementować metodę <sb>run()</sb>.
*/
public abstract class DefaultMenuActionFunction implements MenuActionFunction {
    /**
    miejsce, używane jako modalny rodzic okien
    */
    protected ModalParent mp;
    /**
    rodzic tworzonych okien
    */
    protected Window parentWindow;
    /**
    Parametry wywołania programu
    */
    protected FinalRecord args;
    /**
     Okno, z którego wywołana została dana procedura.
     */
    protected MenuWindow mw;
    

    /**
     * Must be called before run(); subclasses read args in run() and use mp as the modal parent
     * for their windows.
     */
    public void setParams(ModalParent mp,Window parentWindow, MenuWindow mw,
                       FinalRecord args) {
        this.mp = mp;
        this.parentWindow = parentWindow;
        this.args = args;
        this.mw = mw;
    }

    /**
    Wykonuje operację menu; implementowana w klasach pochodnych.
    */
    public abstract void run();
}
