/*
 * Window base class that adds close, properties, print-capture and translation buttons to the
 * title bar, each with bubble help, and most with a keyboard shortcut. The constructors set a
 * default flag list and then call enable, which builds the buttons in flag order into a vertical
 * panel and hands that panel to the frame. The frame calls _updateButtonsColor whenever the title
 * label colour changes. disable undoes the shortcuts and removes the panel. Closing goes up the
 * parent chain to the nearest modal frame. The translation editor needs setTranslationAdress to
 * have been called first.
 */
package qline.qwindows.engine;

import qline.application.Application;
import qline.application.translations.ModuleTranslationEditor;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.MethodProc;
import qline.print.PrintJob;
import qline.qwindows.MessageWindow;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.scm.ModalParent;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.SpecialButtonTwoImages;
import qline.win.conductors.KeyShortcut;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

public abstract class ClosableWindow extends Window {
    /**
     * Each status value picks one button kind in enableActionOnTitleLabel; close, properties and
     * capture also give that button's slot in buttons.
     */
    public static final int STATUS_CLOSE=0;
    public static final int STATUS_PROPERTIES=1;
    public static final int STATUS_CAPTURE=2;
    public static final int STATUS_TRANSLATION=4;
    private Array buttons;
    private SerialPanel serialAdditionalTitleComp;
    private int []flags;
    private Array specialButtons;
    private String adress;
    private String module;
    
    public ClosableWindow(String context) {
        super(context);
        // The order of this array is the order in which the buttons are added to the title panel.
        int []buttonFlags={STATUS_TRANSLATION, STATUS_CAPTURE, STATUS_PROPERTIES, STATUS_CLOSE};
        setButtonsFlags(buttonFlags);
        enable();
    }
    
    public ClosableWindow(String context,Window parentWindow) {
        super(context,parentWindow);
        int []buttonFlags={STATUS_TRANSLATION, STATUS_CAPTURE, STATUS_PROPERTIES, STATUS_CLOSE};
        setButtonsFlags(buttonFlags);
        enable();
    }
    
    
    protected void addKeys() {
        super.addKeys();
    }
    
    /**
     * The array is only stored; the buttons change on the next enable or enableActionOnTitleLabel
     * call.
     */
    public void setButtonsFlags(int[] flags) {
        this.flags=flags;
        
    }
    
    public void enable() {
        enableActionOnTitleLabel(null);
    }
    
