/*
 * Shows the label-printing window or prints a named label layout directly. Both paths first load
 * shared static state into Qdraw (table, tab definition, after-action, data selection mode), then
 * create a LabelsEngine and load the saved layouts and their names. The constructor hands the
 * engine to a PageSelectionWindow and takes over its frame. printFast looks the layout up by name
 * and either reports it missing or builds its element and prints it. Printing goes through
 * printDesktopElement, which may first add a logo image to the element.
 */
package qline.labels;

import qline.application.Application;
import qline.application.WindowDataAction;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.TableSource;
import qline.config.TabDefinitionBlock;
import qline.database.SelectionReadOnlyTable;
import qline.database.Table;
import qline.qdraw.Qdraw;
import qline.qdraw.desktop.PrinterPrintMachine;
import qline.qdraw.elements.DesktopElement;
import qline.qdraw.elements.GifElement;
import qline.qdraw.elements.LabelElement;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

public class LabelsWindow extends ClosableWindow
{
	public static double version = 3.0;

	/**
	 * Selection window built in the constructor; this window reuses its frame rather than building
	 * its own.
	 */
	private PageSelectionWindow sw;
	private ReadOnlyRecord params;

	public LabelsWindow(
			TabDefinitionBlock tabdef,
			Table table,
			ReadOnlyRecord params,
			Window parentWindow)
	{
		super("QM-Labels", parentWindow);

		this.params = params;

		Qdraw.setTable(table);
		Qdraw.setTabDef(tabdef);
		Qdraw.setAfterAction(null);
		// Mode 0 is the value PageSelectionWindow._toWhom uses for the "current record" radio
		// choice.
		Qdraw.setDataSelectionMode(0);

		LabelsEngine engine = new LabelsEngine();
		engine.loadPlacementsAndNames();

		// CHOICEMODE defaults to "TRUE", so the distribution panel appears unless the parameter
		// holds another string. REPEATEACH must be a Number or the cast fails; it defaults to 1.
		sw =
			new PageSelectionWindow(
				engine,
				params.get("CHOICEMODE", "TRUE").equals("TRUE"),
				((Number)params.get("REPEATEACH", new Integer(1))).intValue(),
				this);

		frame = sw.getFrame();
	}

	public LabelsWindow(TableSource tabsrc, ReadOnlyRecord params, Window parentWindow)
	{
		this(tabsrc.getTabDefinitionBlock(), tabsrc.getTable(), params, parentWindow);
	}

	public LabelsWindow(TableSource tabsrc, ReadOnlyRecord params)
	{
		this(tabsrc.getTabDefinitionBlock(), tabsrc.getTable(), params, null);
	}

	public static void printFast(
		ModalParent mp,
		TableSource tabsrc,
		String printName,
		int dataSelectionMode,
		WindowDataAction afterAction
		)
	{
		printFast(mp, tabsrc.getTabDefinitionBlock(), tabsrc.getTable(),
			printName, dataSelectionMode, afterAction);
	}

	public static void printFast(
		ModalParent mp,
		TabDefinitionBlock tabdef,
		Table table,
		String printName,
		int dataSelectionMode,
		WindowDataAction afterAction
		)
	{
		Qdraw.setTabDef(tabdef);
		Qdraw.setTable(table);
		Qdraw.setAfterAction(afterAction);
		Qdraw.setDataSelectionMode(dataSelectionMode);

		LabelsEngine engine = new LabelsEngine();
		engine.loadPlacementsAndNames();

		// find returns -1 for an unknown name; the user then gets only an error box, nothing is
		// printed and afterAction is not run.
		if (engine.getElementsNames().find(printName) == -1)
			Application.app.messageBox(mp,
				Application.app.translate("QLINE", "Błąd"),
				Application.app.translate("QLINE", "Nie odnaleziono żądanego wydruku (%s)",
					printName), MessageWindow.STYLE_OK);
		else
		{
			DesktopElement d = Qdraw.createElement(engine.getElementRecord(printName));

			printDesktopElement(d, mp);
		}
	}

	/**
	 * Returns 0 when the table is not current; otherwise it counts the records seen through a
	 * SelectionReadOnlyTable over the tab definition's base table name.
	 */
	static long countSelected(Table table, TabDefinitionBlock tabdef)
	{
		long l = 0;

		if (table.isCurrent())
		{
			Table t = new SelectionReadOnlyTable(table, tabdef.getBaseTableName());

			l = t.getRecordCount();
		}

		return l;
	}

	/**
	 * Changes d itself by adding the logo, so callers that keep d for display pass a copy. The
	 * print machine is closed before its result is read, and that result is returned.
	 */
	public static boolean printDesktopElement(DesktopElement d, ModalParent mp)
	{
		addQBSLogo(d);

		PrinterPrintMachine pm = new PrinterPrintMachine(d, mp);

		pm.close();

		return pm.getResult();
	}

	/**
	 * The logo is added only for programme version 0 with a license NIP of "Gratis", or for a demo
	 * version. With no license record, NIP reads as "" and only the demo check can apply.
	 */
	static void addQBSLogo(DesktopElement d)
	{
		ReadOnlyRecord rec = Application.app.getLicenseEngine().getParam("LICENSE");
		if (rec == null)
			rec = new Record();
		String nip = (String)rec.get("NIP", "");
		if ((Application.app.getProgrammeVersion() == 0 && nip.equals("Gratis")) || Application.app.isDemoVersion())
		{
			Record r = new Record();
			r.put("xpos", 0.02);
			r.put("ypos", 0.02);
			r.put("width", 8);
			r.put("height", 8);
			r.put("usesBackground", 0);
			r.put("usesFrame", 0);
			r.put("usesBackground", 0);
			r.put("simpleFillSrcDb", "");
			r.put("simpleFillSrcSys", "");
			r.put("simpleFillSrcSt", "pic\\qbs_logo.gif");
			GifElement ge = new GifElement(r);

			// On a desktop of labels, one GifElement instance is added to each label whose number
			// differs from the previous one, starting from 0. Numbers 1,1,2 put the logo in the
			// first and third labels. A label numbered 0 at the start gets none.
			ReadOnlyArray arr = d.elements.getArray();

			if (d instanceof LabelElement)
			{
				Array elems = (Array)d.elements.get();
				elems.add(ge);
			}
			else
			{
				int last = 0;
				for (int i = 0; i < arr.getSize(); i++)
				{
					Object o = arr.get(i);
					if (o instanceof LabelElement)
					{
						LabelElement le = (LabelElement)o;
						int nr = le.number.getInt(last);
						if (nr != last)
						{
							last = nr;
							Array elems = (Array)le.elements.get();
							elems.add(ge);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sets the static Qdraw action, so it applies to every later print that reads
	 * Qdraw.getAfterAction.
	 */
	public void setAfterAction(WindowDataAction afterAction)
	{
		Qdraw.setAfterAction(afterAction);
	}

}
