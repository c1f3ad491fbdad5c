/*
 * Lays out a grid of copies of one template label inside this element. loadContainerKids reads the
 * grid settings from the record, falling back to defaults, and registers _dataChange on each
 * setting and on the container size. _dataChange checks bounds and clamps at most one value per
 * call, then returns; further checks are left to the _dataChange registered on the parameter it
 * set. Once every check passes, setGood rebuilds the child labels, and paint draws each child in
 * its own sub-graphics. saveContainerKids writes the settings and the template back.
 */
package qline.qdraw.elements;

import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qdraw.Qdraw;
import qline.qdraw.editors.AutomaticArrangerWindow;
import qline.qwindows.engine.Window;
import qline.scm.Graphics;

public class AutoLabelsPlacementElement extends DesktopElement{
	
    /**
     * Record field names used by loadContainerKids and saveContainerKids.
     */
    public static String FIELD_LABELS_COUNT_X = "labelsCountX";
    public static String FIELD_LABELS_COUNT_Y = "labelsCountY";
    
    public static String FIELD_LABELS_SPACING_X = "labelsSpacingX";
    public static String FIELD_LABELS_SPACING_Y = "labelsSpacingY";
        
    public static String FIELD_LABELS_FROM_LEFT = "FirstFromLeft";
    public static String FIELD_LABELS_FROM_TOP = "FirstFromTop";
    
    public static String FIELD_LABEL = "Label";
	
	//Nazwa dla edytora
	private static String elementName = "AutoEtykiety";
		
	//styl elementu
	private static int style = 8492;
	
	/**
	 * Grid settings: counts are integers, spacings and margins are doubles in the same units as
	 * width and height.
	 */
	public Param countX;
	public Param countY;
	public Param spacingX;
	public Param spacingY;
	public Param fromLeft;
	public Param fromTop;
	/**
	 * Mirror the template label's size so _dataChange can clamp the size before pushing it into
	 * the template.
	 */
	public Param labelWidth;
	public Param labelHeight;
	
	/**
	 * Boolean true while the grid is built from valid settings, false after setNoGood.
	 */
	public Param good;
	
	/**
	 * Template whose record is copied into every grid cell by setGood and saved under FIELD_LABEL.
	 */
	private LabelElement label;
	
	protected int getDefaultResizeMethod() {return 2;}
	
	public AutoLabelsPlacementElement(ReadOnlyRecord r){
		super(r,style,elementName);
	}
	
    public void paint(Graphics g1){
    	super.paint(g1);
    	
    	for (int i = 0; i < elements.getArray().getSize(); i++){
    		LabelElement el = (LabelElement)elements.getArray().get(i);
    		// Children store x and y as fractions of this element's size, so ratio times size
    		// times fraction gives the pixel origin; the +1 keeps int truncation from cutting off
    		// the last row or column.
    		double ratio = scaleRatio.getDouble();
    		el.scaleRatio.set(ratio);
			Graphics g = g1.create((int)(ratio * width.getDouble() * el.x.getDouble()),
					(int)(ratio * height.getDouble() * el.y.getDouble()),
					(int)(ratio * el.width.getDouble())+1,
					(int)(ratio * el.height.getDouble())+1);						
			el.paint(g);
			// Each sub-graphics is released right after its child is painted.
			g.dispose();
		}
	}
	
