/*
 * A window that draws a tree of QtTreeElement nodes inside a scroll panel, with expand and
 * collapse icons, connector lines and one clickable button per node. Each node is an
 * ElementAndChildren whose conductor swaps between a collapsed panel and an expanded panel.
 * Expanding creates one ElementAndChildren per child, recursively, and passes down a depth array
 * recording, for each ancestor level, whether that level ended its branch. A click writes the
 * node's value into the shared clicked Param, and clicked2 holds the highlighted node so the
 * highlight can move.
 */
package qline.qtenberg;

import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.win.Win;
import qline.win.bricks.QImage;
import qline.win.bricks.TouchButton;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;

public class QtTreeWindow extends Window{
	private Param root;
	private Param clicked;
	private Param clicked2;
	/**
	 * When false, the root's own row is hidden and the root is expanded at once, so its children
	 * show at top level.
	 */
	boolean showRoot;
	/**
	 * When true, every newly built node starts collapsed.
	 */
	boolean startzwiniety;

	public QtTreeWindow(Param rootelement, Param clickedtreeelement, boolean showRoot, boolean zwiniete){
		super("Tree");
		
		this.showRoot=showRoot;
		this.startzwiniety=zwiniete;
		hideTitle(); //ukrywa pasek tytułu
		clicked = clickedtreeelement;  

		clicked2 = new Param();

		root = rootelement;
		ScrollPanel sc = new ScrollPanel(3);
		// The root gets an empty depth and counts as the end of its branch.
		ElementAndChildren rut= new ElementAndChildren((QtTreeElement)root.get(), new Array(), true, true); 
		sc.setChild(rut.getCond());
		if (!showRoot) rut.rozwin();
		frame.setChild(sc);
	}
	
	public class ElementAndChildren{
		private BasicConductor cond;
		private boolean isRoot; // czy jestem główny
		private QtTreeElement te; // własny TreeElement
		/**
		 * One Boolean per ancestor level: true means that level was the last in its branch, so a
		 * blank 16x16 cell is drawn instead of a vertical line.
		 */
		private Array depth;
		private boolean jestZwiniety;
		private TouchButton tb;
		private boolean endofbranch;
 		Action rozwiniecie = new Action(new MethodProc(this, "rozwin"), true, "");
		Action skasowanie = new Action(new MethodProc(this, "zwin"), true, "");
		Action click;
				
