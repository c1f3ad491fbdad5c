/*
 * Settings window with three tabs that edit the temporary items and properties of a
 * ToolbarConfigManager. The chooser tab and the item-properties tab each show a list component
 * over one ToolbarItemList and share selectedListElement, so a selection made in one tab also
 * holds in the other. The properties panel and the item panel each add a proc to okAction that
 * copies their editor's contents into the temporary data. The action's main proc, acceptChanges,
 * then has the manager save and reload. Cancel and Escape reload the temporary copies instead.
 * Both paths unbind the item editor and close the window.
 */
package qline.toolbar;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.menutree.LauncherTreeElement;
import qline.menutree.MTElementsPropertiesManager;
import qline.qwindows.MessageWindow;
import qline.qwindows.STreeWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.TabPanel;
import qline.scm.BasicConductor;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Point;
import qline.win.bricks.Button;
import qline.win.bricks.SpecialButton;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

/**
 * Okno ustawień paska narzędziowego: właściwości paska, wybór elementów
 * z drzewa menu oraz właściwości wybranych elementów.
 */
public class ToolbarConfigWindow extends ClosableWindow {

	static final String ARROW_LEFT="icon/arrow_left.gif";
	static final String ARROW_RIGHT="icon/arrow_right.gif";
	/**
	 * Size passed to both list components, so the two tabs show lists of the same size.
	 */
	static final int LIST_WIDTH=20;
	static final int LIST_HEIGHT=15;
	static final int MENU_WIDTH=300;
	static final int MENU_HEIGHT=200;

	/**
	 * Names of the tab definitions looked up in the tab holder for the two record editors.
	 */
	static final String TOOLBAR_PROPERTIES_EDIT="TOOLBAR_PROPERTIES_EDIT";
	static final String TOOLBAR_ITEM_EDIT="TOOLBAR_ITEM_EDIT";

	/**
	 * Shared by the OK button and the F10 shortcut; the panel builders add more procs to it.
	 */
	private Action okAction=new Action(new MethodProc(this, "acceptChanges"), true, Application.app.translate("QLINE","OK"));

	/**
	 * Filled by the menu tree with the chosen LauncherTreeElement.
	 */
	private Param selectedTreeElement;

	/**
	 * Index into the temporary items; -1 means nothing is selected.
	 */
	private Param selectedListElement;

	private MTElementsPropertiesManager treeManager;

	private STreeWindow tree;
	private ToolbarConfigManager manager;
	/**
	 * Lista
	 */
	private ToolbarItemList itemList;

    private ToolbarItemListComponent selectElementsList;
    
    private ToolbarItemListComponent propList;
    
    private RecordEditWindow toolbarPropsRecEdit;