	protected void loadContainerKids(ReadOnlyRecord r){
		
		// Starts false; the _dataChange call at the end of this method sets the real state.
		good = new Param(new Boolean(false));
		
		// Defaults of 3 columns and 7 rows apply only when the record lacks the field.
		countX = new Param(new Integer(3));
		if (r.getFields().find(FIELD_LABELS_COUNT_X)!=-1)
			countX.set(r.get(FIELD_LABELS_COUNT_X));
		countX.addChangeProc(new MethodProc(this,"_dataChange"));
		
		countY = new Param(new Integer(7));
		if (r.getFields().find(FIELD_LABELS_COUNT_Y)!=-1)
			countY.set(r.get(FIELD_LABELS_COUNT_Y));
		countY.addChangeProc(new MethodProc(this,"_dataChange"));
		
		spacingX = new Param(new Double(60));
		if (r.getFields().find(FIELD_LABELS_SPACING_X)!=-1)
			spacingX.set(r.get(FIELD_LABELS_SPACING_X));
		spacingX.addChangeProc(new MethodProc(this,"_dataChange"));
		
		spacingY = new Param(new Double(40));
		if (r.getFields().find(FIELD_LABELS_SPACING_Y)!=-1)
			spacingY.set(r.get(FIELD_LABELS_SPACING_Y));
		spacingY.addChangeProc(new MethodProc(this,"_dataChange"));
		
		fromLeft = new Param(new Double(10));
		if (r.getFields().find(FIELD_LABELS_FROM_LEFT)!=-1)
			fromLeft.set(r.get(FIELD_LABELS_FROM_LEFT));
		fromLeft.addChangeProc(new MethodProc(this,"_dataChange"));
		
		fromTop = new Param(new Double(5));
		if (r.getFields().find(FIELD_LABELS_FROM_TOP)!=-1)
			fromTop.set(r.get(FIELD_LABELS_FROM_TOP));
		fromTop.addChangeProc(new MethodProc(this,"_dataChange"));
		
		// Default template is 60 by 40, replaced by the stored label when the record has one.
		label = (LabelElement)Qdraw.createElement("Etykieta",0.0,0.0,60.0,40.0);

		if (r.getFields().find(FIELD_LABEL)!=-1)
			label = new LabelElement(r.getRecord(FIELD_LABEL));
		
		// Size copied into separate params so _dataChange can validate it before it reaches the
		// template.
		labelWidth = new Param(new Double(label.width.getDouble()));
		labelHeight = new Param(new Double(label.height.getDouble()));
		
        // Edits made directly on the template flow into labelWidth and labelHeight, whose own
        // change procs then revalidate.
        label.width.addChangeProc(new MethodProc(this,"_labelWidthChange"));
        label.height.addChangeProc(new MethodProc(this,"_labelHeightChange"));
        
        labelWidth.addChangeProc(new MethodProc(this,"_dataChange"));
        labelHeight.addChangeProc(new MethodProc(this,"_dataChange"));
        
        // Resizing the container also revalidates and may clamp margins, spacings or counts.
        width.addChangeProc(new MethodProc(this,"_dataChange"));
        height.addChangeProc(new MethodProc(this,"_dataChange"));
			
		// Initial pass either builds the grid or leaves it empty.
		_dataChange();
	}
	
	/**
	 * Label size is not saved separately; on load it is restored from the width and height inside
	 * the saved template record.
	 */
	protected void saveContainerKids(Record r){
		r.put(FIELD_LABELS_COUNT_X,countX.getInt());
		r.put(FIELD_LABELS_COUNT_Y,countY.getInt());
		r.put(FIELD_LABELS_SPACING_X,spacingX.getDouble());
		r.put(FIELD_LABELS_SPACING_Y,spacingY.getDouble());
		r.put(FIELD_LABELS_FROM_LEFT,fromLeft.getDouble());
		r.put(FIELD_LABELS_FROM_TOP,fromTop.getDouble());
		
		r.put(FIELD_LABEL,label.toRecord());
	}
	
	public void _labelWidthChange(){
		labelWidth.set(label.width.getDouble());
	}
	
	public void _labelHeightChange(){
		labelHeight.set(label.height.getDouble());
	}
	
	public LabelElement getLabelElement(){
		return label;
	}
	
