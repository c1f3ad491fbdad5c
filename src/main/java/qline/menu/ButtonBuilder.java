/*
 * Builds the component for one line of a menu table definition. createMenuButton wraps the result
 * of addAction2SpecLine in a horizontal panel. addAction2SpecLine reads the line's MENUPIC,
 * PICSIZE, ACTION, ENABLED and SHORTCUT columns. A LINE action gives only a picture panel, or
 * nothing. Any other action gives a Button, or an ImageButton when a picture is set, driven by a
 * MenuAction wrapped in an ActionADMManager that carries the line's rights record. The constructor
 * stores the definition, modal parent, menu window, parameter and rights array that every later
 * call uses.
 */
package qline.menu;

import qline.adm.ADMTableArray;
import qline.adm.ActionADMManager;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.AutFunObject;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableFieldACTION;
import qline.config.ConfigTableFieldENABLED;
import qline.config.ConfigTableFieldMENUPIC;
import qline.config.ConfigTableFieldPICSIZE;
import qline.config.ConfigTableFieldSHORTCUT;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.recordedit.AutFunEvaluator;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.ImageButton;
import qline.win.bricks.Label;
import qline.win.bricks.QImage;
import qline.win.layout.SerialPanel;

/**
 Buduje przyciski menu na podstawie definicji wczytanej z konfiguracji.
 */
public class ButtonBuilder {

    /** Kolor tła etykiet */
    private Color color = Win.CONTROL_AREA_COLOR;

    /**
    Obiekt do definicji menu.
    Ze względów efektywności wykorzystywany jest bezpośrednio (wymagając braku
    modyfikacji).
    */
    private TabDefinitionBlock tab;
    /**
     Lista wszystkich pól tabeli z konfiguracji
     */
    private ReadOnlyArray arr;
    /**
     modalny rodzic okien
     */
    private ModalParent mp;
    /**
     Okno wywołujące
     */
    private ExtraMenuWindow menuWindow;
    /**
     Parametr przekazywany do obiektów menu/funkcji
     */
    private Object param;
    /**
     Uprawnienia obiektów menu
     */
    private ADMTableArray admTableArray;

    private Array items = new Array();



    private SerialPanel serialPanel ;

    /**
     @param menuWin okno menu
     @param param parametr przekazywany do wywoływanych funkcji/menu
     */
    public ButtonBuilder(TabDefinitionBlock tab,ModalParent mp,
                         ExtraMenuWindow menuWin,Object param,ADMTableArray admTableArray) {
        this.tab = tab;
        this.mp = mp;
        this.menuWindow = menuWin;
        this.admTableArray=admTableArray;
        this.param = param;
        // arr is the list of all table fields after makeFinal; tab itself is kept exactly as
        // passed in, so the definition must not be changed while this builder uses it.
        arr = tab.getAllTableFields().makeFinal();
        serialPanel=new SerialPanel(SerialPanel.HORIZ);
    }

    /**
     Tworzy panel z przyciskiem dla linii o podanym identyfikatorze.
     @return panel z przyciskiem (pusty, jeżeli linia nie daje przycisku)
     */
    public Component createMenuButton(String strIdentifier)   {
        // The wrapper panel is returned even when addAction2SpecLine gives null (a LINE entry
        // without a picture), so callers always receive a component, which is empty in that case.
        SerialPanel menuSp = new SerialPanel(SerialPanel.HORIZ);
        Component newMenuItem= addAction2SpecLine(strIdentifier);
        if (newMenuItem != null)
            menuSp.add(newMenuItem);

        return menuSp;
    }

    public String getLabel(String strIdentifier){
        return "sssssssss";
    }

    /**
     * Returns the same label so the call can be chained inline; the background becomes the color
     * field, which is the control-area color.
     */
    public Label setLabelBgColor(Label l){
        l.setBackgroundColor(color);
        return l;
    }


    public String getName() {
        return "nazwa menu";
    }




