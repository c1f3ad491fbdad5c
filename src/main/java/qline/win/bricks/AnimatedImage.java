/*
 * Cycles through numbered image frames on a timer while the component is attached to a root.
 * Attaching resets to frame zero and posts animate to the application's proc queue. Each animate
 * call requests a repaint, marks that the next paint should advance, and posts itself again after
 * the delay until the component loses its root.
 */
package qline.win.bricks;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.scm.Canvas;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Image;

/**
 * Panel that paints an animated image
 */
public class AnimatedImage extends Canvas
{

   MethodProc animateProc = new MethodProc( this, "animate" );

   Image[] frames;

   boolean cleanRepaint;

   int maxphases;

   int currentPhase;

   int delay;

   public AnimatedImage( String imageBaseName, int phases, int delay )
   {
      maxphases = phases;
      this.delay = delay;
      // The base name is split at its last dot, so "spin.gif" with 3 phases loads spin0.gif,
      // spin1.gif and spin2.gif. A name without a dot gives lastIndexOf -1, and substring then
      // throws.
      String prefix = imageBaseName.substring( 0, imageBaseName
         .lastIndexOf( '.' ) );
      String extension = imageBaseName.substring( imageBaseName
         .lastIndexOf( '.' ) );
      frames = new Image[phases];

      for( int i = 0; i < phases; i++ )
      {
         String name = prefix + i + extension;
         frames[i] = Application.app.getImage( name );
      }
      // The preferred size is taken from the first frame, so phases must be at least one.
      setPrefSize( new Dimension( frames[0].getWidth( null ), frames[0]
         .getHeight( null ) ) );
   }

   protected void doRootSet()
   {
      super.doRootSet();
      currentPhase = 0;
      Application.app.getProcQueue().postProc( animateProc, delay );
   }

   public void animate()
   {
      if( !hasRoot() )
         return;
      needPaint();
      cleanRepaint = true;
      Application.app.getProcQueue().postProc( animateProc, delay );
   }

   public void paint( Graphics g )
   {
      // Only the first paint after animate advances the phase; other repaints redraw the current
      // frame, and the index wraps to 0 after the last frame.
      if( cleanRepaint )
         currentPhase++;
      if( currentPhase >= maxphases )
         currentPhase = 0;
      cleanRepaint = false;
      g.drawImage( frames[currentPhase], 0, 0 );
   }

}
