/*
 * Builds and runs the modal editor for a filter formula made of OR groups, each a list of AND
 * lines. The constructor lays out a grid of groups with a button column beside it, and each group
 * gets its own panel of line controls. The per-group action objects call back into doAddSFAndLine
 * to build line controls. Closing through the first or second button first copies every line's
 * control values into its line object, then ends the modal loop. getResult then tells the caller
 * which button closed the window. The field name and id lists are Params that are refilled
 * whenever the fieldOrder Param changes.
 */
package qline.filtersarranger.filter;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.qwindows.engine.ClosableWindow;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Rectangle;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.GroupPanel;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.GridPanel;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

public class SimpleFilterWindow extends ClosableWindow {
	private GridPanel grid;
	private Button addOrButton;
	private TabDefinitionBlock tabdef;
	private SimpleFilterFormula sff;
	private TabFieldsManager tfMan;
	/**
	 * nameList and idList always hold parallel lists in the same order, ids and display names at
	 * matching indexes.
	 */
	private Param nameList;
	private Param idList;
	private Param fieldOrder;

	/**
	 * The action names its target method by a string, so that string must match _doAddOrGroup
	 * exactly.
	 */
	private Action addOrAction=new Action(new MethodProc(this,"_doAddOrGroup"),true,Application.app.translate("QLINE","Dodanie nowego warunku lub"));
	/**
	 * The bottom button sits at row YBASE and spans XBASE columns, which keeps it below every
	 * group row and across the whole width while there are fewer than 1000 groups.
	 */
	private static final int XBASE=1000;
	private static final int YBASE=1000;
	/**
	 * The value is 0 after Escape, 1 after the first button and 2 after the second; callers read
	 * it through getResult once the modal loop ends.
	 */
	private int result=0;
	private SimpleFilterSettings settings;
	public SimpleFilterWindow(SimpleFilterFormula sff,TabFieldsManager tfMan,TabDefinitionBlock tabdef)
	{
		this(sff,tfMan,tabdef,null);
	}
	public SimpleFilterWindow(SimpleFilterFormula sff,TabFieldsManager tfMan,TabDefinitionBlock tabdef,SimpleFilterSettings settings){
		super("SimFilter");
		this.tfMan=tfMan;
		if (settings!=null)
			this.settings=settings;
		else
		{
			// settings must be set before this point, because the title, field order and grid
			// layout below all read this.settings.
			createDefaultSettings();
		}
		this.tabdef=tabdef;
		setTitle(this.settings.title);
		this.sff=sff;
		this.fieldOrder = new Param(this.settings.fieldOrder);
		fieldOrder.addChangeProc(new MethodProc(this, "doChangeOrder"));
		// If fieldOrder is neither ORDER_BROWSER nor ORDER_ALPHA, nameList and idList stay null.
		if (this.settings.fieldOrder == TabFieldsManager.ORDER_BROWSER) {
			this.nameList = new Param(tfMan.getFieldNames(TabFieldsManager.ORDER_BROWSER));
			this.idList = new Param(tfMan.getFieldIds(TabFieldsManager.ORDER_BROWSER));
		} else if (this.settings.fieldOrder == TabFieldsManager.ORDER_ALPHA) {
			this.nameList = new Param(tfMan.getFieldNames(TabFieldsManager.ORDER_ALPHA));
			this.idList = new Param(tfMan.getFieldIds(TabFieldsManager.ORDER_ALPHA));
		}
		// This call creates the grid, so it must run before the grid is added to the panel below.
		createFilterComponent();
		SerialPanel sp=new SerialPanel(SerialPanel.HORIZ);
		sp.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		sp.add(grid);
		sp.setGap(new Dimension(4,4));
		SerialPanel spButtons=new SerialPanel(SerialPanel.VERT);
		spButtons.setGap(new Dimension(2,2));
		if (this.settings.button1!=null)
			{
			Action action1=new Action(new MethodProc(this,"doButton1"),true,this.settings.button1);
			spButtons.add(new Button(action1));
			// F10 is bound only when the first button exists.
			frame.addKeyShortcut(new KeyShortcut(0,Input.VK_F10),action1);
			}
		if (this.settings.button2!=null) spButtons.add(new Button(new Action(new MethodProc(this,"doButton2"),true,this.settings.button2)));
		sp.add(new Line3d(Graph3d.LOWERED_TOOLBAR));
		sp.add(spButtons);

		// Escape runs an action that has no caption and no button of its own; it sets the result
		// to 0 without loading line values.
		Action action3=new Action(new MethodProc(this,"doButton3"),true,"");
		frame.addKeyShortcut(new KeyShortcut(0,Input.VK_ESCAPE),action3);

		frame.setChild(sp);
	}

