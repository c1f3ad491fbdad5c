/*
 * A framed multi-line text editor built around a DescStringEditBody, which holds the text and the
 * cursor. The body and a vertical scroll bar are both built with the same scrollValue, and a
 * header label shows the title plus either the share of maxStringLen already used or the cursor
 * position. buildComponent assembles the layout from the simpleMode, growingMode and no3DMode
 * flags, and setSimple rebuilds it. While attached to a root, changeProc listens to the param and
 * to both cursor coordinates and rewrites the header text. Color, font, cursor and input setters
 * mostly forward to the body.
 */
package qline.win.bricks;

import qline.basics.Basic;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Value;
import qline.browser.GrowListener;
import qline.scm.BasicFocusConductorPanel;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.graph_conductors.GroupPanel;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.ScrollBar;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class DescStringEdit extends BasicFocusConductorPanel implements FieldControl {
	private ScrollBar bar; 
	protected DescStringEditBody body; 
	private SerialPanel serial; 
	private SerialPanel header;
	protected Param param;
	/**
	 * Passed to both the scroll bar and the body at construction.
	 */
	private Value scrollValue;	
	
	private Label headerLabel;
	private Param labelParam;
	private String title; 
	/**
	 * -1 switches the header from a fill percentage to cursor coordinates; any other value must
	 * not be 0, because doParamChange divides by it.
	 */
	private int maxStringLen ;
	private int prefWidth; 
	private int prefHeight ;
	
	/**
	 * buildComponent reads these flags only while building, so setNo3D takes effect only if
	 * setSimple later rebuilds the component.
	 */
	private boolean simpleMode = false;
	protected boolean growingMode = false;
	protected boolean no3DMode = false;
	
	public DescStringEdit ( Param param, int maxStringLen, int prefWidth, int prefHeight) {
		this ( param, "", maxStringLen, prefWidth, prefHeight) ; 
	}
	
	public DescStringEdit ( Param param, String title, int maxStringLen, int prefWidth, int prefHeight) {
		super(false) ;  
		this.title = title; 
		this.param = param;  
		this.maxStringLen = maxStringLen; 
		this.prefWidth = prefWidth;
		this.prefHeight = prefHeight;
		buildComponent();	
	}
  
	
	/**
	 * Each call creates a new scrollValue, bar and body; the new body gets the same param, but
	 * settings applied to an earlier body are not carried over.
	 */
	private void buildComponent() {
		scrollValue = new Value() ; 
		bar = new ScrollBar ( scrollValue,  ScrollBar.VERT ) ; 
		body = new DescStringEditBody( scrollValue , param, maxStringLen, prefWidth, prefHeight) ;
		// growingMode can only be true here during a rebuild from setSimple after setGrowing.
		if (growingMode) body.setGrowing();
		
		header = new SerialPanel( SerialPanel.VERT ) ;
		labelParam = new Param ( title ) ; 
		headerLabel = new Label ( labelParam ) ; 
		header.add ( headerLabel, SerialPanel.RESIZABLE ) ; 
		
		serial = new SerialPanel( SerialPanel.VERT ) ;
		if (!no3DMode) serial.add(new Panel3d(body, Graph3d.LOWERED_TOOLBAR), SerialPanel.RESIZABLE) ;
		else serial.add(body, SerialPanel.RESIZABLE) ;
		if (!simpleMode) serial.add(bar) ; 
		
		SerialPanel main = new SerialPanel( SerialPanel.HORIZ ) ; 
		if (!simpleMode) main.add ( header ) ; 
		
		main.add ( serial, SerialPanel.RESIZABLE   ); 
		if (!simpleMode )
		   setChild( new GroupPanel( (Component) main, (Param) null) );
	  else
		   setChild(main);   
	}
	
	public void doParamChange() {
		// For example, maxStringLen 200 and a 50-character text give 50*100/200 = 25, so the label
		// reads title + "   (25%)"; integer division truncates.
		String procStr = "" ; 
		String posStr = "" ;
		if ( maxStringLen != -1 ) {
			String s = param.getString("") ; 
			int proc = s.length()*100 / maxStringLen ;
			procStr = "(" + proc + "%)";
		}
		else {
			// The cursor coordinates are shown plus one, so a cursor X of 4 appears as 5.
			String posx = Basic.makeFullZeroNumber(body.getCursorX().getInt(0)+1L, 6) ; 
			String posy = Basic.makeFullZeroNumber(body.getCursorY().getInt(0)+1L, 6) ;
			posStr = "X:" + posx+ " Y:" + posy ;
		}
		labelParam.set( title + "   " + posStr + procStr) ; 
	} 
	
	/**
	 * The three listeners added here are removed in doRootRemove and must stay paired with them;
	 * the immediate run fills the header before any change arrives.
	 */
	public void doRootSet() {         
		super.doRootSet() ;  
		param.addChangeProc(changeProc) ; 
		body.getCursorX().addChangeProc(changeProc) ; 
		body.getCursorY().addChangeProc(changeProc) ; 
		changeProc.run()  ; 
	}
	
	
	public void doRootRemove() {
		param.removeChangeProc(changeProc) ; 
		body.getCursorX().removeChangeProc(changeProc) ; 
		body.getCursorY().removeChangeProc(changeProc) ; 
		super.doRootRemove() ;  
	}
	
	/**
	 * Instance initializers run before the constructor body; doParamChange is named here by a
	 * string, so renaming it needs this string changed too.
	 */
	private Runnable changeProc = new MethodProc(this, "doParamChange") ; 
	
	public void keyFocusGain(int modifiers) {
		super.keyFocusGain(modifiers) ;  
	}
	
	/**
	 * Resets the header label to the default control colors whenever focus leaves.
	 */
	public void keyFocusLost() {
		super.keyFocusLost() ;  
		headerLabel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		headerLabel.setTextColor(Win.CONTROL_TEXT_COLOR);
	}
	
	/**
	 * In simple mode a read-only body is also removed from focus traversal, and becomes
	 * traversable again when editable.
	 */
	public void setReadOnly(boolean state) {
		body.setReadOnly(state) ;
		if (simpleMode) {
			body.setIsFocusTraversable(!state);
		}
	}

	public Color getBackgroundColor() {
		return body.getBackgroundColor() ; 
	}
	public void setBackgroundColor(Color color) {
		body.setBackgroundColor(color) ; 
	}

	public Color getTextColor() {
		return body.getTextColor() ; 
	}	
	public void setTextColor(Color color) {
		body.setTextColor(color) ; 
	}

	public void setFont(Font font) {
		body.setFont(font) ; 
	}
	public void setCapital(boolean state) {
		body.setCapital(state) ; 
	}	
	public void setFCapital(boolean state) {
		body.setFCapital(state) ; 
	}

	/**
	 * Does nothing; no panel color is applied.
	 */
	public void setPanelColor(Color c) {
	}
	
	public int getCursorAbsPos() {
		return body.getCursorAbsPos() ; 
	}	
	public void setCursorAtAbsPos(int newPos) {
		body.setCursorAtAbsPos(newPos) ; 
	}
	
	public void setNoEnters(boolean state) {
		body.setNoEnters(state) ; 
	}
	
	/**
	 * Detaches the current child and rebuilds without header, scroll bar or frame, then disables
	 * line breaks in the new body.
	 */
	public void setSimple() {
		simpleMode = true;
		removeChild();
		buildComponent();
		body.setNoEnters(true);
	}
	
	public Rectangle getAbsoluteRectangle() {
		return body.getAbsoluteRectangle() ; 
	}
	
	
	/**
	 * Sets the flag so a later rebuild also grows, and applies growing to the current body.
	 */
	public void setGrowing() {
		growingMode = true;
		body.setGrowing();
	}

	public boolean isGrowing() {
		return growingMode;
	}
	
	public void setNo3D() {
		no3DMode = true ; 
	}

	
	public void setMinHeight(int minHeight) {
		body.setMinHeight(minHeight);
	}
	
	public void setGrowListener(GrowListener growListener) {
		body.setGrowListener(growListener);
	}
	
	public void keyType(char keyChar) {
		body.keyType(keyChar) ; 
	}
	
	public void setShortCutLabel(String label) {
		headerLabel.setShortCutLabel(label);
	}
	
	public Param getParam() {
		return param;
	}
}
