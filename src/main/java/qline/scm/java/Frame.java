/*
 * Wraps an AWT window that holds a single TopComponent canvas and mirrors the window geometry in a
 * Rectangle, bounds, which each setter compares before pushing it to AWT through boundJavaFrame.
 * Children are attached to and removed from the TopComponent, which relays them into the component
 * tree. Closing the window does not dispose it; instead closeProc is posted to the ProcQueue so
 * the close handler runs on the queue's thread. Focus and key events that arrive on the frame
 * itself move focus on to the canvas, so input reaches TopComponent.
 */
package qline.scm.java;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;

import qline.basics.Basic;
import qline.io.File;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Point;
import qline.scm.ProcQueue;
import qline.scm.Rectangle;
import qline.win.Win;

public class Frame
{
  private java.awt.Frame frame;
  private TopComponent top;
  private Runnable closeProc;
  private ProcQueue queue;

  private Rectangle bounds;
  /**
   * Holds the last requested visibility, so repeated setVisible calls with the same value do
   * nothing, the pack included.
   */
  private boolean visible = false;

  public Frame( ProcQueue queue )
  {
    bounds = Rectangle.ZERO;
    this.queue = queue;
    frame = new java.awt.Frame();
    frame.setLayout( new OneComponentLayout() );
    // Icon
    File f = new File( "pic/application_icon.gif" );
    if ( f.exists() )
    {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Image obrazek = toolkit.getImage( f.getPath() );
      // prepareImage returns true only once the image is fully loaded. The constructor polls every
      // 30 ms until then or until loading fails, so it blocks until the icon is ready or broken.
      while ( ! toolkit.prepareImage( obrazek, -1, -1, null )
        && ( toolkit.checkImage( obrazek, -1, -1, null ) & ( ImageObserver.ERROR | ImageObserver.ABORT ) ) == 0 )
        Basic.sleep( 30 );
      frame.setIconImage( obrazek );
    }
    // End of Icon
    boundJavaFrame();
    top = new TopComponent( queue );
    top.getJavaComp().setFocusTraversalKeysEnabled( false ); // focus traversal keys are delivered to the component
    frame.add( top.getJavaComp() );
    frame.addWindowListener( new Closing() );
    frame.addFocusListener( new Focusing() );
    frame.addKeyListener( new Keying() );
  }

  private void boundJavaFrame()
  {
    frame.setBounds( bounds.getX(), bounds.getY(), bounds.getW(), bounds.getH() );
  }

  public java.awt.Frame getJavaFrame()
  {
    return frame;
  }

  public boolean hasChild()
  {
    return top.hasChild();
  }

  public void setChild( Component child )
  {
    top.setChild( child );
  }

  public void removeChild()
  {
    top.removeChild();
  }

  public synchronized void setCloseProc( Runnable proc )
  {
    closeProc = proc;
  }

  public void setEnabled( boolean enabled )
  {
    frame.setEnabled( enabled );
  }

  public boolean isVisible() { return visible; }
  
  /**
   * Each change of visibility is followed by pack, which maximizes the window and reads its real
   * geometry back into bounds; boundJavaFrame then reapplies that geometry.
   */
  public void setVisible( boolean visible )
  {
    if ( this.visible == visible )
      return;
    this.visible = visible;
    frame.setVisible( visible );
    pack();
    boundJavaFrame();
  }

  public Rectangle getBounds()
  {
    return bounds;
  }

  public void setBounds( Rectangle bounds )
  {
    // Equal bounds return early, so setSize or setLocation with unchanged values make no AWT call.
    if ( this.bounds.equals( bounds ) )
      return;
    this.bounds = bounds;
    boundJavaFrame();
  }

  public Dimension getSize()
  {
    return getBounds().getSize();
  }

  public void setSize( Dimension newSize )
  {
    setBounds( new Rectangle( getLocation(), newSize ) );
  }

  public Point getLocation()
  {
    return getBounds().getLocation();
  }

  public void setLocation( Point loc )
  {
    setBounds( new Rectangle( loc, getSize() ) );
  }

  /**
   * Sizes the frame from the screen size with -30 and -50 passed to enlarge, then maximizes it;
   * bounds is assigned straight from the AWT frame afterwards, not through setBounds, so it holds
   * whatever geometry AWT reports after maximizing.
   */
  public void pack()
  {
    Dimension screenSize = Win.getScreenSize();
    setSize( screenSize.enlarge( -30, -50 ) );
    frame.setExtendedState( java.awt.Frame.MAXIMIZED_BOTH );
    bounds = new Rectangle(
     frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight() );
  }

  /**
   * Leaves equal margins on each side, e.g. a 1920x1080 screen and a 1890x1030 frame give x = 15
   * and y = 25; integer division drops an odd leftover pixel, and a frame larger than the screen
   * gets negative coordinates.
   */
  public void center()
  {
    Dimension screenSize = Win.getScreenSize();
    Dimension frameSize = getSize();
    int x = ( screenSize.getW() - frameSize.getW() ) / 2;
    int y = ( screenSize.getH() - frameSize.getH() ) / 2;
    setLocation( new Point( x, y ) );
  }

  public void setTitle( String title )
  {
    frame.setTitle( title );
  }

  public String getTitle() 
  {
    return frame.getTitle();
  }

  /**
   * Detaches the child before disposing the TopComponent, which makes it ignore later AWT events,
   * and only then hides and releases the AWT window.
   */
  public void dispose()
  {
    if ( hasChild() )
      removeChild();
    top.dispose();
    frame.setVisible( false );
    frame.dispose();
  }

  private class Closing extends WindowAdapter
  {
    /**
     * The close handler only runs when the queue executes the posted proc; an AWT frame stays open
     * on closing unless that handler closes it.
     */
    public void windowClosing( WindowEvent e )
    {
      queue.postProc( closeProc );
    }
  }

  private class Focusing extends FocusAdapter
  {
    /**
     * Passes focus from the window to the canvas, whose key events feed TopComponent.
     */
    public void focusGained( FocusEvent e ) 
    {
      super.focusGained( e );
      top.getJavaComp().requestFocus();
    }
  }

  private class Keying extends KeyAdapter
  {
    /**
     * A key pressed while the frame itself has focus only moves focus to the canvas; that
     * keystroke is not forwarded.
     */
    public void keyPressed( KeyEvent e )
    {
      super.keyPressed( e );
      top.getJavaComp().requestFocus();
    }
  }

}
