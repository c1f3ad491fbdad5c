/*
 * Builds a modal properties dialog for one desktop element, adding a tab only for each feature the
 * element's style bits enable. The tabs come in a fixed order: position, size, record count,
 * color, font, fill, appearance, then printing. Each tab wraps an editor window that is handed the
 * element's own property fields. Every tab goes through add, which keeps the tab panel and the
 * parallel tabs list at matching indexes. Once the window gets its root, _rootSet uses that list
 * to open the tab the element names as its initial one, and Escape ends the modal run.
 */
package qline.qdraw.elements;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.qdraw.BackgroundWindow;
import qline.qdraw.ColorSelectionWindow;
import qline.qdraw.CountStyleWindow;
import qline.qdraw.FontSelectionWindow;
import qline.qdraw.FrameTypeWindow;
import qline.qdraw.OrientationWindow;
import qline.qdraw.PositionWindow;
import qline.qdraw.PrintPropertiesWindow;
import qline.qdraw.ResizeMethodWindow;
import qline.qdraw.SimpleFillWindow;
import qline.qdraw.SizeWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.recordedit.TabPanel;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.conductors.KeyShortcut;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

public class ElementPropertiesWindow extends Window {

  /**
   * The title constants are public so that elements can name a tab through getInitialTab. Each is
   * a translated label, resolved once when the class loads.
   */
  public static final String TITLE_POSITION
        = Application.app.translate("QM_LABELS", "Umiejscowienie");
  public static final String TITLE_COLOR             
        = Application.app.translate("QM_LABELS","Kolor");
  public static final String TITLE_FONT             
        = Application.app.translate("QM_LABELS","Czcionka");
  public static final String TITLE_SIZE             
        = Application.app.translate("QM_LABELS","Rozmiar");
  public static final String TITLE_SIMPLE_FILL             
        = Application.app.translate("QM_LABELS","Wypełnianie");
  public static final String TITLE_COUNT_STYLE             
        = Application.app.translate("QM_LABELS","Rekordy");
  public static final String TITLE_FRAME_AND_BACKGROUND             
        = Application.app.translate("QM_LABELS","Wygląd");
  public static final String TITLE_PRINT_PROPERTIES             
        = Application.app.translate("QM_LABELS","Drukowanie");
  //***************************************************************************
  private DesktopElement element;
  /**
   * Container holding the element; its width and height bound the position editor, and a null
   * value means no position tab is built.
   */
  private DesktopElement father;
  private TabPanel t;
  /**
   * Tab titles in the order they were added, so an index in this list is the same tab index in t.
   */
  private Array   tabs;

