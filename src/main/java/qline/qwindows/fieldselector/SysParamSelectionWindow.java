package qline.qwindows.fieldselector;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.config.TabBlockHolder;
import qline.qwindows.engine.ClosableWindow;

/**
 * jest to okno pozwalające na wybranie pojedynczych pól z baz
 * parametrów systemowych; ten parametr moze byc faktycznie
 * nazwą tabeli (TabDefinitionBlock) lub nazwą tabeli:ID_pola
 * 
 * po zakończeniu operacji wskazane pole wstawiane jest do parametru
 * przekazanego w konstruktorze
 */
public class SysParamSelectionWindow extends ClosableWindow
	{
	private Runnable paramChange = new MethodProc(this,"_paramCh");
	private Param selected;
	
	public SysParamSelectionWindow(Param selected)
		{
		super("SysFieldSelectionWindow");
		this.selected = selected;
		ReadOnlyArray sourceFields = getAllSysTabNames();
		// The root is created without a window; the window is attached after it exists.
		SysParamTreeElement root = new SysParamTreeElement(null,sourceFields,':');
		TreeFieldSelectionWindow tfsw = new TreeFieldSelectionWindow(root,selected,':');
		root.setSelectionWindow(tfsw);
		setTitle(Application.app.translate("QM_LABELS","Wybierz pole"));
		frame.setChild(tfsw.getFrame());
		// selected drives both the tree and closing. OK writes the chosen path into it, and Cancel
		// runs its change procs; either one closes the window.
		addParamProc(selected,paramChange);
		}
		
	private FinalArray getAllSysTabNames()
		{
		TabBlockHolder tholder = Application.app.getConfigHolder().getTabHolder();
		ReadOnlyArray keys = tholder.getKeys();
		Array systabs = new Array();
		for (int i=0; i<keys.getSize(); i++)
			if (keys.getString(i).startsWith("SYSED_"))
				systabs.add(keys.getString(i));
		return systabs.makeFinal();		
		}
		
	public void _runClose()
		{
		// The listener is removed first, so later changes to selected do not try to close the
		// window again.
		selected.removeChangeProc(paramChange);
		frame.stopModal();
		}

	public void _paramCh()
		{
		_runClose();
		}

	};
