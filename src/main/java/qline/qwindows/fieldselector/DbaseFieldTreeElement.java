/*
 * Builds the field tree of a table definition lazily: the root node, with no parent and an empty
 * id, lists the table's fields, and a field linked to a vocabulary table lists that table's fields
 * when the params allow expansion. Children are created anew on every getChildren call, filtered
 * by the flags in the shared params object and sorted when the selection window asks for
 * alphabetic order. Names are built by walking parent links and joining labels or ids with the
 * separator.
 */
package qline.qwindows.fieldselector;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.Triplet;
import qline.config.ConfigTableFieldEVH;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableFieldVIS;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.qwindows.STreeNodeCompare;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.Color;

public class DbaseFieldTreeElement extends TreeFieldElement
	{
	private String id;
	private TabDefinitionBlock tabdef;
	private DbaseFieldTreeElement parent;
	private char separator;
	private ConfigTableLine ctl;
	private DbaseFieldSelectionParams params;
	
	public DbaseFieldTreeElement(TreeFieldSelectionWindow selWin, TabDefinitionBlock tabdef, String id, 
		DbaseFieldTreeElement parent, char separator)
		{
		this(selWin,tabdef,id,parent,separator, new DbaseFieldSelectionParams());
		}
	public DbaseFieldTreeElement(TreeFieldSelectionWindow selWin, TabDefinitionBlock tabdef, String id, 
		DbaseFieldTreeElement parent, char separator, DbaseFieldSelectionParams params)
		{
		super(selWin);
		this.params = params;
		this.tabdef = tabdef;
		this.id = id;
		this.parent = parent;
		this.separator = separator;
		// Only field nodes read a table line; the root stands for the table as a whole.
		if (parent != null)
			ctl = tabdef.getTableLine(id);
		}
	
	public String getId()
		{
		return id;
		}
		
	private boolean isHistory(TabDefinitionBlock tabdef, String id)
		{
		// A field with an EVH column counts as history when its relation block has no base tree,
		// and as vocabulary (isVoc) when it has one; a field without EVH is neither.
		ConfigTableFieldEVH evh = 
				(ConfigTableFieldEVH)tabdef.getTableLine(id).getColumnOrDefault("EVH");
		if (evh != null)
			{
			if (Application.app.getConfigHolder().getRelationHolder().getRelationDefinitionBlock(
					evh.getEVHDefinitionBlock().getRelationKey()).getBaseTree() == null)
				return true;
			}
		return false;
		}
		
	private boolean isVoc(TabDefinitionBlock tabdef, String id)
		{
		ConfigTableFieldEVH evh = 
				(ConfigTableFieldEVH)tabdef.getTableLine(id).getColumnOrDefault("EVH");
		if (evh != null)
			{
			if (Application.app.getConfigHolder().getRelationHolder().getRelationDefinitionBlock(
					evh.getEVHDefinitionBlock().getRelationKey()).getBaseTree() != null)
				return true;
			}
		return false;
		}
		
	private boolean isVisible(TabDefinitionBlock tabdef, String id)
		{
		ConfigTableFieldVIS vis = 
				(ConfigTableFieldVIS)tabdef.getTableLine(id).getColumnOrDefault("VIS");
		return vis.isVisible();
		}

	public ReadOnlyArray getChildren()
		{
		Array children = new Array();
		TabDefinitionBlock childTab = null;
		if (parent == null)
			childTab = tabdef;
		else if (isVoc(tabdef,id) && params.isVocsExpandable())
			{
			Triplet t = new RecordEditTabDefBlock(tabdef).getForeignNarrowerAndBrowserBase(id,
			FinalRecord.ZERO);
			if (t != null)
				{
				// The second triplet element is taken as the foreign table definition whose fields
				// become the children.
				childTab = new RecordEditTabDefBlock((TabDefinitionBlock)t.getB())
						.getTabDefinitionBlock();
				}
			}
		if (childTab != null)
			{
			ReadOnlyArray sourceFields = childTab.getAllTableFields();
			for (int i=0; i<sourceFields.getSize(); i++)
				{
				String childId = sourceFields.getString(i);
				// A field is kept only if every flag allows it: with hiddenVisible false, a field
				// whose VIS column says invisible is skipped even when it is neither a vocabulary
				// nor a history field.
				if ((params.isHiddenVisible() || isVisible(childTab,childId)) &&
					(params.isVocsVisible() || !isVoc(childTab,childId)) &&
					(params.isHistoriesVisible() || !isHistory(childTab,childId)))
					children.add(new DbaseFieldTreeElement(selWin,childTab,
					childId,this,separator,params));
				}
			if (selWin != null && selWin.isAlphabeticOrderingOn())
				children.sort(new STreeNodeCompare());
			return children;
			}
		else
			return children;
		}

	public String getName()
		{
		if (parent == null)
			return "";
		if (params.isFieldIdsVisible())
			return getLabel(id,tabdef)+" ("+id+")";
		else
			return getLabel(id,tabdef);
		}
		
	public String getFullName()
		{
		if (parent == null)
			return "";
		else
			{
			// The root returns an empty string, so no separator precedes the top field: with
			// separator '.' and labels Author and Surname the result is Author.Surname.
			String act = parent.getFullName();
			if (!act.equals(""))
				act+=separator;
			return act+getLabel(id,tabdef);
			}
		}
	
	public TabDefinitionBlock getTabDef()
		{
		return tabdef;
		}
	public String getUniqName()
		{
		if (parent == null)
			return "";
		else
			{
			// Same scheme as getFullName but with ids; this is the path that
			// TreeFieldSelectionWindow.findElement splits at the separator to find the node again.
			return (parent.getUniqName().equals("") ? "": parent.getUniqName()+separator)+id;
			}
		}
	
	public String getFullId()
		{
		// identical with getUniqName
		return getUniqName();
		}
	
	private String getLabel(String fieldID, TabDefinitionBlock tdb)
		{
		if (tdb.getTableLine(fieldID) == null)
			Basic.error("Field:"+fieldID+" in table:"+tdb.getName());
		ConfigTableFieldNAME ctfn = 
				(ConfigTableFieldNAME)tdb.getTableLine(fieldID).getColumnOrDefault("NAME");
		return ctfn.getName();
		}
		
	public Color getColor()
		{
		if (parent != null && isHistory(tabdef,id) && params.isHistoriesColoured())
			return Color.GREEN;
		return super.getColor();
		}
	
	};