	/**
	 * Walks every table field and keeps only those visible in the record-edit definition, skipping
	 * ID. Each display name and its id are added at the same index.
	 */
	private void buildFieldsLists()
		{
		RecordEditTabDefBlock recDef=new RecordEditTabDefBlock(tabdef);
		ReadOnlyArray fields=tabdef.getAllTableFields();
		Array fieldsName=new Array();
		Array ids=new Array();
		for(int i=0;i<fields.getSize();i++)
			{
			String fieldId=fields.getString(i);
			ConfigTableLine ctl=tabdef.getTableLine(fieldId);
			if (recDef.getVisibleElement(fieldId).isVisible()&&!fieldId.equals("ID"))
				{
				ConfigTableFieldNAME ctfn=(ConfigTableFieldNAME)ctl.getColumnOrDefault("NAME");
				fieldsName.add(ctfn.getName());
				ids.add(fieldId);
				}
			}
		}

	//Uruchamiane, gdy w konstruktorze nie dostalismy zewnetrznych ustawien.
	private void createDefaultSettings()
		{
		// The operators appear in this order; any operator index stored in a line refers to a
		// position in this list.
		Array operators=new Array();
		operators.add(Application.app.translate("QLINE","r\u00f3wne"));
		operators.add(Application.app.translate("QLINE","zaczyna si\u0119 od"));
		operators.add(Application.app.translate("QLINE","w polu wyst\u0119puje"));
		operators.add(Application.app.translate("QLINE","mniejsze"));
		operators.add(Application.app.translate("QLINE","mniejsze r\u00f3wne"));
		operators.add(Application.app.translate("QLINE","wi\u0119ksze"));
		operators.add(Application.app.translate("QLINE","wi\u0119ksze r\u00f3wne"));
		operators.add(Application.app.translate("QLINE","pole jest puste"));
		operators.add(Application.app.translate("QLINE","pole nie jest puste"));
		settings=new SimpleFilterSettings(
			Application.app.translate("QLINE","Edycja warunku wybierania pozycji"),
			operators.makeFinal(), // Lista dozwolonych operatorów
			true,									// Czy dodawac grupy or (przycisk z +)?
			true,
			TabFieldsManager.ORDER_BROWSER, 						// Domyslna kolejnosc pol
			Application.app.translate("QLINE","Filtruj"),
			Application.app.translate("QLINE","Anuluj"));
		}

