/*
 * Lets the user edit a filter's name, description and OR/AND condition groups inside a modal
 * window, then report whether the edit was accepted. The constructor takes the caller's Param,
 * builds a working Record rec from its record, and binds separate name and desc Params to edit
 * fields. _komponuj opens the condition editor and writes the accepted groups back into rec. _ok
 * checks the name before it ends the modal loop, and _anuluj asks for confirmation first. Callers
 * read getResult and then getRecord, which copies name and desc into rec.
 */
package qline.filtersarranger;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.filtersarranger.filter.SimpleFilterFormula;
import qline.filtersarranger.filter.SimpleFilterSettings;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.DescStringEdit;
import qline.win.bricks.Label;
import qline.win.bricks.StringEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class FilterCreationWindow extends ClosableWindow
{
	public static int RESULT_OK=1;
	private Record rec;
	private Param name;
	private Param desc;
	private FiltersArrangerEngine engine;
	private String previousName;
	private int result = 0;
	private SimpleFilterSettings settings;

	public FilterCreationWindow(String title, FiltersArrangerEngine e, Param p)
	{
		super("Nowy filtr");
		setTitle(title);
		engine = e;
		// createDefaultSettings reads the engine's "fieldOrder" setting, so engine must be
		// assigned before this call.
		settings = createDefaultSettings();
		
		// A null value marks a new filter: p itself receives an empty record, so the caller's
		// Param changes too. For an existing filter the current name is kept so that _ok can
		// accept it unchanged.
		if(p.get()==null)
		{	p.set( emptyRecord() );
			previousName = "";
		}
		else
		{	previousName = p.getRecord().getString("name");
			
		}
		rec = new Record(p.getRecord());
			
		// The edit fields work on these Params, not on rec, so rec only sees the new name and
		// description when getRecord runs.
		name = new Param( rec.get("name") );
		desc = new Param( rec.get("desc") );
		
		SerialPanel ec = new SerialPanel(SerialPanel.VERT);
		SerialPanel sp =new SerialPanel(SerialPanel.HORIZ);		
		ec.add(sp);
		sp.setGap(new Dimension(5,5));
	
			
		sp.add(getNamePanel());
		sp.add(getButtonPanel());
		frame.setChild(ec);
	}
	
	private Panel3d getNamePanel()
	{
		SerialPanel s =new SerialPanel(SerialPanel.HORIZ);
		s.setGap(new Dimension(10,10));
		SerialPanel ns =new SerialPanel(SerialPanel.VERT);
		ns.setGap(new Dimension(5,5));		
		ns.add(new Label(Application.app.translate("QLINE","Nazwa")));
		ns.add(new StringEdit(name,40,30));
		
		s.add(ns);
		
		DescStringEdit dse=new DescStringEdit(desc,Application.app.translate("QLINE","Opis"),500,40,6);
		s.add(dse);				
		
		return new Panel3d(s,Graph3d.LOWERED_TOOLBAR);	
	}
	
	private Panel3d getButtonPanel()
	{
		SerialPanel s =new SerialPanel(SerialPanel.VERT);
		s.setGap(new Dimension(5,5));

		Action a1 = new Action(new MethodProc(this,"_komponuj"),true,Application.app.translate("QLINE","Zdefiniuj warunek"));
		Button b1 = new Button(a1); 
		s.add(b1);
		
		Action a2 = new Action(new MethodProc(this,"_ok"),true,Application.app.translate("QLINE","Zachowaj"));
		Button b2 = new Button(a2); 
		s.add(b2);
		
		Action a3 = new Action(new MethodProc(this,"_anuluj"),true,Application.app.translate("QLINE","Anuluj"));
		Button b3 = new Button(a3); 
		s.add(b3);
		
		return new Panel3d(s,Graph3d.LOWERED_TOOLBAR);	
	}
	
	/**
	 * An empty name is rejected first. Next, a name already in the engine's list is rejected
	 * unless it equals previousName. For example, editing filter "A" while keeping the name "A"
	 * passes, but renaming it to an existing "B" shows the duplicate message. Only a pass sets
	 * RESULT_OK and ends the modal loop.
	 */
	public void _ok()
	{
		if(name.get()==null || name.getString().equals("") )
		{
			MessageWindow mg = new MessageWindow(Application.app.translate("QLINE","Musisz nazwa\u0107 filtr..."));
			mg.runCenter(this);
			
		} 
		else if(engine.getElementsNames().find(name.getString()) != -1 && !name.getString().equals(previousName))
		{
			MessageWindow mg = new MessageWindow(Application.app.translate("QLINE","Filtr o podanej nazwie ju\u017c istnieje..."));
			mg.runCenter(this);
		}
		else
		{	result = RESULT_OK;
			frame.stopModal();
		}
	}
	
	public void _anuluj()
	{
		MessageWindow mg = new MessageWindow(Application.app.translate("QLINE","Porzucenie edycji"),Application.app.translate("QLINE","Porzuci\u0107 edycj\u0119 filtru bez zapami\u0119tywania?"),MessageWindow.STYLE_YES_NO,MessageWindow.NO);
		mg.runCenter(this);
		// Only a "yes" answer (result MessageWindow.YES) closes the window. Otherwise editing continues.
		if( mg.getResult()==MessageWindow.YES )
			frame.stopModal();
	}
	
	public void _komponuj()
	{
		// A filter without conditions starts the editor from startingRecord's single blank
		// condition rather than from an empty group list.
		ReadOnlyArray orgroup = rec.getArray( "ORgroup" );
		if( orgroup.getSize() == 0 )
			orgroup = startingRecord().getArray("ORgroup");
		SimpleFilterFormula sff = new SimpleFilterFormula(orgroup);
		
		TabDefinitionBlock tabDef = engine.getSource().getTabDefinitionBlock();
		qline.filtersarranger.filter.SimpleFilterWindow sfw = 
			new qline.filtersarranger.filter.SimpleFilterWindow(sff,engine.getTabFieldsManager(),tabDef,settings);
		sfw.runCenter(this);
		// Only a result of 1 replaces rec's groups. The field order chosen in the editor is stored
		// in the engine setting and the local settings whatever the result.
		if( sfw.getResult() == 1 )
			rec.put("ORgroup", new Array( sfw.getSimpleFilterFormula().getGroupArray() ) );
		engine.setSetting("fieldOrder",sfw.getFieldOrder().get());
		settings.fieldOrder = sfw.getFieldOrder().getInt();
	}
	
	public int getResult() { return result; }
	
	/**
	 * Call this after the window closes; it writes the edited name and desc into rec and returns
	 * that same rec, not a separate record.
	 */
	public Record getRecord()
	{
		rec.put("name",name.getString());
		rec.put("desc",desc.getString());
		return rec;
	}
	
	public SimpleFilterSettings createDefaultSettings()
	{
		Array operators = new Array();
		operators.add( Application.app.translate("QLINE","r\u00f3wne") );
		operators.add( Application.app.translate("QLINE","zaczyna si\u0119 od") );
		operators.add( Application.app.translate("QLINE","w polu wyst\u0119puje") );
		operators.add( Application.app.translate("QLINE","mniejsze") );
		operators.add( Application.app.translate("QLINE","mniejsze r\u00f3wne") );
		operators.add( Application.app.translate("QLINE","wi\u0119ksze") );
		operators.add( Application.app.translate("QLINE","wi\u0119ksze r\u00f3wne") );
		operators.add( Application.app.translate("QLINE","pole jest puste") );
		operators.add( Application.app.translate("QLINE","pole nie jest puste") );
		
		// The engine's "fieldOrder" setting must hold a Number, or the cast throws.
		return
			new SimpleFilterSettings(
				Application.app.translate("QLINE","Edycja warunku wybierania pozycji"),
				operators.makeFinal(), true, true, 
				((Number) engine.getSetting("fieldOrder") ).intValue(),
				Application.app.translate("QLINE","Zatwierd\u017a"),
				Application.app.translate("QLINE","Anuluj"));
	}
	
	private Record emptyRecord()
	{
		Record r = new Record();
		r.put( "name", "" );
		r.put( "desc", "" );
		Array or = new Array();
		r.put( "ORgroup", or );
		return r;
	}
	
	/**
	 * Builds one OR branch holding one AND list with a single condition: no field or value chosen,
	 * operType 0, rightType -1 and show 1.
	 */
	private Record startingRecord()
	{
		Record r = new Record();
		r.put( "name", "" );
		r.put( "desc", "" );
		Array or = new Array();
		Array and = new Array();
		Record prop = new Record();
		prop.put("fieldID",null);
		prop.put("operType",0);
		prop.put("value",null);
		prop.put("rightType",-1);
		prop.put("fieldname",null);
		prop.put("show",1);
		and.add(prop);
		or.add(and);
		r.put( "ORgroup", or );
		return r;
	}
}