    /**
     Dodaje akcję dla danej linii.
     @param lineid identyfikator własny linii
     @return panel z przyciskiem lub obrazkiem
     */
    private Component addAction2SpecLine(String lineid) {
        // The result of getOrderedTableFields is discarded here.
        tab.getOrderedTableFields();
        ConfigTableLine ctl = tab.getTableLine(lineid);
        // A non-null MENUPIC decides two things later: a LINE entry shows this picture, and for
        // other actions the path set below selects an ImageButton instead of a plain Button.
        ConfigTableFieldMENUPIC ctfMenuPic=(ConfigTableFieldMENUPIC)ctl.getColumnOrDefault("MENUPIC");


           SerialPanel panelWithPic=null;
        // ścieżka i rozmiar obrazka
        String imagePath  = null;
        Dimension imageDim = null;

        if (ctfMenuPic!=null){

            panelWithPic=new SerialPanel(SerialPanel.HORIZ);
            ConfigTableFieldPICSIZE ctfaPicSize=(ConfigTableFieldPICSIZE)ctl.getColumnOrDefault("PICSIZE");
            ConfigTableFieldMENUPIC ctfaMenuPic=(ConfigTableFieldMENUPIC)ctl.getColumnOrDefault("MENUPIC");

            imagePath=ctfaMenuPic.getFileName();
            // With PICSIZE, the dimension is built from its point, passing Y as the first argument
            // and X as the second; without PICSIZE, the image file is loaded just to read its
            // source size.
            if (ctfaPicSize!=null){
                Point imageSize = ctfaPicSize.getPos();
                imageDim = new Dimension(imageSize.getY(),imageSize.getX());
            } else{
                QImage qimage = new QImage(imagePath);
                imageDim = qimage.getSourceSize();
            }

        } else {
            panelWithPic=new SerialPanel(SerialPanel.HORIZ);
        }

        

        // akcja linii menu
        ConfigTableFieldACTION ctfa=(ConfigTableFieldACTION)ctl.getColumnOrDefault("ACTION");
        // A LINE action creates no button. If MENUPIC is set, the picture is shown, resized to
        // PICSIZE when that column exists; otherwise null is returned.
        if(ctfa.getId().equals("LINE")) {
            // linia na menu, może mieć obrazek

            if (ctfMenuPic!=null){

                ConfigTableFieldPICSIZE ctfaPicSize=(ConfigTableFieldPICSIZE)ctl.getColumnOrDefault("PICSIZE");

                ConfigTableFieldMENUPIC ctfaMenuPic=(ConfigTableFieldMENUPIC)ctl.getColumnOrDefault("MENUPIC");
                String path=ctfaMenuPic.getFileName();

                QImage qimage = new QImage(path);
                
                
                if (ctfaPicSize!=null){
                   Point imageSize = ctfaPicSize.getPos();
                    // resize takes the PICSIZE X value first and Y second.
                    qimage.resize(imageSize.getX(),imageSize.getY());

                }
                panelWithPic.add(qimage);

                return panelWithPic;
            }

            return null;
        }




        // --- przycisk akcji menu
        boolean enable = true;
        // ENABLED holds an expression tree evaluated against the menu definition with no record;
        // only an AutFunBool result changes enable, so any other result type leaves the button
        // enabled.
        ConfigTableFieldENABLED  btft = (ConfigTableFieldENABLED )ctl.getColumnOrDefault("ENABLED");
        if(btft!=null) {
            // właściwości - drzewo AutFunTreeNode
            AutFunObject result=(AutFunObject)btft.getTree().evalTree(
                    new AutFunEvaluator(tab, null));
            if(result instanceof AutFunBool) {
                enable=((AutFunBool)result).booleanValue();
            }
        }
        MenuAction menuAct = new MenuAction(lineid,tab,mp,menuWindow);
        menuAct.setParam(param);
        // The menu action is wrapped together with the ADM rights record for this line id, and the
        // enable flag is set on the manager, not directly on the action.
        ActionADMManager actionADM = new ActionADMManager(
                new Action(menuAct,true,menuAct.getName()),
                admTableArray.getADMObjectRightsRecord(lineid),lineid);
        actionADM.setEnabled(enable);  // BLOKOWANIE LUB ODBLOKOWANIE PRZYCISKU
        // klawisz skrótu
        ConfigTableFieldSHORTCUT btfesc = (ConfigTableFieldSHORTCUT)ctl.getColumnOrDefault("SHORTCUT");
        // The shortcut is added to the menu window's frame and bound to the same managed action as
        // the button, so the key and the button run one shared action.
        if(btfesc!=null) {
            menuWindow.getFrame().addKeyShortcut(btfesc.getShortcut(),
                    actionADM.getAction());
        }
        // With no picture path a plain Button is built from the action; otherwise an ImageButton
        // uses the path and the dimension computed above.
        if (imagePath==null){
            Button b = new Button(actionADM.getAction());
             panelWithPic.add(b);

        } else{
            ImageButton button = new ImageButton(actionADM.getAction(), imagePath, imageDim, true);
            panelWithPic.add(button);
        }

        return panelWithPic;
    }
}