	/**
	 * Builds one OR group's panel with a control row for each existing line. Every part is added
	 * at Rectangle.ZERO and only placed by updateConstraints at the end: group at column 0, plus
	 * button at column 1 and remove button at column 2, all on row orNumber.
	 */
	private void addSimpleFilterOrGroup(SimpleFilterOrGroup sfog,int orNumber)
		{
		GridPanel orPanel=new GridPanel();
		orPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		SimpleFilterOrAction sfoa=new SimpleFilterOrAction(orPanel,sfog,tabdef,sff,grid,this);
		GroupPanel group=new GroupPanel((Component)orPanel, (Param)null);
		for(int i=0;i<sfog.getLineCount();i++)
		{
			doAddSFAndLine(orPanel,sfog,tabdef,i);
		}
		Component orgc=new Panel3d(group,Graph3d.RAISED_PANEL);
		sfog.setOrGroupComp(orgc);
		grid.add(orgc,Rectangle.ZERO);
		// Without OR groups, the group has no add or remove buttons, so only column 0 is filled.
		if(settings.addOrGroupActive)
		{
			Action addAndAction=new Action(new MethodProc(sfoa,"doAddAndLine"),true,"+");
			Component butac=new Button(addAndAction);
			sfog.setButtonAddComp (butac);
			grid.add(butac,Rectangle.ZERO);
			Action removeOrAction=new Action(new MethodProc(sfoa,"doRemoveOrGroup"),true,Application.app.translate("QLINE","usu\u0144"));
			Component butoc=new Button(removeOrAction);
			sfog.setButtonRemoveComp (butoc);
			grid.add(butoc,Rectangle.ZERO);
		}
		sfog.updateConstraints(grid,orNumber);
	}
	/**
	 * In OR mode, every group is built from index 0 and an add-group button spans the bottom row.
	 * Otherwise only group 0 is shown, and a single add-line button takes that bottom row.
	 */
	private void createFilterComponent(){
		grid=new GridPanel();
		// Without OR groups, group 0 is built below in its own panel.
		for(int i=settings.addOrGroupActive?0:1;i<sff.getOrCount();i++)
		{
			SimpleFilterOrGroup sfog=sff.getOrGroup(i);
			addSimpleFilterOrGroup(sfog,i);
		}
		if (settings.addOrGroupActive)
			{
			addOrButton=new Button(addOrAction);
			grid.add(addOrButton,new Rectangle(0,YBASE,XBASE,1));
			}
		else	//SimFilter bez "OR"
			{
			// Creates group 0 when the formula is empty, so the getOrGroup(0) call below always
			// has a group to return.
			if (sff.getOrCount()==0) sff.newOrGroup();
			SimpleFilterOrGroup sfog=sff.getOrGroup(0);
			GridPanel orPanel=new GridPanel();
			// An empty label sized 60 units wide and one unit high keeps the group panel wide
			// enough even when it has no lines.
			PrefSizePanel psp=new PrefSizePanel();
			psp.setChild(new Label(""));
			psp.defineHeight(Win.DEFAULT_UNIT.getH());
			psp.defineWidth(Win.DEFAULT_UNIT.getW()*60);
			orPanel.add(psp,new Rectangle(0,0,100,100));
			for(int i=0;i<sfog.getLineCount();i++)
				doAddSFAndLine(orPanel,sfog,tabdef,i);
			orPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
			// In this mode, the action object backs only the add-line button; no remove-group
			// button is created.
			SimpleFilterOrAction sfoa=new SimpleFilterOrAction(orPanel,sfog,tabdef,sff,grid,this);
			Component orgc=new Panel3d(orPanel,Graph3d.RAISED_PANEL);
			sfog.setOrGroupComp (orgc);
			grid.add(orgc,Rectangle.ZERO);

			sfog.updateConstraints(grid,0);

			Action addAndAction=new Action(new MethodProc(sfoa,"doAddAndLine"),true,Application.app.translate("QLINE","Dodaj"));
			Button addAndButton=new Button(addAndAction);
			grid.add(addAndButton,new Rectangle(0,YBASE,XBASE,1));
			}
	}
	public SimpleFilterSettings getSettings()
	{
		return settings;
	}
	/**
	 * A new group starts with one empty line and is placed on the row equal to its index in the
	 * formula.
	 */
	public void _doAddOrGroup(){
		int pos=sff.newOrGroup();
		SimpleFilterOrGroup sfog=sff.getOrGroup(pos);
		sfog.addSimpleFilterLine();
		addSimpleFilterOrGroup(sfog,pos);
	}
	/**
	 * pos is both the line's index within sfog and its row in the given panel. The grid parameter
	 * hides the window's own grid field and is the group's panel. The line object keeps references
	 * to its component and its minus button so both can be found again.
	 */
	public void doAddSFAndLine(GridPanel grid,SimpleFilterOrGroup sfog,TabDefinitionBlock tabdef,int pos) {
		SimpleFilterLine sfl=sfog.getSimpleFilterLine(pos);
		SimpleFilterLineComp line = new SimpleFilterLineComp(sfl,tabdef,this);
		sfl.setLineComp(line);
		SimpleFilterLineAction lobj = new SimpleFilterLineAction(grid,sfog,sfl);
		Action act=new Action(new MethodProc(lobj,"doRemoveLine"),true,"-");
		Button button=new Button(act);
		sfl.setButtonComp(button);
		grid.add(line,Rectangle.ZERO);
		grid.add(button,Rectangle.ZERO);
		sfl.updateConstrains(grid,pos);
	}
	/**
	 * Every line's component value is copied into its line object before stopModal, so the caller
	 * sees the edited formula with result 1.
	 */
	public void doButton1()
	{
		for(int i=0;i<sff.getOrCount();i++)
		{
			SimpleFilterOrGroup sfog=sff.getOrGroup(i);
			for(int j=0;j<sfog.getLineCount();j++) sfog.getSimpleFilterLine(j).loadFromComp();
		}
		result=1;
		frame.stopModal();
	}
	/**
	 * Same as doButton1 but sets result 2.
	 */
	public void doButton2()
	{
		for(int i=0;i<sff.getOrCount();i++)
		{
			SimpleFilterOrGroup sfog=sff.getOrGroup(i);
			for(int j=0;j<sfog.getLineCount();j++) sfog.getSimpleFilterLine(j).loadFromComp();
		}
		result=2;
		frame.stopModal();
	}
	public void doButton3()
	{
		result=0;
		frame.stopModal();
	}

	/**
	 * Refills both lists in the newly chosen order; any other value leaves them unchanged.
	 */
	public void doChangeOrder() {
		if (fieldOrder.getInt() == TabFieldsManager.ORDER_BROWSER) {
			nameList.set(tfMan.getFieldNames(TabFieldsManager.ORDER_BROWSER));
			idList.set(tfMan.getFieldIds(TabFieldsManager.ORDER_BROWSER));
		} else if (fieldOrder.getInt() == TabFieldsManager.ORDER_ALPHA) {
			nameList.set(tfMan.getFieldNames(TabFieldsManager.ORDER_ALPHA));
			idList.set(tfMan.getFieldIds(TabFieldsManager.ORDER_ALPHA));
		}
	}
	
	public int getResult(){
		return result;
	}

	/**
	 * @return Returns the nameList.
	 */
	public Param getNameList() {
		return nameList;
	}

	/**
	 * @return Returns the idList.
	 */
	public Param getIdList() {
		return idList;
	}

	/**
	 * @return Returns the fieldOrder.
	 */
	public Param getFieldOrder() {
		return fieldOrder;
	}

	/**
	 * @return Zwraca referencję do wysokopoziomowej struktury warunków wybierania.
	 */
	public SimpleFilterFormula getSimpleFilterFormula()
	{
		return sff;
	}

	/**
	 *
	 * Zwraca menedżera pól tabeli używanego przez okno.
	 */
	public TabFieldsManager getTabFieldsManager()
	{
		return tfMan;
	}



}