    /**
     * All arrays and the panel are rebuilt on each call, so a second call replaces the earlier
     * buttons. A toolbar, if given, goes above the buttons.
     */
    public void enableActionOnTitleLabel(Component toolBar) {
        specialButtons=new Array();
        serialAdditionalTitleComp= new SerialPanel(SerialPanel.VERT);
        if(toolBar!=null) serialAdditionalTitleComp.add(toolBar);
        buttons=new Array();
        // Four slots are made so the put calls at indexes 0 to 2 have places; getAction reads from
        // these slots.
        buttons.setSize(4);
        for(int i=0;i<flags.length;i++) {
            switch(flags[i]) {
                case STATUS_CLOSE:ButtonElement be=new ButtonElement("_runClose",true,this,Application.app.translate("QLINE","Zamknięcie bieżącego okna"));
                be.addShorcut(4, 116);
                // Escape is bound only when the close flag is present, and it runs _runEscape
                // rather than the close button's own proc.
                frame.addKeyShortcut(new KeyShortcut(0,Input.VK_ESCAPE),new MethodProc(this,"_runEscape"));
                {
                    // Each canvas is kept in specialButtons so its background can follow the title
                    // colour, and is also wrapped in BubbleHelp for the panel.
                    Canvas canvas= new SpecialButtonTwoImages(be.action,"icon/window_close.gif","icon/window_close_down.gif");
                    specialButtons.add(canvas);
                    serialAdditionalTitleComp.add(new BubbleHelp(canvas,be.action.getLabel()));
                    buttons.put(0,be);
                }
                break;
                case STATUS_PROPERTIES:
                    ButtonElement be1=new ButtonElement("_runProperties",true,this,Application.app.translate("QLINE","Właściwości i ustawienia okna"));
                    be1.addShorcut(4,88);
                    Canvas canvas1= new SpecialButtonTwoImages(be1.action,"icon/window_properties.gif","icon/window_properties_down.gif");
                    specialButtons.add(canvas1);
                    serialAdditionalTitleComp.add(new BubbleHelp(canvas1, be1.action.getLabel()));
                    buttons.put(1,be1);
                    break;
                case STATUS_CAPTURE:ButtonElement be2=new ButtonElement("_runCapture",true,this,Application.app.translate("QLINE","Wydruk zawartości okna"));
                be2.addShorcut(4,81);
                Canvas canvas2= new SpecialButtonTwoImages(be2.action,"pic/capture.gif","pic/capture.gif");
                specialButtons.add(canvas2);
                serialAdditionalTitleComp.add(new BubbleHelp(canvas2,be2.action.getLabel()));
                buttons.put(2,be2);
                break;
                // The translation button gets no keyboard shortcut.
                case STATUS_TRANSLATION: ButtonElement be3=new ButtonElement("_runTranslation",true,this,Application.app.translate("TRANSLATIONS","Tłumaczenie napisów okna"));
                Canvas canvas3= new SpecialButtonTwoImages(be3.action, "icon/window_translation.gif", "icon/window_translation_down.gif");
                specialButtons.add(canvas3);
                serialAdditionalTitleComp.add(new BubbleHelp(canvas3,be3.action.getLabel()));
                buttons.insert(4,be3);
                break;
            }
            
        }
        frame.setAdditionalTitleComp(serialAdditionalTitleComp);
        // Registered so the buttons follow later colour changes; the direct call sets their first
        // colour.
        frame.setLabelColorProc(new MethodProc(this,"_updateButtonsColor"));
        _updateButtonsColor();
    }
    
    /**
     * Sets every title button's background to the title label's current background colour.
     */
    public void _updateButtonsColor() {
        Color c=frame.getWindowTitleLabel().getBackgroundColor();
        for(int i=0;i<specialButtons.getSize();i++) {
            ((SpecialButtonTwoImages)specialButtons.get(i)).setBgColor(c);
        }
    }
    
    /**
     * Slots without a ButtonElement throw NullPointerException, which is caught so the other
     * buttons are still disabled. Escape is removed even if close was never added.
     */
    public void disable() {
        for(int i=0;i<buttons.getSize();i++) {
            try {
                ((ButtonElement)buttons.get(i)).disable();
            } catch(NullPointerException e) {}
        }
        frame.removeKeyShortcut(new KeyShortcut(0,Input.VK_ESCAPE));
        frame.setAdditionalTitleComp(null);
    }
    
    /**
     * Index 0 is close, 1 properties and 2 capture; the slot must hold a ButtonElement.
     */
    public Action getAction(int index) {
        return ((ButtonElement)buttons.get(index)).action;
    }
    
    // the capture is deferred to the procedure queue
    public void _runCapture() {
        Application.app.getProcQueue().postProc(new MethodProc(this, "_realRunCapture"));
    }
    
    /**
     * Prints the captured frame. The margin is 50 points at 72 per inch, and the image is taken as
     * 96 per inch; both are converted to page resolution, and the image is shrunk but never
     * enlarged to fit. For example, at 300 dpi x=y=208 and an 800x600 image becomes 2500x1875; on
     * a 2480x3508 page s1=0.8256 and s2≈1.649, so it is drawn at 2064x1548.
     */
    public void _realRunCapture() {
        Image img= frame.capture();
        PrintJob pj = Application.app.createPrintJob(this);
        if (pj != null) {
            Graphics g =  pj.newPage();
            double s = pj.getPageResolution() / 72d;
            int x = (int)(50 * s);
            int y = (int)(50 * s);
            s = pj.getPageResolution() / 96d;
            int w = (int)(img.getWidth(null) * s);
            int h =(int) (img.getHeight(null) * s);
            double s1 = (double)(pj.getPageSize().getW() - x - x) / (double) w;
            double s2 = (double)(pj.getPageSize().getH() - y - y) / (double) h;
            double s3 = Math.min(s1, s2);
            if (s3 < 1) {
                w = (int)(w * s3);
                h = (int)(h * s3);
            }
            g.drawImage(img, x, y, w, h, null);
            pj.end();
        }
        // The capture is flushed even when no print job was created.
        img.getJavaImage().flush();
    }
    