		public ElementAndChildren(QtTreeElement e, Array depth, boolean endOfBranch, boolean isRoot){

			this.depth = depth;
			this.jestZwiniety=false;
			this.isRoot = isRoot;
			this.endofbranch = endOfBranch;
			this.te = e;
			click = new Action(new MethodProc(this, "click"), true, e.getName());
			cond=new BasicConductor();
			if (startzwiniety) cond.setChild(getZwiniety());
			else cond.setChild(getRozwiniety());
			// Lets the element ask for a redraw; _refresh rebuilds whichever state the node is in.
			e.setRefreshMethod(new MethodProc(this, "_refresh"));
		}
		
		
		public void _refresh(){

			cond.removeChild();
				if (jestZwiniety) cond.setChild(getZwiniety());
				else cond.setChild(getRozwiniety());
		}
		
		
		public SerialPanel getZwiniety(){
		
			SerialPanel zwiniety = new SerialPanel(SerialPanel.HORIZ);
			// The same canvas is reused on every rebuild, so it is detached from its earlier panel
			// before it is added again.
			if ((te.getCanvas()!=null)&&(te.getCanvas().hasParent())) te.getCanvas().removeParent();
			SerialPanel u;
			u= new SerialPanel(SerialPanel.VERT);
			addDepthLines(u, depth);
			// Nodes with children get the plus icon that expands them; leaves get an end or
			// connector image, depending on whether they are last in their branch.
			if ((te.getChildren()!=null)&&(te.getChildren().getSize()!=0))
					u.add(new QImage("pic/tree/plus.gif", rozwiniecie));
			else 
					if (endofbranch) u.add(new QImage("pic/tree/end.gif"));
					else  u.add(new QImage("pic/tree/connect.gif"));		
			
			if (te.isFolder())   u.add(new QImage("pic/tree/dir.gif", rozwiniecie));
			if (te.getCanvas()!=null) u.add(te.getCanvas());
			
			// A new button is created on each build, so tb always refers to the most recently
			// built one.
			tb=new TouchButton(click);
			tb.setRightClickProc(new MethodProc(te, "rightClick"));
				u.add(tb);
			zwiniety.add(u);
			jestZwiniety=true;
			return zwiniety;
			
		}
		public SerialPanel getRozwiniety(){
		
			SerialPanel rozwiniety = new SerialPanel(SerialPanel.HORIZ);
			if ((te.getCanvas()!=null)&&(te.getCanvas().hasParent())) te.getCanvas().removeParent();
			// The root's row is skipped when showRoot is false, but its children are always
			// listed.
			if (showRoot||(!isRoot)){
				SerialPanel h;

				h= new SerialPanel(SerialPanel.VERT);
 				addDepthLines(h, depth);
				if ((te.getChildren()!=null)&&(te.getChildren().getSize()!=0))
						h.add(new QImage("pic/tree/minus.gif", skasowanie));
					else
						if (endofbranch) h.add(new QImage("pic/tree/end.gif"));
						else  h.add(new QImage("pic/tree/connect.gif"));
					if (te.isFolder())   h.add(new QImage("pic/tree/dir2.gif", skasowanie));
				
				if (te.getCanvas()!=null)
				{	h.add(te.getCanvas());}
				tb=new TouchButton(click);
				tb.setRightClickProc(new MethodProc(te, "rightClick"));
				h.add(tb);
			
				rozwiniety.add(h);
			}
			
			for (int i=0; (te.getChildren()!=null)&&(i<te.getChildren().getSize());i++){
				Array ndepth=new Array(depth);
				// Each child inherits this node's depth plus its own endofbranch flag. A root with
				// depth [] that ends its branch gives children [true], so their rows start with
				// one blank cell.
				if (!endofbranch) {
					ndepth.add(new Boolean(false));
				}
				else{
					ndepth.add(new Boolean(true));
				}

				QtTreeElement t=(QtTreeElement)te.getChildren().get(i);
				// wrzucenie kolejnego elementu z dzieci
				rozwiniety.add(new ElementAndChildren(t, ndepth, i==te.getChildren().getSize()-1, false).getCond());
				
			}
			jestZwiniety=false;
			
			return rozwiniety;
		}
		
		private void addDepthLines(SerialPanel v, Array depth){
			for (int i=0; i<depth.getSize();i++){
				if (((Boolean)depth.get(i)).equals(Boolean.TRUE)){
					 PrefSizePanel p=new PrefSizePanel();
					 p.defineWidth(16);
					 p.defineHeight(16);
					 p.setChild(new SerialPanel(SerialPanel.HORIZ));
					  v.add(p);}
				else v.add(new QImage("pic/tree/vert.gif"));
			}
		}

		public BasicConductor getCond(){
				return cond;
		}
			
		public void rozwin(){
			cond.removeChild();
				cond.setChild(getRozwiniety());
		}
		public void zwin(){
				cond.removeChild();
				cond.setChild(getZwiniety());
		}
		/**
		 * The highlight moves only when clicked.get() afterwards returns the same object o. The
		 * previous node is then unselected and this node recorded in clicked2.
		 */
		public void click(){
			Object o=te.getValue();
			clicked.set(o);
			if (clicked.get()==o) {
					ElementAndChildren old=(ElementAndChildren)clicked2.get();
					if (old!=null) old.unselect();
					clicked2.set(this);
					select();
			}
		}
		
		/**
		 * Acts on tb, the button from this node's latest build.
		 */
		public void select(){
			tb.setColor(Win.MARK_TEXT_COLOR);
			tb.select();
		}
		
		public void unselect(){
			tb.setColor(Win.WINDOW_TEXT_COLOR);
			tb.unselect();
		}
		
	}
}