	/**
	 * Buduje okno z trzema zakładkami ustawień oraz przyciskami OK i Anuluj,
	 * wraz ze skrótami klawiszowymi dla obu akcji.
	 *
	 * @param i menadżer ustawień paska
	 * @param menuName nazwa menu, z którego wybierane są elementy
	 */
	public ToolbarConfigWindow(ToolbarConfigManager i, String menuName) {
		super("ToolbarConfigWindow");
		manager=i;
        // The list wraps the temporary items, so adding and removing never touch the live toolbar
        // until OK.
        itemList=new ToolbarItemList(manager.getTmpItems());
        selectedListElement=new Param(-1);
		selectedTreeElement=new Param();
		setTitle(Application.app.translate("QLINE","W\u0142a\u015bciwo\u015bci i ustawienia okna"));
		SerialPanel sp=new SerialPanel(SerialPanel.HORIZ);
		sp.setGap(new Dimension(4, 4));
		
		TabPanel tp=new TabPanel();
		tp.add(createToolbarPropertiesPanel(), Application.app.translate("QLINE","W\u0142a\u015bciwo\u015bci paska"));
		tp.add(createChooseElementsPanel(menuName), Application.app.translate("QLINE","Wyb\u00f3r element\u00f3w"));
        tp.add(createItemPropertiesPanel(), Application.app.translate("QLINE","W\u0142a\u015bciwo\u015bci element\u00f3w"));

		SerialPanel buttons=new SerialPanel(SerialPanel.VERT);
		buttons.setGap(new Dimension(4, 4));
		
		buttons.add(new Button(okAction));
		buttons.add(new Button(new Action(new MethodProc(this, "cancelChanges"), true, Application.app.translate("QLINE", "Anuluj"))));

		sp.add(tp);
		sp.add(buttons);
			
		frame.setChild(sp);
		// F10 fires the same okAction as the button, including the procs the panels registered.
		frame.addKeyShortcut(new KeyShortcut(0, Input.VK_F10), okAction);
		frame.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), new MethodProc(this, "cancelChanges"));
	}
	
    /**
     * Konstrukcja panelu z ustawieniami toolbaru. Tworzy edytor rekordu
     * z tymczasowymi właściwościami paska; zmiany są przejmowane po kliknięciu OK.
     *
     * @return Component 
     */
    public Component createToolbarPropertiesPanel() {
        SerialPanel sp=new SerialPanel(SerialPanel.HORIZ);
        TabDefinitionBlock tab=Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(TOOLBAR_PROPERTIES_EDIT);
        toolbarPropsRecEdit=new RecordEditWindow(new RecordEditTabDefBlock(tab), false, RecordEditWindow.EDIT_STATUS_MODIFY);
        toolbarPropsRecEdit.setTransaction(null);
        toolbarPropsRecEdit.hideTitle();
        ReadOnlyRecord r=(ReadOnlyRecord)manager.getTmpProperties().get();
        
        sp.add(toolbarPropsRecEdit.getFrame());
        toolbarPropsRecEdit.setRecord(r);
		// On OK, the editor's values are copied into the temporary properties before the manager
		// saves them.
		okAction.addActionPerformedProc(new MethodProc(this, "acceptToolbarPropertiesPanelChange"));
        BasicConductor bc=new BasicConductor();
        bc.setChild(sp);
        return bc;
    }
    
    /**
     * doAccept commits the editor first; its result is then copied into a new Record and set as
     * the temporary properties.
     */
    public void acceptToolbarPropertiesPanelChange() {
    	toolbarPropsRecEdit.doAccept();
      	manager.getTmpProperties().set(new Record(toolbarPropsRecEdit.getResultWithoutClosingWindow()));    	
    }

	/**
	 * Konstrukcja panelu wybierania elementów: drzewo menu w ScrollPanelu,
	 * przyciski dodawania i usuwania oraz lista wybranych elementów.
	 *
	 * @param menuName nazwa menu
	 *
	 * @return Component
	 */
	public Component createChooseElementsPanel(String menuName) {
		treeManager=new MTElementsPropertiesManager(menuName, true);
		tree=treeManager.getTree(selectedTreeElement);
		selectElementsList=new ToolbarItemListComponent(itemList, selectedListElement, LIST_WIDTH, LIST_HEIGHT);
		// A double click adds the element in the same way as the right-arrow button.
		tree.setDblClickProc(new MethodProc(this, "addElement"));
		// Marks tree entries whose items are already in the temporary list, so that existing
		// buttons stand out when the window opens.
		updateTreeMarks();
		
		SerialPanel sp=new SerialPanel(SerialPanel.VERT);
		sp.setGap(new Dimension(4, 4));

		PrefSizePanel ppp=new PrefSizePanel();
		ppp.defineHeight(MENU_HEIGHT);
		ppp.defineWidth(MENU_WIDTH);
		ppp.setChild(new ScrollPanel(tree, 3));

		SerialPanel buttons=new SerialPanel(SerialPanel.HORIZ);
		buttons.setGap(new Dimension(4, 4));

		SpecialButton bRight=new SpecialButton(new Action(new MethodProc(this, "addElement"), true), ARROW_RIGHT);
		SpecialButton bLeft=new SpecialButton(new Action (new MethodProc(this, "removeElement"), true), ARROW_LEFT);
		buttons.add(bRight);
		buttons.add(bLeft);

		sp.add(ppp);
		sp.add(buttons);
		sp.add(selectElementsList);

		return sp;			
	}
	
    /**
     * Konstrukcja panelu właściwości elementów: lista elementów
     * powiązana z edytorem rekordu wybranego elementu.
     *
     * @return Component
     */
    public Component createItemPropertiesPanel() {
        propList=new ToolbarItemListComponent(itemList, selectedListElement, LIST_WIDTH, LIST_HEIGHT);

        TabDefinitionBlock tab=Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(TOOLBAR_ITEM_EDIT);
        RecordEditWindow tiRecEdit=new RecordEditWindow(new RecordEditTabDefBlock(tab), false, RecordEditWindow.EDIT_STATUS_MODIFY);
        tiRecEdit.setTransaction(null);
        tiRecEdit.hideTitle();
        // The proc returned by the binding runs on OK and writes the edited item record back.
        okAction.addActionPerformedProc(propList.bindWithRecordEdit(tiRecEdit));
        

        SerialPanel sp=new SerialPanel(SerialPanel.VERT);
        sp.setGap(new Dimension(4, 4));
        sp.add(propList);
        sp.add(tiRecEdit.getFrame());
        return sp;
    }

	/**
	 * The item editor is unbound first; the manager then saves and reloads, and only then does the
	 * window close.
	 */
	public void acceptChanges() {
		propList.unbindRecordEdit();
		manager.acceptChanges();
		_runClose();
	}

	public void cancelChanges() {
		propList.unbindRecordEdit();
		manager.cancelChanges();
		_runClose();
	}

	/**
	 * Marks by item id only; entries are never unmarked here, which removeElement does for each
	 * entry.
	 */
	public void updateTreeMarks() {
		Array a=new Array();
		ReadOnlyArray items=manager.getTmpItems().getArray();
		for(int i=0; i<items.getSize(); i++) {
			a.add(((ToolbarItem)items.get(i)).getId());
		}
		tree.setMarked(a, true);
	}

	/**
	 * Does nothing when no element is selected or the element shows a folder icon. An element
	 * whose unique name is already on the toolbar is not added again. The warning then gives the
	 * first text and the element name on a new line. When the existing button's text differs, it
	 * also adds the comma, the second text and that button's text.
	 */
	public void addElement() {
		LauncherTreeElement elem=(LauncherTreeElement)selectedTreeElement.get();
    	if (elem!=null && elem.isFolderIconDisplayed()==false) {
    		ToolbarItem ti=itemList.getItemById(elem.getUniqName());
    		if (ti!=null) {
    			String s1=Application.app.translate("QLINE","Na pasku jest ju\u017c przycisk odnosz\u0105cy si\u0119 do elementu");
    			String s2=Application.app.translate("QLINE", "pod nazw\u0105");
    			String comma=Application.app.translate("QLINE", ", ");
    			String msg;
    			if (elem.getName().equals(ti.getText())) msg=s1+"\n"+elem.getName();
    			else msg=s1+"\n"+elem.getName()+comma+s2+" "+ti.getText();
    			MessageWindow mw=new MessageWindow(Application.app.translate("QLINE", "Uwaga!"), msg, MessageWindow.STYLE_OK);
    			mw.runCenter(this);
    		} else {
        		itemList.add(elem);
        		tree.setMarked(elem, true);    			
    		}
    	}
	}

	public void removeElement() {
	    int i=selectedListElement.getInt();
	   // Only indices from 0 to size-1 act; with three items, -1 or 3 changes nothing.
	   if (i<=(manager.getTmpItems().getArray().getSize()-1) && i>=0) {
		   ToolbarItem ti=(ToolbarItem)manager.getTmpItems().getArray().get(i);
		   // The tree mark is cleared by the item's id before the item leaves the list.
		   tree.setMarked(ti.getId(), false);
		   itemList.removeItem(selectedListElement.getInt());
	   }
	}

    @Override
    public void _runProperties() {
    	// Opens the tree manager's properties window at point (30, 30) relative to this window.
    	treeManager.getPropertiesWindow().runAtPoint(this, new Point(30, 30));
    }
	
}
