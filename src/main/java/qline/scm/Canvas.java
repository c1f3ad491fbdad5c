/*
 * Turns a component into a leaf that can draw, size itself, and handle keys and the mouse, by
 * wiring four helper clients to overridable protected hooks. Attaching a root logs each client
 * into this component, and removing it logs them out in reverse order. Each inner client lets its
 * base class update state first and only then calls the Canvas hook, so a hook that reads getSize,
 * hasKeyFocus or getMousePoint sees the new values. Subclasses override the empty do*, key* and
 * mouse* methods rather than the clients.
 */
package qline.scm;

public class Canvas extends Component{

    protected void doRootSet(){
	super.doRootSet();
	myGraphClient.graphLogin(this);
	myKeyFocusClient.keyLogin(this);
	myKeyFocusClient.focusLogin(this);
	myLayoutClient.layoutLogin(this);
	myMouseClient.mouseLogin(this);
    }

    protected void doRootRemove(){
	// Logout runs in the reverse order of login in doRootSet, so the graph client, logged in
	// first, goes out last.
	super.doRootRemove();
	myMouseClient.mouseLogout();
	myLayoutClient.layoutLogout();
	myKeyFocusClient.focusLogout();
	myKeyFocusClient.keyLogout();
	myGraphClient.graphLogout();
    }

    protected void doResize(){	
    }

    //----------- GRAPH ----------------

    private MyGraphClient myGraphClient=new MyGraphClient();

    private GraphClient graphClient;

    protected Dimension getSize(){
	return myGraphClient.getSize();
    }

    protected Rectangle getBounds(){
	return myGraphClient.getBounds();
    }

    protected Point getAbsolutePosition(){
	return myGraphClient.getAbsolutePosition();
    }

    protected Rectangle getAbsoluteRectangle(){
	// Built from the absolute position and the current size, for example position (10,20) with
	// size 100x50.
	return new Rectangle(getAbsolutePosition(),getSize());
    }

    protected void needPaint(){
	myGraphClient.needPaint();
    }

    protected void needPaint(Rectangle rect){
	myGraphClient.needPaint(rect);
    }
    

    protected void paint(Graphics g){
	// Draws nothing while graphClient is null.
	if(graphClient==null)
	    return;
	graphClient.paint(g);
    }



    private class MyGraphClient extends BasicGraphClient{

	public void setSize(Dimension d){
	    super.setSize(d);
	    Canvas.this.doResize();
	}

	public void paint(Graphics g){
	    super.paint(g);
	    Canvas.this.paint(g);
	}
	
    }

    //-------------- LAYOUT -----------

    private MyLayoutClient myLayoutClient=new MyLayoutClient();

    private class MyLayoutClient extends BasicLayoutClient{

	public void countPrefSize(){
	    // Each layout hook runs after the base client has done its own work in countPrefSize or
	    // countLayout.
	    super.countPrefSize();
	    Canvas.this.doCountPrefSize();
	}

	public void countLayout(){
	    super.countLayout();
	    Canvas.this.doCountLayout();
	}
	
    }

    
    protected final void setPrefSize(Dimension newSize){
	myLayoutClient.setPrefSize(newSize);
    }
    
    protected final Dimension getPrefSize(){
	return myLayoutClient.getPrefSize();
    }

    protected void doCountLayout(){
    }
    
    protected void doCountPrefSize(){
    }
    
    protected final void needPrefSize(){
	myLayoutClient.needPrefSize();
    }

    protected final void needLayout(){
	myLayoutClient.needLayout();
    }


    //-------------KEYBOARD-------------

    protected MyKeyFocusClient myKeyFocusClient=new MyKeyFocusClient();
    
    public class MyKeyFocusClient extends BasicKeyFocusClient{

	public void keyPress(int keyCode){
	    super.keyPress(keyCode);
	    Canvas.this.keyPress(keyCode);
	}

	public void keyRelease(int keyCode){
	    super.keyRelease(keyCode);
	    Canvas.this.keyRelease(keyCode);
	}

	public void keyType(char keyChar){
	    super.keyType(keyChar);
	    Canvas.this.keyType(keyChar);
	}

