/*
 * Lists the saved filters by name with a description preview, and runs add, modify, delete,
 * reorder, filter and unfilter actions through the engine. Three Params carry the state. loadFocus
 * holds the focused name, previewElement holds that filter's record with its name added, and
 * selections holds the displayed name order. A change to loadFocus runs _loadFocus, which calls
 * updateCurrent to refill previewElement, and that in turn refreshes the DescViewWindow. Accepting
 * in the preview window changes accepted and runs _filter.
 */
package qline.filtersarranger;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.browser.TableSource;
import qline.filtersarranger.filter.SimpleFilterFormula;
import qline.filtersarranger.filter.SimpleFilterSettings;
import qline.qwindows.MessageWindow;
import qline.qwindows.SelectionPreviewWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.Dimension;
import qline.win.bricks.Button;

public class FilterSelectionWindow extends ClosableWindow
{
	private final Action up = new Action(new MethodProc(this,"_up"),true,Application.app.translate("FILTER","G\u00f3ra"));
	private final Action down = new Action(new MethodProc(this,"_down"),true,Application.app.translate("FILTER","D\u00f3\u0142"));
	
	
	private FiltersArrangerEngine engine;
	private Param loadFocus=new Param();
	private Param previewElement=new Param();
	private SelectionPreviewWindow pw;
	private DescViewWindow previewWindow;
	private Param selections = new Param();
	private Param accepted;
	private Action odfiltruj;
	
	public FilterSelectionWindow(FiltersArrangerEngine engine_)
	{
		super("FiltersPageSelect");
		engine=engine_;
		accepted=new Param();
		// Any change of accepted runs _filter; a null value is ignored there.
		accepted.addChangeProc(new MethodProc(this,"_filter"));
				
		// The first name is focused before the change proc is attached, so no handler fires yet.
		// _loadFocus runs explicitly at the end because it needs previewWindow and odfiltruj,
		// which do not exist at this point.
		if(engine.getElementsNames().getSize()>0)
		{
			loadFocus.set(engine.getElementsNames().getString(0));
			updateCurrent();
		}
		loadFocus.addChangeProc(new MethodProc(this,"_loadFocus"));
		
		selections=new Param(engine.getElementsNames());
				
		previewWindow=new DescViewWindow(previewElement,"desc");

		odfiltruj = new Action(new MethodProc(this,"_defilter"),true,Application.app.translate("QLINE","Odfiltruj"));
		
		pw=new SelectionPreviewWindow(accepted, selections ,loadFocus,previewWindow);
		pw.setPreviewSize(new Dimension(300,220));
		pw.setTitle(Application.app.translate("QLINE","QM-FiltersArranger"));
		this.addChild(pw);
		pw.addAcceptButton();
		pw.addButton(new Button(odfiltruj));
		pw.setAddProc(new MethodProc(this,"_dodaj"),Application.app.translate("QLINE","Dodaj"));
		pw.setRemoveProc(new MethodProc(this,"_usun"),Application.app.translate("QLINE","Usu\u0144"));
		pw.setModifyProc(new MethodProc(this,"_modyfikuj"),Application.app.translate("QLINE","Modyfikuj"));
		pw.addRefuseButton();
		pw.addButton(new Button(up));
		pw.addButton(new Button(down));
		pw.acc.setLabel(Application.app.translate("QLINE","Filtruj"));
		
		// From here the window uses the preview window's frame as its own.
		frame=pw.getFrame();
	 	_loadFocus();
	}
	
	public void _loadFocus()
	{
		// With nothing focused, the preview is cleared and unfiltering is disabled.
		if(loadFocus.get()==null)
		{
			previewWindow.setTitle(Application.app.translate("QLINE","Brak opisu"));
			previewElement.set(null);
			odfiltruj.setEnabled(false);
		}
		else
		{
			updateCurrent();
			odfiltruj.setEnabled(true);
			previewWindow.setTitle(Application.app.translate("QLINE","Opis filtru"));
		}
	}
	
	public void _usun()
	{
		MessageWindow mw=new MessageWindow(Application.app.translate("QLINE","Uwaga"),Application.app.translate("QLINE","Czy chcesz usun\u0105\u0107 filtr?"),MessageWindow.STYLE_YES_NO,MessageWindow.NO);
		mw.runCenter(this);
		if(mw.getResult()==MessageWindow.YES)
		{
			// The focus moves to the engine's first remaining name, or to null when none is left,
			// before the local list without the deleted name is published.
			engine._delete(new Record(previewElement.getRecord()));
			
			Array a=new Array(selections.getArray());
			a.remove(loadFocus.getString());
			
			if(engine.getElementsNames().getSize() > 0)
				loadFocus.set(engine.getElementsNames().getString(0));
			else
				loadFocus.set(null);
			selections.set(a);
		}
	}
	
