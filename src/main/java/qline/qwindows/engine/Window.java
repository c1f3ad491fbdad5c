/*
 * Wraps a WindowPanel with application-level behaviour: a "$"-joined context path used for help
 * and license lookup, F1, F11, F12 and Ctrl+F2 shortcuts, parent and child window links, and
 * blocking modal display on the application's main panel. A caller creates the window, optionally
 * with a parent, then calls one of the runCenter or runAtPoint variants. These check the license,
 * add the frame to the main panel, block in runWindowModally until the frame's modal loop ends,
 * and then remove the frame again. Param change procs registered here are attached only while the
 * frame has a root, driven by the root set and remove procs installed in the constructor.
 */
package qline.qwindows.engine;

import java.awt.Dimension;

import qline.adm.ADMParentObject;
import qline.application.Application;
import qline.application.translations.ModulesManager;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.config.TabDefinitionBlock;
import qline.qlicense.LicenseObject;
import qline.qlicense.LicenseWindow;
import qline.qwindows.MessageWindow;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.toolbar.ToolbarManager;
import qline.user.UsersManagerWindow;
import qline.win.conductors.KeyShortcut;
import qline.scm.Input;

public class Window implements LicenseObject, ADMParentObject
{
  protected WindowPanel frame;
  
  /**
   * Bit flag tested in the constructor: a flag with this bit set lets the title label move the
   * window, and a flag of 0 leaves it fixed.
   */
  public static final int MOVABLE = 2;
  
  private static final String NO_CONTEXT_MENU = "NoContextMenu";
  
  protected Array children;
  protected Window parent;
  /**
   * Parallel lists: the proc at index i belongs to the param at index i, so addParamProc always
   * adds to both together.
   */
  private Array params, procs;
  
  
  /**
   * Position constraint the window was run at; it is null while the window is not running or was
   * placed in pixels, and then raportDragStart and raportDrag do nothing.
   */
  protected Point actualPoint = null;
  private Point dragStartPoint;
  
  private String context;
  
  private int flag;
  
  private String windowADMObjectID;
  
  /**
   * The root procs are registered first, so params added later get their change procs attached and
   * detached each time the frame gains or loses its root.
   */
  public Window(String context,int flag)
  {
    this.context = context;
    
    frame = new WindowPanel();
    children = new Array();
    parent = null;
    
    params = new Array();
    procs = new Array();
    
    addRootSetProc
    (
      new MethodProc(this,"_paramSetRoot")
    );
    
    addRootRemoveProc
    (
      new MethodProc(this,"_paramRemoveRoot")
    );
    
    addKeys();
    
    if((flag & MOVABLE) != 0)
    {
      frame.setMovableWindow(this);
    };
  };
  
  public Window(String context)
  {
    this(context,Window.MOVABLE);
  }; 
  
  /**
   * The parent's addChild sets a child's parent only when it has none; here it is already
   * assigned, so the link stays as given.
   */
  public Window(String _context,Window _parent,int _flag)
  {
    this(_context,_flag);
    parent = _parent;
    
    if(parent != null)
    {
      parent.addChild(this);
    };
    
  };
  
  public Window(String _context,Window _parent)
  {
    this(_context,_parent,Window.MOVABLE);
  };
  
  protected void addKeys()
  {
    frame.addKeyShortcut
    (
      new KeyShortcut(0,Input.VK_F1),new MethodProc(this,"_runHelp")
    );
    
    frame.addKeyShortcut
    (
      new KeyShortcut(0,Input.VK_F11),new MethodProc(this,"_runTrans")
    );
    
    frame.addKeyShortcut
    (
      new KeyShortcut(0,Input.VK_F12),new MethodProc(this,"_runADMAdministrator")
    );
    
    frame.addKeyShortcut
    (
      new KeyShortcut(Input.CTRL_MASK,Input.VK_F2),new MethodProc(this,"_runNoContextMenu")
    );
    
  };
  
  /**
   * An empty context takes the parent's path unchanged, and a window without a parent returns its
   * own context. Otherwise the parts join with "$": a parent "A" with child "B" gives "A$B", and a
   * grandchild "C" gives "A$B$C".
   */
  public String getContext()
  {
    if(context.equals(""))
    {
      return parent.getContext();
    };
    
    if(parent == null)
    {
      return context;
    };
    
    return parent.getContext() + "$" + context;
  };
  
  public void setContext(String newContext)
  {
    context = newContext;
  };
  
  public void _runHelp()
  {    
    HelpWindow helpWindow = new HelpWindow(getContext());
    helpWindow.runCenter(this);
  };
  
