/*
 * Serves as the root of a component tree drawn on an AWT Canvas, moving every AWT event onto the
 * ProcQueue thread. Mouse, focus and resize events are posted as procs while the AWT thread blocks
 * until they have run; key events are appended to a linked list under awtLock and drained one
 * entry per pass by keyProc, so the AWT thread never waits on them. Painting posts a PaintProc
 * over a back buffer and waits for it before showing the buffer. The child logs in graph, layout,
 * key and mouse clients, which receive these events, and layout requests are coalesced into a
 * single queued recount. dispose sets awtState to AWT_FINISHED, after which new events are
 * ignored.
 */
package qline.scm.java;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import qline.basics.Message;
import qline.basics.MethodProc;
import qline.basics.Monitor;
import qline.scm.BasicKeyConductor;
import qline.scm.BasicMouseConductor;
import qline.scm.Component;
import qline.scm.ConductorWithChild;
import qline.scm.Dimension;
import qline.scm.GraphClient;
import qline.scm.GraphLoginMsg;
import qline.scm.GraphServer;
import qline.scm.Graphics;
import qline.scm.KeyClient;
import qline.scm.KeyLoginMsg;
import qline.scm.KeyServer;
import qline.scm.LayoutClient;
import qline.scm.LayoutLoginMsg;
import qline.scm.LayoutServer;
import qline.scm.MouseClient;
import qline.scm.MouseLoginMsg;
import qline.scm.MouseServer;
import qline.scm.Point;
import qline.scm.ProcQueue;
import qline.scm.QueuedProc;
import qline.scm.Rectangle;
import qline.scm.RootComponent;
import qline.scm.ScreenGraphics;
import qline.scm.Input;

