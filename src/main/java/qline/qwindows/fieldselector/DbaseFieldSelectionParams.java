package qline.qwindows.fieldselector;

/**
 * Filter and display switches for DbaseFieldTreeElement. One instance is handed down to every node
 * of a tree. By default, hidden and history fields are left out, while vocabulary fields are shown
 * and expandable.
 */
public class DbaseFieldSelectionParams
	{
	private boolean historiesVisible = false; // Field in Histories
	private boolean hiddenVisible = false; // Hidden tabfields can be shown
	private boolean vocsVisible = true; // Field in vocabularies to be shown
	private boolean vocsExpandable = true; // Field in vocabularies can be expanded
	private boolean fieldIdsVisible = true; // Show technical names of fields
	private boolean historiesColoured = true; // highlight history fields
	
	
	public DbaseFieldSelectionParams()
		{
		
		}
		
	public boolean isHiddenVisible()
		{
		return hiddenVisible;
		}

	public boolean isHistoriesVisible()
		{
		return historiesVisible;
		}
	
	public boolean isVocsExpandable()
		{
		return vocsExpandable;
		}

	
	public boolean isVocsVisible()
		{
		return vocsVisible;
		}
	
	public void setHiddenVisible(boolean b)
		{
		hiddenVisible = b;
		}
		
	public void setHistoriesVisible(boolean b)
		{
		historiesVisible = b;
		}
		
	public void setVocsExpandable(boolean b)
		{
		vocsExpandable = b;
		}
		
	public void setVocsVisible(boolean b)
		{
		vocsVisible = b;
		}

	public boolean isFieldIdsVisible()
		{
		return fieldIdsVisible;
		}
	
	public void setFieldIdsVisible(boolean b)
		{
		fieldIdsVisible = b;
		}

	public boolean isHistoriesColoured()
		{
		return historiesColoured;
		}
	
	public void setHistoriesColoured(boolean b)
		{
		historiesColoured = b;
		}

	}
