/*
 * A modal menu window whose content is laid out from a menu table definition. The constructor
 * wires a RecordEditTabDefBlock, a record manager, a field control manager and a ButtonBuilder
 * into a MenuLayoutBuilder. That builder turns the definition's layout into components, which are
 * placed in a lowered 3D panel as the frame's child. Up and Down move focus, Escape ends the modal
 * loop, and getModalParent returns the frame, which ButtonBuilder receives as the parent for menu
 * actions.
 */
package qline.menu;

import qline.adm.ADMTableArray;
import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.config.TabDefinitionBlock;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditRecordManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.layout.LayoutElement;
import qline.recordedit.layout.MenuLayoutBuilder;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.ModalParent;
import qline.win.Win;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;
import qline.scm.Input;

/**
Okno menu budowane na podstawie układu z definicji tabeli menu.
 */
public class ExtraMenuWindow extends Window {

      private SerialPanel serialPanel ;
      /**
       * MethodProc calls stopModal on this window by name; exitAction carries the text translated
       * through the application's QLINE domain.
       */
      private Runnable exitProc=new MethodProc(this,"stopModal");
      private Action exitAction = new Action(exitProc,true,
        Application.app.translate("QLINE","Wyj\u015bcie"));

      private Array items = new Array();

      /**
       * Returned as is by getProtectedChildrenObjects.
       */
      private Array protectedADMObject=new Array();

      private ButtonBuilder buttonBuilder;


      private RecordEditTabDefBlock retdb;
      private RecordEditRecordManager recmgr;
      private FieldControlManager fldmgr;
      private BasicConductor layoutConductor;
      private ADMTableArray admTableArray;


    public ExtraMenuWindow(Window parent, TabDefinitionBlock tab, Object param){ // tab - definicja tabeli menu (TAB_HEADER)
        super("Menu",parent);
        serialPanel=new SerialPanel(SerialPanel.HORIZ);

        retdb = new RecordEditTabDefBlock(tab); // wstawiam obiekt konfiguracji
        recmgr = new RecordEditRecordManager(retdb);
        ADMTableArray admTableArray = Application.app.getADMTableArray(this);
        fldmgr=new FieldControlManager(retdb,this,admTableArray);

        // The window's ADM id is set from the definition's name before the rights array given to
        // ButtonBuilder is fetched.
        setADMId(tab.getName());

        admTableArray = Application.app.getADMTableArray(this);
        // getModalParent() gives the frame, so windows opened from menu actions are modal to this
        // window's frame.
        buttonBuilder = new ButtonBuilder(tab,getModalParent(),this,param,admTableArray);

        // składanie layoutu



        Color menuColor = (Color)tab.getHeaderRec().get("MENU_COLOR");
        // MENU_COLOR in the definition's header record is optional; when it is absent, the
        // control-area color is used.
        menuColor = (menuColor==null?Win.CONTROL_AREA_COLOR:menuColor);
        MenuLayoutBuilder menuLayoutBuilder=new MenuLayoutBuilder(recmgr,retdb,fldmgr,menuColor,buttonBuilder);
        layoutConductor = new BasicConductor();

        LayoutElement le = retdb.getLayout();
        serialPanel.add(menuLayoutBuilder.createLayout(le));

        // The frame can scroll; the arrow-key shortcuts step focus backward and forward through
        // the controls, and Escape stops the modal loop just like exitAction.
        frame.setScrollable(true);
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_UP),
                             new MethodProc(frame, "traversFocusBackward"));
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_DOWN),
                             new MethodProc(frame, "traversFocusForward"));
        frame.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE),
                             new MethodProc(frame, "stopModal"));

        frame.setChild(new Panel3d(serialPanel, Graph3d.LOWERED_PANEL));

    }

    /*
    Pusta implementacja.
     */
    public void setCurrent(int index)
    {
    }

    /**
     * Menu actions and their windows use this frame as their modal parent.
     */
    public ModalParent getModalParent()
    {
        return frame;
    }
    public Param getTitleParam(){
        return frame.getTitleParam();
    }

    public void stopModal()
    {
        frame.stopModal();
    }

    public void runModal(ModalParent mp)
    {
        frame.runModal(mp);
    }


    /**
     Zwraca listę chronionych obiektów ADM tego okna
     */
    @Override
    public ReadOnlyArray getProtectedChildrenObjects() {
        // The array is returned directly, not copied.
        return protectedADMObject;
    }
}
