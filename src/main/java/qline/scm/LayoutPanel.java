/*
 * Builds a stack of four layers (the layout body on top, then a mouse panel, a graph panel and an
 * inner container at the bottom) and forwards most work to that stack. Children are added to and
 * removed from the container. Geometry, constraints, preferred sizes and layout requests go to the
 * layout body. After its own pref-size, layout and size-for-size work, the body calls back into
 * this panel's hooks, so subclasses extend layout by overriding those hooks. The background colour
 * can be set directly or bound to a Param whose change proc re-applies the colour.
 */
package qline.scm;

import qline.basics.MethodProc;
import qline.basics.Param;

/**
 * Panel, ktory layoutuje svoje children.
 * Operacie preposiela do LayoutPanelBody.
 */
public class LayoutPanel extends Conductor {

    ////////////////////////////////////////////////////////////////////////
    // constructor -> Conductor stack, LayoutPanelBody, Container 




    private Container container;
    private GraphPanel graphPanel;
    private MousePanel mousePanel;
    private LayoutPanelBody layoutPanelBody;




    /**
     * Postavi Conductor zasobnik s LayoutPanelBody a vnutornym Containerom:
<pre>
  <b>LayoutPanel</b> --&gt; LayoutPanelBody --&gt; MousePanel --&gt; GraphPanel --&gt; (container)     
</pre>
     */
    public LayoutPanel() {
        // The layers are linked bottom-up with setChild. The layout body is given graphPanel in
        // its constructor even though its child is mousePanel, so it reaches the graph layer
        // directly.
        container = new Container();
        graphPanel = new GraphPanel(container);
        graphPanel.setChild(container);
        mousePanel = new MousePanel(graphPanel);
        mousePanel.setChild(graphPanel);
        layoutPanelBody = new LayoutPanelBody(graphPanel);
        layoutPanelBody.setChild(mousePanel);
        // Runs last, after every layer below has been linked, and installs the layout body as the
        // top of this conductor's stack.
        setConductorBody(layoutPanelBody);
    }








    /**
     * Vnutorny layout, ktory vola spat do LayoutPanel.
     */
    private class LayoutPanelBody extends BasicLayoutPanel {

        /**
         * The base computation runs first and the outer hook runs after it, so an override sees
         * the base results. Here the hook is empty, so by default only the base work happens.
         */
        @Override
        public void doCountPrefSize() {
            super.doCountPrefSize();
            LayoutPanel.this.doCountPrefSize();
        }

        /**
         * Same order as for pref size: base layout first, then the outer doCountLayout hook.
         */
        @Override
        public void doCountLayout() {
            super.doCountLayout();
            LayoutPanel.this.doCountLayout();
        }

        public LayoutPanelBody(GraphPanel graphPanel) {
            super(graphPanel);
        }

        @Override
        public Dimension getPrefSizeForSize(Dimension size) {
            // The base call's return value is not used. The result always comes from the outer
            // getPrefSizeForSize, which by default returns its argument, so 200x100 in gives
            // 200x100 out.
            super.getPrefSizeForSize(size);
            return LayoutPanel.this.getPrefSizeForSize(size);
        }
    }





    /**
     * Children are stored in the inner container at the bottom of the stack, while the query
     * methods below ask the layout body instead.
     */
    public void add(Component child) {
        container.add(child);
    }








    /**
     * The child is added before its constraints are set, so it is already in the container when
     * setConstraints runs.
     */
    public void add(Component child, Object constraints) {
        add(child);
        setConstraints(child, constraints);
    }

    /**
     * Same as the two-argument add, but the constraints are registered through setPixelConstraints
     * instead.
     */
    public void addOnPixelsPos(Component child, Object constraints) {
        add(child);
        setPixelConstraints(child, constraints);
    }

    public Object getPixelsWanted(Component c) {
        return layoutPanelBody.getPixelsWanted(c);
    }

    public void remove(Component child) {
        container.remove(child);
    }

    public Object getConstraints(Component child) {
        return layoutPanelBody.getConstraints(child);
    }

    public void setConstraints(Component child, Object constraints) {
        layoutPanelBody.setConstraints(child, constraints);
    }

    public void setPixelConstraints(Component child, Object constraints) {
        layoutPanelBody.setPixelConstraints(child, constraints);
    }

    public int getChildCount() {
        return layoutPanelBody.getChildCount();
    }

