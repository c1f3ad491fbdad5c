package qline.win.graph_conductors;

import qline.basics.MethodProc;
import qline.basics.Value;
import qline.scm.Canvas;
import qline.scm.CoorSwaper;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;
import qline.scm.Input;

/**
 * Represents drag thing. 
 * You can use way uo up/down usually situated to the left ore right of the drag.
 * The drag itselft is only draged to wanted direction
 */
public class ScrollDrag extends Canvas{

	private ColorScheme3d color = Win.DEFAULT_COLOR_3D;
	private Value value;
	private Runnable valueChangeProc = new MethodProc(this, "doValueChange");
	private int dragLocY;
	private int dragHeight;
	private int startDragValue;
	
	private static final int NONE = 0;
	private static final int DRAGGING = 1;
	private static final int MAXIMUM = 2;
	
	private int state;
	private int dragy, dragh;
	private int style;
	
	//prohozene suradnice
	private CoorSwaper swap;
	
	/**
	 * Constructor
	 * @param value value of drag
	 * @param style orientation style
	 */
	public ScrollDrag(Value value, int style){
		this.value= value;
		this.style = style;
		
		// Only style ScrollBar.VERT keeps coordinates unswapped; any other style swaps them. All later
		// geometry works on the swapped axis.
		if (style == ScrollBar.VERT) {
			swap = CoorSwaper.NO_SWAP;
		}
		else {
			swap = CoorSwaper.SWAP;
		}
		
		// Computes dragy, dragh and the preferred size right away, so they are valid before the
		// first resize or paint.
		value.addParamChangeProc(valueChangeProc);
		doValueChange();
	}


	private void recount(){
		//nastavovani polohy a hloubky
		int h = swap.get(getSize()).getH();
		
		int va = value.getVisibleAmount();
		// For example, h=100 with visible 20 of total 200 gives dragh=10.
		dragh= h * va / value.getTotalAmount();
		// Keeps the thumb between 5 pixels and the full track length.
		if(dragh < 5) {
			dragh= 5;
		}
		if(dragh > h) {
			dragh= h;
		}
		
		int v = value.getValue();
		int dz = value.getAdjustableAmount() - 1;
		if(dz == 0) {
			dragy= 0;
		} else {
			//zaokrouhleni na nejblizsi
			dragy= ( ( (h - dragh) * v) + (dz / 2)) / dz;
		}
		
		//korekce pri max velikosti
		if(dragh >= h) {
			// MAXIMUM is set only when the thumb fills the track. A press is handled only in NONE,
			// so h - dragh is positive wherever it is used as a divisor.
			state= MAXIMUM;
		} else if(state == MAXIMUM) {
			state= NONE;
		}
	}


	/**
	 * Method executed when this panerl is resized
	 */
	protected void doResize(){
		super.doResize();
		recount();
		needPaint();
	}


	public void doValueChange(){
		//do prefsize dáš šířku pokud je to vertikální nebo výšku pokud má být horizontální
		//takže zvolíme požadované a zbytek dáme 0
		setPrefSize(swap.get(new Dimension(ScrollBar.DEF_SIZE, 0)));
		recount();
		needPaint();
	}


	public void doMouseButtonChange(){
		super.doMouseButtonChange();

		if(getMouseButton() != Input.MOUSE_LEFT && state == DRAGGING) {
			state = NONE;
		}
		
		if(getMouseButton() == Input.MOUSE_LEFT && state == NONE) {
			//zmacknuti
			
			int my = swap.get(getMousePoint()).getY();
			int h = swap.get(getSize()).getH();
			
			//startDraggingDrag
			if(getMouseButton() == Input.MOUSE_LEFT && my >= dragy && my < dragy + dragh) {
				dragLocY= my - dragy;
				state= DRAGGING;
				startDragValue= value.getValue();
			}
			
			// odskok
			if(getMouseButton() == Input.MOUSE_LEFT) {
				// The jump is scaled by thumb length. For example, dragh=10, adjustable 181 and
				// h=100 give 10*181/90 = 20.
				int delta= dragh * value.getAdjustableAmount() / (h - dragh);
				if(my < dragy) {
					value.setValue(value.getValue() - delta);
				}
				if(my > dragy + dragh) {
					value.setValue(value.getValue() + delta);
				}
			}
			needPaint();
		}
	}


	public void doMouseDrag(){
		super.doMouseDrag();
		
		//Posun draguje
		if(state == DRAGGING) {
			
			Point p = swap.get(getMousePoint());
			Dimension s = swap.get(getSize());

			//pokud je to šík mimo, tak se zruší tranzakce, tzn. value = puvodni hodnota
			if (p.getX() < -ScrollBar.ACCEPTABLE || p.getX() >= s.getW() + ScrollBar.ACCEPTABLE
					|| p.getY() < -ScrollBar.ACCEPTABLE || p.getY() >= s.getH() + ScrollBar.ACCEPTABLE) {
				value.setValue(startDragValue);
				return;
			}
			
			//lokacni hodnoceni
			int locY= p.getY();
			int height = s.getH();
			locY-= dragLocY;
			int adj= height - dragh + 1;
			if(locY < 0) {
				locY= 0;
			}
			if(locY >= adj) {
				locY= adj - 1;
			}
			int dz= adj - 1;
			// For example, height 100 and dragh 10 give dz 90. With adjustable 11 and locY 45, the
			// value is (450+45)/90 = 5.
			int newValue= (((value.getAdjustableAmount()- 1) * locY + (dz / 2)) / dz);
			
			value.setValue(newValue);
		}
	}


	/**
	 * Paint method
	 */
	public void paint(Graphics g){
		super.paint(g);
		
		Dimension s = swap.get(getSize());
		int w = s.getW();
		int h = s.getH();
		
		// The track extends one pixel past both ends of the component.
		Rectangle r = new Rectangle(0, -1, w, h + 2);
		Graph3d.draw3dButton(g, swap.get(r), Graph3d.LOWERED_TOOLBAR, color);
		if(value.getAdjustableAmount() > 1) {
			r = new Rectangle(0, dragy, w, dragh);
			Graph3d.draw3dButton(g, swap.get(r), Graph3d.RAISED_TOOLBAR, color);
		}
	}

}