  public void _runNoContextMenu()
  {
    // The menu is run only if the configuration defines a tab block under this name.
    TabDefinitionBlock tab = Application.app.getConfigHolder().getMenuHolder().getTabDefinitionBlock(NO_CONTEXT_MENU);
    
    if(tab != null)
    {
      Application.app.runMenu(NO_CONTEXT_MENU,getModalParentFromWindow(this),this);
    };
  };
    
  public void _runTrans()
  {
    // When write mode is on, translations are written out before it is switched off; the message
    // box then shows the new state.
    if(ModulesManager.writeMode)
    {
      Application.app.writeTranslations();
    };
    
    ModulesManager.writeMode = ! ModulesManager.writeMode;
    
    Application.app.messageBox(getModalParentFromWindow(this),"T\u0142umaczenia","Tryb zapisywania:" + ModulesManager.writeMode,MessageWindow.STYLE_OK);
  };
  
  /**
   * Does nothing unless ADM is on; a user who is not a supervisor gets only a notice instead of
   * the users manager.
   */
  public void _runADMAdministrator()
  {
    if(!Application.app.isADMOn())
    {
     return; 
    };
    
    if(!Application.app.isSuperVisor())
    {
      MessageWindow mw = new MessageWindow(Application.app.translate("QLINE","Uwaga"),Application.app.translate("QLINE","Modu\u0142 dost\u0119pny jedynie administratorowi systemu"),MessageWindow.STYLE_OK);
      mw.runCenter(this);
      return;
    };
    
    Window usersManager = new UsersManagerWindow(this);
    usersManager.runCenter(this);
  };
  
  
  /**
   * If the frame already has a root, the proc is attached now, because the root-set proc that
   * would otherwise attach it has already run.
   */
  public void addParamProc(Param param,Runnable proc)
  {
    if(frame.hasRoot())
    {
      param.addChangeProc(proc);
    };
      
    params.add(param);
    procs.add(proc);
  };
  
  /**
   * Runs from the frame's root-set procs and attaches each stored proc to the param at the same
   * index.
   */
  public void _paramSetRoot() 
  { 
    for(int i = 0;i<params.getSize();++i)
    {
      Runnable r = (Runnable)procs.get(i);
      ((Param)params.get(i)).addChangeProc((Runnable)procs.get(i));
    }
      
  }; 
  
  public void _paramRemoveRoot() 
  { 
    for(int i = 0;i<params.getSize();++i)
    {
      ((Param)params.get(i)).removeChangeProc((Runnable)procs.get(i));
    }
    
  };


  public WindowPanel getFrame()
  {
    return frame;
  };
  
  public Application getApp()
  {
    return Application.app;
  };
  
  
  /**
   * The point is a position constraint, not pixels; raportDrag divides the free space into 100
   * units, so 50 places the window halfway along each axis.
   */
  public void runCenter(Window parent)
  {
    runAtPoint(parent,new Point(50,50));
  };
  
  public void runCenter(ModalParent mp,Window parent)
  {
    runAtPoint(mp,parent,new Point(50,50));
  };
  
  public void runAtPoint(Window parent,Point p)
  {
    runAtPoint(getModalParentFromWindow(parent),parent,p);
  };
  
  /**
   * Blocks until the modal loop ends. A window that fails isEnabled is never shown, and a license
   * message box appears instead. Pixel placement passes a null point on, so drags are not tracked.
   * In both placements the frame is removed from the main panel once the run returns.
   */
  public void runAtPoint(ModalParent mp,Window newParent,Point p,boolean isPixels)
  {
    if(!isEnabled())
    {
      Application.app.licenseMessageBox(mp,newParent,getTitle());
      return;
    };
    
    if(isPixels)
    {
      getApp().getMainPanel().addOnPixelsPos(frame,p);
      runWindowModally(mp,newParent,null);
    }
    else
    {
      getApp().getMainPanel().add(frame,p);
      runWindowModally(mp,newParent,p);
    };
    
    getApp().getMainPanel().remove(frame);
  };
  
  public void runAtPoint(ModalParent mp,Window newParent,Point p)
  {
    runAtPoint(mp,newParent,p,false);
  };
  
  public void runAtPixelsPoint(ModalParent mp,Window newParent,Point p)
  {
    runAtPoint(mp,newParent,p,true);
  };
  