  //***************************************************************************
  public ElementPropertiesWindow(Window parentWindow, 
                                      DesktopElement elem, DesktopElement father) {
    super("QdrawElementProperties");
    element = elem;
    tabs = new Array();
    this.father = father;
    SerialPanel vp = new SerialPanel(SerialPanel.HORIZ);
    frame.setChild(vp);
    setTitle(Application.app.translate("QM_LABELS","Właściwości elementu"));
    //--------------------------------------------------------
    t = new TabPanel();
    // An element without a container has nothing to be placed within, so it gets no position tab.
    if(father != null) {
    // Style STYLE_USES_ORIENTATION puts the orientation editor on the same tab as the position editor.
    if(elem.hasStyle(DesktopElement.STYLE_USES_ORIENTATION)) {
      SerialPanel spt = new SerialPanel(SerialPanel.HORIZ);
      spt.add(new Window3d(new PositionWindow(
            elem.x , elem.y, father.width.getDouble(), father.height.getDouble())),
            Application.app.translate("QM_LABELS" ,TITLE_POSITION));
      spt.add(new Window3d(new OrientationWindow(
            parentWindow, elem.orientation)));
      add(spt , Application.app.translate("QM_LABELS" ,TITLE_POSITION));  
    } else {
      add(new Window3d(new PositionWindow(
            elem.x , elem.y, father.width.getDouble(), father.height.getDouble())),
            Application.app.translate("QM_LABELS" ,TITLE_POSITION));
    }
    }
    // Size editing needs STYLE_RESIZABLE; containers also get the resize-method editor beside the
    // size editor on the same tab.
    if(elem.hasStyle(DesktopElement.STYLE_RESIZABLE)) {
      if(elem.hasStyle(DesktopElement.STYLE_CONTAINER)) {
        SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
        sp.add(new Window3d(new SizeWindow(elem.width, elem.height)));
        sp.add(new Window3d(new ResizeMethodWindow(elem.resizeMethod)));
        add(sp, Application.app.translate("QM_LABELS" ,TITLE_SIZE));
      } else {
        add(new Window3d(new SizeWindow(elem.width, elem.height))
                     , Application.app.translate("QM_LABELS" ,TITLE_SIZE));
      }
    }
    // The count-style panel is built for every container, but the element-name test below decides
    // whether it becomes a tab.
    if(elem.hasStyle(DesktopElement.STYLE_CONTAINER)) {
      SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
      sp.add(new Window3d(new CountStyleWindow(elem.countStyle)));
      if(elem.getElementName() != "Etykieta") 
      	add(sp, Application.app.translate("QM_LABELS" ,TITLE_COUNT_STYLE));
    }
    // A separate color tab appears only when the element has color but no font; with both, the
    // font editor below takes the color as well.
    if((elem.hasStyle(DesktopElement.STYLE_USES_COLOR)) && 
        (! elem.hasStyle(DesktopElement.STYLE_USES_FONT))) {
      add(new Window3d(new ColorSelectionWindow(
                                  elem.color))
                                  , Application.app.translate("QM_LABELS" ,TITLE_COLOR));
    }
    if(elem.hasStyle(DesktopElement.STYLE_USES_FONT)) {
      if(!elem.hasStyle(DesktopElement.STYLE_USES_COLOR)) {
        add(new Window3d(new FontSelectionWindow(
                            parentWindow, elem.font))
                            , Application.app.translate("QM_LABELS" ,TITLE_FONT));
      } else {
        // With both font and color, one FontSelectionWindow is given both fields and its own title
        // is hidden, leaving the tab title to name it.
        SerialPanel fp = new SerialPanel(SerialPanel.VERT);
        Window ftw = new FontSelectionWindow(parentWindow, elem.font, elem.color, false);
        ftw.hideTitle();
        fp.add(new Window3d(ftw));
        add(fp, Application.app.translate("QM_LABELS" ,TITLE_FONT));
      }
    }
    if(elem.hasStyle(DesktopElement.STYLE_SIMPLE_FILL)) {
      add(new Window3d(new SimpleFillWindow(parentWindow, elem))
                        , Application.app.translate("QM_LABELS" ,TITLE_SIMPLE_FILL));
    }
    // Background (STYLE_USES_BACKGROUND) and frame (STYLE_USES_FRAME) share one appearance tab when both bits are set;
    // otherwise either one gets the tab alone.
    if((elem.hasStyle(DesktopElement.STYLE_USES_BACKGROUND))
            && (elem.hasStyle(DesktopElement.STYLE_USES_FRAME))) {
      SerialPanel sp = new SerialPanel(SerialPanel.VERT);
      sp.setGap(new Dimension(5,5));
      sp.add(new Window3d(new BackgroundWindow(parentWindow, 
                                                  elem.backgroundUsed,
                                                  elem.backgroundColor))); 
      sp.add(new Window3d(new FrameTypeWindow(parentWindow, 
                                                  elem.frameUsed,
                                                  elem.frameColor,
                                                  elem.frameThickness)));
      add(sp, Application.app.translate("QM_LABELS" ,TITLE_FRAME_AND_BACKGROUND));   
    } else if((elem.hasStyle(DesktopElement.STYLE_USES_BACKGROUND))){
      add(new Window3d(new BackgroundWindow(parentWindow, 
                                                  elem.backgroundUsed,
                                                  elem.backgroundColor)) 
                                                , Application.app.translate("QM_LABELS" ,TITLE_FRAME_AND_BACKGROUND));
    } else if((elem.hasStyle(DesktopElement.STYLE_USES_FRAME))){
      add(new Window3d(new FrameTypeWindow(parentWindow, 
                                                  elem.frameUsed,
                                                  elem.frameColor,
                                                  elem.frameThickness))  
                                                  , Application.app.translate("QM_LABELS" ,TITLE_FRAME_AND_BACKGROUND));
    }
    // The print tab needs STYLE_PRINTABLE and also that the element reports no father through
    // getFather(), which is a separate test from the constructor's father argument.
    if(elem.hasStyle(DesktopElement.STYLE_PRINTABLE)) {
      if(elem.getFather() == null) {
        add(new Window3d(new PrintPropertiesWindow(parentWindow,
                                                          elem.pageOrientation,
                                                          elem.pageResizingType,
                                                          elem.pageOffsetDetermination,
                                                          elem.pageXoffset,
                                                          elem.pageYoffset)),
            Application.app.translate("QM_LABELS" ,TITLE_PRINT_PROPERTIES));
      }
    }
       
    // The tab panel goes into the horizontal panel only after every tab has been added to it.
    vp.add(t);
    hideTitle();
    // MethodProc names its target method by a string, so renaming _runClose or _rootSet means
    // changing these strings too. The shortcut binds Escape with a modifier value of 0.
    Action closeAction = new Action(new MethodProc(this, "_runClose"), true, "X");
    frame.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), closeAction);
    //------------------------------------------------------------------------------
    addRootSetProc(new MethodProc(this, "_rootSet"));
   }
  
  //***************************************************************************
  public void _rootSet() {
        // Lookup is by the exact title string that was passed to add. When the element names no
        // initial tab, or find returns -1, the panel keeps its default tab. For example, if
        // position and then size were added, a match on the size title gives index 1, and
        // setVisible(1) shows that tab.
        if(element.getInitialTab() != null) {
          int i = tabs.find(element.getInitialTab());
          if(i != -1) {
            t.setVisible(i);
          }
        }
  }

  //***************************************************************************
  public void _runClose() {
    // Escape reaches this method through closeAction, and it ends the frame's modal run.
    frame.stopModal();
  }
  
  //***************************************************************************
  public void add(Component panel, String tabTitle) {
    // Both steps must stay together, because _rootSet turns a title's position in tabs into a tab
    // index of t. A tab added to t any other way would shift that mapping.
    t.add(panel, tabTitle);
    tabs.add(tabTitle);
  }

  
}
