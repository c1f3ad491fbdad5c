/*
 * Wraps a field tree for one table definition in a closable modal window and reports the chosen
 * field's unique name. The tree window writes into a private pickedField param, and its change
 * proc copies a non-empty value into the caller's param and then stops the modal loop. An empty
 * value closes the window without touching the caller's param.
 */
package qline.qwindows.fieldselector;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.config.TabDefinitionBlock;
import qline.qwindows.engine.ClosableWindow;

/**
 * jest to okno pozwalające na wybranie pojedynczych pól z bazy
 * rekordów
 * 
 * po zakończeniu operacji wskazane pole wstawiane jest do parametru
 * przekazanego w konstruktorze
 */
public class DbaseFieldSelectionWindow extends ClosableWindow
	{
	private Runnable paramChange = new MethodProc(this,"_paramCh");
	private Param selected;
	private Param pickedField;
	private TreeFieldSelectionWindow tfsw;
	
	public DbaseFieldSelectionWindow(Param selected, TabDefinitionBlock tabdef, char separator)
		{
		this(selected,tabdef,separator, new DbaseFieldSelectionParams());
		}
	public DbaseFieldSelectionWindow(Param selected, TabDefinitionBlock tabdef, char separator,
		DbaseFieldSelectionParams params)
		{
		super("DbaseFieldSelectionWindow");
		this.selected = selected;
		pickedField = new Param("");
		pickedField.addChangeProc(paramChange);
		TreeFieldElement root = new DbaseFieldTreeElement(null,tabdef,"",null,separator,params);
		tfsw = new TreeFieldSelectionWindow(root,pickedField,separator);
		// The root is built before the tree window exists, so the window reference is handed to it
		// afterwards.
		root.setSelectionWindow(tfsw);
		setTitle(Application.app.translate("QM_LABELS","Wybierz pole z bazy danych"));
		frame.setChild(tfsw.getFrame());
		}
	
	public DbaseFieldTreeElement getSelectedElement()
		{
		return (DbaseFieldTreeElement)tfsw.getSelectedElement();
		}
		
	public void _runClose()
		{
		frame.stopModal();
		}
	
	public void _paramCh()
		{
		if (!pickedField.getString("").equals(""))
			selected.set(pickedField.getString());
		_runClose();
		}
	};