	/**
	 * Gaining and losing focus share one hook, so the hook checks hasKeyFocus to learn which one
	 * happened.
	 */
	public void keyFocusGain(int modifiers){
	    super.keyFocusGain(modifiers);
	    Canvas.this.doKeyFocusChange();
	}

	public void keyFocusLost(){
	    super.keyFocusLost();
	    Canvas.this.doKeyFocusChange();
	}

	public void keyModifiersChange(int modifiers){
	    super.keyModifiersChange(modifiers);
	    Canvas.this.doKeyModifiersChange();
	}
    }



    protected void keyPress(int keyCode){
    }

    protected void keyRelease(int keyCode){
    }

    protected void keyType(char key){
    }



    protected void doKeyModifiersChange(){
    }
    
    protected void doKeyFocusChange(){
    }


    protected final int getKeyModifiers(){
	return myKeyFocusClient.getKeyModifiers();
    }

    public final boolean hasKeyFocus(){
	return myKeyFocusClient.hasKeyFocus();
    }

    public final void needKeyFocus(){
	myKeyFocusClient.needKeyFocus();
    }

    
    public final boolean isFocusTraversable(){
	return myKeyFocusClient.isFocusTraversable();
    }

    protected final void setFocusTraversable(boolean traversable){
	myKeyFocusClient.setFocusTraversable(traversable);
    }
    
    public final void traversFocusForward(){
	myKeyFocusClient.traversFocusForward();
    }

    public final void traversFocusBackward(){
	myKeyFocusClient.traversFocusBackward();
    }



    //--------------- MOUSE -------

    private MyMouseClient myMouseClient=new MyMouseClient();

    private class MyMouseClient extends BasicMouseClient{

	public void mouseEnter(Point point){
	    super.mouseEnter(point);
	    Canvas.this.doMouseOverChange();
	}

	public void mouseExit(){
	    super.mouseExit();
	    Canvas.this.doMouseOverChange();
	}

	public void mouseMove(Point point){
	    super.mouseMove(point);
	    Canvas.this.doMouseMove();
	}
	
	/**
	 * Press and release share one hook; getMouseButton gives the subclass the current button
	 * state.
	 */
	public void mousePress(int button){
	    super.mousePress(button);
	    Canvas.this.doMouseButtonChange();
	}

	public void mouseRelease(){
	    super.mouseRelease();
	    Canvas.this.doMouseButtonChange();
	}
	
	public void mouseDrag(Point point,boolean over){
	    // Worked out before super.mouseDrag updates the over state. The XOR of the new flag and
	    // the old one is true only when the pointer crossed the edge: old true and new false gives
	    // true. So doMouseOverChange fires once for each crossing.
	    boolean o=over^isMouseOver();
	    super.mouseDrag(point,over);
	    if(o)
		Canvas.this.doMouseOverChange();
	    Canvas.this.doMouseDrag();
	}

	public void mouseClick(int button,int clickCount){
	    super.mouseClick(button,clickCount);
	    Canvas.this.mouseClick(button,clickCount);
	}

	public void mouseWheel(int units){
	    super.mouseWheel(units);
	    Canvas.this.mouseWheel(units);
	}

	public void setMouserPoint(Point p){
	    // Sets the point directly, outside the mouseMove path, so doMouseMove is not called.
	    mousePoint=p;
	}
    }

    protected void mouseClick(int button,int clickCount){
    }

    protected void mouseWheel(int units){
    }

    protected void doMouseOverChange(){
    }

    protected void doMouseButtonChange(){
    }
    
    protected void doMouseMove(){
    }

    protected void doMouseDrag(){
    }

    protected final Point getMousePoint(){
	return myMouseClient.getMousePoint();
    }

    protected final int getMouseButton(){
	return myMouseClient.getMouseButton();
    }

    public final boolean isMouseOver(){
	return myMouseClient.isMouseOver();
    }

    /**
     * Exposes the key focus client itself, while the other clients stay private.
     */
    public BasicKeyFocusClient getKeyFocusClient(){
	return myKeyFocusClient;

    }



}
