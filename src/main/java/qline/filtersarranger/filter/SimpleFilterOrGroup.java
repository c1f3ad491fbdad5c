package qline.filtersarranger.filter;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.HashSet;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.Component;
import qline.scm.Rectangle;
import qline.win.layout.GridPanel;

/**
 * One OR group is an ordered list of SimpleFilterLine conditions joined by AND, plus the
 * components that show the group in the window grid.
 */
public class SimpleFilterOrGroup {
	private Array andLines;
	private Component buttonAddComp;
	private Component buttonRemoveComp;
	private Component orGroupComp;
	public SimpleFilterLine getSimpleFilterLine(int i)
	{
	return (SimpleFilterLine)andLines.get(i);
	}
	/**
	 * Returns the index of the new line, which callers use as its row position.
	 */
	public int addSimpleFilterLine(){
		return andLines.add(new SimpleFilterLine());
	}
	public int addSimpleFilterLine(String fieldId,int operType,Object value,int rightType,String label,int show)
	{
		return andLines.add(new SimpleFilterLine(fieldId,operType,value,rightType,label,show));
	}
	public void removeSimpleFilterLine(SimpleFilterLine sfl){
		andLines.remove(sfl);
	}
	public int getLineCount(){
		return andLines.getSize();
	}
	public void setButtonAddComp(Component comp){
		buttonAddComp=comp;
	}
	public void setButtonRemoveComp(Component comp){
		buttonRemoveComp=comp;
	}
	public void setOrGroupComp(Component comp){
		orGroupComp=comp;
	}
	/**
	 * Puts the group in row pos, with the panel in column 0, the + button in column 1 and the
	 * remove button in column 2. Components that were never set are skipped, such as the buttons
	 * when OR groups are disabled.
	 */
	public void updateConstraints(GridPanel grid,int pos){
		if (orGroupComp!=null) grid.setConstraints(orGroupComp,new Rectangle(0,pos,1,1));
		if (buttonAddComp!=null) grid.setConstraints(buttonAddComp,new Rectangle(1,pos,1,1));
		if (buttonRemoveComp!=null) grid.setConstraints(buttonRemoveComp,new Rectangle(2,pos,1,1));
	}
	public void removeFromGrid(GridPanel grid){
		if (orGroupComp!=null) grid.remove(orGroupComp);
		if (buttonAddComp!=null) grid.remove(buttonAddComp);
		if (buttonRemoveComp!=null) grid.remove(buttonRemoveComp);
	}

	/**
	 *
	 * Sprawdza, czy rekord spełnia wszystkie warunki linii tej grupy OR.
	 *
	 * @param r
	 * @param tfMan
	 * @param tableName - nazwa tabeli, z której pochodzi sprawdzany rekord.
	 * @return - jest prawdą, gdy rekord spełnia wszystkie warunki linii tej grupy.
	 */
	public boolean isFiltered(FinalRecord r, TabFieldsManager tfMan,String tableName){
		// Checking stops at the first line that fails. A group with no lines passes every record.
		boolean andOk=true;
		for(int i=0;(andOk)&&(i<getLineCount());i++)
		{
			andOk=getSimpleFilterLine(i).isFiltered(r,tfMan,tableName);
		}
		return andOk;
	}

	/**
	 *
	 * Zbiera nazwy pól używanych w liniach tej grupy.
	 *
	 * @param fields
	 */
	public void getUsedFields(HashSet fields)
	{
		for(int i=0;i<getLineCount();i++)
		{
			SimpleFilterLine sfl=getSimpleFilterLine(i);
			sfl.getUsedFields(fields);
		}
	}

	/**
	 *
	 * Zwraca rekord zawierajacy wszystkie pola uzywane w tej grupie.
	 *
	 * @return
	 */
	public ReadOnlyRecord getAllFields()
	{
		// Values are left null, so the record only carries the field ids of the group's lines.
		Record rec=new Record();
		for(int i=0;i<getLineCount();i++)
			{
				String s=getSimpleFilterLine(i).getFieldId();
				rec.put(s,null);
			}
		return rec;
	}
//-----------------------------------------------------------------
	public SimpleFilterOrGroup(){
		andLines=new Array();

	}

}