	/**
	 * Any dimension below 10 or any non-positive count empties the grid. Otherwise the checks run
	 * in a fixed order: label size within the container, margins so the first label fits, spacing
	 * at least the label size, then counts no larger than what fits.
	 */
	public void _dataChange(){
		
		/***** all sorts of boundary conditions *****/
		
		if (width.getDouble(0) < 10 ||
			height.getDouble(0) < 10 ||
			spacingX.getDouble(0) < 10 ||
			spacingY.getDouble(0) < 10 ||
			labelWidth.getDouble(0) < 10 ||
			labelHeight.getDouble(0) < 10 ||
			countX.getInt(0) <= 0 ||			
			countY.getInt(0) <= 0
		) {
			setNoGood();
			return;
		}
		
		// Template size is updated before the clamps, so it follows labelWidth even when a later
		// check returns early.
		label.width.set(labelWidth.getDouble());
		label.height.set(labelHeight.getDouble());
		
		// Example: width 50 and labelWidth 60 sets labelWidth to 50 and stops here.
		if (labelWidth.getDouble() > width.getDouble()) {
			labelWidth.set(width.get()); 
			return;
		}
		if (labelHeight.getDouble() > height.getDouble()) {
			labelHeight.set(height.get()); 
			return;
		}
		// Example: width 200, labelWidth 60 and fromLeft 150 gives fromLeft 140, so the first
		// label ends at the right edge.
		if (fromLeft.getDouble(0) > width.getDouble(0) - labelWidth.getDouble()) {
			fromLeft.set(width.getDouble(0) - labelWidth.getDouble()); 
			return;
		}
		if (fromTop.getDouble(0) > height.getDouble(0) - labelHeight.getDouble()) {
			fromTop.set(height.getDouble(0) - labelHeight.getDouble()); 
			return;
		}
		// Spacing below the label size would make neighbouring labels overlap.
		if (spacingX.getDouble(0) < labelWidth.getDouble(0)) {
			spacingX.set(labelWidth.getDouble(0)); 
			return;
		}
		if (spacingY.getDouble(0) < labelHeight.getDouble(0)) { 
			spacingY.set(labelHeight.getDouble(0));
			return;
		}
		
		// Number of labels that fit after the margin; the last one needs only its own size.
		// Example: width 200, fromLeft 10, labelWidth 60, spacingX 60 gives 130/60, which is 2, plus 1.
		int maxx = (int)((width.getDouble(0) - fromLeft.getDouble(0) - labelWidth.getDouble(0)) / spacingX.getDouble(1)) + 1;
		// Same rule for rows: height 300, fromTop 5, labelHeight 40 and spacingY 40 gives 255/40,
		// which is 6, plus 1, so 7.
		int maxy = (int)((height.getDouble(0) - fromTop.getDouble(0) - labelHeight.getDouble(0)) / spacingY.getDouble(1)) + 1;
		
		// A count that is too large is reduced to the maximum, and the rebuild waits for the next
		// pass.
		if (countX.getDouble(0) > maxx) {
			countX.set(maxx); 
			return;
		}
		if (countY.getDouble(0) > maxy) {
			countY.set(maxy);
			return;
		}
		
		// Final guard so that setGood never runs with a count that is not positive.
		if (countX.getDouble(0) <= 0 || countY.getDouble(0) <= 0) {
			setNoGood();
			return;
		}
			
		setGood();
	}
	
	/**
	 * Builds the children row by row, left to right, each a fresh LabelElement made from the
	 * template record. Example: fromLeft 10, spacingX 60, width 200 and column 2 give posx
	 * (10+120)/200 = 0.65.
	 */
	public void setGood(){
		
		Array a = new Array();
		for (int y = 0; y < countY.getInt(0); y++)
			for (int x = 0; x < countX.getInt(0); x++) {
					// pozycjonowanie jako ulamek szerokosci/wysokosci rodzica
					double posx = (fromLeft.getDouble() + x * spacingX.getDouble()) / width.getDouble();
					double posy = (fromTop.getDouble() + y * spacingY.getDouble()) / height.getDouble();				
					DesktopElement le = new LabelElement(label.toRecord());
					le.x.set(posx);
					le.y.set(posy);
					a.add(le);
			}

		// The whole array is replaced, so children from a previous layout disappear before the
		// redraw.
		elements.set(a);
		needPaint();
		good.set(new Boolean(true) );
	}
	
	/**
	 * Empties the grid and clears good; no repaint is requested here.
	 */
	public void setNoGood(){
		elements.set(new Array());
		good.set(Boolean.FALSE);
	}
	
    /**
     * Does nothing for this element; width and height changes reach _dataChange through the change
     * procs registered in loadContainerKids.
     */
    public void _sizeChange(){
    }
    
    /**
     * Editing opens the automatic arranger bound to this element.
     */
    public Window getEditWindow(){
    	return new AutomaticArrangerWindow(this);
    }
    

	public String getDescription() {
		return "";
	}
	
}