    public void _runEscape() {
        _runClose();
    }
    
    /**
     * A modal frame is stopped directly. Otherwise the nearest modal ancestor is closed through
     * its own _runClose when it is a ClosableWindow, so any override runs. If no ancestor is
     * modal, an error is reported.
     */
    public void _runClose() {
        if(!frame.isRunModally()) {
            for(Window w=getParent();w!=null;w=w.getParent()) {
                if(w.frame.isRunModally()) {
                    if (w instanceof ClosableWindow) {
                        ClosableWindow cw=(ClosableWindow) w;
                        cw._runClose();
                    }
                    else w.frame.stopModal();
                    return;
                }
            }
            Basic.error("_runClose on non-modal window. Couldn't find modal window looking in its father, either.");
        } else {
            frame.stopModal();
        }
    }
    
    /**
     * Default properties handler only shows a message with the class name; subclasses override it.
     */
    public void _runProperties() {
        MessageWindow mw = new MessageWindow(Application.app.translate("QLINE", "Uwaga"), Application.app.translate("QLINE", "Właściwości dla okna typu '%s' nie zostały określone ", getClass().getName()), MessageWindow.STYLE_OK);
        mw.runCenter(this);
    }
    
    /**
     * Binds a named method of the window to an Action and, optionally, to a key shortcut on the
     * enclosing window's frame.
     */
    public class ButtonElement {
        private boolean active;
        private Action action;
        private MethodProc proc;
        private int keyModifiers;
        private int keyCode;
        
        public ButtonElement(String method,boolean active,ClosableWindow cw,String bubbleHelp) {
            this.active=active;
            proc=new MethodProc(cw,method);
            action=new Action(proc,true,bubbleHelp);
        }
        /**
         * Keeps the key so that disable can remove the same shortcut later.
         */
        public void addShorcut(int keyModifiers,int keyCode) {
            this.keyCode=keyCode;
            this.keyModifiers=keyModifiers;
            frame.addKeyShortcut(new KeyShortcut(keyModifiers,keyCode),proc);
        }
        public void disable() {
            active=false;
            frame.removeKeyShortcut(new KeyShortcut(keyModifiers,keyCode));
        }
    }
    
    /**
     * Shows a message when no module or address was set. It returns quietly if the application has
     * no Languages parameter. Otherwise it opens the module translation editor for the current
     * language over this window's modal parent.
     */
    public void _runTranslation() {
        if (module == null || adress == null) {
            MessageWindow mw = new MessageWindow(Application.app.translate("QLINE", "Uwaga"), Application.app.translate("TRANSLATIONS", "Adres tłumaczeń dla okna typu '%s' nie został określony ", getClass().getName()), MessageWindow.STYLE_OK);
            mw.runCenter(this);
            return;
        }
        FinalArray languages = Application.app.getAppParams().getFinalArray("Languages");
        if (languages == null)
            return;
        ModalParent mp = Window.getModalParentFromWindow(this);
        ModuleTranslationEditor mte = new ModuleTranslationEditor(Application.app.getModulesManager(), Application.app.getCurrentLanguage());
        mte.run(mp, module, adress);
    }
    
    /**
     * Subclasses call this to give the module and address the translation button opens.
     */
    protected void setTranslationAdress(String module, String adress)
    {
        this.module = module;
        this.adress = adress;
    }
}
