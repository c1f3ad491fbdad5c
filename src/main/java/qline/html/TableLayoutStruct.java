/*
 * Keeps (column, running width total) pairs in one int array, starting with a sentinel pair
 * (MIN_VALUE, 0) and doubling the array when it is full. getWidth(colStop) binary searches for the
 * last pair whose column is below colStop, so columns must be added in non-decreasing order.
 * getWidth(a,b) is then the width added at columns a..b-1.
 */
package qline.html;

/**
 * Struktura stlpcov
 */
class TableLayoutStruct {
	private int[] tab;
	private int count;
	private int maxColumn=0;
	
	/** Konstruktor */
	public TableLayoutStruct(){
		this.tab=new int[1<<4];
		this.count=1;
		this.tab[0]=Integer.MIN_VALUE;
		this.tab[1]=0;
	}
	
	/**
	 * Spočitaj šířku
	 */
	public int getWidth(int colStart,int colStop){
		return getWidth(colStop)-getWidth(colStart);
	}

	/** 
	 * Přidaj sloupec
	 */
	public void add(int column,int width){
		if(column>maxColumn){
			maxColumn=column;
		}
		
		if(2*count==this.tab.length){
			int[] newTab=new int[this.tab.length*2];
			System.arraycopy(this.tab,0,newTab,0,this.tab.length);
			this.tab=newTab;
		}
		
		this.tab[count*2]=column;
		this.tab[count*2+1]=this.tab[count*2-1]+width;
		
		count++;
	}
	
	/**
	 * Vráť šířku
	 */
	public int getWidth(int colStop){
		int l=0, r=count-1;
		
		while (l<r){
			int c=(l+r+1)/2;
			if(tab[c*2]<colStop)
				l=c;
			else
				r=c-1;
		}
		
		return tab[l*2+1];
		
	}
	
	/**
	 * Vracia celou šířku
	 */
	public int getTotalWidth(){
		return this.tab[count*2-1];
	}

	/**
	 * Vracia počet stlpcov
	 */
	public int getColumnCount(){
		return this.maxColumn+1;
	}
}