public class TopComponent extends ConductorWithChild
 implements GraphServer, LayoutServer, KeyServer, MouseServer, RootComponent
{
  private JavaComponent javaComp;
  private ProcQueue queue;
  private BasicKeyConductor keyConductor = new BasicKeyConductor();
  private BasicMouseConductor mouseConductor = new BasicMouseConductor();

  private static final int AWT_WAITING = 1;
  private static final int AWT_EXECUTING = 2;
  private static final int AWT_FINISHED = 3;

  /**
   * Guards awtState, awtItem and the key list, which both the AWT event thread and the queue
   * thread touch.
   */
  private Monitor awtLock;
  /**
   * Starts at 0, which every check treats like AWT_WAITING; it is AWT_EXECUTING while the AWT
   * thread waits on awtItem and AWT_FINISHED after dispose.
   */
  private int awtState;
  private ProcQueue.Item awtItem;

  public TopComponent( ProcQueue queue )
  {
    this.awtLock = new Monitor();
    this.queue = queue;
    // keyProc names doProcessKeyQueue by string, so that method must keep its name.
    keyProc = new QueuedProc( queue, new MethodProc( this, "doProcessKeyQueue" ) );
    javaComp = new JavaComponent();
    setRoot( this );
    // Chains the conductors: mouseConductor wraps keyConductor, which receives the child in
    // doChildSet, and the chain becomes the conductor body.
    mouseConductor.setChild( keyConductor );
    setConductorBody( mouseConductor );
  }

  protected void doChildSet()
  {
    super.doChildSet();
    keyConductor.setChild( getChild() );
    // Runs any pending prefSize and layout work at once for the new child instead of waiting for
    // the queued pass.
    doRecountLayout();
  }

  protected void doChildRemove()
  {
    super.doChildRemove();
    keyConductor.removeChild();
  }

  public void dispose()
  {
    if ( hasChild() )
      removeChild();
    // Removes an in-flight AWT item so the waiting AWT thread can return, drops the pending key
    // pass and queued keys, and sets AWT_FINISHED so processJavaKeyEvent, postAWTEvent and paint
    // ignore later events.
    synchronized ( awtLock )
    {
      if ( awtState == AWT_EXECUTING )
        awtItem.remove();
      keyProc.remove();
      keyListFirst = null;
      keyListLast = null;
      awtState = AWT_FINISHED;
    }
  }

  /**
   * Login messages of any other type are ignored.
   */
  protected void processLogin( Component child, Message m )
  {
    if ( m instanceof GraphLoginMsg )
      graphLogin( child, (GraphLoginMsg)m );
    else if ( m instanceof LayoutLoginMsg )
      layoutLogin( child, (LayoutLoginMsg)m );
    else if ( m instanceof KeyLoginMsg )
      keyLogin( child, (KeyLoginMsg)m );
    else if ( m instanceof MouseLoginMsg )
      mouseLogin( child, (MouseLoginMsg)m );
  }

  public java.awt.Component getJavaComp()
  {
    return javaComp;
  }

  public ProcQueue getProcQueue()
  {
    return queue;
  }

  /************************************************************************/
  /* graph (kresleni) */
  /************************************************************************/

  private GraphClient graphClient;

  private void graphLogin( Component child, GraphLoginMsg m )
  {
    graphClient = m.getClient();
    m.setServer(this);
    // A new graph client gets the current canvas size; later resizes reach it through setSize.
    m.setInitialSize( size );
  }

  public Point getAbsolutePosition( GraphClient child )
  {
    return Point.ZERO;
  }

  public void graphLogout( GraphClient client )
  {
    graphClient = null;
  }

  private Dimension size = Dimension.ZERO;


  public Dimension getSize()
  {
    return size;
  }

  private void setSize( Dimension newSize )
  {
    if ( size.equals( newSize ) )
      return;
    size = newSize;
    if ( graphClient != null )
      graphClient.setSize( size );
  }

  /**
   * Only resize events change anything; other component events are dropped.
   */
  private void processJavaComponentEvent( ComponentEvent e )
  {
    if ( e.getID() == ComponentEvent.COMPONENT_RESIZED )
      setSize( new Dimension( getJavaComp().getSize() ) );
  }

  private class PaintProc implements Runnable
  {
    private Graphics g;
    public PaintProc( Graphics g ) { this.g = g; }

    public void run()
    {
      paint( g );
    }
  }


  /**
   * Pending layout work is finished before drawing, so the client paints with an up-to-date layout
   * even if the queued recount has not run yet.
   */
  private void paint( Graphics g )
  {
    doRecountLayout();
    if ( graphClient == null )
      return;
    graphClient.paint( g );
  }

  private void clientNeedPaint( Rectangle r )
  {
    getJavaComp().repaint( r.getX(), r.getY(), r.getW(), r.getH() );
  }  
       
  public void needPaint( GraphClient client, Rectangle r )
  {
    clientNeedPaint( r );
  }

  /************************************************************************/
  /* layout */
  /************************************************************************/

  private LayoutClient layoutClient;

  private void layoutLogin( Component child, LayoutLoginMsg m )
  {
    layoutClient = m.getClient();
    m.setServer(this);
    // prefSize is read once at login; later changes arrive through prefSizeChange.
    prefSize = layoutClient.getPrefSize();
  }

  public void layoutLogout( LayoutClient client )
  {
    needLayout = false;
    needPrefSize = false;
    layoutClient = null;
  }

  private Dimension prefSize = Dimension.ZERO;

  private boolean needPrefSize;
  private boolean needLayout;
  private ProcQueue.Item needRecountLayoutItem;
  private Runnable recountLayoutProc = new MethodProc( this, "doRecountLayout" );

  public Dimension getPrefSize()
  {
    return prefSize;
  }

  /**
   * At most one recount is queued at a time; doRecountLayout clears needRecountLayoutItem, which
   * lets the next request post again.
   */
  private void needRecountLayout()
  {
    if ( needRecountLayoutItem != null )
      return;
    needRecountLayoutItem = getProcQueue().postProc( recountLayoutProc );
  }

  /**
   * Called from the queued item, from paint or from doChildSet; each set flag triggers its count
   * once, and the queued item is then removed, so a direct call also cancels a pending queued
   * pass.
   */
  public void doRecountLayout()
  {
    if ( needPrefSize )
    {
      layoutClient.countPrefSize();
      needPrefSize = false;
    }
    if ( needLayout )
    {
      layoutClient.countLayout();
      needLayout = false;
    }
    if ( needRecountLayoutItem != null )
    {
      needRecountLayoutItem.remove();
      needRecountLayoutItem = null;
    }
  }

  /**
   * Repeated requests before the recount only set the flag, so countPrefSize runs once for any
   * number of calls.
   */
  public void needPrefSize( LayoutClient c )
  {
    if ( needPrefSize )
      return;
    needPrefSize = true;
    needRecountLayout();
  }

  public void needLayout( LayoutClient c )
  {
    if ( needLayout )
      return;
    needLayout = true;
    needRecountLayout();
  }

  public void prefSizeChange( LayoutClient c )
  {
    prefSize = c.getPrefSize();
  }


  /************************************************************************/
  /* key konduktor */
  /************************************************************************/

  private KeyClient keyClient;

  private void keyLogin( Component child, KeyLoginMsg m )
  {
    keyClient = m.getClient();
    m.setServer(this);
  }

  public void keyLogout( KeyClient client )
  {
    keyClient = null;
  }

  private boolean hasKeyFocus = false;
  private int keyModifiers = 0;

  /**
   * Modifier changes are recorded without focus too, but reported to the key client only while it
   * holds focus.
   */
  private void changeKeyModifiers( int newMod )
  {
    if ( newMod == keyModifiers )
      return;
    keyModifiers = newMod;
    if ( ! hasKeyFocus )
      return;
    keyClient.keyModifiersChange( keyModifiers );
  }

  /**
   * Gaining focus resets modifiers to none, e.g. Shift pressed, focus lost and then regained
   * reports 0 to keyFocusGain.
   */
  private void setFocus( boolean newFocus )
  {
    if  ( hasKeyFocus == newFocus )
      return;
    hasKeyFocus = newFocus;
    if ( hasKeyFocus )
    {
      keyModifiers = 0;
      keyClient.keyFocusGain( keyModifiers );
    }
    else
    {
      keyClient.keyFocusLost();
    }
  }

  private void processJavaFocusEvent( FocusEvent e )
  {
    if ( e.getID() == FocusEvent.FOCUS_GAINED )
    {
      setFocus( true );
    }
    else if ( e.getID() == FocusEvent.FOCUS_LOST )
    {
      setFocus( false );
    }
  }

  public void needKeyFocus( KeyClient client )
  {
  }

  // fronta klavesovych udalosti: plni se pod awtLock, zpracovava ji keyProc
  // po jednom prvku
  private static class KeyQueue
  {
    static final int PRESS = 1;
    static final int RELEASE = 2;
    static final int TYPE = 3;

    int id;
    int keyCode;
    char charCode;
    KeyQueue next;
  }

  /**
   * True only while keyClient.keyPress runs, so a TYPE entry is dropped only when
   * doProcessKeyQueue is entered again from inside that call.
   */
  private boolean skipNextChar = false;

  /**
   * Singly linked FIFO of pending key events; both ends are null when it is empty and change only
   * under awtLock.
   */
  private KeyQueue keyListFirst;
  private KeyQueue keyListLast;
  private QueuedProc keyProc;

  /**
   * Takes one entry per call and reschedules keyProc if more remain, so entries are handled one at
   * a time in arrival order with other queued work free to run between them.
   */
  public void doProcessKeyQueue()
  {
    KeyQueue event;
    // 1. vytahnu prvek
    synchronized ( awtLock )
    {
      if ( keyListFirst == null )
        return;
      event = keyListFirst;
      keyListFirst = keyListFirst.next;
      if ( keyListFirst == null )
        keyListLast = null;
      else
        keyProc.run(); // zaridim zpracovani az bude dalsi
    }
    // 2. zpracuji to
    // keyCode je java kod klavesy + 1; modifikatory: 1 shift, 2 control, 4 alt
    if ( event.id == KeyQueue.PRESS )
    {
      skipNextChar = true;
      // zmena modifikatoru
      if ( event.keyCode == KeyEvent.VK_SHIFT + 1 )
        changeKeyModifiers( keyModifiers | Input.SHIFT_MASK );
      if ( event.keyCode == KeyEvent.VK_CONTROL + 1 )
        changeKeyModifiers( keyModifiers | Input.CTRL_MASK );
      if ( event.keyCode == KeyEvent.VK_ALT + 1 )
        changeKeyModifiers( keyModifiers | Input.ALT_MASK );
      // klavesa
      keyClient.keyPress( event.keyCode );
      skipNextChar = false;
    }
    else if ( event.id == KeyQueue.RELEASE )
    {
      // zmena modifikatoru
      if ( event.keyCode == KeyEvent.VK_SHIFT + 1 )
        changeKeyModifiers( keyModifiers & ~Input.SHIFT_MASK );
      if ( event.keyCode == KeyEvent.VK_CONTROL + 1 )
        changeKeyModifiers( keyModifiers & ~Input.CTRL_MASK );
      if ( event.keyCode == KeyEvent.VK_ALT + 1 )
        changeKeyModifiers( keyModifiers & ~Input.ALT_MASK );
      // klavesa
      keyClient.keyRelease( event.keyCode );
    }
    else if ( event.id == KeyQueue.TYPE )
    {
      // znak se preskoci, pokud prisel behem zpracovani keyPress
      if ( ! skipNextChar )
        keyClient.keyType( event.charCode );
    }
  }

  /**
   * Must be called with awtLock held. Only the change from empty to non-empty schedules keyProc;
   * while the list is non-empty a pass is already pending, because doProcessKeyQueue reschedules
   * itself until the list is empty.
   */
  private void postKeyEvent( int id, int keyCode, char charCode )
  {
    KeyQueue event = new KeyQueue();
    event.id = id;
    event.keyCode = keyCode;
    event.charCode = charCode;
    // postnu to
    if ( keyListLast == null )
    {
      keyListFirst = event;
      keyListLast = event;
      keyProc.run(); // zaridim zpracovani az bude dalsi prvek
    }
    else
    {
      keyListLast.next = event;
      keyListLast = event;
    }
  }

  private void processJavaKeyEvent( KeyEvent event )
  {
    synchronized ( awtLock )
    {
      if ( awtState == AWT_FINISHED )
        return;
      // F10 with no modifiers is consumed so AWT does not act on it, but it is still queued for
      // the key client below.
      if ( event.getModifiers() == 0 && event.getKeyCode() == KeyEvent.VK_F10 )
      {
        event.consume();
      }
      // polozky
      if ( event.getID() == KeyEvent.KEY_PRESSED )
        postKeyEvent( KeyQueue.PRESS, 1 + event.getKeyCode(), '\0' );
      else if ( event.getID() == KeyEvent.KEY_RELEASED )
        postKeyEvent( KeyQueue.RELEASE, 1 + event.getKeyCode(), '\0' );
      else if ( event.getID() == KeyEvent.KEY_TYPED )
        postKeyEvent( KeyQueue.TYPE, 0, event.getKeyChar() );
    }
  }

  /************************************************************************/
  /* mouse komplement */
  /************************************************************************/

  private MouseClient mouseClient;

  private void mouseLogin( Component child, MouseLoginMsg m )
  {
    mouseClient = m.getClient();
    m.setServer(this);
  }

  public void mouseLogout( MouseClient client )
  {
    // A logout from a client other than the current one is ignored.
    if ( client != mouseClient )
      return;
    mouseClient = null;
  }

  /**
   * 1<<4 equals InputEvent.BUTTON1_MASK (16) and 1<<2 equals InputEvent.BUTTON3_MASK (4). Input.MOUSE_RIGHT
   * here is therefore AWT's third button. A press with neither bit leaves mouseButton 0, and no
   * press is reported.
   */
  private static final int JAVA_BUTTON1_MASK = 1 << 4;
  private static final int JAVA_BUTTON2_MASK = 1 << 2;

  /**
   * mouseOver tracks whether the pointer is over the canvas, mousePressLevel counts presses not
   * yet released, mouseButton is the button of the current press or 0, and mouseClickButton and
   * mouseClickCount outlive the release for clicks and the wheel.
   */
  private boolean mouseOver;
  private int mousePressLevel;
  private int mouseClickButton;
  private int mouseClickCount;
  private int mouseButton;

  /**
   * While a press is held, enter and exit are not reported; an exit that happened during the press
   * is reported on the final release.
   */
  private void processJavaMouseEvent( MouseEvent event )
  {
    Point point = new Point( event.getX(), event.getY() );
    // mouse enter
    if ( event.getID() == MouseEvent.MOUSE_ENTERED )
    {
      if ( mouseOver )
        return;
      mouseOver = true;
      if ( mousePressLevel == 0 )
        mouseClient.mouseEnter( point );
    }
    // mouse exit
    else if ( event.getID() == MouseEvent.MOUSE_EXITED )
    {
      if ( ! mouseOver )
        return;
      mouseOver = false;
      if ( mousePressLevel == 0 )
        mouseClient.mouseExit();
    }
    // mouse move
    else if ( event.getID() == MouseEvent.MOUSE_MOVED )
    {
      // A plain move while presses are still counted ends the press: a release is reported if a
      // button was recorded, all press and click state is reset and the pointer is taken to be
      // over the canvas.
      if ( mousePressLevel != 0 ) // mouse click/click&drag
      {
        if ( mouseButton != 0 )
          mouseClient.mouseRelease();
        mouseOver = true;
        mouseButton = 0;
        mousePressLevel = 0;
        mouseClickButton = 0;
        mouseClickCount = 0;
      }
      if ( ! mouseOver )
      {
        mouseOver = true;
        mouseClient.mouseEnter( point );
      }
      else
        mouseClient.mouseMove( point );
    }
    // mouse click
    else if ( event.getID() == MouseEvent.MOUSE_CLICKED )
    {
      if ( mousePressLevel != 0 ) // uz klikani probiha
      {
        return;
      }
      if ( mouseClickButton == 0 ) // klik bez predesleho press
      {
        return;
      }
      if ( ! mouseOver )
      {
        return;
      }
      // An AWT click count of 1 restarts counting, so AWT counts 1, 2, 3 reach the client as 1, 2,
      // 3; a press with another button also resets the count.
      if ( event.getClickCount() == 1 )
        mouseClickCount = 0;
      mouseClickCount++;
      mouseClient.mouseClick( mouseClickButton, mouseClickCount );
    }
    // mouse drag
    else if ( event.getID() == MouseEvent.MOUSE_DRAGGED )
    {
      if ( mouseButton == 0 ) // zadne tlacitko neni stisknute
        return;
      mouseClient.mouseDrag( point, mouseOver );
    }
    // mouse press
    else if ( event.getID() == MouseEvent.MOUSE_PRESSED )
    {
      if ( ! mouseOver )
      {
        return;
      }
      // Only the first of overlapping presses picks the button; e.g. left then right gives level
      // 2, the right press is not reported, and only the release that brings the level back to 0
      // reports mouseRelease.
      mousePressLevel++;
      if ( mousePressLevel > 1 )
      {
        return;
      }
      int mm = event.getModifiers();
      if ( ( mm & JAVA_BUTTON1_MASK ) != 0 )
        mouseButton = Input.MOUSE_LEFT;
      else if ( ( mm & JAVA_BUTTON2_MASK ) != 0 )
        mouseButton = Input.MOUSE_RIGHT;
      if ( mouseClickButton != mouseButton )
      {
        mouseClickButton = mouseButton;
        mouseClickCount = 0;
      }

      if ( mouseButton == 0 )
      {
        return;
      }
      mouseClient.mousePress( mouseButton );
    }
    // mouse release
    else if ( event.getID() == MouseEvent.MOUSE_RELEASED )
    {
      if ( mousePressLevel == 0 ) // uz je uvolneno
        return;
      mousePressLevel--;
      if ( mousePressLevel > 0 )
        return;
      if ( mouseButton != 0 )
        mouseClient.mouseRelease();
      mouseButton = 0; // uz se nic nedeje
      if ( ! mouseOver ) // odesel jsem jinam
        mouseClient.mouseExit();
    }
    else if ( event.getID() == MouseEvent.MOUSE_WHEEL )
    {
      // Wheel turns are forwarded only when no button is held, an earlier press has set
      // mouseClickButton and the pointer is over the canvas.
      if ( mousePressLevel != 0 ) // uz se neco klika, nebudu mu pichat kolecko
        return;
      if ( mouseClickButton == 0 ) // neklikal jsem
        return;
      if ( ! mouseOver ) // odesel jsem jinam - nebudu mu pichat kolecko
        return;
      MouseWheelEvent wheel = (MouseWheelEvent)event;
      mouseClient.mouseWheel( wheel.getWheelRotation() );
    }
  }

  private void processAWTEvent( AWTEvent e )
  {
    if ( e instanceof ComponentEvent )
    {
      if ( e instanceof MouseEvent )
        processJavaMouseEvent( (MouseEvent)e );
      else if ( e instanceof KeyEvent )
        processJavaKeyEvent( (KeyEvent)e );
      else if ( e instanceof FocusEvent )
        processJavaFocusEvent( (FocusEvent)e );
      else
        processJavaComponentEvent( (ComponentEvent)e );
    }
  }

  /**
   * Unlike postAWTEvent, this neither checks AWT_FINISHED nor records the item, so the caller does
   * not wait and dispose cannot remove it.
   */
  public void postAWTEventWithoutWaiting(  AWTEvent e )
  {
    synchronized ( awtLock )
    {
      Runnable proc = new ProcessAWTEventProc( e );
      getProcQueue().postProc( proc );
    }
  }

  /**
   * Runs on the AWT thread and blocks it until the queued ProcessAWTEventProc has run or been
   * removed by dispose, keeping AWT events and queue work in step. Afterwards the state returns to
   * AWT_WAITING unless dispose set AWT_FINISHED in the meantime.
   */
  private void postAWTEvent( AWTEvent e )
  {
    synchronized ( awtLock )
    {
      if ( awtState == AWT_FINISHED )
        return;
      // 1. post process to queue
      Runnable proc = new ProcessAWTEventProc( e );
      awtItem = getProcQueue().postProc( proc );
      awtState = AWT_EXECUTING;
    }
    // 2. wait for process
    awtItem.waitForExecution();
    // 3. I get back control when processing is finished or removed
    synchronized ( awtLock )
    {
      awtItem = null;
      if ( awtState == AWT_EXECUTING )
        awtState = AWT_WAITING;
    }
  }

  private class ProcessAWTEventProc implements Runnable
  {
    private AWTEvent event;
    public ProcessAWTEventProc( AWTEvent event )
    {
      this.event = event;
    }
    public void run() { processAWTEvent( event ); }
  }

  private class JavaComponent extends Canvas
  {
    public JavaComponent()
    {
      enableEvents( AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK
       | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
       | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK );
    }

    /**
     * Key events are queued without blocking the AWT thread while all others block it in
     * postAWTEvent; super.processEvent then still passes every event to registered listeners.
     */
    protected void processEvent( AWTEvent e )
    {
      // klavesy jdou rovnou do klavesove fronty, ostatni se cekaji
      if ( e instanceof KeyEvent )
        processJavaKeyEvent( (KeyEvent)e );
      else
        postAWTEvent( e );
      super.processEvent( e );
    }

    /**
     * paint draws through a two-buffer strategy, which needs the peer.
     */
    public void addNotify()
    {
      super.addNotify();
      createBufferStrategy( 2 );
    }

    /**
     * Reports the layout client's preferred size, as last stored in prefSize, to AWT.
     */
    public java.awt.Dimension getPreferredSize()
    {
      Dimension pref = getPrefSize();
      return new java.awt.Dimension( pref.getW(), pref.getH() );
    }

    /**
     * Canvas.update clears the background before painting; calling paint directly skips that
     * clear.
     */
    public void update( java.awt.Graphics g )
    {
      paint( g );
    }

    /**
     * Drawing happens on the queue thread: a child of a ScreenGraphics over the back buffer,
     * clipped to the AWT clip, is posted as a PaintProc, and the AWT thread waits for it to finish
     * before disposing both graphics and showing the buffer.
     */
    public void paint( java.awt.Graphics javaG )
    {
      java.awt.Graphics bufG = getBufferStrategy().getDrawGraphics();
      bufG.setClip( javaG.getClip() );
      Graphics g;
      Graphics og;
      synchronized ( awtLock )
      {
        if ( awtState == AWT_FINISHED )
        {
          bufG.dispose();
          return;
        }
        g = new ScreenGraphics( bufG, false );
        og = g.create();
        Runnable proc = new PaintProc( og );
        awtItem = getProcQueue().postProc( proc );
        awtState = AWT_EXECUTING;
      }
      awtItem.waitForFinish();
      og.dispose();
      g.dispose();
      getBufferStrategy().show();
      synchronized ( awtLock )
      {
        awtItem = null;
        if ( awtState == AWT_EXECUTING )
          awtState = AWT_WAITING;
      }
    }

    /**
     * Lets the canvas take keyboard focus.
     */
    public boolean isFocusTraversable()
    {
      return true;
    }
  }

}
