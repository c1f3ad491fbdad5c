/*
 * Provides a two-level tree of system tables and their fields: the root holds one table node per
 * given name, created once, and each table node creates fresh field leaves on every getChildren
 * call. A table node's unique name is the bare table name, and a leaf's is table, separator and
 * field. These match the ids that TreeFieldSelectionWindow.findElement follows.
 */
package qline.qwindows.fieldselector;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.config.TabDefinitionBlock;
import qline.qwindows.STreeNodeCompare;

public class SysParamTreeElement extends TreeFieldElement
	{
	protected Array children = new Array();

	public SysParamTreeElement(TreeFieldSelectionWindow selWin,ReadOnlyArray tabNames, char separator)
		{
		super(selWin);
		for (int i=0; i<tabNames.getSize(); i++)
			{
			children.add(new SysFieldTreeNodeElement(selWin,this,tabNames.getString(i),
				separator));
			}
		// Children are built once here; getChildren sorts a copy for the ordering picked later.
		if (selWin != null && selWin.isAlphabeticOrderingOn())
			children.sort(new STreeNodeCompare());
		}

	/**
	 * The table nodes are built before the window exists, so they get it here too.
	 */
	public void setSelectionWindow(TreeFieldSelectionWindow selWin)
		{
		super.setSelectionWindow(selWin);
		// Leaves made afterwards by getChildren take the window from their table node.
		for (int i=0; i<children.getSize(); i++)
			((TreeFieldElement)children.get(i)).setSelectionWindow(selWin);
		}
		
	public class SysFieldTreeLeafElement extends TreeFieldElement
		{
		protected String name;
		protected char separator;
		protected TreeFieldElement parent;
		public SysFieldTreeLeafElement(TreeFieldSelectionWindow selWin, TreeFieldElement parent, String name,
			char separator)
			{
			super(selWin);
			this.separator = separator;
			this.parent = parent;
			this.name = name;
			}
		public String getId()
			{
			return name;
			}
	
		public ReadOnlyArray getChildren()
			{
			return new Array();
			}
		public String getName()
			{
			return name;
			}
		public String getUniqName()
			{
			// For a leaf under table T with separator ':' and field F this yields T:F.
			return parent.getUniqName()+separator+name;
			}
		};

	public class SysFieldTreeNodeElement extends SysFieldTreeLeafElement
		{
		protected TabDefinitionBlock tabdef;

		public SysFieldTreeNodeElement(TreeFieldSelectionWindow selWin,TreeFieldElement parent, String tabName,
			char separator)
			{
			super(selWin,parent, tabName,separator);
			tabdef = Application.app.getTabDefinitionBlock(tabName);
			}
	
		public ReadOnlyArray getChildren()
			{
			ReadOnlyArray fields = tabdef.getAllTableFields();
			Array c = new Array();
			for (int i=0; i<fields.getSize(); i++)
				c.add(new SysFieldTreeLeafElement(selWin,this,fields.getString(i),separator));
			if (selWin != null && selWin.isAlphabeticOrderingOn())
				c.sort(new STreeNodeCompare());
			return c;
			}
		public String getUniqName()
			{
			// Overrides the leaf scheme, which would prefix the root's empty name and give :T
			// instead of T.
			return name;
			}
			
		};

	public String getId()
		{
		return "";
		}
		
	public ReadOnlyArray getChildren()
		{
		if (selWin != null && selWin.isAlphabeticOrderingOn())
			{
			// Sorting a copy leaves the stored list unchanged, so switching back to standard
			// ordering shows it as stored.
			Array sorted = new Array(children);
			sorted.sort(new STreeNodeCompare());
			return sorted;
			}
		return children;
		}
	public String getName()
		{
		return "";
		}
	public String getUniqName()
		{
		return "";
		}
	};
