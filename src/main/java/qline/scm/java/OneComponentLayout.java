package qline.scm.java;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * AWT layout for a container with one component (see Frame): the component fills the whole
 * area inside the insets. The preferred and minimum sizes are those of the component plus the
 * insets.
 */
public class OneComponentLayout implements LayoutManager
{
  public void addLayoutComponent( String name, Component comp )
  {
  }

  public void removeLayoutComponent( Component comp )
  {
  }

  public Dimension preferredLayoutSize( Container parent )
  {
    Insets in = parent.getInsets();
    int w = in.left + in.right;
    int h = in.top + in.bottom;
    if ( parent.getComponentCount() > 0 )
    {
      Dimension d = parent.getComponent( 0 ).getPreferredSize();
      w += d.width;
      h += d.height;
    }
    return new Dimension( w, h );
  }

  public Dimension minimumLayoutSize( Container parent )
  {
    Insets in = parent.getInsets();
    int w = in.left + in.right;
    int h = in.top + in.bottom;
    if ( parent.getComponentCount() > 0 )
    {
      Dimension d = parent.getComponent( 0 ).getMinimumSize();
      w += d.width;
      h += d.height;
    }
    return new Dimension( w, h );
  }

  public void layoutContainer( Container parent )
  {
    if ( parent.getComponentCount() == 0 )
      return;
    Insets in = parent.getInsets();
    parent.getComponent( 0 ).setBounds( in.left, in.top,
     parent.getWidth() - in.left - in.right, parent.getHeight() - in.top - in.bottom );
  }

}
