/*
 * Builds and runs the visual frame of a window: a chain of nested conductors that routes keys and
 * focus, a title bar, a 3D border, and a scroll panel around the content child. init assembles the
 * chain, and each content child set on this panel is wrapped by doChildSet in a fresh ScrollPanel
 * inside serialPanel. runModal blocks by running an Executor over the root's proc queue until
 * stopModal, while the modal parent's input is disabled. Root set and remove procs registered by
 * owners run after the superclass handling, and key focus changes recolour the title.
 */
package qline.qwindows.engine;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Param;
import qline.scm.BasicConductor;
import qline.scm.BasicFocusConductorPanel;
import qline.scm.BasicFocusJumperPanel;
import qline.scm.BasicKeyConductor;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.ConductorWithChild;
import qline.scm.Executor;
import qline.scm.Image;
import qline.scm.KeyClient;
import qline.scm.ModalObject;
import qline.scm.ModalParent;
import qline.scm.SimpleParent;
import qline.win.Win;
import qline.win.conductors.InputPanel;
import qline.win.conductors.KeyShortcut;
import qline.win.conductors.KeyShortcutPanel;
import qline.win.conductors.TabFocusPanel;
import qline.win.graph_conductors.AlignPanel;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.ScreenCapturePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class WindowPanel extends ConductorWithChild implements ModalParent, ModalObject
{
  /**
   * Scroll steps taken from the default unit size; they are applied only in scrollable mode.
   */
  private static final int HORIZ_SCROLLBAR_VALUE = Win.DEFAULT_UNIT.getW();
  private static final int VERT_SCROLLBAR_VALUE = Win.DEFAULT_UNIT.getH();
  
  
  private Param title = new Param("");
  
  private boolean scrollable;
  
  private MyKeyConductor myKeyConductor;
  
  private BasicConductor childOwner;
  private BasicFocusConductorPanel focusPanel;
  private BasicFocusJumperPanel bfjp;
  
  private TabFocusPanel tabPanel;
  private KeyShortcutPanel shortcutPanel;
  private InputPanel inputPanel;
  private WindowTitleLabel titleLabel;
  private Panel3d panel3d;
  private Panel3d mainpanel3d;
  private ScreenCapturePanel fCapturePanel;
  private SerialPanel serialPanel;
  private ScrollPanel scrollPanel;
  private Executor modalExecutor;
  private Runnable labelColorProc = null;
  
  private boolean isTitleVisible = true;
  /**
   * Procs run in registration order on every root set or removal; a proc added twice runs twice.
   */
  private Array rootSetProcs = new Array(),rootRemoveProcs = new Array();
  
  private BasicConductor titleConductor;
  
  private SerialPanel titleBar;
  
  private Component addTitComp = null;
  private AlignPanel addTitPanel; 
  
  /**
   * Client that gets key focus when a modal run starts; null means the first traversable client.
   */
  private KeyClient entryFocus = null;
  
  private boolean innerWindow = false;
  
  public WindowTitleLabel getWindowTitleLabel()
  {
    return titleLabel;
  };
  
  public void setLabelColorProc(Runnable r)
  {
    labelColorProc = r;
  };
  
  /**
   * Puts mainpanel3d directly under the shortcut panel, which cuts the focus-jump, tab, focus and
   * capture panels out of the chain. mainpanel3d must be detached from its old parent before it
   * can be set again.
   */
  public void disableTab()
  {
    shortcutPanel.removeChild();  
    mainpanel3d.removeParent();                   
    shortcutPanel.setChild(mainpanel3d);
  }; 
  
  /**
   * From the outside in, the chain is MyKeyConductor, InputPanel (which isEnabled reads),
   * KeyShortcutPanel, then with tabs BasicFocusJumperPanel, TabFocusPanel and
   * BasicFocusConductorPanel, and finally the ScreenCapturePanel around mainpanel3d. Without tabs
   * the shortcut panel holds the capture panel directly and tabPanel stays null.
   */
  public void init(boolean hasTab)
  {
    focusPanel = new BasicFocusConductorPanel();
    bfjp = new BasicFocusJumperPanel();
    
    shortcutPanel = new KeyShortcutPanel();    
    inputPanel = new InputPanel();
    
    inputPanel.setChild(shortcutPanel); 
    
    myKeyConductor = new MyKeyConductor();  
    myKeyConductor.setChild(inputPanel);
    
    // An existing body is removed first, so a repeated init replaces the previous chain instead of
    // adding to it.
    if(hasConductorBody())
    {
      removeConductorBody();  
    };
    
    setConductorBody(myKeyConductor);
    
    serialPanel = new SerialPanel(SerialPanel.HORIZ); 
    titleLabel = new WindowTitleLabel(title);
    titleLabel.setFont(Win.CAPTION_FONT);
    
    titleBar = new SerialPanel(SerialPanel.VERT);
    titleBar.add(titleLabel,SerialPanel.RESIZABLE);
    
    panel3d = new Panel3d(titleBar,Graph3d.LOWERED_TOOLBAR,3,1);
    
    titleConductor = new BasicConductor();
    titleConductor.setChild(panel3d);
    
    addTitPanel = new AlignPanel();
    titleBar.add(addTitPanel);
    
    serialPanel.add(titleConductor);
    
    mainpanel3d = new Panel3d(serialPanel,Graph3d.RAISED_TOOLBAR,4);
    fCapturePanel = new ScreenCapturePanel(mainpanel3d);
    
    if(hasTab)
    {
      tabPanel = new TabFocusPanel(focusPanel);
      tabPanel.setChild(focusPanel);
      
      bfjp.setChild(tabPanel);
    
      shortcutPanel.setChild(bfjp);
      focusPanel.setChild(fCapturePanel);
    }
    else
    {
      shortcutPanel.setChild(fCapturePanel);
    };
  };
  
  public WindowPanel()
  {
    init(true);
  };

  /**
   * Removes any previous extra title component; passing null only removes it.
   */
  public void setAdditionalTitleComp(Component comp)
  {
    if(addTitComp != null)
    {
      addTitPanel.removeChild();    
    };
      
    addTitComp = comp;
    
    if(comp != null)
    {
      addTitPanel.setChild(comp);
    };
  };
  
  public Image capture()
  {
    return fCapturePanel.capture();
  };
  
  public void setMovableWindow(Window w)
  {
    titleLabel.setMovableWindow(w);
  };
  
  public void addRootSetProc(Runnable proc)
  {
    rootSetProcs.add(proc);  
  };
  
  public void addRootRemoveProc(Runnable proc)
  {
    rootRemoveProcs.add(proc);
  };
  
  /**
   * The superclass runs first, so owner procs already see the root as set.
   */
  protected void doRootSet()
  {
    super.doRootSet();
       
    for(int i = 0;i<rootSetProcs.getSize();++i)
    {
      ((Runnable)rootSetProcs.get(i)).run();
    };
    
  };
  
  protected void doRootRemove()
  {
    super.doRootRemove();
  
    for(int i = 0;i<rootRemoveProcs.getSize();++i)
    {
      ((Runnable)rootRemoveProcs.get(i)).run();
    };
  };
  
  public void setTitleVisible(boolean visible)
  {
    if(isTitleVisible == visible)
    {
      return;
    };
    
    isTitleVisible = visible;
    
    if(visible)
    {
      // setInnerWindowBehavior may have spliced titleBar out of panel3d, leaving panel3d without a
      // child; in that case the title bar is attached directly.
      titleConductor.setChild(panel3d.hasChild() ? (Component)panel3d : titleBar);
    }
    else
    {
      titleConductor.removeChild();
    };
  };
  
  private void destroyScroll()
  {
    if(scrollPanel != null)
    {
      serialPanel.remove(scrollPanel);
      scrollPanel.removeChild();  
    };
    
    scrollPanel = null;
  };
  
  /**
   * Always rebuilds the scroll panel: the old one releases the child and leaves serialPanel, then
   * a new one takes getChild() and is added as resizable.
   */
  private void refresh()
  {
    destroyScroll();
    
    if(scrollable)
    {
      scrollPanel = new ScrollPanel(3);
      scrollPanel.setHorizScrollBarValue(HORIZ_SCROLLBAR_VALUE);
      scrollPanel.setVertScrollBarValue(VERT_SCROLLBAR_VALUE);
    }
    else
    {
      scrollPanel = new ScrollPanel(1);
    };
    
    scrollPanel.setChild(getChild());
    
    serialPanel.add(scrollPanel,SerialPanel.RESIZABLE);
  };
  
  protected void doChildSet()
  {
    super.doChildSet();
    refresh();
  };
  
  protected void doChildRemove()
  {
    super.doChildRemove();
    destroyScroll();
  };
  
  /**
   * Rebuilds only when a content child exists; otherwise doChildSet applies the mode once a child
   * is set.
   */
  public void setScrollable(boolean scrollable)
  {
    if(this.scrollable == scrollable)
    {
      return;
    };
    
    this.scrollable = scrollable;
    if(hasChild())
    {
      refresh();
    };
  };
  
  public Param getTitleParam()
  {
    return title;
  };
  
  /**
   * Goes through tabPanel, which init creates only when it runs with tabs.
   */
  public void needKeyFocus()
  {
    tabPanel.needKeyFocus();
  };
  
  public void traversFocusToFirst()
  {
    focusPanel.traversFocusToFirst();
  };

  public void traversFocusToLast()
  {
    focusPanel.traversFocusToLast();
  };

  public void traversFocusForward()
  {
    focusPanel.traversFocusForward();
  };

  public void traversFocusBackward()
  {
    focusPanel.traversFocusBackward();
  };

  public void addKeyShortcut(KeyShortcut sc,Runnable proc)
  {
    shortcutPanel.add(sc,proc);
  };

  public void addKeyReleaseShortcut(KeyShortcut sc,Runnable proc)
  {
    shortcutPanel.addRelease(sc,proc);
  };
  
  public void removeKeyShortcut(KeyShortcut sc)
  {
    shortcutPanel.remove(sc);
  };

  /**
   * While a child window runs modally, this frame's input panel is disabled; on exit it is enabled
   * again and takes key focus back.
   */
  public void doChildModalEnter()
  {
    setEnabled(false);
  };


  public void doChildModalExit()
  {
    setEnabled(true);
    needKeyFocus();
  };

  public boolean isEnabled()
  {
    return inputPanel.isEnabled();
  };
  
  public void setEnabled(boolean newState)
  {
    inputPanel.setEnabled(newState);
    
  };
  
  private static Color msa_Color = new Color(196,97,88);
  
  private class MyKeyConductor extends BasicKeyConductor
  {
    public void keyFocusGain(int modifiers)
    {
      super.keyFocusGain(modifiers);
      changeLabelColor();
    };
    
    public void keyFocusLost()
    {
      super.keyFocusLost();
      changeLabelColor();
    };
  };
  
  private void changeLabelColor()
  {
    setLabelColor(myKeyConductor.hasKeyFocus());
  };
  
  /**
   * A focused frame uses caption colours for both border and title. An inner window keeps the
   * caption-coloured border but shows control text on a control background mixed toward the
   * focused-control colour. An unfocused frame uses control colours throughout, and labelColorProc
   * runs last either way.
   */
  public void setLabelColor(boolean enabled)
  {
    Color bg;
    Color fg;
    Color ramka;
    
    if(enabled)
    {
      bg = Win.CAPTION_AREA_COLOR;
      fg = Win.CAPTION_TEXT_COLOR;
      
      ramka = bg;
      
      if( innerWindow )
      {
        fg = Win.CONTROL_TEXT_COLOR;
        bg = Win.CONTROL_AREA_COLOR.mixWith( Win.CONTROL_FOCUSED_AREA_COLOR(), Win.CONTROL_FOCUSED_AREA_MIX_FACTOR() );
      };
      
    }
    else
    {
      bg = Win.CONTROL_AREA_COLOR;
      fg = Win.CONTROL_TEXT_COLOR;
      
      ramka = Win.CONTROL_AREA_COLOR;
    };    
    
    
    
    mainpanel3d.setBackgroundColor(ramka);
    
    titleLabel.setBackgroundColor(bg);
    titleLabel.setTextColor(fg);
    
    panel3d.setBackgroundColor(bg);
    addTitPanel.setBackgroundColor(bg);
    
    if(labelColorProc != null)
    {
      labelColorProc.run();
    };
    
  };
  
  /**
   * Expects a root and no modal run already in progress. The executor works through the root's
   * proc queue and returns once stopModal stops it. The executor is cleared before the parent is
   * notified, so isRunModally already reads false during doChildModalExit.
   */
  public void runModal(ModalParent mp)
  {
    if(!hasRoot())
    {
      Basic.error("Cannot run modally without Root!");
    };
    
    if(modalExecutor != null)
    {
      Basic.error("Frame already run modally!");
    };
    
    if(mp != null)
    {
      mp.doChildModalEnter();
    };

    needKeyFocus();
    
    if(entryFocus == null)
      traversFocusToFirst();
    else 
      entryFocus.needKeyFocus();
    
    modalExecutor = new Executor(getRoot().getProcQueue());
    modalExecutor.run();
    
    modalExecutor = null;
    
    if(mp != null)
    {
      mp.doChildModalExit();
    };
    
  };
  
  public boolean isRunModally()
  {
    if(modalExecutor != null)
    {
      return true;
    };
    
    return false;
  };
  
  /**
   * Stopping the executor lets the pending runModal call return.
   */
  public void stopModal()
  {
    if(modalExecutor == null)
    {
      Basic.error("Frame is not run modally!");
    };
    
    modalExecutor.stop();
  };
  
  public boolean isFocusTraversable()
  {
    return focusPanel.isFocusTraversable();
  };

  public void setFocusTraversable(boolean traversable)
  {
    focusPanel.setFocusTraversable(traversable);
  };
  
  public void setEntryFocus(KeyClient focusclient)
  {
    entryFocus = focusclient;
  };
  
  /**
   * Turns on the inner-window colours, then removes both 3D borders from the tree by handing each
   * panel's child to that panel's parent. It stops at the first border that lacks either a child
   * or a parent.
   */
  public void setInnerWindowBehavior()
  { 
    innerWindow = true;
    
    if( !mainpanel3d.hasChild() || !mainpanel3d.hasParent() )
      return;
    
    SimpleParent p = (SimpleParent)mainpanel3d.getParent();
    qline.scm.Component c = mainpanel3d.getChild();
    c.removeParent();
    p.removeChild();
    
    p.setChild( c );
    
    if( !panel3d.hasChild() || !panel3d.hasParent() )
      return;
    
    p = (SimpleParent)panel3d.getParent();
    c = panel3d.getChild();
    c.removeParent();
    p.removeChild();
    
    p.setChild( c );
  };
  
  /**
   * Jumps are registered only when the focus-jump panel exists.
   */
  public void registerFocusJump( KeyClient from, KeyClient to )
  {
    if( bfjp != null )
      bfjp.registerJump( from, to );
  }; 
  
  public void registerFirstFocusJump( KeyClient from )
  {
    if( bfjp != null )
      bfjp.setFirstClient( from );
  };
  
};