    public Component getChild(int index) {
        return layoutPanelBody.getChild(index);
    }

    public int getChildIndex(Component child) {
        return layoutPanelBody.getChildIndex(child);
    }

    public Component getChildAt(Point point) {
        return layoutPanelBody.getChildAt(point);
    }

    public Point getLocation(Component child) {
        return layoutPanelBody.getLocation(child);
    }

    public void setLocation(Component child, Point location) {
        layoutPanelBody.setLocation(child, location);
    }

    public Dimension getSize(Component child) {
        return layoutPanelBody.getSize(child);
    }

    public void setSize(Component child, Dimension size) {
        layoutPanelBody.setSize(child, size);
    }

    public boolean isVisible(Component child) {
        return layoutPanelBody.isVisible(child);
    }

    public void setVisible(Component child, boolean visible) {
        layoutPanelBody.setVisible(child, visible);
    }

    protected Rectangle getBounds(Component child) {
        return layoutPanelBody.getBounds(child);
    }

    protected void setBounds(Component child, Rectangle newB) {
        layoutPanelBody.setBounds(child, newB);
    }








    // forward vsetky

    protected void moveChild(int src, int dst) {
        layoutPanelBody.moveChild(src, dst);
    }

    protected void setPrefSize(Dimension newPrefSize) {
        layoutPanelBody.setPrefSize(newPrefSize);
    }

    protected Dimension getPrefSize() {
        return layoutPanelBody.getPrefSize();
    }

    protected void needPrefSize() {
        layoutPanelBody.needPrefSize();
    }

    protected void needLayout() {
        layoutPanelBody.needLayout();
    }

    protected Dimension getPrefSize(Component child) {
        return layoutPanelBody.getPrefSize(child);
    }

    protected Dimension getPrefSizeForSize(Component child, Dimension size) {
        return layoutPanelBody.getPrefSizeForSize(child, size);
    }

    /**
     * Identity by default. Overrides of this method decide what the body's getPrefSizeForSize
     * returns.
     */
    protected Dimension getPrefSizeForSize(Dimension size) {
        return size;
    }

    protected Dimension getSize() {
        return layoutPanelBody.getSize();
    }








    ///////////////////////////////////////////////////////////////////////////////
    // <code>Color</code> param/class


    public void setBackgroundColor(Color color) {
        layoutPanelBody.setBackgroundColor(color);
    }

    /**
     * The change proc is detached from the old param before the new one is stored, and the colour
     * is then applied once at once. Passing null only unbinds: _doColorChange then does nothing
     * and the current colour stays.
     */
    public void setBackgroundColor(Param p) {
        if (colorParam != null) {
            colorParam.removeChangeProc(colorChangeProc);
        }
        colorParam = p;
        if (colorParam != null) {
            colorParam.addChangeProc(colorChangeProc);
        }
        _doColorChange();
    }

    public Color getBackgroundColor() {
        return layoutPanelBody.getBackgroundColor();
    }

    /**
     * Re-attaches the change proc when a root is set, after the superclass handling. doRootRemove
     * detaches it after the superclass teardown.
     */
    @Override
    protected void doRootSet() {
        super.doRootSet();
        if (colorParam != null) {
            colorParam.addChangeProc(colorChangeProc);
        }
    }

    @Override
    protected void doRootRemove() {
        super.doRootRemove();
        if (colorParam != null) {
            colorParam.removeChangeProc(colorChangeProc);
        }
    }

    protected Param colorParam = null;
    /**
     * The proc names _doColorChange by a string, so that method name and this string must stay in
     * step.
     */
    protected Runnable colorChangeProc = new MethodProc(this, "_doColorChange");








    /**
     * The colour is applied only when both the param and its value are non-null. A null value
     * leaves the previous colour, and a non-null value must be a Color for the cast to succeed.
     */
    public void _doColorChange() {
        if (colorParam != null)
            if (colorParam.get() != null)
                setBackgroundColor((Color) colorParam.get());
    }

    /**
     * Empty hooks called by LayoutPanelBody after its base computation. Subclasses put their own
     * pref-size and layout work here.
     */
    protected void doCountPrefSize() {
    }

    protected void doCountLayout() {
    }


    /**
     * The absolute rectangle comes from the graph layer, not from the layout body.
     */
    public Rectangle getAbsoluteRectangle() { return graphPanel.getAbsoluteRectangle(); }
}
