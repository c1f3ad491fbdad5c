/*
 * Opens a dialog before printing one named layout. The inherited DistributionChoiceWindow offers
 * the current/selected choice and shows the selected count, and this class adds a repeat-each
 * field. The print action runs doPrint, which stores the repeat count in Qdraw and calls
 * LabelsWindow.printFast with the chosen data selection mode. After printing the selected records,
 * and only when the window was built from a TableSource and shouldUnselect allows it, the
 * selection table is deleted behind a modal info window.
 */
package qline.labels;

import qline.application.Application;
import qline.application.WindowDataAction;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Record;
import qline.browser.TableSource;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.misc.DistributionChoiceWindow;
import qline.qdraw.Qdraw;
import qline.qwindows.ModalInfoWindow;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.bricks.IntegerEdit;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class PrintFastWindow extends DistributionChoiceWindow
{
	/**
	 * Installed as foreignAction in the constructor, so the base dialog's print control runs
	 * doPrint.
	 */
	private Action printAction = new Action(new MethodProc(this, "doPrint"), true,
		Application.app.translate("QLINE", "Drukuj"));

	private String printName;
	private TableSource tableSource;
	private WindowDataAction afterAction;
	private Param repeatEach = new Param(new Integer(1));
	private TabDefinitionBlock tabdef;
	private Table tab;
	private boolean onlyCurrent = false;


	/**
	 * Only this constructor sets tableSource; with the other constructors it stays null, so
	 * doPrint never clears the selection.
	 */
	public PrintFastWindow(String printName, TableSource tableSource, WindowDataAction afterAction)
	{
		this(printName, tableSource.getTabDefinitionBlock(), tableSource.getTable(),
			afterAction);
		this.tableSource = tableSource;
	}

	public PrintFastWindow(String printName,	TabDefinitionBlock tabdef, Table tab,
		WindowDataAction afterAction)
	{
		this(printName, tabdef, tab, null, afterAction, false);
	}


	public PrintFastWindow(String printName, TabDefinitionBlock tabdef, Table tab,
		Window parentWindow, WindowDataAction afterAction, boolean onlyCurrent)
	{
		// The selected count is taken before any field is set; it is 0 when the table is not
		// current.
		super("PrintFastWnd", LabelsWindow.countSelected(tab, tabdef), null, parentWindow);

		this.onlyCurrent = onlyCurrent;
		this.tabdef = tabdef;
		this.tab = tab;

		foreignAction = printAction;
		this.afterAction = afterAction;
		this.printName = printName;

		// Translated titles and labels the base class init uses for its window and radio options.
		Record r = new Record();
		r.put("TITLE", Application.app.translate("QLINE", "Wydruk"));
		r.put("LABEL", Application.app.translate("QLINE", "Drukowanie dla"));
		r.put("CURRENT", Application.app.translate("QLINE", "bieżącego"));
		r.put("SELECTED", Application.app.translate("QLINE", "zaznaczonych"));

		init(r);
	}

	protected Component createControls()
	{
		// The repeat-each panel goes to the left of the inherited controls.
		Component c = super.createControls();

		SerialPanel s = new SerialPanel(SerialPanel.HORIZ);

		SerialPanel s2 = new SerialPanel(SerialPanel.VERT);
		s2.add(new Label(Application.app.translate("QLINE", "Powtarzaj każdą pozycję:")));
		s2.add(new IntegerEdit(repeatEach));
		s.add(new Panel3d(s2, Graph3d.LOWERED_TOOLBAR));
		s.add(c);

		s2.setGap(new Dimension(5, 5));

		return s;
	}

	public void doPrint()
	{
		int dataSelectionMode = 0;

		// toWhom comes from the base class; value 1 gives mode 1, and anything else, including a
		// missing value, gives 0.
		if (toWhom.getInt(0) == 1)
			dataSelectionMode = 1;
		else
			dataSelectionMode = 0;

		// printFast does not set the repeat count, so it is stored first. Unlike
		// PageSelectionWindow._repeatEach, 0 is not turned into 1 here.
		Qdraw.setRepeatEach(repeatEach.getInt(1));

		LabelsWindow.printFast(Window.getModalParentFromWindow(this), tabdef, tab,
			printName, dataSelectionMode, afterAction);

		if (dataSelectionMode == 1 && tableSource != null && shouldUnselect())
		{
			ModalInfoWindow w = Application.app.showModalInfo(
				Window.getModalParentFromWindow(this),
				Application.app.translate("QLINE", ""),
				Application.app.translate("QLINE", "Trwa drukowanie"));
			// The table is opened so the selection manager can return the selection table, which
			// is then deleted and the table disposed.
			tableSource.openTable();
			Table mainTable = tableSource.getSelectionManager().getSelection().getTable();
			mainTable.deleteTable();
			tableSource.disposeTable();
			Application.app.hideModalInfo(w);
		}
	}
}
