/*
 * Shows a tree of TreeFieldElement nodes beside a label with the highlighted node's unique name,
 * plus OK, Cancel and an ordering choice. Highlighting a node writes its unique name to
 * currentSelected; OK copies that into the caller's param, and Cancel runs that param's change
 * procs without setting it. On construction the caller's current string is followed through the
 * tree to preselect a node, falling back to the root.
 */
package qline.qwindows.fieldselector;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.qwindows.STreeWindow;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.RadioPanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class TreeFieldSelectionWindow extends Window
	{
	private final int WIN_WIDTH = 400;
	private final int WIN_HEIGHT = 350;
	private final int ORDERING_STANDARD = 0;
	private final int ORDERING_ALPHA = 1;
	private Param selectedField = new Param();
	private char separator;
	private Param treeRoot = new Param();
	private Param selectedTreeElement = new Param();
	private Param currentSelected = new Param("");
	private STreeWindow s3w;
	/**
	 * 0 means standard and 1 alphabetic order; nodes read it through isAlphabeticOrderingOn when
	 * listing children, and a change refreshes the tree view.
	 */
	private Param ordering = new Param(ORDERING_STANDARD);
	
	public TreeFieldSelectionWindow(TreeFieldElement root, Param selectedField, char separator)
		{
		super("TREEFIELD_SELECT");
		this.selectedField = selectedField;
		this.separator = separator; 
		ordering.addChangeProc(new MethodProc(this,"changeOrdering"));
		treeRoot.set(root);
		selectedTreeElement.set(root); // standard
		hideTitle();
		// The lookup needs treeRoot set above, and it runs before the change proc is added below.
		selectedFieldChangeProc();
		addParamProc(selectedTreeElement,new MethodProc(this,"treeParamChangeProc"));
		s3w = new STreeWindow(treeRoot,selectedTreeElement,false,true);
		s3w.setDblClickProc(new MethodProc(this,"clickOK"));
		
		PrefSizePanel psp = new PrefSizePanel();
		psp.defineHeight(WIN_HEIGHT);
		psp.defineWidth(WIN_WIDTH);
		psp.setChild(new ScrollPanel(s3w,3));

		SerialPanel buttons = new SerialPanel(SerialPanel.VERT);
		buttons.setGap(new Dimension(4,4));
		buttons.add(new Button(new Action(new MethodProc(this,"clickOK"),true,
				Application.app.translate("QM_LABELS","OK"))));
		buttons.add(new Button(new Action(new MethodProc(this,"clickCancel"),true,
				Application.app.translate("QM_LABELS","Anuluj"))));
		buttons.add(getOrderingSelection());
		
		SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
		Panel3d p3dLabel=new Panel3d(new Label(currentSelected), Graph3d.LOWERED_PANEL);
		sp.setGap(new Dimension(4,4));
		sp.add(psp);
		sp.add(p3dLabel);
		sp.add(buttons);
		frame.setChild(sp);
		}

	private Component getOrderingSelection()
		{
		RadioPanel rp = new RadioPanel(ordering,SerialPanel.VERT);
		rp.addRadio(Application.app.translate("QM_LABELS","standardowo"),ORDERING_STANDARD);
		rp.addRadio(Application.app.translate("QM_LABELS","alfabetycznie"),ORDERING_ALPHA);
		return rp;
		}
		
	public TreeFieldElement getSelectedElement()
		{
		return (TreeFieldElement)selectedTreeElement.get();
		}
		
	public void changeOrdering()
		{
		s3w.refresh();
		}
		
	public boolean isAlphabeticOrderingOn()
		{
		if (ordering.getInt() == ORDERING_ALPHA)
			return true;
		else
			return false;
		}
		
	// buttons operations
	public void clickOK()
		{
		selectedField.set(currentSelected.getString(""));
		}

	public void clickCancel()
		{
		// Runs selectedField's change procs without a new value; the owning selection windows
		// close on any such call.
		selectedField.runChangeProc();
		}
		

	
	// tree operations
	
	public void treeParamChangeProc()
		{
		// The root's unique name is empty, so highlighting the root clears the label.
		currentSelected.set(((TreeFieldElement)selectedTreeElement.get()).getUniqName());
		}
	
	private TreeFieldElement findElement(TreeFieldElement node, String s)
		{
		// Example with separator ':': for T:F the first segment is T, the child with id T is then
		// searched for F, and a missing segment at any level returns null.
		int index = s.indexOf(separator);
		String nextChild; // name of element to be searched for in subtree
		if (index == -1)
			nextChild = s;
		else
			nextChild = s.substring(0,index);
		TreeFieldElement foundElement = null;
		ReadOnlyArray children = node.getChildren();
		for (int i=0; i<children.getSize(); i++)
			{
			TreeFieldElement child = (TreeFieldElement)children.get(i);
			if (child.getId().equals(nextChild))
				{
				if (index == -1)
					return child;
				return findElement(child,s.substring(index+1));
				}
			}
		return null;
		}
	
	private void selectedFieldChangeProc()
		{
		TreeFieldElement root = (TreeFieldElement)treeRoot.get();
		TreeFieldElement e = findElement(root,selectedField.getString());
		// A path with no matching node leaves the root highlighted.
		if (e == null)
			e = root;
		selectedTreeElement.set(e);
		}

	};
