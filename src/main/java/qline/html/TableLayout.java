/*
 * Turns cell width needs into per-column widths. Each child says that columns from..to need a
 * given width. fillSStructure sorts the children by to, and for each group sharing a to it records
 * at boundary to the largest shortfall between a child's width and what the structure already
 * gives from..to. Example: children (0,1,50), (0,2,120) and (1,2,40) record 50 at 1 and 70 at 2,
 * so countLayout returns {0,50,70}.
 */
package qline.html;

import qline.basics.Array;
import qline.basics.Compare;

/**
 * Rozlozenie stlpcov tabulky
 */
public class TableLayout {
	private Array childs;
	private TableLayoutStruct sXStruct;
	
	/**
	 * Konštruktor
	 */
	public TableLayout(){
		this.childs=new Array();
	}
		
	// pridanie potomka
	public void add(int from,int to,int width) {
		childs.add(new ChildStruct(from, to, width));
	}
	
	// spocitaj sirky jednotlivych stlpcov
	public int []countLayout() {
		this.sXStruct=new TableLayoutStruct();
		fillSStructure(this.sXStruct);
		int[] result=new int[this.sXStruct.getColumnCount()];
		for(int i=0;i<this.sXStruct.getColumnCount();i++){
			result[i]=this.sXStruct.getWidth(i,i+1);
		}
		
		return result;
	}

	// vypln struktur sXStructure
	private void fillSStructure(TableLayoutStruct sStruct) {
		ChildComp cComp=new ChildComp();
		Array chldArr=new Array(childs);
		
		chldArr.sort(cComp);
		
		int maxColW=0;
		for(int i=0;i<this.childs.getSize();i++){
			ChildStruct child=(ChildStruct)chldArr.get(i);
			int prefW=sStruct.getWidth(child.from,child.to);
			int colW=child.width -prefW;
			// Shortfalls below zero are dropped, because maxColW starts at 0 after each recorded
			// boundary.
			maxColW=Math.max(colW, maxColW);
			boolean addtotree=true;
			if(i<childs.getSize()-1){
				ChildStruct child2=(ChildStruct)chldArr.get(i+1);
				
				if(child2.to==child.to)
				addtotree=false;
			}
			if(addtotree){
				sStruct.add(child.to,maxColW);
				maxColW=0;
			}
		}
	}
	
	/**
	 * Pomocná trieda pre bunky
	 */
	private class ChildStruct {
		int from;
		int to;
		int width;
		
		/**
		 * Konštruktor triedy
		 */
		public ChildStruct(int from,int to,int width) {
			this.from=from;
			this.to=to;
			this.width=width;
		}
	}
	
	/**
	 * Pomocná trieda
	 */
	private class ChildComp extends Compare {
		public ChildComp() {
		}
		
		public int compare(Object l, Object r){
			ChildStruct lc=(ChildStruct) l;
			ChildStruct rc=(ChildStruct) r;
			if(lc.to<rc.to) return -1;
			if(lc.to==rc.to) return 0;
			return 1;
		}
		
	}
	
}
