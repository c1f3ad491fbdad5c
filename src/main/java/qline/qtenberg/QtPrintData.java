/*
 * Flattens a printout into one cursor over its fragments. Each section listed in the printout's
 * kids adds one entry per fragment of its print area, with the section's page kept as that entry's
 * background and a flag that is 1 only for the section's first fragment. An element whose type is
 * not 1 becomes one entry on the fill machine's blank page. Callers read the entry at curPos
 * through getFragment, getBackground and isFromNewPage, and move it with moveNext or goTo.
 */
package qline.qtenberg;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;

public class QtPrintData {

	/**
	 * backgroundPages, newPage and fragments are parallel arrays indexed by curPos, and the init
	 * methods always append to all three together.
	 */
	private Array		backgroundPages;
	private Array		newPage;
	private Array 		fragments;
	private int 		curPos=0;

	private QtEngine engine;
	private QtFillMachine fm;

	public 	QtPrintData(QtElement printout,QtEngine engine,QtFillMachine fm){
		newPage=new Array();
		backgroundPages=new Array();
		fragments=new Array();
		this.engine=engine;
		this.fm=fm;

		if(printout.getType()==1)
			initPrintout(printout);
		else
			initSingleElement(printout);
	}

	public void initSingleElement(QtElement e){
		newPage.add(1);
		backgroundPages.add(fm.getBlankPage());
		fragments.add(e);
		fm.log("printout Initalized as single element: "+ fragments.getSize()+" fragments ok");
	}
	public void initPrintout(QtElement e){
		ReadOnlyArray sections=e.getParamArray(QtConst.PARAM_KIDS);
		for(int i=0;i<sections.getSize();i++){
			QtElement page=(QtElement)sections.get(i);
			QtElement printArea=(QtElement)page.getParamValue(QtConst.PARAM_PRINT_AREA);
			ReadOnlyArray frags=printArea.getParamArray(QtConst.PARAM_KIDS);

			for(int j=0;j<frags.getSize();j++){
				QtElement fragment=(QtElement)frags.get(j);
				
				// Example: a section with three fragments adds flags 1, 0, 0, so only its first
				// fragment starts a new page.
				if(j==0)
					newPage.add(1);
				else
					newPage.add(0);

				
				backgroundPages.add((Object)page);
				fragments.add((Object)fragment);
			}
		}
		fm.log("printout Initalized: "+ fragments.getSize()+" fragments ok");
	}

	
	public QtElement getFragment(){
		// Past the last entry this returns null instead of reading out of range.
		if(curPos>=fragments.getSize())return null;
		return (QtElement)fragments.get(curPos);
	}
	public QtElement getBackground(){
		if(curPos>=backgroundPages.getSize())return null;
		return (QtElement)backgroundPages.get(curPos);
	}
	public boolean isFromNewPage(){
		if(newPage.getInt(curPos)==1)return true;
		return false;
	}

	
	//zwraca true, jesli jest kolejny fragment
	public boolean moveNext(){
		// Advances first, then reports whether the new position still holds a fragment, so after
		// the last one it returns false and getFragment returns null.
		curPos++;
		if(curPos<fragments.getSize())return true;
		return false;
	}
	public boolean isLast(){
		if(curPos>=fragments.getSize())return true;
		return false;
	}
	public void goTo(QtElement fragment){
		int pos=fragments.find(fragment);
		curPos=pos;
	}
	
}
