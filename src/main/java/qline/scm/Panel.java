/*
 * Builds a stack without a layout layer: a MousePanel on top of a GraphPanel over an inner
 * container. add, remove and move go to the container, while the protected geometry accessors read
 * and write through the graph panel, so subclasses lay out children themselves.
 */
package qline.scm;

/**
 * Panel s vnutornym Containerom.
 */
public class Panel extends Conductor {

    ////////////////////////////////////////////////////////////////////////
    // constructor -> Conductor stack with Container 




    private Container container = new Container();
    private GraphPanel graphPanel;
    private MousePanel mousePanel;




    /**
     * Postavi Conductor zasobnik:
<pre>
  <b>Panel</b> --&gt; <b>MousePanel</b> --&gt; GraphPanel --&gt; (child)     
  Panel &lt;-- <b>MousePanel</b> &lt;-- GraphPanel &lt;-- (child)     
  Panel    
</pre>
     */
    public Panel() {
        // The graph panel both wraps and takes the container as child. The mouse panel then sits
        // over it and becomes the top of the stack.
        graphPanel = new GraphPanel(container);
        graphPanel.setChild(container);
        mousePanel = new MousePanel(graphPanel);
        mousePanel.setChild(graphPanel);
        setConductorBody(mousePanel);
    }






    ////////////////////////////////////////////////////////////////////////
    // child operations -> container 




    public void add(Component child) {
        container.add(child);
    }

    public void remove(Component child) {
        container.remove(child);
    }








    ////////////////////////////////////////////////////////////////////////
    // access to graph child 




    protected int getChildCount() {
        // Counts and indexes come from the graph layer, not directly from the container that add
        // and remove change.
        return graphPanel.getChildCount();
    }

    protected Component getChild(int index) {
        return graphPanel.getChild(index);
    }

    protected int getChildIndex(Component child) {
        return graphPanel.getChildIndex(child);
    }

    protected Component getChildAt(Point point) {
        return graphPanel.getChildAt(point);
    }

    protected Point getLocation(Component child) {
        return graphPanel.getLocation(child);

    }

    protected void setLocation(Component child, Point location) {
        // Position, size, visibility and bounds changes go to the graph panel, which notifies the
        // mouse panel through its layout-change proc.
        graphPanel.setLocation(child, location);
    }

    protected Dimension getSize(Component child) {
        return graphPanel.getSize(child);
    }

    protected void setSize(Component child, Dimension size) {
        graphPanel.setSize(child, size);
    }

    protected boolean isVisible(Component child) {
        return graphPanel.isVisible(child);
    }

    protected void setVisible(Component child, boolean visible) {
        graphPanel.setVisible(child, visible);
    }

    protected Rectangle getBounds(Component child) {
        return graphPanel.getBounds(child);
    }

    protected void setBounds(Component child, Rectangle newB) {
        graphPanel.setBounds(child, newB);
    }

    protected void move(int src, int dst) {
        // Reorders children inside the container by index.
        container.move(src, dst);
    }
}
