/*
 * Grid component for the multi-record browser. It is a preferred-size panel wrapping a horizontal
 * serial panel, into which the grid places its content. Its view size is the defined width and
 * height, and resize sets both. Its preferred size is computed by the grid's layout, so setGrid
 * must be called first. Repaint and size-request hooks do nothing.
 */
package qline.browser;

import qline.browser.properties.BrowserPropertiesManager;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Rectangle;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;

/**
 * PrefSize panel with layout panel within multirowed browser
 */
public class MultiRecordEditGridComponent extends PrefSizePanel implements GridComponent{
  protected Grid grid;
  /**
   * Created once and set as the only child in the constructor; getPanel returns this same panel.
   */
  protected LayoutPanel panel=new SerialPanel(SerialPanel.HORIZ);
  protected BrowserPropertiesManager propertiesManager;
  
  public MultiRecordEditGridComponent(){
    super();
    setChild(panel);
  }
  
  public LayoutPanel getPanel(){
    return panel;
  }
  
  public Component getComponent(){
    return this;
  }
  
    /**
     * Returns size of visible part of grid.
     * It should return preffered size unless it is resized.
     */
    public Dimension getViewSize(){
      // Built from the defined width and height, so it follows the last resize call rather than
      // the actual on-screen size.
      return new Dimension(getDefinedWidth( ),getDefinedHeight( ));
    }
    
    /**
     * Resizes gridcomponent
     */
    public void resize(Dimension d){
      defineWidth( d.getW( ) );
      defineHeight( d.getH( ) );
    }
    
    /**
     * Set a grid
     */
    public void setGrid(Grid aGrid){
      grid=aGrid;
      // Caches the grid's properties manager here; both fields stay null until this is called.
      propertiesManager=aGrid.getPropertiesManager();
    }

  /**
   * These grid callbacks are empty, so requests arriving through them cause no size or repaint
   * work here.
   */
  public void _needPrefSize(){
  }
  
  public void repaint(){
  }
  
  public void repaint(Rectangle r){
  }

    protected void doCountPrefSize(){
      // Delegates entirely to the grid layout and skips the superclass computation; grid must have
      // been set through setGrid.
      grid.getGridLayout().doCountPrefSize();
    }
    
    public void setBackGroundColor( Color c )
    {
    }

}
