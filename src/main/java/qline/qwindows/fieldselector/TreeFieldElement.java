/*
 * Base for the field-selection tree nodes: it keeps the selection window that subclasses consult
 * for ordering, draws no canvas or folder icon of its own, and returns itself as its value.
 */
package qline.qwindows.fieldselector;

import qline.qwindows.STreeElement;
import qline.scm.Canvas;

public abstract class TreeFieldElement extends STreeElement
	{
	protected TreeFieldSelectionWindow selWin;
	
	public TreeFieldElement(TreeFieldSelectionWindow selWin)
		{
		this.selWin = selWin;
		}
		
	public void setSelectionWindow(TreeFieldSelectionWindow selWin)
		{
		this.selWin = selWin;
		}
		
	public abstract String getId();
		
	public Canvas getCanvas()
		{
		return null;
		}
	public Object getValue()
		{
		return this;
		}	

	public boolean isFolderIconDisplayed()
		{
		return false;
		}
	};