	public void _modyfikuj()
	{
		FilterCreationWindow fw=new FilterCreationWindow(Application.app.translate("QLINE","Edycja filtru"),engine,previewElement);
		
		fw.runCenter(this);
		// previewElement is cleared before the refocus, then refilled by updateCurrent, so the
		// preview shows the record as stored under the possibly new name.
		if(fw.getResult() == FilterCreationWindow.RESULT_OK)
		{
			Record oldRecord = new Record(previewElement.getRecord());
			
			String name = fw.getRecord().getString("name");
			engine._update(fw.getRecord(),name);
			previewElement.set(null);
			loadFocus.set( engine.getElementsNames().getString( engine.getElementsNames().find(name) ) );
			updateCurrent();
			
			
		}
		// The list is reloaded from the engine even when the edit was cancelled.
		selections.set(new Array(engine.getElementsNames()));
	}
	
	public void _dodaj()
	{
		FilterCreationWindow fw=new FilterCreationWindow(Application.app.translate("QLINE","Nowy filtr"),engine, new Param() );
		fw.runCenter(this);
		// After saving, focus goes to the last name in the engine's list.
		if(fw.getResult() == FilterCreationWindow.RESULT_OK)
		{	
			Record r = fw.getRecord();
			engine._save(r);
			if(engine.getElementsNames().getSize()>=1)
			{
				loadFocus.set(engine.getElementsNames().getString(engine.getElementsNames().getSize()-1));
				updateCurrent();
			}
			selections.set(new Array(engine.getElementsNames()));
			
		}
	}
	
	/**
	 * Swaps the focused name with its predecessor and saves the order. For example, [A,B,C] with B
	 * focused becomes [B,A,C]. A name at position 0, or one not found (-1), is left alone.
	 */
	public void _up()
	{
		String actStr=loadFocus.getString();
		ReadOnlyArray oldArr=selections.getArray();
		int pos=oldArr.find(actStr);
		if(pos<=0) return;
		Array newArr=new Array(oldArr);
		newArr.put( pos ,oldArr.get(pos-1));
		newArr.put( pos-1 ,actStr);
		selections.set(newArr);
		engine.saveNameOrder(newArr);
	}
	
	/**
	 * Swaps the focused name with its successor. For example, [A,B,C] with B focused becomes
	 * [A,C,B]. Nothing happens for the last name or a name not found.
	 */
	public void _down()
	{
		String actStr=loadFocus.getString();
		ReadOnlyArray oldArr=selections.getArray();
		int pos=oldArr.find(actStr);
		if(pos==-1) return;
		if(pos==(oldArr.getSize()-1)) return;
		Array newArr=new Array(oldArr);
		newArr.put( pos ,oldArr.get(pos+1));
		newArr.put( pos+1 ,actStr);
		selections.set(newArr);
		engine.saveNameOrder(newArr);
	}
	
	public void _filter()
	{
		if(accepted.get()==null) return;
		
		doFilter(true);	
	}
	
	public void _defilter()
	{	doFilter(false);
	}
	
	/**
	 * selected is true when filtering and false when unfiltering, and it is passed on to the tab
	 * fields manager. The values window starts from the focused record's condition groups. Only a
	 * result of 1 applies the filter.
	 */
	private void doFilter(boolean selected){
		TableSource source = engine.getSource();
		ReadOnlyArray orgroup = previewElement.getRecord().getArray("ORgroup");
		
		SimpleFilterFormula sff = new SimpleFilterFormula(orgroup);
		
		qline.filtersarranger.FilterValuesEditWindow fvew = 
				new qline.filtersarranger.FilterValuesEditWindow(engine,previewElement,sff);
		
		fvew.setTitle( new StringBuilder("Filtr (").append(loadFocus.get()).append(")").toString() );
		fvew.runCenter(this);
		if(fvew.getResult() == 1)
		{
			sff = fvew.getSimpleFilterFormula();
			// Saving the edited values stores them in the filter record and reloads every filter
			// from the engine before the filter is applied.
			if( fvew.shouldSaveValues() )
			{
				Record r = new Record(previewElement.getRecord());
				r.put("ORgroup",new Array(sff.getGroupArray()));
				previewElement.set(r);
				engine._save(r);
				engine.loadAll();
			}
			
			engine.getTabFieldsManager().doFilter(selected,sff,source,this);
			if( fvew.shouldClose() )
				_runClose();
		}
	}
	
	public void info()
	{
		Application.app.runDefaultHtmlViewer(this.getFrame(),"help/filters-arranger/index.html");	
	}
	
	/**
	 * Fetches the stored record for the focused name and adds the name to it. Setting
	 * previewElement is what updates the preview and the edit windows that read it.
	 */
	public void updateCurrent()
	{
		String n=loadFocus.getString();
		Record r=new Record(engine.getElementRecord(n));
		r.put("name", n);
		previewElement.set(r);			
		return;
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
		
		return
			new SimpleFilterSettings(
				Application.app.translate("QLINE","Edycja warunku wybierania pozycji"),
				operators.makeFinal(), true, true, 
				((Number) engine.getSetting("fieldOrder") ).intValue(),
				Application.app.translate("QLINE","Zatwierd\u017a"),
				Application.app.translate("QLINE","Anuluj"));
	}
}
