/*
 * Opens a closable 400 by 400 window holding a scrolled tree view. Its root is a debug node for
 * the given element, so the element's params, kids and father links can be browsed.
 */
package qline.qtenberg;

import qline.basics.Param;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;

/**
 * Window showing the element tree of qtenberg for debugging.
 */
public class QtDebuggerWindow extends ClosableWindow {

  public QtDebuggerWindow(QtElement e, QtEngine engine) {
    super("qTdebugger");
    
          PrefSizePanel psp = new PrefSizePanel();
      psp.defineHeight(400);
      psp.defineWidth(400);
      
      ScrollPanel sp = new ScrollPanel (3);
      
      // The root is labelled with the element's own name, and the engine is passed down so every
      // child node can look up param names.
      Param root = new Param (new QtDebugTreeElement(e.getName(), e, engine));
      Param clicked = new Param();
      sp.setChild(new Window3d (new QtTreeWindow(root, clicked, true, true)));
      
      psp.setChild(sp);
     
      frame.setChild(psp);
  setTitle("Qtenberg Debug Watch");

  }
  

}
