/*
 * Backs the buttons of one OR group in the filter window. Adding an AND line appends a line to the
 * group and has the window build its controls at that index. Removing the group drops it from the
 * formula and the grid, then re-rows the rest.
 */
package qline.filtersarranger.filter;

import qline.config.TabDefinitionBlock;
import qline.win.layout.GridPanel;

public class SimpleFilterOrAction {
	private GridPanel grid;
	private GridPanel orPanel;
	private SimpleFilterOrGroup sfog;
	private TabDefinitionBlock tabdef;
	private SimpleFilterFormula sff;
	private SimpleFilterWindow sfw;
	public SimpleFilterOrAction(GridPanel orPanel,SimpleFilterOrGroup sfog,TabDefinitionBlock tabdef,SimpleFilterFormula sff,GridPanel grid,SimpleFilterWindow sfw){
		this.orPanel=orPanel;
		this.grid=grid;
		this.sfog=sfog;
		this.tabdef=tabdef;
		this.sff=sff;
		this.sfw=sfw;
	}
	public void doAddAndLine(){
		int pos=sfog.addSimpleFilterLine();
		sfw.doAddSFAndLine(orPanel,sfog,tabdef,pos);
	}
	public void doRemoveOrGroup(){
		if (sff.getOrCount()==1) return;	//Ostatniej grupy OR nie usuwamy.
		sff.removeOrGroup(sfog);
		sfog.removeFromGrid(grid);
		// Each remaining group is placed on the row equal to its new index, so after group 1 of 3
		// is removed, the former group 2 moves to row 1.
		for(int i=0;i<sff.getOrCount();i++)
			{
			SimpleFilterOrGroup tmp=sff.getOrGroup(i);
			tmp.updateConstraints(grid,i);
			}
	}
}
