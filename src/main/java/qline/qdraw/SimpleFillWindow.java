/*
 * Builds a small settings panel that chooses where a desktop element's simple fill value comes
 * from: a typed constant (3), a database field (1) or a system parameter (2). The radio panel is
 * bound to a local Param, and every change runs _setUp. _setUp writes the choice back into the
 * element and greys out the two rows that are not chosen. Each row shows one of the element's own
 * source Params. Its button opens a picker or file request that writes into that same Param, so no
 * separate save step exists here.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.engine.Window;
import qline.qwindows.fieldselector.DbaseFieldSelectionWindow;
import qline.qwindows.fieldselector.SysParamSelectionWindow;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.StringEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class SimpleFillWindow extends Window
{
	/**
	 * Element whose simpleFill* Params this window both displays and writes.
	 */
	private DesktopElement de;
	/**
	 * Local copy of the fill type, seeded from the element; _setUp copies it back on every change.
	 */
	private Param type;
    private Label staleLabel;
    private Label dbaseLabel;
    private Label sysparLabel;
	private StringEdit staleEdit;
	private Label fieldLabel;
    private Label fieldsLabel;	
	private Action selectFieldAction;
    private Action selectFieldsAction;	
	private Action selectFileAction;
    
	/**
	 * Parent window over which the field selection dialogs are centred.
	 */
	private Window mp;
 
	public SimpleFillWindow(Window parentW, DesktopElement de)
	{
		super("simpleFill");
        this.de = de;
        mp = parentW;
		hideTitle();
        SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
        s.setGap(new Dimension(5,5));

		type = new Param(de.simpleFillType.get());
		RadioPanel rp = new RadioPanel(type, SerialPanel.VERT);

		// The method is found by the name given here, so renaming _typeChange breaks the link
		// between the radios and _setUp.
		type.addChangeProc(new MethodProc(this, "_typeChange"));

		// 3 = static value, 1 = database field, 2 = system parameter
		rp.addRadio(Application.app.translate("QM_LABELS", "warto\u015b\u0107 wpisana na sta\u0142e"),3);

		// Only a parent element named "Etykieta" gets the database and system parameter options;
		// any other element can pick only value 3.
		if (de.getFather()!=null && de.getFather().getElementName().equals("Etykieta"))
		{
			rp.addRadio(Application.app.translate("QM_LABELS", "warto\u015b\u0107 brana z bazy danych"),1);
            rp.addRadio(Application.app.translate("QM_LABELS", "warto\u015b\u0107 z parametr\u00f3w sys."),2);
		}

		s.add(rp);
		SerialPanel s2 = new SerialPanel(SerialPanel.HORIZ);

		staleLabel = new Label(Application.app.translate("QM_LABELS", "Warto\u015b\u0107 wpisana:"));
		// Edits go straight into de.simpleFillSourceStatic, the same Param _selectFile overwrites.
		staleEdit = new StringEdit(de.simpleFillSourceStatic,-1,20);

		s2.add(staleLabel);
		s2.add(new Panel3d(staleEdit, Graph3d.LOWERED_TOOLBAR));

        s2.setGap(new Dimension(5,5));

		// The action is created even when no button shows it, because activateStale enables or
		// disables it for every element.
		selectFileAction = new Action(new MethodProc(this, "_selectFile"), true, Application.app.translate("QM_LABELS", "Wybierz plik"));

		// The file button only appears for elements with the data-from-file style; the chosen path
		// becomes the static value.
		if (de.hasStyle(DesktopElement.STYLE_DATA_FROM_FILE))
		{
			s2.add(new Button(selectFileAction));
		}

		SerialPanel s3 = new SerialPanel(SerialPanel.HORIZ);
		dbaseLabel = new Label(Application.app.translate("QM_LABELS", "Pole z bazy danych:"));
		// Shows the element's database source Param, which _selectDBaseField's dialog edits.
		fieldLabel = new Label(de.simpleFillSourceDbase);

		s3.add(dbaseLabel);
		s3.add(new Panel3d(fieldLabel, Graph3d.LOWERED_TOOLBAR));
		s3.setGap(new Dimension(5,5));

		selectFieldAction = new Action(new MethodProc(this, "_selectDBaseField"), true, Application.app.translate("QM_LABELS", "Zmie\u0144 na inne pole"));

		s3.add(new Button(selectFieldAction));
        
        SerialPanel s4 = new SerialPanel(SerialPanel.HORIZ);
		sysparLabel = new Label(Application.app.translate("QM_LABELS", "Pole z parametr\u00f3w:"));
		// Shows the element's system parameter source Param, which _selectSysField's dialog edits.
		fieldsLabel = new Label(de.simpleFillSourceSysPar);

		s4.add(sysparLabel);
		s4.add(new Panel3d(fieldsLabel, Graph3d.LOWERED_TOOLBAR));
		s4.setGap(new Dimension(5,5));

		selectFieldsAction = new Action(new MethodProc(this, "_selectSysField"), true, Application.app.translate("QM_LABELS", "Zmie\u0144 na inne pole"));

		s4.add(new Button(selectFieldsAction));
		SerialPanel v = new SerialPanel(SerialPanel.VERT);

		v.add(new Panel3d(s2, Graph3d.LOWERED_TOOLBAR));
		v.add(new Panel3d(s3, Graph3d.LOWERED_TOOLBAR),SerialPanel.RESIZABLE);
        v.add(new Panel3d(s4, Graph3d.LOWERED_TOOLBAR),SerialPanel.RESIZABLE);		

        v.setGap(new Dimension(5,5));

		s.add(v);
		frame.setChild(s);
		// Runs last, after every widget and action exists, so the initial enabled state and
		// colours match the stored type.
		_setUp();
	}

	/**
	 * With readonly true, the constant row gets the control-area background, brighter text, a
	 * read-only edit and a disabled file action; with false, the window background and normal text
	 * return.
	 */
	private void activateStale(boolean readonly)
	{
		Color back = null;
		Color forg = null;
		if (readonly) 
		{
			back = Win.CONTROL_AREA_COLOR;
			forg = Win.CONTROL_TEXT_COLOR.brighter();
		}
		else
		{
			back = Win.WINDOW_AREA_COLOR;
			forg = Win.CONTROL_TEXT_COLOR;
		}
		staleEdit.setReadOnly(readonly);
		staleEdit.setBackgroundColor(back);
		staleEdit.setTextColor(forg);
		staleLabel.setTextColor(forg);		
		selectFileAction.setEnabled(!readonly);
	}

	/**
	 * The database row shows its value in a Label rather than an edit, so only the colours and the
	 * change-field action are switched.
	 */
	private void activateField(boolean readonly)
	{
		Color back = null;
		Color forg = null;
		if (readonly) 
		{
			back = Win.CONTROL_AREA_COLOR;
			forg = Win.CONTROL_TEXT_COLOR.brighter();
		}
		else
		{
			back = Win.WINDOW_AREA_COLOR;
			forg = Win.CONTROL_TEXT_COLOR;
		}
		fieldLabel.setBackgroundColor(back);
		dbaseLabel.setTextColor(forg);
		fieldLabel.setTextColor(forg);
		selectFieldAction.setEnabled(!readonly);
	}
    
    /**
     * Same switching as activateField, applied to the system parameter row.
     */
    private void activateSysPar(boolean readonly)
    {
        Color back = null;
        Color forg = null;
        if (readonly) 
        {
            back = Win.CONTROL_AREA_COLOR;
            forg = Win.CONTROL_TEXT_COLOR.brighter();
        }
        else
        {
            back = Win.WINDOW_AREA_COLOR;
            forg = Win.CONTROL_TEXT_COLOR;
        }
        fieldsLabel.setBackgroundColor(back);
        sysparLabel.setTextColor(forg);
        fieldsLabel.setTextColor(forg);
        selectFieldsAction.setEnabled(!readonly);
    }

	/**
	 * Exactly one row is made active for types 3, 1 and 2. For any other value the type is still
	 * written back, but no row changes state.
	 */
	public void _setUp()
	{
		de.simpleFillType.set(type.get());
		if (type.getInt() == 3)
		{
			activateStale(false);
			activateField(true);
            activateSysPar(true);            
		}
		else if (type.getInt() == 1)
		{
			activateStale(true);
			activateField(false);
            activateSysPar(true);
		}
        else if (type.getInt() == 2)
        {
            activateStale(true);
            activateField(true);
            activateSysPar(false);
        }		
	}
	public void _typeChange() { _setUp(); }

	/**
	 * Lists fields of the current base table's definition using '.' as the path separator, the
	 * same character DataFiller splits lookup paths on; the result lands in
	 * de.simpleFillSourceDbase.
	 */
	public void _selectDBaseField()
	{
        DbaseFieldSelectionWindow dw = new DbaseFieldSelectionWindow(de.simpleFillSourceDbase,
                                       Application.app.getBaseTabDefBlock(Qdraw.getTabDef().getBaseTableName()).getTabDefinitionBlock(), 
                                            '.');
        dw.runCenter(mp);        
	}
    
    public void _selectSysField()
    {
        SysParamSelectionWindow sw = new SysParamSelectionWindow(de.simpleFillSourceSysPar);
        sw.runCenter(mp);
    }

	/**
	 * A null result from the file request leaves the current static value as it was.
	 */
	public void _selectFile()
	{
		String s = Application.app.requestFile(Application.app.translate("QM_LABELS", "Wybierz plik"));
		if (s!=null)
		{
			de.simpleFillSourceStatic.set(s);
		}
	}
}