  /**
   * The toolbar push and pop bracket the whole run. A new parent is linked before the run and the
   * window leaves its children afterwards, but the parent field keeps pointing at it.
   */
  public void runWindowModally(ModalParent mp,Window newParent,Point p)
  {
    ToolbarManager tm = Application.app.getToolbarManager();
    
    if(tm != null)
    {
      tm.pushWindow(this);
    };
    
    actualPoint = p;
    
    if(newParent == null)
    {
      frame.runModal(mp);
    }
    else
    {
      newParent.addChild(this);
      
      parent = newParent;
      
      frame.runModal(mp);
      
    };
    
    actualPoint = null;
    
    if(_hasParent())
    {
      parent.removeChild(this);
    };
    
    if(tm != null)
    {
      tm.popWindow();
    };
    
  };
  
  public void addRootSetProc(Runnable r)
  {
    frame.addRootSetProc(r);
  };
  
  public void addRootRemoveProc(Runnable r)
  {
    frame.addRootRemoveProc(r);
  };
  
  public String getTitle()
  {
    return frame.getTitleParam().getString();
  };
  
  public void setTitle(String title)
  {
    frame.getTitleParam().set(title);
    showTitle();
  };
  
  public void hideTitle()
  {
    frame.setTitleVisible(false);
  };
  
  public void showTitle()
  {
    frame.setTitleVisible(true);
  };
  
  public boolean _hasParent()
  {
    if(parent != null)
    {
      return true;
    };
    
    return false;
  };
  
  /**
   * Keeps the first parent it gets; later calls are ignored.
   */
  public void _setParent(Window newParent)
  {
    if(parent != null)
    {
      return;
    };
    
    parent = newParent;
  };
  
  /**
   * The child's parent is set only if it has none, so a window added under a second parent keeps
   * its first one.
   */
  public void addChild(Window child)
  {
    children.add(child);
    
    if(!child._hasParent())
    {
      child._setParent(this);
    };
  };
  
  public void removeChild(Window child)
  {
    children.remove(child);
  };
  
  public Array getChildren()
  {
    return children;
  };
  
  
  public static ModalParent getModalParentFromWindow(Window w)
  {
    if(w == null)
    {
      return null;
    };
    
    return w.getFrame();
  };

  /**
   * Stores the frame's current location as the origin that raportDrag adds its deltas to.
   */
  public void raportDragStart()
  {
    if(actualPoint == null)
    {
      return;
    };
    
    dragStartPoint = Application.app.getMainPanel().getLocation(frame);
  };

  /**
   * Turns the pixel position back into a constraint. The free span, which is the frame size less a
   * fixed margin and the window size, divided by 100 gives pixels per unit. For example, a width
   * of 800 and a window 188 wide give (800-12-188)/100 = 6.0, so nx = 300 becomes x = 50.
   */
  public void raportDrag(int dx,int dy)
  {
    if(actualPoint == null)
    {
      return;
    };
    
    Dimension all = Application.app.getFrame().getJavaFrame().getSize();
    
    double punktx = (all.getWidth() - 12 - Application.app.getMainPanel().getSize(frame).getW()) / 100D;  
    double punkty = (all.getHeight() - 32 - Application.app.getMainPanel().getSize(frame).getH()) / 100D;  
    
    int nx = dragStartPoint.getX()+dx;
    int ny = dragStartPoint.getY()+dy;
    
    Application.app.getMainPanel().setConstraints
    (
      getFrame(),
      new Point
      (
        (int)(nx / punktx),(int)(ny / punkty)  
      )
    );
    
  };
  
  /**
   * Uses the raw context field, not getContext, with '$' replaced by '_', so "A$B" is looked up as
   * "A_B". The window is disabled only when licensing is on, a block exists for this programme
   * version, and its entry for the key reads 0. A missing block or entry counts as enabled.
   */
  public boolean isEnabled()
  {
    if(!LicenseWindow.licenseon) 
    {
      return true;
    };
    
    int version = Application.app.getProgrammeVersion();
    
    if(Application.app.getLicenseEngine().getParam("VER_"+version) == null)
    {
      return true;
    };
    
    if(Application.app.getLicenseEngine().getParam("VER_"+version).get(context.replace('$','_')) == null)
    {
      return true;
    };
    
     return Application.app.getLicenseEngine().getParam("VER_"+version).getInt(context.replace('$','_'),1) != 0;
    
  };
  
  public String getADMId()
  {
    return windowADMObjectID;
  };
  
  public void setADMId(String ADMId)
  {
    windowADMObjectID = ADMId;
  };
  
  /**
   * Returns null, so no protected child objects are reported.
   */
  public ReadOnlyArray getProtectedChildrenObjects()
  {
    return null;
  };
  
  public Window getParent()
  {
    return parent;
  }; 
  
  public boolean blocksToolbar() // blokowanie toolbaru przy uruchomieniu okna...
  {
    return true;
  };
  
};
